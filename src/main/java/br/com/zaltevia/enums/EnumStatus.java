/*
 * Maps account status constants to short text codes that toString returns.
 */
package br.com.zaltevia.enums;

public enum EnumStatus {

	ATIVO("S00"),
	BLOQUEADO("S01"),
	INATIVO("S02"),
	BLOQUEADO_DOCUMENTACAO("S03");
	
	private final String status;

	EnumStatus(final String status) {
		this.status =  status; 
	}

	/**
	 * Concatenation and String.valueOf yield the code, such as "S01" for BLOQUEADO, not the
	 * constant name; name() still returns the name.
	 */
	@Override
	public String toString() {
		return status;
	}
}
