package com.mimerio.director.pivot.dialogs;

import java.util.List;

import org.apache.pivot.util.Filter;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;

//
// Disables locations that are not in the allowed list and shows the
// info pane when such a location is found.
//
public class LocationFilter implements Filter<Object>
{
	private List<String> allowedLocations;
	private BoxPane infoBoxPane;

	public LocationFilter(List<String> allowedLocations, BoxPane infoBoxPane)
	{
		this.allowedLocations = allowedLocations;
		this.infoBoxPane = infoBoxPane;
	}

	@Override
	public boolean include(Object item)
	{
		String locationName = item.toString();

		// Names are trimmed and lower-cased before lookup, so the allowed list must hold
		// lower-case names to match.
		boolean disabled =
			allowedLocations.indexOf(locationName.trim().toLowerCase()) == -1;

		if (disabled)
		{
			// The pane is shown through a queued callback after this call. It is never hidden
			// again here.
			ApplicationContext.queueCallback(new Runnable()
			{
				@Override
				public void run()
				{
					infoBoxPane.setVisible(true);
				}
			});
		}

		return disabled;
	}
}
