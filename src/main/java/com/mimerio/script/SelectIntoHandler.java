/*
 * Takes the place of the query context's displayer while a query's results are read into script
 * variables, so each fetched row is assigned to the statement's into targets and the statement's
 * body then runs once for that row. install saves the current displayer and puts this handler in
 * its place, and close puts the saved one back, so install comes before the query and close after
 * it. Text lines, exceptions and trace output pass through to the bottom displayer of any chain of
 * these handlers. displayHeader must run before display, since it picks the struct, array, map or
 * plain mode and keeps the column names.
 */
package com.mimerio.script;

import com.mimerio.query.Displayer;

public class SelectIntoHandler extends Displayer.Adapter {

	private Context		context;
	private SqlStatement	statement;

	private Displayer	previousDisplayer;
	private Displayer	topLevelDisplayer;

	private boolean		intoStruct;
	private boolean		intoArray;
	private boolean		intoMap;

	/**
	 * Column names kept by displayHeader; display looks up struct members or map keys by them in
	 * the same column order.
	 */
	private String[]	names; /* For struct and map */

	public SelectIntoHandler(Context context, SqlStatement statement,
				 boolean deferred) {
		this.intoStruct = this.intoArray = this.intoMap = false;
		this.context = context;
		this.statement = statement;
		// A deferred handler stays out of the chain until install is called.
		if (!deferred)
			install();
	}

	public void install() {
		previousDisplayer = context.queryContext.displayer;
		topLevelDisplayer = previousDisplayer;
		// Walks nested handlers down to the first displayer that is not one, so output from an
		// inner handler reaches the real display.
		while (topLevelDisplayer instanceof SelectIntoHandler)
			/* Chained SelectIntoHandler, find displayer at the bottom */
			topLevelDisplayer = ((SelectIntoHandler) topLevelDisplayer)
						.previousDisplayer;
		context.queryContext.displayer = this;
	}

	@Override
	public boolean isTabular() {
		return true;
	}

	@Override
	public void displayHeader(String[] names, int[] types, int[] widths,
				  int[] scales) {
		// One target with one column, or as many targets as columns, uses plain per-column
		// assignment; a single target with several columns must be a structure, array or map.
		if (statement.intoVariables.size() == 1) {
			if (names.length != 1) {
				Variable var = statement.intoVariables.get(0)
					.evaluateToVariable(context, false, true);
				Expression indExp = statement.indicatorVariables.get(0);

				Variable ind = indExp == null ? null
					: indExp.evaluateToVariable(context, false, true);
				if (var.isStructure()) {
					if (ind != null && !ind.isStructure()) {
						throw new ExpressionException
							(statement,
							 "%script#expr.indicatorNotStruct", ind.name);
					}
					// Every column must name a member of the target and, if given, of the
					// indicator, so display can look members up without a null check.
					for (int i = 0 ; i < names.length; i ++) {
						Variable v = var.findMember(names[i]);
						if (v == null) {
							throw new ExpressionException
								(statement,
								 "%script#expr.unknownMember",
								 names[i], var.name);
						}
						if (ind != null) {
							v = ind.findMember(names[i]);
							if (v == null) {
								throw new
									ExpressionException
									(statement,
									 "%script#expr.unknownMember",
									 names[i], ind.name);
							}
						}
					}
					this.intoStruct = true;
					this.names = names;
				} else if (var.isArray()) {
					// The array must be one-dimensional with one element per column, so three
					// columns need an array of size 3.
					if (var.numberDimensions != 1
					|| var.dimensionSizes[0] != names.length) {
						throw new ExpressionException
							(statement,
							 "%script#expr.intoArraySize",
							 String.valueOf(names.length));
					}
					if (ind != null) {
						if (!ind.isArray()) {
							throw new ExpressionException
								(statement,
								 "%script#expr.indicatorNotArray",
								 ind.name);
						}
						if (ind.numberDimensions != 1
						|| ind.dimensionSizes[0] != names.length) {
							throw new ExpressionException
								(statement,
								 "%script#expr.indicatorArraySize",
								 String.valueOf(names.length));
						}
					}
					this.intoArray = true;
				} else if (var.isMap()) {
					if (ind != null && !ind.isMap()) {
						throw new ExpressionException
							(statement,
							 "%script#expr.indicatorNotMap", ind.name);
					}
					this.intoMap = true;
					this.names = names;
				} else {
					throw new ExpressionException
						(statement, "%script#expr.mismatchIntoVars");
				}
			}
		} else if (names.length != statement.intoVariables.size()) {
			throw new ExpressionException(statement,
						      "%script#expr.mismatchIntoVars");
		}
	}

