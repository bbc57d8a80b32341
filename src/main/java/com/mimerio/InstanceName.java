package com.mimerio;

import com.mimerio.util.CharUtil;
import com.mimerio.util.IngresPort;
import com.mimerio.util.Intl;
import com.mimerio.util.NetworkUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to encapsulate an Ingres instance and/or installation name.
 * This consists of a server name, port and/or an Ingres installation code.
 */
 
public final class InstanceName
{
	/** Regular expression for a valid installation code. */
	private static Pattern
		INSTALLATION_CODE_PATTERN;
	/** Regular expression for parsing a full or partial instance name. */
	private static Pattern
		PARSE_PATTERN;
	
	/**
	 * Both patterns are compiled once. INSTALLATION_CODE_PATTERN accepts exactly two characters, a
	 * letter then a letter or digit, in either case.
	 */
	static
		{
		INSTALLATION_CODE_PATTERN =
			Pattern.compile("^[a-zA-Z][a-zA-Z0-9]$");
		// Groups: 1 is the server name (no backslash, slash, semicolon or colon), 3 is the port as
		// digits or in ID form such as "II7" or "II15", 4 is the separator plus the code, 5 is the
		// separator (one of \ / ; :), and 6 is the code.
		PARSE_PATTERN =
			Pattern.compile
			(
			    // 1. Server name
			    "^([^\\\\/;\\:]+)" +
			    // - Port
					"(\\:(\\d+|[a-zA-Z][a-zA-Z0-9]\\d\\d?))?" +
			    // - Installation code
			    "(([\\\\/;\\:])([a-zA-Z][a-zA-Z0-9]))?$"
			);
	}
	
	/** Default Ingres installation path separator. */
	private static final String DEFAULT_SEPARATOR = "/";
	
	/** A network name or IP address (may be unqualified). */
	private String
		serverName;
	/** A TCP listen port. */
	private int
		serverPort = -1;
	/** A valid two-char Ingres installation code. */
	private String
		installationCode;
	
	/**
	 * Holds the separator seen when parsing, so toString and getDisplayName reproduce it.
	 */
	private String
		separator = DEFAULT_SEPARATOR;
	/** Set to true if the supplied port number was within the ID range. */
	private boolean
		portIsRelative = false;
	/**
	 * True when the port was written in ID form (code plus number), so getPortString prints it
	 * back the same way.
	 */
	private boolean
		portInIDForm = false;
	
	 /**
	  * Indicate whether this name (with an installation code) or a name only.
	  * @return 
	  * Boolean indicating whether the name is a qualified Ingres name.
	  */
	
	public boolean isFullyQualified()
		{ return !CharUtil.isNullOrEmpty(installationCode); }
	
	 /**
	  * Return the server network name.
	  */
	
	public String getServerName()
		{ return serverName; }
	
	/**
	 * Sets the server name.
	 * <p>
	 * The server should be either a simple unqualified machine name,
	 * a fully qualified domain name (FQDN), or a literal IP address.
	 * 
	 * @param serverName a server name or IP address
	 *
	 * @exception NullPointerException
	 */
	
	public void setServerName(String serverName)
		{
		// A null argument throws NullPointerException from trim().
		this.serverName = serverName.trim();
		}
	
	 /**
	  * Gets the server port that Ingres is listening on.
	  * @return 
	  * An integer containing the port number.
	  */
	
	public int getServerPort()
		{ return serverPort; }
	
	/**
	 * Sets the port on which the server is listening.
	 * Values of zero or less mean no port.
	 * 
	 * @param port a listen port
	 */
	
	public void setServerPort(int port)
		{ serverPort = port <= 0 ? -1 : port; }
	
	/**
	 * Gets the Ingres installation code.
	 * <p>
	 * This is two characters, in the range [a-zA-Z][a-zA-Z0-9].
	 */
	
	public String getInstallationCode()
		{ return installationCode; }
	
