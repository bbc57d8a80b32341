package mgmtsvr;

/**
 * Part of the management server stand-in: the installation's server processes (DBMS, name
 * server, net, recovery, ...) and whether each runs.
 */
public class Servers {
	private final Installation installation;

	public Servers(Installation installation) {
		this.installation = installation;
	}
}