	@Override
	public void display(String line) {
		topLevelDisplayer.display(line);
	}

	@Override
	public void display(Object[] cells) {
		// Targets are evaluated again for every row. Each indicator is set to true when its cell
		// is null and false otherwise.
		if (intoStruct) {
			Variable var = statement.intoVariables.get(0)
				.evaluateToVariable(context, false, true);
			Expression indExp = statement.indicatorVariables.get(0);
			Variable ind = indExp == null ? null
				: indExp.evaluateToVariable(context, false, true);

			for (int i = 0; i < cells.length; i ++) {
				Variable v = var.findMember(names[i]);

				v.value = cells[i];
				if (ind != null) {
					/* Assignment by name */
					v = ind.findMember(names[i]);
					v.value = cells[i] == null;
				}
			}
		} else if (intoArray) {
			Variable var = statement.intoVariables.get(0)
				.evaluateToVariable(context, false, true);
			Expression indExp = statement.indicatorVariables.get(0);
			Variable ind = indExp == null ? null
				: indExp.evaluateToVariable(context, false, true);

			// Columns are stored by position, column i going to element i.
			int[] index = new int[1];
			for (int i = 0; i < cells.length; i ++) {
				index[0] = i;
				var.setArrayValue(statement, index, cells[i]);
				if (ind != null)
					ind.setArrayValue(statement, index,
							  cells[i] == null);
			}
		} else if (this.intoMap) {
			Variable var = statement.intoVariables.get(0)
				.evaluateToVariable(context, false, true);
			Expression indExp = statement.indicatorVariables.get(0);
			Variable ind = indExp == null ? null
				: indExp.evaluateToVariable(context, false, true);

			for (int i = 0; i < cells.length; i ++) {
				// Each column name becomes a map key holding that column's value.
				var.setMapValue(statement, names[i], cells[i]);
				if (ind != null)
					ind.setMapValue(statement, names[i],
							cells[i] == null);
			}
		} else {
			// Plain mode pairs column i with into variable i; a null indicator expression means
			// that column has no indicator.
			for (int i = 0; i < cells.length; i ++) {
				Variable var = statement.intoVariables.get(i)
					.evaluateToVariable(context, false, true);
				var.value = cells[i];

				Expression indExp = statement.indicatorVariables.get(i);
				if (indExp != null) {
					Variable ind = indExp
						.evaluateToVariable(context, false,
								    true);
					ind.value = cells[i] == null;
				}
			}
		}

		/* Run the statement body once for this row */
		if (statement.statements != null && statement.statements.size() != 0) {
			// A new Context is built for every row from the statement's block parse context and
			// the current context before the body runs.
			Context localContext = new Context(statement.blockParseContext,
					context);
			try {
				Statement.executeStatements(statement.statements,
						localContext, false);
			} catch (BreakException | ContinueException ex) {
				/* Break and continue only end this row's body */
			}
		}
	}

	/**
	 * Display breaks are ignored while rows are being captured.
	 */
	@Override
	public void breakDisplay(boolean force) {
	}

	@Override
	public void displayException(Throwable ex) {
		topLevelDisplayer.displayException(ex);
	}

	/**
	 * Row count summaries are not shown for captured rows.
	 */
	@Override
	public void displayRows(long rows) {
	}

	@Override
	public void displayRows(long rows, double time) {
	}

	@Override
	public void startTrace() {
		topLevelDisplayer.startTrace();
	}

	@Override
	public boolean displayTrace(String msg) {
		return topLevelDisplayer.displayTrace(msg);
	}

	@Override
	public void endTrace() {
		topLevelDisplayer.endTrace();
	}

	@Override
	public void close() {
		// Puts back the displayer that install saved.
		final QueryContext queryContext = context.queryContext;
		queryContext.displayer = previousDisplayer;
	}
}
