package com.mimerio.director.pivot;

/**
 * Specify help topic and parameters
 */
public class DialogHelpInfo
{
    /**
     * After the no-arg constructor every field is null and pageIndex is 0. Values are set only
     * through the setters.
     */
    private String dialogTitle;
    private String dialogKey;
    private String pageKey;
    private String fieldKey;
    /**
     * Stays 0 unless set, so an unset index reads the same as the first page.
     */
    private int    pageIndex;
    private String pageTitle;
    private String automationID;

	public DialogHelpInfo()
	{
	}

	/**
	 * Get name of Dialog
	 */
	public String getDialogTitle()
	{
		return dialogTitle;
	}

	/**
	 * Set name of Dialog
	 */
	public void setDialogTitle(String dialogTitle)
	{
		this.dialogTitle = dialogTitle;
	}

	/**
	 * Get internal id of Dialog
	 */
	public String getDialogKey()
	{
		return dialogKey;
	}

	/**
	 * Set internal id of Dialog
	 */
	public void setDialogKey(String dialogKey)
	{
		this.dialogKey = dialogKey;
	}

	/**
	 * Get internal id of Page
	 */
	public String getPageKey()
	{
		return pageKey;
	}

	/**
	 * Set internal id of Page
	 */
	public void setPageKey(String pageKey)
	{
		this.pageKey = pageKey;
	}

	/**
	 * Get internal id of Field
	 */
	public String getFieldKey()
	{
		return fieldKey;
	}

	/**
	 * Set internal id of Field
	 */
	public void setFieldKey(String fieldKey)
	{
		this.fieldKey = fieldKey;
	}

	/**
	 * Get index position of the Page
	 */
	public int getPageIndex()
	{
		return pageIndex;
	}

	/**
	 * Set index position of the Page
	 */
	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	/**
	 * Get name of Page
	 */
	public String getPageTitle()
	{
		return pageTitle;
	}

	/**
	 * Set name of Page
	 */
	public void setPageTitle(String pageTitle)
	{
		this.pageTitle = pageTitle;
	}

	/**
	 * Get automationID
	 */
	public String getAutomationID()
	{
		return automationID;
	}

	/**
	 * Set automationID
	 */
	public void setAutomationID(String automationID)
	{
		this.automationID = automationID;
	}
}
