/*
 * Gives each TEF option a fixed integer code, read back through getValue.
 */
package br.com.zaltevia.enums;

public enum EnumCodigosTEF {

	TEF_STONE(1),
	TEF_COMPREMAX(2),
	TEF_MAXXVAN(3),
	TEF_ADIQ(4);
	
	private final int codTef;
	
	EnumCodigosTEF(final int codTef) {
		this.codTef = codTef;
	}
	
	public int getValue() {
		return codTef;
	}
	
}
