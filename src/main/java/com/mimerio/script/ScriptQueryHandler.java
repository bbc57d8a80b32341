/*
 * Runs one query string for a script through the API instance, connection, transaction and
 * database name held in the shared query context, then handles the driver's callbacks: headers,
 * each row, and the end-of-query info. Headers become column widths for the context's displayer,
 * rows go to it as cells or as one space-joined line, and the final row count is added to the
 * context's running total. Cancel, suppressed output and the row limits are all read from that
 * same query context at each callback.
 */
package com.mimerio.script;

import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.TransactionHandle;
import com.mimerio.parser.Predefined;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.Environment;

public class ScriptQueryHandler extends QueryHandler {

	private Context context = null;
	private QueryContext queryContext = null;

	/**
	 * Rows accepted by process on this handler instance; process checks it against the row limits,
	 * and endProcess uses it as the count when no query info arrives.
	 */
	private int numRows = 0;

	/**
	 * Set only when runtime display is on, and read by endProcess only under the same condition.
	 */
	private long startTime;

	public ScriptQueryHandler(Context context) {
		this.context = context;
		this.queryContext = context.queryContext;
	}

	@Override
	public String getQuery(Object obj) {
		return obj.toString();
	}

	/**
	 * Does nothing when the context has no API instance. Any failure other than an IIapi.Exception
	 * is rethrown as one, carrying the localized message or, if that is null or empty, the
	 * exception's simple class name.
	 */
	public void run(String query, boolean expectResults) {
		if (queryContext.doRuntime)
			startTime = Environment.highResTimer();
		ConnectionHandle conn = null;
		IIapi inst = queryContext.getInst();
		if (inst != null) {
			try {
				conn = queryContext.getConnection();
				TransactionHandle tran = queryContext.getTransaction();
				run
				(
					inst, conn, tran, queryContext.databaseName,
					query, expectResults
				);
			} catch (Throwable ex) {
				if (ex instanceof IIapi.Exception) {
					throw (IIapi.Exception) ex;
				} else {
					String msg = ex.getLocalizedMessage();
					if (msg == null || msg.isEmpty())
						msg = ex.getClass().getSimpleName();
					throw new IIapi.Exception(msg);
				}
			}
		}
	}

	@Override
	protected boolean processHeaders(IIapi.Descriptor[] desc, Object callbackArg) {
		if (queryContext.cancel) {
			queryContext.canceled = true;
			return false;
		} else if (queryContext.suppressOutput
		&& !(queryContext.displayer instanceof SelectIntoHandler)) {
			return true;
		}

		String[] names = new String[desc.length];
		int[] types = new int[desc.length];
		int[] widths = new int[desc.length];
		int[] scales = new int[desc.length];

		for (int i = 0; i < desc.length; i ++) {
			names[i] = desc[i].columnName;

			types[i] = desc[i].dataType;
			scales[i] = desc[i].scale;

			switch (desc[i].dataType) {
				case 3:
				case 4:
				case 6:
				case 7:
				case 8:
					widths[i] = 25;
					break;
				case 5:
					if (desc[i].length <= 4)
						widths[i] = 27;
					else
						widths[i] = 49;
					break;
				case 9:
				case 18:
				case 19:
					widths[i] = 57;
					break;
				case 10:
					// The width is the larger of precision and length, plus two, plus one for
					// every three whole digits: precision 10, scale 2 and length 5 give
					// max(10,5)+2+8/3 = 14.
					int wholeLen = desc[i].precision - desc[i].scale;
					widths[i] = Math.max(desc[i].precision, desc[i].length)
							+ 2 + wholeLen / 3;
					break;
				case 21:
				case 22:
				case 27:
				case 28:
					widths[i] = desc[i].length - 2;
					break;
				case 30:
					if (desc[i].length <= 1)
						widths[i] = 4;
					else if (desc[i].length <= 2)
						widths[i] = 6;
					else if (desc[i].length <= 4)
						widths[i] = 11;
					else
						widths[i] = 20;
					break;
				case 31:
					if (desc[i].length <= 4)
						widths[i] = 20;
					else
						widths[i] = 36;
					break;
				case 38:
					widths[i] = 5;
					break;
				// Any other type uses its declared length as the width.
				default:
					widths[i] = desc[i].length;
			}
		}

		queryContext.displayer.displayHeader(names, types, widths, scales);

		return true;
	}

	@Override
	protected boolean process(IIapi.DataValue[] data, Object callbackArg) {
		// Checks run in order: cancel first, then a fixed cap of more than 100000 rows when a
		// first-N value is set, otherwise the maxRowsToFetch limit; reaching a limit sets
		// rowsLimited and returns false without counting the row.
		if (queryContext.cancel){
			queryContext.canceled = true;
			return false;
		} else if (queryContext.firstNValue > 0
		&& numRows > 100000) {
			queryContext.rowsLimited = true;
			return false;
		} else if (queryContext.firstNValue <= 0
		&& queryContext.maxRowsToFetch > 0
		&& numRows >= queryContext.maxRowsToFetch) {
			queryContext.rowsLimited = true;
			return false;
		} else
			numRows ++;
		if (!queryContext.suppressOutput
		|| queryContext.displayer instanceof SelectIntoHandler) {
			if (queryContext.displayer.isTabular()) {
				Object[] array = new Object[data.length];
				for (int i = 0; i < data.length; i ++)
					array[i] = data[i].value;
				queryContext.displayer.display(array);
			} else {
				// Non-tabular displayers get a single line with values joined by single spaces,
				// where a null value adds nothing except its separator.
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < data.length; i ++) {
					Object value = data[i].value;
					if (value instanceof String)
						buf.append((String) value);
					else if (value != null)
						buf.append(value.toString());
					if (i < data.length - 1)
						buf.append(' ');
				}
				queryContext.displayer.display(buf.toString());
			}
		}

		return true;
	}

	@Override
	protected void endProcess(IIapi.QueryInfo qInfo, Object callbackArg) {
		Predefined.INFO.setValue(context, qInfo);

		// -1 marks an unknown count: query info whose mask lacks bit 1 adds nothing to the total
		// and shows no row line.
		long rows = -1;
		if (qInfo == null)
			rows = numRows;
		else if ((qInfo.mask & 1L) != 0)
			rows = qInfo.rowCount;

		if (rows != -1) {
			queryContext.rowCount += rows;

			if (queryContext.doRuntime) {
				long elapsedTime = Environment.highResTimer() - startTime;
				// Timer ticks divided by ticks per second give the seconds since run started.
				double elapsedSecs = ((double) elapsedTime)
								/ Environment.highResTimerResolution();
				queryContext.displayer.displayRows(rows, elapsedSecs);
			} else
				queryContext.displayer.displayRows(rows);
		}
	}

	/**
	 * Trace output goes straight to whichever displayer is current.
	 */
	@Override
	protected void startTrace() {
		queryContext.displayer.startTrace();
	}

	@Override
	protected boolean trace(String msg) {
		return queryContext.displayer.displayTrace(msg);
	}

	@Override
	protected void endTrace() {
		queryContext.displayer.endTrace();
	}

}
