package com.mimerio.director.pivot;

import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;

import org.apache.pivot.serialization.SerializationException;
import org.apache.pivot.util.Resources;

import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

/**
 * The application's strings: the nested JSON resource &lt;baseName&gt;.json (base name with '.'
 * as '/'), overridden by &lt;baseName&gt;_&lt;language&gt;.json and then
 * &lt;baseName&gt;_&lt;locale&gt;.json where present. Dotted keys are paths into the JSON
 * objects, as BXML's %a.b.c references are.
 */
public class IntlProvider implements Intl.Provider
{
	private Resources resources = null;

	/**
	 * A bundle that can't be read is logged, and its keys then show as they are.
	 */
	public IntlProvider(String baseName, Locale locale)
	{
		try {
			resources = new Resources(baseName, locale);
		} catch (IOException | SerializationException | MissingResourceException e) {
			Logging.Except(String.format("Loading the strings %1$s", baseName), e);
		}
	}

	@Override
	public Resources getResources()
	{
		return resources;
	}
}
