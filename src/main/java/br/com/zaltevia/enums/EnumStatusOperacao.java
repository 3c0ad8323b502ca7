/*
 * Maps each operation outcome to a text code from "T00" to "T08", and toString exposes that code.
 */
package br.com.zaltevia.enums;

public enum EnumStatusOperacao {

	OPERACAO_APROVADA("T00"),
	OPERACAO_PENDENTE("T01"),
	OPERACAO_NEGADA("T02"),
	OPERACAO_CANCELADA("T03"),
	OPERACAO_PENDENTE_CAPTURA("T04"),
	OPERACAO_PENDENTE_AUTORIZADA("T05"),
	OPERACAO_DESFEITA("T06"),
	OPERACAO_CAPTURADA("T07"),
	OPERACAO_PENDENTE_CONCILIACAO("T08");
	
	private final String statusOperacao;

	EnumStatusOperacao(final String statusOperacao) {
		this.statusOperacao =  statusOperacao; 
	}

	/**
	 * Because toString is replaced, printing or concatenating OPERACAO_NEGADA gives "T02"; name()
	 * or valueOf() must be used with the constant name.
	 */
	@Override
	public String toString() {
		return statusOperacao;
	}
}
