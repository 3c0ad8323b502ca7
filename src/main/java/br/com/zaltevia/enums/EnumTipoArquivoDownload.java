/*
 * Gives each download file type a one-byte tag that getValue returns.
 */
package br.com.zaltevia.enums;

public enum EnumTipoArquivoDownload {

	TIPO_FILE_LIB((byte)0x01),
	TIPO_FILE_IMAGEM((byte)0x02),
	TIPO_FILE_FONTE((byte)0x04),
	TIPO_FILE_FILE((byte)0x05),
	TIPO_FILE_OUTROS((byte)0x06),
	/**
	 * The cast stores 0xFF as -1 in a signed byte, so compare getValue() with another byte, not
	 * with the int 255.
	 */
	TIPO_FILE_PACOTE((byte)0xFF);
	
	private final byte tipoArquivoDownload;
	
	EnumTipoArquivoDownload(final byte tipo) {
		tipoArquivoDownload = tipo;
	}
	
	public byte getValue() {
		return tipoArquivoDownload;
	}
	
}