	/**
	 * Sets the Ingres installation code.
	 * <p>
	 * This is two characters, in the range [a-zA-Z][a-zA-Z0-9].
	 * 
	 * @param installationCode Ingres installation code
	 * 
	 * @exception IllegalArgumentException
	 * @exception NullPointerException
	 */
	
	public void setInstallationCode(String installationCode)
		{
		if (installationCode == null)
			throw new NullPointerException(Intl.getString("#name.nullInstallCode"));
		// The trimmed value is the one that is validated and stored.
		if ((installationCode = installationCode.trim()).isEmpty())
			throw new IllegalArgumentException(Intl.getString("#name.emptyInstallCode"));
		if (!isValidInstallationCode(installationCode))
			throw new IllegalArgumentException(Intl.getString("#name.invalidCodeFormat"));
		
		// Installation codes are case-insensitive, but normalised to be upper-case.
		this.installationCode = installationCode.toUpperCase();
		}
	
	/**
	 * Uses matches(), so the whole string must be exactly two characters. No trimming is done
	 * here, so " II" fails.
	 */
	public static boolean isValidInstallationCode(String input)
		{
		Matcher m = INSTALLATION_CODE_PATTERN.matcher(input);
		return m.matches();
		}
	
	/**
	 * Create an Ingres name from a full or partial name string.
	 * <p>
	 * Throws exception for malformed names.
	 * 
	 * @param name
	 * A valid full or partial Ingres installation reference.
	 * 
	 * @see #InstanceName 
	 */
	
	public InstanceName(String name)
		{ this(name, true); }
	
	/**
	 * Create an Ingres name from a full or partial name string.
	 * <p>
	 * An exception is thrown for malformed names if {@code fullName} is true.
	 * 
	 * @param name
	 * A valid full or partial Ingres installation reference.
	 * 
	 * @see #InstanceName 
	 */
	
	/*-
	 * Accepted forms, for example:
	 *  - host (server name only)
	 *  - II (installation code only, on the local machine)
	 *  - host:21064 (numeric port number)
	 *  - host:II7 (port number in installation ID form)
	 *  - host/II (with an installation code)
	 *  - host;II (installation code and alternative separator)
	 *  - host:7/II (port number relative to installation code, e.g. II7)
	 * A blank name is accepted only if {@code fullName} is false.
	 */
	
	public InstanceName(String name, boolean fullName)
		{
		if (name == null)
			throw new NullPointerException(Intl.getString("#name.nullName"));
		
		name = name.trim();
		if (name.isEmpty())
			{
			// Just create a blank name
			if (fullName)
				throw new IllegalArgumentException(Intl.getString("#name.emptyName"));
			// Blank server name; isLocalMachine treats it as the local machine.
			setServerName(name);
			return;
			}
		
		Matcher m = PARSE_PATTERN.matcher(name);
		if (m.matches())
			{
			String
				serverName = m.group(1),
				portString = m.group(3),
				instIdPart = m.group(4);
			// With no separator, any name of a letter then a letter or digit is taken as a code.
			// So "db" becomes code "DB" on the local host, not a server called db.
			if (instIdPart == null)
				{
				// Not specified: #1 could be either a serverName or an
				// installation code, for example, "host" or "II"
				try
					{
					setInstallationCode(serverName);
					// If installation code is ok, assume server is the local machine
					setServerName(NetworkUtil.getLocalHostName());
					}
				catch (IllegalArgumentException iae)
					{
					// Installation code invalid
					setServerName(serverName);
					}
				}
			else
				{
				String
					sepString = m.group(5),
					instId = m.group(6);
				
				setServerName(serverName);
				
				// Whether or not the two-char installation id is a valid code,
				// does not affect the set separator character.
				try
					{
					// Throws IllegalArgumentException for malformed codes
					setInstallationCode(instId);
					}
				catch (IllegalArgumentException iae)
					{
					// Malformed code: re-throw only for a full name, otherwise keep it as given
					if (fullName)
						throw iae;
					else
						installationCode = instId.toUpperCase();
					}
	
				// Keeps whichever separator was typed, so toString gives back the same form.
				separator = sepString;
				}
			
			// The port is parsed after the code on purpose, because a relative port needs
			// installationCode already set.
			if (portString != null)
				{
				int portNumber = -1;
				try
					{
					portNumber = Integer.parseInt(portString);
					// Values 0 to 15 are offsets from the code: code "II" with 7 becomes
					// fromPortString("II7").
					if (portNumber >= 0 && portNumber <= 15)
						{
						// Port is within ID range - dependent on installation code
						if (installationCode == null)
							{
							// We will be lenient with the partial naming convention and
							// not throw an exception if fullName is false
							if (fullName)
								throw new IllegalArgumentException(Intl.getString("#name.needIDRelativePort"));
							}
						else
							{
							portIsRelative = true;
							portNumber = IngresPort.fromPortString(String.format("%1$s%2$d", installationCode, portNumber));
							}
						}
					}
				catch (NumberFormatException nfe)
					{
					// Installation code was probably provided instead of a port number
					// - parse it, throwing the exception if caller doesn't want a partial name
					try
						{
						portNumber = IngresPort.fromPortString(portString);
						portInIDForm = true;
						}
					catch (IllegalArgumentException iae)
						{
						// In partial mode an unparsable port leaves portNumber at -1, meaning no
						// port.
						if (fullName)
							throw iae;
						}
					}
				setServerPort(portNumber);
				}
			}
		else if (fullName)
			// Invalid name format
			throw new IllegalArgumentException(Intl.getString("#name.invalidNameFormat"));
		else
			// Just use non-blank string as the server name
			setServerName(name);
		}
	
