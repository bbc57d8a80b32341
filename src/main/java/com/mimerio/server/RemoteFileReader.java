package com.mimerio.server;

import com.mimerio.IIapi;
import com.mimerio.RemoteIIapi;
import com.mimerio.object.IIapiVFSFileObject;
import com.mimerio.object.InstanceObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;

/**
 * Reads a text file of an installation's host: through the management server (REMOTE_FILE
 * requests) for a remote installation, from disk for a local one. A size limit reads only the
 * head or the tail of a larger file.
 */
public class RemoteFileReader extends Reader {
	/** How much a partial read takes from the head of the file. */
	private static final long PARTIAL_SIZE = 64 * 1024;

	/** The position in the file of the next byte to read. */
	public long bytePos = 0;
	/** How many bytes have been read. */
	public long bytesRead = 0;
	/** The size of the whole file; -1 when not known. */
	public long sizeBytes = -1;
	/** Whether the file is read through the management server. */
	public boolean isRemote = false;
	/** Whether only part of the file is read, because of the size limit. */
	public boolean limited = false;

	private final Reader reader;
	private long end;

	/**
	 * Reads the whole file as UTF-8.
	 */
	public RemoteFileReader(InstanceObject instObj, String path) throws FileNotFoundException {
		this(instObj, path, StandardCharsets.UTF_8, 0, false);
	}

	/**
	 * @param limit	at most this many bytes; 0 reads the whole file.
	 * @param tail	with a limit, true reads the end of the file, false its start.
	 */
	public RemoteFileReader(InstanceObject instObj, String path, Charset charset, long limit, boolean tail)
		throws FileNotFoundException {
		IIapi inst = instObj.getInst();
		InputStream in;
		if (inst instanceof RemoteIIapi) {
			isRemote = true;
			in = new RemoteStream(((RemoteIIapi) inst).getRemoteConnection(), path);
		} else {
			in = new LocalStream(path);
		}
		setLimit(limit, tail);
		reader = new InputStreamReader(in, charset);
	}

	/**
	 * @param partial	true reads only the start of the file.
	 */
	public RemoteFileReader(FileObject file, Charset charset, boolean partial) throws FileNotFoundException {
		this(file, charset, partial ? PARTIAL_SIZE : 0, false);
	}

	public RemoteFileReader(FileObject file, Charset charset, long limit, boolean tail) throws FileNotFoundException {
		InputStream in;
		if (file instanceof IIapiVFSFileObject) {
			IIapiVFSFileObject remote = (IIapiVFSFileObject) file;
			IIapi inst = remote.getInstanceObject().getInst();
			isRemote = inst instanceof RemoteIIapi;
			in = isRemote ? new RemoteStream(((RemoteIIapi) inst).getRemoteConnection(), remote.getFullPath())
				: new LocalStream(remote.getFullPath());
		} else {
			try {
				in = new LocalStream(new File(file.getURL().toURI()).getPath());
			} catch (FileSystemException | java.net.URISyntaxException | IllegalArgumentException e) {
				throw new FileNotFoundException(file.toString());
			}
		}
		setLimit(limit, tail);
		reader = new InputStreamReader(in, charset);
	}

	private void setLimit(long limit, boolean tail) {
		end = sizeBytes;
		if (limit > 0 && sizeBytes > limit) {
			limited = true;
			if (tail) {
				bytePos = sizeBytes - limit;
			} else {
				end = limit;
			}
		}
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	/**
	 * The bytes of the file from bytePos up to the end (or limit), keeping the counts.
	 */
	private abstract class CountingStream extends InputStream {
		protected abstract int readAt(long pos, byte[] b, int off, int len) throws IOException;

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (end >= 0 && bytePos >= end) {
				return -1;
			}
			int n = readAt(bytePos, b, off, (int) Math.min(len, end < 0 ? len : end - bytePos));
			if (n > 0) {
				bytePos += n;
				bytesRead += n;
			}
			return n;
		}
	}

	private class RemoteStream extends CountingStream {
		private final RemoteConnection conn;
		private final String path;

		RemoteStream(RemoteConnection conn, String path) throws FileNotFoundException {
			this.conn = conn;
			this.path = path;
			try {
				long[] size = new long[1];
				conn.readRemoteFile(path, 0, 0, size);
				sizeBytes = size[0];
			} catch (IOException e) {
				throw new FileNotFoundException(path + ": " + e.getMessage());
			}
			if (sizeBytes < 0) {
				throw new FileNotFoundException(path);
			}
		}

		@Override
		protected int readAt(long pos, byte[] b, int off, int len) throws IOException {
			byte[] data = conn.readRemoteFile(path, pos, Math.min(len, ServerUtil.BUFFER_SIZE), new long[1]);
			if (data.length == 0) {
				return -1;
			}
			System.arraycopy(data, 0, b, off, data.length);
			return data.length;
		}
	}

	private class LocalStream extends CountingStream {
		private final RandomAccessFile file;

		LocalStream(String path) throws FileNotFoundException {
			file = new RandomAccessFile(path, "r");
			try {
				sizeBytes = file.length();
			} catch (IOException e) {
				throw new FileNotFoundException(path + ": " + e.getMessage());
			}
		}

		@Override
		protected int readAt(long pos, byte[] b, int off, int len) throws IOException {
			file.seek(pos);
			return file.read(b, off, len);
		}

		@Override
		public void close() throws IOException {
			file.close();
		}
	}
}
