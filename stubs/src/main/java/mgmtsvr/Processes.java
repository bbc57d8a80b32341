package mgmtsvr;

/**
 * Part of the management server stand-in: the utility processes that run, each with its output
 * lines and exit status, by process handle.
 */
public class Processes {
	private final Installation installation;

	public Processes(Installation installation) {
		this.installation = installation;
	}
}
