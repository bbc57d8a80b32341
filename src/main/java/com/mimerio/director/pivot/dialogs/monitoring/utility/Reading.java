/*
 * Base for readings that stamps each one with its construction time, which setDateTime can
 * overwrite.
 */
package com.mimerio.director.pivot.dialogs.monitoring.utility;

import java.util.Date;

public abstract class Reading {
	private Date dateTime;
	
	public Reading()
	{
		dateTime = new Date();
	}
	
	public Date getDateTime()
	{
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	
	
}
