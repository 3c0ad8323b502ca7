/*
 * Gives each encryption scheme an integer code.
 */
package br.com.zaltevia.enums;

public enum EnumTiposCriptografiaBc {
	
	/**
	 * This constant is declared first but has code 99, so ordinal() and getValue() differ for
	 * every constant here.
	 */
	CRIPTOGRAFIA_NENHUMA(99),
	CRIPTOGRAFIA_DES(0),
	CRIPTOGRAFIA_3DES(1),
	CRIPTOGRAFIA_DUKPT_DES(2),
	CRIPTOGRAFIA_DUKPT_3DES(3);

	private final int tipoCriptografia;

	EnumTiposCriptografiaBc(final int tipoCriptografia) {
		this.tipoCriptografia = tipoCriptografia;
	}

	public int getValue() {
		return tipoCriptografia;
	}
	
}
