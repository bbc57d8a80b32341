package mgmtsvr;

/**
 * Part of the management server stand-in: a session's configuration contexts (IIapi PMinit,
 * PMload, PMget, PMscan, PMgetDefault, PMexpToRegExp, CRsetPMval, PMwrite, PMfree) over
 * {@link ConfigFile}, and isTransactionLogConfigured.
 */
public class Config {
	private final Session session;

	Config(Session session) {
		this.session = session;
	}
}
