package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.IngresServer;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a server, as shown in 'show server servers'
 */
public class RunningServer
{
	private IngresServer server = null;
	private String object = null;
	private String address = null;

	public RunningServer()
	{
	}

	private RunningServer(String serverName, String objectName, String addr)
	{
		// Enum.valueOf throws IllegalArgumentException when the server name is not an IngresServer
		// constant; during a query this ends in the generic catch.
		server = Enum.valueOf(IngresServer.class, serverName);
		object = objectName;
		address = addr;
	}

	public IngresServer getServer()
	{
		return server;
	}

	public String getName()
	{
		return server.toString();
	}

	public String getObject()
	{
		return object;
	}

	public String getAddress()
	{
		return address;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof RunningServer)
		{
			RunningServer o = (RunningServer) other;
			if ((o.server.equals(this.server)) &&
					(o.object.equals(this.object)) &&
					(o.address.equals(this.address)))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return server.hashCode() ^ object.hashCode() ^ address.hashCode();
	}

	@Override
	public String toString()
	{
		return String.format("%1$s,%2$s,%3$s", server, object, address);
	}

	private static class RunningServerQueryHandler extends ListQueryHandler<RunningServer>
	{
		private boolean privileged;

		public RunningServerQueryHandler(List<RunningServer> resultList, boolean priv)
		{
			super(resultList);

			this.privileged = priv;
		}

		@Override
		public String getQuery(Object queryParameter)
		{
			return "show server Servers";
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object queryParameter)
		{
			String svrName = (String) row[0].value;
			String obj = (String) row[1].value;
			// Without an authenticated OS user the address column is not read, and "-----" is
			// stored instead.
			String addr = privileged ? (String) row[2].value : "-----";
			list.add(new RunningServer(svrName, obj, addr));

			return true;
		}
	}

	/**
	 * Gets the running servers on an instance. The address is only shown
	 * for an authenticated OS user.
	 * 
	 * @return The list of current servers -- returns an empty list in the
	 *            case of an error of any sort
	 */
	public static List<RunningServer> getRunningServers(InstanceObject instance)
	{
		// The loop repeats only after a reconnect; every other path returns or throws on the first
		// pass. Each pass starts a fresh list.
		while (true)
		{
			Logging.Debug("RunningServer.getRunningServers: start");

			List<RunningServer> serversList = new ArrayList<RunningServer>();

			try
			{
				boolean privileged = instance.hasAuthenticatedOSUser();
				RunningServerQueryHandler qh = new RunningServerQueryHandler(serversList, privileged);

				// The name server target depends on the user's name server privileges
				serversList = qh.getObjects(instance,
						instance.hasNameServerPrivileges().booleanValue() ? "*** Name Server ***"
								: "*** Name Server System ***", true);
			}
			catch (ServerReconnectException sre)
			{
				continue; // Retry after reconnecting to the server
			}
			catch (ServerDisconnectException sde)
			{
				// The disconnect is rethrown so the generic catch below does not swallow it; this
				// catch must stay ahead of that one.
				throw sde;
			}
			catch (Exception e)
			{
				// Ignore client and server exceptions -- an empty list
				// is returned in this case
			}

			Logging.Debug("RunningServer.getRunningServers: finish, list size = %1$d",
					serversList.size());

			for (RunningServer runServer : serversList)
			{
				Logging.Debug("\t%1$s", runServer);
			}

			return serversList;
		}
	}
}
