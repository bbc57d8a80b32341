/*
 * Parses scripts with no query context. It checks the statement classes, read from Script's
 * private statements list, and the line number reported for a syntax error.
 */
package com.mimerio.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mimerio.parser.ParseException;

class ScriptParseTest {

	/**
	 * Returns the simple class names of the parsed statements in order, through reflection on the
	 * private field.
	 */
	private static List<String> kinds(Script script) throws ReflectiveOperationException {
		Field f = Script.class.getDeclaredField("statements");
		f.setAccessible(true);
		List<String> kinds = new ArrayList<String>();
		for (Object stmt : (List<?>) f.get(script)) {
			kinds.add(stmt.getClass().getSimpleName());
		}
		return kinds;
	}

	@Test
	void parsesOneStatementOfEachKind() throws Exception {
		Script script = new Script((QueryContext) null);
		script.parse(String.join("\n",
				"connect to 'db1';",
				"create table t (a integer);",
				"backup database 'db1';",
				"var f; create local file 'x.txt' text into :f; write to :f 'hello'; close file :f;",
				"var n = 1;",
				"if (n == 1) print 'one'; endif;",
				"disconnect;"));
		// The list is flat and in source order; the file statements on the fourth script line
		// yield Var, Create, Write and Close.
		assertEquals(List.of("ConnectStatement", "SqlStatement", "ExecStatement", "Var", "Create", "Write",
				"Close", "Var", "If", "Statement", "DisconnectStatement"), kinds(script));
	}

	@Test
	void reportsTheLineOfASyntaxError() {
		Script script = new Script((QueryContext) null);
		ParseException e = assertThrows(ParseException.class,
				() -> script.parse("var n = 1;\nif (n == 1) print x; endif;"));
		assertTrue(e.getMessage().contains("line 2"), e.getMessage());
	}
}
