/*
 * Tells numeric generic fields from alphanumeric ones, using codes 1 and 2.
 */
package br.com.zaltevia.enums;

public enum EnumTipoCampoGenerico {

	CAMPO_GENERICO_NUMERICO(1),
	CAMPO_GENERICO_ALPHA(2);
	
	private final int tipoCampoGenerico;
	
	EnumTipoCampoGenerico(final int tipoCampoGenerico) {
		this.tipoCampoGenerico = tipoCampoGenerico;
	}
	
	public int getValue() {
		return tipoCampoGenerico;
	}
	
}
