package mgmtsvr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mimerio.ContextHandle;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The PM scan of the management server stand-in's configuration contexts.
 */
class ConfigTest {
	private final Config config = new Config(null);
	private final ContextHandle ctx = config.PMinit();

	ConfigTest() {
		for (String key : new String[] { "ii.h.dbms.*.connect_limit", "ii.h.dbms.private.*.dmf_cache_size",
			"ii.g.ii.h.dbms.*.x", "ii.h.ingstart.*.dbms", "ii.h.ingstart.*.gcc", "ii.h.privileges.user.u" }) {
			config.CRsetPMval(ctx, key, "1");
		}
	}

	private Set<String> scan(String regexp) {
		return new TreeSet<String>(config.PMscan(ctx, regexp).keySet());
	}

	@Test
	void scanMatchesKeysUnderThePrefixOnly() {
		assertEquals(Set.of("ii.h.dbms.*.connect_limit"), scan("ii.h.dbms\\.\\*\\.*"));
	}

	@Test
	void percentExpressionMatchesAnyComponentAndStarItself() {
		assertEquals(Set.of("ii.h.ingstart.*.dbms", "ii.h.ingstart.*.gcc"), scan(config.PMexpToRegExp(ctx, "ii.h.ingstart.%.%")));
		assertEquals(Set.of("ii.h.dbms.*.connect_limit"), scan(config.PMexpToRegExp(ctx, "ii.h.dbms.*.%")));
	}
}
