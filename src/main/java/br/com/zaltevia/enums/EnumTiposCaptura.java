/*
 * Maps card capture modes to string codes "1" to "10", which toString returns.
 */
package br.com.zaltevia.enums;

public enum EnumTiposCaptura {

	CARTAO_TARJA_MAGNETICA("1"),
	ZALTEVIA_CELULAR_TOKEN("2"),
	ECOMMERCE("3"),
	CARTAO_EMV_CHIP("4"),
	ZALTEVIA_SAFEIT("5"),
	CARTAO_VISACASHV1("6"),
	CARTAO_VISACASHV2("7"),
	CARTAO_EASY_ENTRY("8"),
	CARTAO_CONTACTLESS("9"),
	ENTRADA_MANUAL_CARTAO("10");

	private final String tipoCatura;

	EnumTiposCaptura(final String tipoCapturaReq) {
		tipoCatura = tipoCapturaReq;
	}

	/**
	 * The codes are strings, so sorting by toString puts "10" before "2".
	 */
	@Override
	public String toString() {
		return tipoCatura;
	}
}
