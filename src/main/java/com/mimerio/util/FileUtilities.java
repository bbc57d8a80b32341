package com.mimerio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.ThreadLocalRandom;

/**
 * File helpers: temporary files, reading a text file, and random file names.
 */
public final class FileUtilities
{
	private FileUtilities()
	{
	}

	/**
	 * Creates an empty file in the temporary directory.
	 *
	 * @param deleteOnExit Whether the file is deleted when the program ends.
	 */
	public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException
	{
		File file = File.createTempFile(prefix, suffix);
		if (deleteOnExit) {
			file.deleteOnExit();
		}
		return file;
	}

	/**
	 * Reads a text file (bytes not valid in the charset become replacement characters). Every line ends with '\n', and tabs become spaces up to the next tab stop.
	 *
	 * @param charset The file's charset, <code>null</code> for the default.
	 * @param tabWidth Columns between tab stops; 0 or less keeps the tabs.
	 */
	public static String readFileAsString(File file, Charset charset, int tabWidth) throws IOException
	{
		StringBuilder buf = new StringBuilder((int) file.length());
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				(charset == null) ? Charset.defaultCharset() : charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int lineStart = buf.length();
				for (int i = 0; i < line.length(); i++) {
					char c = line.charAt(i);
					if (c == '\t' && tabWidth > 0) {
						do {
							buf.append(' ');
						} while ((buf.length() - lineStart) % tabWidth != 0);
					} else {
						buf.append(c);
					}
				}
				buf.append('\n');
			}
		}
		return buf.toString();
	}

	/**
	 * @return <code>prefix</code>, eight random hex digits, then <code>suffix</code>.
	 */
	public static String getRandomName(String prefix, String suffix)
	{
		return String.format("%1$s%2$08x%3$s", prefix, ThreadLocalRandom.current().nextInt(), suffix);
	}
}
