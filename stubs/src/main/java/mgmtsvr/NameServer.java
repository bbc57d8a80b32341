package mgmtsvr;

/**
 * Part of the management server stand-in: the name server's vnode tables (logins, connections,
 * attributes; private and global) and its show/create/destroy commands, and {@code show server}.
 */
public class NameServer {
	private final Installation installation;

	public NameServer(Installation installation) {
		this.installation = installation;
	}
}
