/*
 * Pairs each payment form with an integer code from 0 to 8. getEnumValue turns a code back into a
 * constant, and toInt gives the code of a constant.
 */
package br.com.zaltevia.enums;

public enum EnumFormaPagamento {

	NENHUMA(0),
	AVISTA(1),
	PARCELADO_SEM_JUROS(2),
	PARCELADO_COM_JUROS(3),
	DEBITO(4),
	CELULAR(5),
	VOUCHER(6),
	SAQUE(7),
	PRE_AUTORIZACAO(8);
	
	private final int formaPagamento;
	
	EnumFormaPagamento(final int forma) {
		formaPagamento = forma;
	}
	
	/**
	 * This is an instance method, so it must be called on some existing constant. It uses its own
	 * switch rather than reading formaPagamento, so a renumbered constant needs its case changed
	 * too. Codes outside 0..8 throw a checked Exception.
	 */
	public EnumFormaPagamento getEnumValue(int index) throws Exception {
		
		switch(index) {
			case 0:{
				return NENHUMA;
			}
			case 1:{
				return AVISTA;
			}
			case 2:{
				return PARCELADO_SEM_JUROS;
			}
			case 3:{
				return PARCELADO_COM_JUROS;
			}
			case 4:{
				return DEBITO;
			}
			case 5:{
				return CELULAR;
			}
			case 6:{
				return VOUCHER;
			}
			case 7:{
				return SAQUE;
			}
			case 8:{
				return PRE_AUTORIZACAO;
			}
			default:{
				throw new Exception("<EnumFormaPagamento::getEnumValue> - INVALID VALUE.");
			}
		}
	}
	
	public int toInt() {
		return formaPagamento;
	}
	
}
