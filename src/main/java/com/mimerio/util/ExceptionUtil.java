package com.mimerio.util;

import com.mimerio.IIapi;
import com.mimerio.exception.ExecutionException;

import java.net.UnknownHostException;
import java.nio.charset.CharacterCodingException;
import java.util.Map;

public class ExceptionUtil
{
	/**
	 * Return an String obtained concatenating all messages in this exception/cause chain.
	 * @param ex		The exception to process.
	 * @return		Compound message.
	 */
	public static String toString(Throwable ex)
	{
		StringBuilder	buf = new StringBuilder();
		toString(ex, buf);
		return buf.toString();
	}

	/**
	 * Return an String obtained concatenating all messages in this exception/cause chain.
	 * @param ex		The exception to process.
	 * @param useSpaces Add spaces between messages instead of newlines.
	 * @return		Compound message.
	 */
	public static String toString(Throwable ex, boolean useSpaces)
	{
		StringBuilder	buf = new StringBuilder();
		toString(ex, buf, null, false, useSpaces, false);
		return buf.toString();
	}

	/**
	 * Write a String obtained concatenating all messages in this exception/cause chain into
	 * the specified StringBuilder, separated by newline.
	 * Special exceptions such as NullPointerException and NoClassDefFoundError will also
	 * include the exception class name in the output.
	 * @param ex		The initial exception.
	 * @param buf		The StringBuilder to add the resulting String to.
	 */
	public static void toString(Throwable ex, StringBuilder buf)
	{
		toString(ex, buf, null, false, false, false);
	}

	/**
	 * Write a String obtained concatenating all messages in this exception/cause chain into
	 * the specified StringBuilder, separated by newline or space.
	 * Special exceptions such as NullPointerException and NoClassDefFoundError will also
	 * include the exception class name in the output.
	 * @param ex		The initial exception.
	 * @param buf		The StringBuilder to add the resulting String to.
	 * @param substitutions Optional replacement messages keyed by Ingres error code.
	 * @param useToString If true, use the result of Throwable.toString(), otherwise rely on the local part of the error text.
	 * @param useSpaces Add spaces between messages instead of newlines.
	 * @param convertTabs Replace tabs in the resulting text with spaces.
	 */
	public static void toString(Throwable ex, StringBuilder buf, Map<Integer, String> substitutions, boolean useToString, boolean useSpaces, boolean convertTabs)
	{
		// Walks the chain through getNextException for IIapi.Exception and through getCause for
		// everything else, stopping at null.
		Throwable	next = ex;
		while (next != null)
		{
			boolean	didMessage = false;
			// ExecutionException adds no text of its own, but the walk still continues to its
			// cause.
			if (! (next instanceof ExecutionException))
			{
				String	msg;
				if (useToString)
					msg = next.toString();
				else
				{
					msg = next.getLocalizedMessage();
					// Substitutions are looked up by Ingres error code and apply only when
					// useToString is false.
					if (next instanceof IIapi.Exception  &&
						substitutions != null)
					{
						IIapi.Exception	iae = (IIapi.Exception)next;
						String sub = substitutions.get(iae.getCode());
						if(sub != null)
							msg = sub;
					}
					// A null message falls back to the simple class name. The listed types get a
					// prefix instead, e.g. "NullPointerException: msg".
					if (msg == null)
						msg = next.getClass().getSimpleName();
					else if (next instanceof UnknownHostException ||
								next instanceof NoClassDefFoundError ||
								next instanceof ClassNotFoundException ||
								next instanceof NullPointerException ||
								next instanceof CharacterCodingException)
						msg = String.format("%1$s: %2$s", next.getClass().getSimpleName(), msg);
				}

				buf.append(msg);
				didMessage = true;
			}
			if (next instanceof IIapi.Exception)
			{
				IIapi.Exception	iae = (IIapi.Exception)next;
				next = iae.getNextException();
			}
			else
			{
				next = next.getCause();
			}
			// A separator is added only after text was written and only when another link follows,
			// so the output never ends with one.
			if (next != null  &&
				didMessage)
				buf.append(useSpaces ? ' ' : '\n');
		}
		// Replaces tabs across the whole builder, including any text it held before this call.
		if (convertTabs)
		{
			int		ix = 0;
			while ((ix = buf.indexOf("\t", ix)) >= 0)
				buf.setCharAt(ix++, ' ');
		}
	}
}
