/*
 * Carries the outcome of one parseOutput call: the exceptions handleException collected and the
 * Table set at the end; on null or blank output parseOutput returns before setTable, leaving the
 * table null.
 */
package com.mimerio.object.vwinfo;

import java.util.ArrayList;
import java.util.List;

public class VwInfoParseResult {
	private List<VwInfoParseException> parserExceptions = new ArrayList<VwInfoParseException>();
	private VwInfoOutputParser.Table table;

	public void performAnalysis() {
	}

	public List<VwInfoParseException> getParserExceptions() {
		return parserExceptions;
	}

	public void setParserExceptions(List<VwInfoParseException> parserExceptions) {
		this.parserExceptions = parserExceptions;
	}

	public void setTable(VwInfoOutputParser.Table table) {
		this.table = table;
	}

	public VwInfoOutputParser.Table getTable() {
		return table;
	}
}
