/*
 * Serializable bean that holds the outcome of a withdrawal QR code confirmation: whether it was
 * confirmed, plus the identifiers that tie it to the QR code and to both sides' sequence numbers.
 */
package br.com.ralvelio.a900.vo.request;

import java.io.Serializable;

public class ConfirmTecbanWithdrawalQrcodeRequestData implements Serializable {

	/**
	 * Defaults to false, so an instance whose setter was never called reads as not confirmed.
	 */
	private boolean confirmed;
	private long nsuRalvelio;
	private String nsuTecban;
	/**
	 * This field and requestId have setters but no getters here; both are still part of the
	 * default serialized form.
	 */
	private String requestDateTime;
	private String requestId;
	private String tecbanQrcodeUuid;

	public boolean isConfirmed() {
		return confirmed;
	}

	public long getNsuRalvelio() {
		return nsuRalvelio;
	}

	public String getNsuTecban() {
		return nsuTecban;
	}

	public String getTecbanQrcodeUuid() {
		return tecbanQrcodeUuid;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setNsuRalvelio(long nsuRalvelio) {
		this.nsuRalvelio = nsuRalvelio;
	}

	public void setNsuTecban(String nsuTecban) {
		this.nsuTecban = nsuTecban;
	}

	public void setRequestDateTime(String requestDateTime) {
		this.requestDateTime = requestDateTime;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setTecbanQrcodeUuid(String tecbanQrcodeUuid) {
		this.tecbanQrcodeUuid = tecbanQrcodeUuid;
	}
}
