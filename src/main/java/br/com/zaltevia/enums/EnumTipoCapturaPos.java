/*
 * Assigns integer codes 1 to 8 to the ways a POS terminal can capture a card.
 */
package br.com.zaltevia.enums;

public enum EnumTipoCapturaPos {
	
	CAPTURA_TARJA(1),
	CAPTURA_CHIP(2),
	CAPTURA_MANUAL(3),
	CAPTURA_CELULAR(4),
	CAPTURA_CONTACTLESS_CHIP(5),
	CAPTURA_CONTACTLESS_TARJA(6),
	CAPTURA_FALLBACK_DIGITADO(7),
	CAPTURA_FALLBACK_MAGNETICO(8);
	
	/**
	 * Holds the code passed to the constructor; getValue returns it unchanged.
	 */
	private final int tipoCaturaPos;
	
	EnumTipoCapturaPos(final int tipoCaptura) {
		tipoCaturaPos = tipoCaptura;
	}
	
	public int getValue() {
		return tipoCaturaPos;
	}
	
}