	/**
	 * Create a qualified Ingres name.
	 * 
	 * @param server a fully- or partially-qualified network name or IP address
	 * @param installationCode a valid Ingres installation reference
	 * 
	 * @throws IllegalArgumentException if the provided arguments are not well-formed
	 * @throws NullPointerException if no argument values were provided
	 */
	
	public InstanceName(String server, String installationCode)
		{
		setServerName(server);
		setInstallationCode(installationCode);
		}
	
	/**
	 * Create a partial Ingres name and a listen port.
	 * 
	 * @param server a fully- or partially-qualified network name or IP address
	 * @param port the non-default listen port
	 * 
	 * @throws NullPointerException if no server name was provided
	 */
	
	public InstanceName(String server,
		int port)
		{
		setServerName(server);
		setServerPort(port);
		}
	
	/**
	 * Create a qualified Ingres name and a listen port.
	 * 
	 * @param server a fully- or partially-qualified network name or IP address
	 * @param port the non-default listen port
	 * @param installationCode a valid Ingres installation reference
	 * @throws IllegalArgumentException if the provided arguments are not well-formed
	 * @throws NullPointerException if no argument values were provided
	 */
	
	public InstanceName(
		String server,
		int port,
		String installationCode)
		{
		setServerName(server);
		setServerPort(port);
		setInstallationCode(installationCode);
		}
	
	/**
	 * Indicates whether the name is referencing this machine.
	 * <p>
	 * This method tries performing a network lookup to confirm that <var>serverName</var>
	 * is referencing the local machine. The network lookup can be disabled by passing false
	 * to the one-argument version of this method.
	 * 
	 * @return a boolean {@code true} if the Ingres installation is on the local machine
	 */
	
	public boolean isLocalMachine()
		{ return isLocalMachine(true); }
	
	/**
	 * Indicates whether the name is referencing this machine.
	 * <p>
	 * This method allows a network lookup to be optionally used.
	 * A blank server name is taken as the local machine.
	 * 
	 * @return a boolean {@code true} if the Ingres installation is on the local machine
	 */
	
	public boolean isLocalMachine(boolean tryNetwork)
		{
		// A null or empty server counts as local without any lookup.
		if (CharUtil.isNullOrEmpty(serverName))
			return true;
		
		return NetworkUtil.isLocalMachine(serverName, tryNetwork);
		}
	
