package com.mimerio.object;

import com.mimerio.util.Intl;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.HostFileNameParser;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.provider.VfsComponentContext;

public class IIapiVFSFileNameParser extends HostFileNameParser {
	public IIapiVFSFileNameParser() {
		// -1 means no default port.
		super(-1);
	}

	@Override
	public FileName parseUri(VfsComponentContext context, FileName base, String uri)
			throws FileSystemException {
		if (uri == null || uri.isEmpty())
			throw new FileSystemException(Intl.getString("object#parser.uriNotNull"));

		// A null base is allowed. Any other base must be our own type.
		if (base != null && base instanceof IIapiVFSFileName == false) {
			// base should always be a IIapiVFSFileName
			throw new FileSystemException(Intl.getString("object#parser.baseNotRightType"));
		}

		// Dissect the URI
		StringBuilder path = new StringBuilder();
		// hostName may be 'host\instance'
		HostFileNameParser.Authority auth = extractToPath(uri, path);

		String scheme = auth.getScheme();
		if (scheme == null || scheme.isEmpty())
			// Force the scheme to be iiapi
			auth.setScheme(IIapiVFSProvider.SCHEME);

		// The hostName may be 'host\instance' - else the instance will be unknown during connection
		String hostName = auth.getHostName();

		// Requires a backslash followed by at least two characters. "h\ab" passes, while "h\a" and
		// "h" fail with missingInstance.
		int pos = hostName.indexOf("\\");
		if (pos < 0 || pos > hostName.length() - 3)
			throw new FileSystemException(Intl.getString("object#parser.missingInstance"));

		String instance = hostName.substring(pos+1);
		hostName = hostName.substring(0, pos);

		String name = String.format("%1$s\\%2$s", hostName, instance);

		// Normalize the path
		UriParser.canonicalizePath(path, 0, path.length(), this);
		UriParser.fixSeparators(path);
		// The path is normalized to something like "/E:/xxx" need to strip the first
		// element
		String rootFile = null;

		// "/E:/data" yields rootFile "E:" and leaves "/data". Any other path keeps rootFile null.
		if (path.length() >= 3) {
			char ch = path.charAt(1);
			if (
					path.charAt(0) == '/' &&
					((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) &&
					path.charAt(2) == ':'
				)
				rootFile = UriParser.extractFirstElement(path);
			// If the pathname resolves to the root directory then no first element
			// will be extracted (rootFile will remain null). In that case we will treat
			// this VFS as accessing the root directory on the remote file system.
		}

		// The type is derived from the path after the drive is removed.
		FileType type = UriParser.normalisePath(path);

		return new IIapiVFSFileName(hostName, instance, auth.getPort(),
									auth.getUserName(), auth.getPassword(),
									rootFile, path.toString(), type);
	}
}
