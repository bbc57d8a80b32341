package com.mimerio;

import com.mimerio.discovery.Discovery;
import com.mimerio.discovery.PathUtilities;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

/**
 * Factory class to hand out correct implementation of {@link IIapi} interface.
 * <p>
 * This is used to return the correct class for {@link IIapi}, by passing in
 * information about the installation we want to talk to.
 * 
 */
public class IIapiFactory {
	/**
	 * The class logger.
	 */
	private static Logging logger = new Logging(IIapiFactory.class);

	/**
	 * Generate default message/exception message string.
	 * 
	 * @param ci ConnectionInfo for operation.
	 * @param messageKey The key of the main message.
	 * @param exceptionMsg The exception messsage.
	 * @return A generated message.
	 */
	private static String getConnectMessage(ConnectionInfo ci, String messageKey, String exceptionMsg) {
		// Requires discovery info on the connection; its remote command port is what gets
		// reported.
		String name = ci.getDisplayName();
		int port = ci.getDiscoveryInfo().remoteCmdPort;
		String message = Intl.getString(messageKey);
		return Intl.formatString("#factory.msgInstancePort", message, name, port, exceptionMsg);
	}

	/**
	 * Loads the local IIapi or a remote connection.
	 * <p>
	 * If the ConnectionInfo is set to <code>LOCAL</code> and the load of the
	 * native implementation is successful - a {@link LocalIIapi} will be
	 * returned, and non-null.
	 * <p>
	 * If the native implementation is not loaded successfully (or the instance
	 * is not requested to be local) then the {@link RemoteIIapi} class will be
	 * created and return.
	 * 
	 * @param ci
	 *            The support class.
	 * @return a loaded {@link IIapi}.
	 */
	public static IIapi getInstance(ConnectionInfo ci) {
		return getInstance(ci, 0L);
	}

	/**
	 * Load or allocate an instance of the {@link IIapi}.
	 * <p>
	 * The behaviour for this is identical to {@link IIapiFactory#getInstance
	 * (ConnectionInfo)}, however it also passes an instance value to the
	 * new {@link IIapi} instance.
	 * 
	 * @param ci
	 *            The support class.
	 * @param instance
	 *            Instance value for the new {@link IIapi} to use.
	 * @return a loaded {@link IIapi}.
	 */
	public static IIapi getInstance(ConnectionInfo ci, long instance) {
		IIapi localInst = null;
		// A local load is tried only for a LOCAL server type inside a desktop app; every other
		// case goes straight to the remote path.
		if ((ci.getServerType() == ServerType.LOCAL) && Environment.isDesktopApp()) {
			File localPath = PathUtilities.getOurIISystem();
			if (localPath != null) {
				try {
					SessionAuth sessionAuth = ci.getSessionAuth();
					if (sessionAuth == null) {
						// Falls back to the login token when the connection carries no session
						// auth. If neither yields auth, no local instance is made.
						sessionAuth = SessionAuth.getAuthFromToken(ci.getLoginToken());
					}
					if (sessionAuth != null) {
						localInst = new LocalIIapi(sessionAuth, instance);
					}
				} catch (Throwable e) {
					String source = String.format("Loading local instance from '%1$s'", localPath.getPath());
					logger.except(source, e);
				}
			}
			Discovery.Info dInfo = ci.getDiscoveryInfo();
			if (dInfo == null) {
				// Without discovery info there is nothing to compare against, so the local result
				// is returned as is; this may be null.
				return localInst;
			}
			if (localInst != null) {
				IIapi.SysInfo localInfo = localInst.getSysInfo();
				// If the discovered installation is the one loaded, keep this instance
				//
				if (dInfo.info.equals(localInfo)) {
					// The loaded installation is kept only if its SysInfo equals the discovered
					// one; otherwise it is unloaded and the remote path is used.
					return localInst;
				}
				// The installation loaded is not the one we want - unload
				//
				localInst.unloadInstallation();
			}
		}
		// Otherwise connect through the remote server.
		//
		RemoteIIapi remoteInst = new RemoteIIapi(ci, context(instance));
		// Retry the connection whenever the connection info could be updated.
		//
		while (true) {
			try {
				// A false result means no connection and no exception. The loop then exits,
				// unloads, and returns null.
				if (remoteInst.connectToRemoteServer()) {
					return remoteInst;
				}
				break;
			} catch (IIapi.Exception apiex) {
				String source = String.format("Connecting to remote instance '%1$s'", ci.getDisplayName());
				logger.except(source, apiex);
				remoteInst.unloadInstallation();
				throw apiex;
			} catch (ConnectException ce) {
				remoteInst.unloadInstallation();
				// Try an update to resolve the error
				//
				if (ci.update()) {
					// The connection info has changed, so retry.
					//
					continue;
				}
				String source = String.format("Could not connect to remote instance '%1$s'", ci.getDisplayName());
				logger.except(source, ce);
				String msg = getConnectMessage(ci, "#factory.couldNotConnect", ce.getMessage());
				throw new IIapi.Exception(0, 0, ce.getMessage(), msg, null);
			} catch (IOException ioe) {
				remoteInst.unloadInstallation();
				// Try an update to resolve the error
				//
				if (ci.update()) {
					// The connection info has changed, so retry.
					//
					continue;
				}
				String source = String.format("Connecting to remote instance '%1$s'", ci.getDisplayName());
				logger.except(source, ioe);
				String errorMsg = ioe.getMessage();
				// For an unknown host, the exception message is wrapped in a localized text.
				if (ioe instanceof UnknownHostException) {
					errorMsg = Intl.formatString("#factory.unknownHost", errorMsg);
				}
				else if (errorMsg == null) {
					errorMsg = ioe.getClass().getSimpleName();
				}
				String msg = getConnectMessage(ci, "#factory.errorConnect", errorMsg);
				throw new IIapi.Exception(0, 0, errorMsg, msg, null);
			}
		}
		remoteInst.unloadInstallation();
		return null;
	}

	private static long context(long instance) {
		return instance;
	}

}