	public String getMachineName()
		{
		// May do a network lookup, since this calls isLocalMachine(true).
		return isLocalMachine() ? "localhost" : serverName;
		}
	
	 /**
		* Like port, except return zero-padded relative ID number for an Ingres installation.
		*/
	
	private String getPortString()
		{
		String
			portString;
		if (portIsRelative)
			{
			// Drops the first two characters (the code) of the ID form, so a port parsed from
			// "host:7/II" prints as 7 again.
			portString = IngresPort.toPortString(serverPort).substring(2);
			}
		else if (portInIDForm)
			portString = IngresPort.toPortString(serverPort);
		else
			portString = String.valueOf(serverPort);
		return portString;
		}
	
	 /**
	  * Returns a printable version of this name in the form <var>server name</var>:<var>port</var><var>Sep</var><var>IngresID</var>
	  */
	
	@Override
	public String toString()
		{
		// A non-positive port means none, so the output is "host" or "host/II" with no colon.
		if (serverPort <= 0)
			{
			return isFullyQualified() ?
					String.format("%1$s%2$s%3$s", getServerName(), separator, getInstallationCode()) :
					getServerName();
			}
		
		String
			portString = getPortString();
		
		return isFullyQualified() ?
			String.format("%1$s:%2$s%3$s%4$s", getServerName(), portString, separator, getInstallationCode()) :
			String.format("%1$s:%2$s", getServerName(), portString);
		}
	
	/**
	 * No network lookup here; only the name itself is checked.
	 */
	public String getDisplayName()
		{ return getDisplayName(isLocalMachine(false), false); }
	
	/**
	 * Returns a printable version of this name, possibly using an alias for the DBMS host.
	 */
	
	public String getDisplayName(boolean local, boolean single)
		{
		// "local" stands in for the host name whenever local is true.
		if (serverPort <= 0)
			{
			// No port defined
			return local ?
				// No machine name required, just desktop alias or installation code
				single ? // Single instance alias
					"local" :
					// Fully-qualified form using placeholder
					isFullyQualified() ?
						String.format("%1$s%2$s%3$s", "local", separator, installationCode) :
						"local" :
				// Not local: use the full name
				toString();
			}
		
		String
			portString = getPortString();
		
		return local ?
			single ?
				// Port alias only, qualified with placeholder
				String.format("%1$s:%2$s", "local", portString) :
				// Fully-qualified using placeholder
				isFullyQualified() ?
					String.format("%1$s:%2$s%3$s%4$s", "local", portString, separator, installationCode) :
					// Port-qualified
					String.format("%1$s:%2$s", "local", portString) :
			toString();
		}
	
	/**
	 * Separator and port-form flags are ignored, so "host/II" equals "host;II". Names and codes
	 * compare case-insensitively, and all non-positive ports are equal.
	 */
	@Override
	public boolean equals(Object o)
		{
		boolean
			equal = false;
		if (o instanceof InstanceName)
			{
			InstanceName
				iName = (InstanceName)o;
			
			// Perform case-insensitive comparison for each part of the name
			equal =
				(
					(serverName == null && iName.serverName == null) ||
					(serverName != null && serverName.equalsIgnoreCase(iName.serverName))
				) &&
				(
					(serverPort <= 0 && iName.serverPort <= 0) ||
					(serverPort == iName.serverPort)
				) &&
				(
					(installationCode == null && iName.installationCode == null) ||
					(installationCode != null && installationCode.equalsIgnoreCase(iName.installationCode))
				);
			}
		return equal;
		}
	
	/**
	 * Lower-casing and mapping ports of zero or less to 0 keeps hashes equal for names that
	 * equals() treats as equal.
	 */
	@Override
	public int hashCode()
		{
		return
			(serverName == null ? 0 : serverName.toLowerCase().hashCode()) ^
			(serverPort <= 0 ? 0 : serverPort) ^
			(installationCode == null ? 0 : installationCode.toLowerCase().hashCode());
		}
	}
