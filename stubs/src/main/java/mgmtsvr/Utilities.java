package mgmtsvr;

/**
 * Part of the management server stand-in: the installation's utilities (IIapi UT* functions),
 * each computed from its options, its output streamed through {@link Processes}.
 */
public class Utilities {
	private final Session session;

	Utilities(Session session) {
		this.session = session;
	}
}
