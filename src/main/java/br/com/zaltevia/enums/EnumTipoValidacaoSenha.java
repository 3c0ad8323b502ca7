/*
 * Codes how a PIN was validated. getValueEnum maps ints back to constants and falls back to a
 * catch-all for anything unknown.
 */
package br.com.zaltevia.enums;

public enum EnumTipoValidacaoSenha {

	TVS_SENHA_VALIDADA_OFFLINE(0),
	TVS_SENHA_VALIDADA_ONLINE(1),
	TVS_SENHA_NAO_CAPTURADA(2),
	TVS_SENHA_NO_CVM(3),
	TVS_SENHA_DESCONHECIDO(999);
	
	
	private final int tipoValSenha;
	
	EnumTipoValidacaoSenha(final int tipoValSenha){ this.tipoValSenha = tipoValSenha; }
	
	public int getValue() { return tipoValSenha; }
	
	/**
	 * This never throws. Any int not in 0..3, including 999 itself and values like 7, returns
	 * TVS_SENHA_DESCONHECIDO.
	 */
	public EnumTipoValidacaoSenha getValueEnum(int val) {
		
		switch(val) {
		case 0:
			return EnumTipoValidacaoSenha.TVS_SENHA_VALIDADA_OFFLINE;
		case 1:
			return EnumTipoValidacaoSenha.TVS_SENHA_VALIDADA_ONLINE;
		case 2:
			return EnumTipoValidacaoSenha.TVS_SENHA_NAO_CAPTURADA;
		case 3:
			return EnumTipoValidacaoSenha.TVS_SENHA_NO_CVM;
		default:
			return TVS_SENHA_DESCONHECIDO;
		}
	}
}
