/*
 * Serializable bean that holds a white-label id and a list of AppResourceData. The list is stored
 * and returned by reference, not copied, so a change made through either end is seen by both.
 */
package br.com.ralvelio.a900.vo.response;

import br.com.ralvelio.a900.vo.AppResourceData;

import java.io.Serializable;
import java.util.List;

public class GetAppResourcesResponseData implements Serializable {

	private int idWhiteLabel;
	private List<AppResourceData> resourceList;

	public int getIdWhiteLabel() {
		return idWhiteLabel;
	}

	public List<AppResourceData> getResourceList() {
		return resourceList;
	}

	public void setIdWhiteLabel(int idWhiteLabel) {
		this.idWhiteLabel = idWhiteLabel;
	}

	public void setResourceList(List<AppResourceData> resourceList) {
		this.resourceList = resourceList;
	}
}
