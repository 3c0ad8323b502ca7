/*
 * Serializable bean of five strings tied to a QR code request and its host transaction (request
 * time, request id, nsuTecban, uuid and host transaction time), set and read as given.
 */
package br.com.ralvelio.a900.internal.models;

import java.io.Serializable;

public class TecbanQrCodeData implements Serializable {

	/**
	 * Every field is null until its setter is called, and setters store strings unchanged, with no
	 * format or length check.
	 */
	private String dataHoraTransacaoHost;
	private String dtHrRequisicao;
	private String idRequisicao;
	private String nsuTecban;
	private String uuid;

	public String getDtHrRequisicao() {
		return dtHrRequisicao;
	}

	public String getIdRequisicao() {
		return idRequisicao;
	}

	public String getNsuTecban() {
		return nsuTecban;
	}

	public String getUuid() {
		return uuid;
	}

	public void setDataHoraTransacaoHost(String dataHoraTransacaoHost) {
		this.dataHoraTransacaoHost = dataHoraTransacaoHost;
	}

	public void setDtHrRequisicao(String dtHrRequisicao) {
		this.dtHrRequisicao = dtHrRequisicao;
	}

	public void setIdRequisicao(String idRequisicao) {
		this.idRequisicao = idRequisicao;
	}

	public void setNsuTecban(String nsuTecban) {
		this.nsuTecban = nsuTecban;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
