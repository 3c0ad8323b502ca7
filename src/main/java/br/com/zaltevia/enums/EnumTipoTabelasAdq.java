/*
 * Codes the acquirer table types, with 0 standing for all of them.
 */
package br.com.zaltevia.enums;

public enum EnumTipoTabelasAdq {
	TODAS(0),
	AID(1),
	CAPK(2),
	BIN(3),
	BANDEIRAS(4),
	CAPK_REVOGADOS(5);
	
	private final int tipoTabelaAdq;
	
	EnumTipoTabelasAdq(final int tipoTabelaAdq) {
		this.tipoTabelaAdq = tipoTabelaAdq;
	}
	
	public int getValue() {
		return tipoTabelaAdq;
	}
	
}
