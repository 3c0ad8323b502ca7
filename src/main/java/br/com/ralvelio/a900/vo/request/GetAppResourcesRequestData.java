package br.com.ralvelio.a900.vo.request;

import java.util.HashMap;

/**
 * Unlike the other request holders here, this class does not implement Serializable.
 */
public class GetAppResourcesRequestData
{
	private String							applicationId;
	private HashMap<Integer, Integer>	currentTerminalResources;
	private Integer						idWhiteLabel;

	public GetAppResourcesRequestData()
	{
	}// end of method GetAppResourcesRequestData

	public String getApplicationId()
	{
		return this.applicationId;
	}// end of method getApplicationId

	public HashMap<Integer, Integer> getCurrentTerminalResources()
	{
		return this.currentTerminalResources;
	}// end of method getCurrentTerminalResources

	public Integer getIdWhiteLabel()
	{
		return this.idWhiteLabel;
	}// end of method getIdWhiteLabel

	public void setApplicationId(final String applicationId)
	{
		this.applicationId = applicationId;
	}// end of method setApplicationId

	/**
	 * Stores the caller's map itself, not a copy. Later changes to that map, or to the one the
	 * getter returns, show through this request.
	 */
	public void setCurrentTerminalResources(final HashMap<Integer, Integer> currentTerminalResources)
	{
		this.currentTerminalResources = currentTerminalResources;
	}// end of method setCurrentTerminalResources

	public void setIdWhiteLabel(final Integer idWhiteLabel)
	{
		this.idWhiteLabel = idWhiteLabel;
	}// end of method setIdWhiteLabel
}// end of class GetAppResourcesRequestData
