/*
 * Assigns integer codes 1 to 3 to the cardholder authorization methods.
 */
package br.com.zaltevia.enums;

public enum EnumMetodoAutorizacao {
	
	PIN(1),
	SIGNATURE(2),
	NOAUTHORIZATION(3);
	
	private final int metodoAutorizacao;
	
	EnumMetodoAutorizacao(final int metodoAutorizacao) {
		this.metodoAutorizacao = metodoAutorizacao;
	}
	
	public int getValue() {
		return metodoAutorizacao;
	}
	
}
