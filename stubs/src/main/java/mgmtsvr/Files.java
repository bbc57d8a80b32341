package mgmtsvr;

import java.io.InputStream;

/**
 * Part of the management server stand-in: files, log files and named pipes on the host (IIapi FS*
 * functions, getLogFilesDirectory, REMOTE_FILE and FILE_UPLOAD requests) and the monitoring data
 * of this machine.
 */
public class Files {
	private final Session session;

	Files(Session session) {
		this.session = session;
	}

	/**
	 * Reads part of a file for REMOTE_FILE_REQUEST.
	 *
	 * @param offset	where to start; negative counts back from the end.
	 * @param size		receives the file's size, -1 when it does not exist.
	 */
	byte[] readFile(String path, long offset, int length, long[] size) {
		size[0] = -1;
		return new byte[0];
	}

	/**
	 * Writes an upload into a file or named pipe on the host.
	 */
	void upload(String name, InputStream data) {
	}
}
