/*
 * Numbers the acquirer table load modes from 1 to 3 through getValue.
 */
package br.com.zaltevia.enums;

public enum EnumTipoCargaTabelasAdq {
	
	CARGA_INICIAL(1),
	CARGA_POR_SONDA(2),
	CARGA_POR_NUM_LOGICO(3);
	
	private final int tipoCargaTabAdq;
	
	EnumTipoCargaTabelasAdq(final int tipoCargaTabAdq) {
		this.tipoCargaTabAdq = tipoCargaTabAdq;
	}
	
	public int getValue() {
		return tipoCargaTabAdq;
	}
	
}
