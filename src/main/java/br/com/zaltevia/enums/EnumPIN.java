/*
 * Tags PIN handling modes with integer codes returned by getValue.
 */
package br.com.zaltevia.enums;

public enum EnumPIN {
	
	EPIN_CLEAR_PIN(0),
	EPIN_CLEAR_PIN_CRIPTOGRAFADO(1),
	EPIN_PINBLOCK_ISO0(1);
	
	private final int tipo;
	
	EnumPIN(final int tipoPin) {
		tipo = tipoPin;
	}
	
	public int getValue() {
		return tipo;
	}
	
}
