package com.mimerio.query;

import com.mimerio.IIapi;
import com.mimerio.object.DataType;
import com.mimerio.script.SqlException;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;

import java.io.PrintStream;
import java.text.NumberFormat;

/**
 * An object which can display the output of an SQL query.
 */
public interface Displayer {
	/**
	 * Displays unformatted lines. Used to indicate errors, warnings, etc. and
	 * to give advice.
	 * 
	 * @param line
	 *            the line to display
	 */
	public void display(String line);

	/**
	 * Displays the header of the output.
	 * 
	 * @param columnLabels
	 *            the labels to use for the columns
	 * @param columnType
	 *            the data type code of each column
	 * @param columnLength
	 *            the display size of each column
	 * @param columnScale
	 *            the scale of each column
	 */
	public void displayHeader(String[] columnLabels, int[] columnType,
			int[] columnLength, int[] columnScale);

	/**
	 * Display one row of output. The data is displayed in the form in which it
	 * is represented internally.
	 * 
	 * @param data
	 *            The current data being displayed
	 */
	public void display(Object[] data);

	/**
	 * Possibly indicate that one display of data is about to lead to another.
	 */
	public void breakDisplay();

	/**
	 * Break the display of data.
	 * 
	 * @param delay
	 *            flag passed on to the implementation
	 */
	public void breakDisplay(boolean delay);

	/**
	 * The base Adapter returns false; TabularAdapter and its subclasses return true.
	 */
	public boolean isTabular();

	/**
	 * Displays an exception.
	 * 
	 * @param throwable
	 *            the exception to display
	 */
	public void displayException(Throwable throwable);

	/**
	 * Displays a count of the number of rows retrieved or modified by the
	 * query.
	 * 
	 * @param rows
	 *            the number of rows
	 */
	public void displayRows(long rows);

	/**
	 * Displays a count of the number of rows retrieved or modified by the
	 * query.
	 * 
	 * @param rows
	 *            the number of rows
	 */
	public void displayRows(long rows, double time);

	/**
	 * Start displaying the tracing for a query.
	 */
	public void startTrace();

	/**
	 * Display a tracing message.
	 * 
	 * @param message
	 *            The tracing message.
	 */
	public boolean displayTrace(String message);

	/**
	 * Finish displaying the tracing for a query.
	 */
	public void endTrace();

	/**
	 * ToString builds the text it returns only when this is called.
	 */
	public void close();

	/**
	 * Convert tabular output to a string.
	 */
	public static class ToString extends TabularAdapter {
		private StringBuilder output = new StringBuilder();
		private String result;

		public ToString() {
		}

		@Override
		public void display(String line) {
			output.append(line).append('\n');
		}

		@Override
		public void close() {
			// getOutput returns null until this runs. Lines displayed afterwards appear only after
			// another close.
			result = output.toString();
		}

		public String getOutput() {
			return result;
		}
	}

	/**
	 * Adapter for displayers that work line-by-line.
	 */
	public static class TabularAdapter extends Adapter {
		public TabularAdapter() {
		}

		@Override
		public boolean isTabular() {
			return true;
		}
	}

	/**
	 * Formats output into lines but discards the lines themselves.
	 */
	public static class Adapter implements Displayer {
		/**
		 * These are set by displayHeader. Calling display(Object[]) before any header throws
		 * NullPointerException because buf is still null.
		 */
		private int[] maxWidths = null;
		private DataType[] dataTypes = null;
		private CharUtil.Justification[] justs = null;
		@SuppressWarnings("unused")
		private int lineWidth;
		private String headerLine = null;
		private StringBuilder buf = null;
		private NumberFormat numericFormat = null;
		private NumberFormat[] decimalFormats = null;
		private NumberFormat moneyFormat = null;

		public Adapter() {
			numericFormat = NumberFormat.getNumberInstance();
			// Generic numbers are printed without grouping separators. Money keeps grouping and
			// always shows at least two decimals.
			numericFormat.setGroupingUsed(false);
			moneyFormat = NumberFormat.getNumberInstance();
			moneyFormat.setMinimumFractionDigits(2);
		}

		public void setFloatFractionDigits(int digits) {
			// A negative count is ignored and the current maximum stays in force.
			if (digits >= 0) {
				numericFormat.setMaximumFractionDigits(digits);
			}
		}

		public boolean isTabular() {
			return false;
		}

		public static final char A_LEFT = '+', A_MIDDLE = '+', A_RIGHT = '+';
		public static final char A_HORIZONTAL = '-', A_VERTICAL = '|';

		public static final char U_UPPER_LEFT = '\u250C',
				U_UPPER_MIDDLE = '\u252C', U_UPPER_RIGHT = '\u2510';
		public static final char U_MIDDLE_LEFT = '\u251C',
				U_MIDDLE_MIDDLE = '\u253C', U_MIDDLE_RIGHT = '\u2524';
		public static final char U_LOWER_LEFT = '\u2514',
				U_LOWER_MIDDLE = '\u2534', U_LOWER_RIGHT = '\u2518';
		public static final char U_HORIZONTAL = '\u2500',
				U_VERTICAL = '\u2502';

		public void displayHeader(String[] labels, int[] dataTypes0,
				int[] displaySizes, int[] scales) {
			maxWidths = new int[labels.length];
			dataTypes = new DataType[labels.length];
			justs = new CharUtil.Justification[labels.length];
			decimalFormats = new NumberFormat[labels.length];
			lineWidth = 0;
			for (int i = 0; i < labels.length; ++i) {
				// The column is as wide as the longer of label and display size. For example,
				// label "id" with size 10 gives 10, and label "description" with size 4 gives 11.
				maxWidths[i] = Math.max(labels[i].length(), displaySizes[i]);
				lineWidth += maxWidths[i];
				dataTypes[i] = DataType.find(dataTypes0[i]);
				switch (dataTypes[i]) {
				case DECIMAL:
				case DEC:
				case NUMERIC:
					decimalFormats[i] = NumberFormat.getNumberInstance();
					decimalFormats[i].setMinimumFractionDigits(scales[i]);
					decimalFormats[i]
							.setMaximumIntegerDigits(displaySizes[i] - scales[i]);
					break;
				}
				justs[i] = dataTypes[i].isNumeric() ? CharUtil.Justification.RIGHT
						: CharUtil.Justification.LEFT;
			}
			// The capacity covers the column widths, one separator per column and the leading
			// border.
			buf = new StringBuilder(lineWidth + maxWidths.length + 1);
			buf.append(A_LEFT);
			for (int i = 0; i < maxWidths.length; ++i) {
				CharUtil.padToWidth(buf, "", maxWidths[i], A_HORIZONTAL)
						.append(A_MIDDLE);
			}
			// The last separator written by the loop becomes the right-hand corner.
			buf.setCharAt(buf.length() - 1, A_RIGHT);
			// The rule is kept so it can be drawn under the labels and once more by
			// displayHeaderLine to close the table.
			headerLine = buf.toString();
			display(headerLine);
			buf.setLength(0);
			buf.append(A_VERTICAL);
			int i = 0;
			for (String label : labels) {
				CharUtil.padToWidth(buf, label, maxWidths[i++]).append(
						A_VERTICAL);
			}
			display(buf.toString());
			display(headerLine);
		}

		/**
		 * The base class formats lines but discards them. Subclasses that emit output override
		 * this.
		 */
		public void display(String line) {
		}

		@SuppressWarnings("ucd")
		public void display(Object[] data) {
			// The row reuses the buffer built for the header, so any row overwrites the header
			// text.
			buf.setLength(0);
			buf.append(A_VERTICAL);
			int i = 0;
			// A row with more values than header columns throws ArrayIndexOutOfBoundsException. A
			// shorter row just ends early.
			for (Object d : data) {
				String value;
				// A null value becomes an empty, padded cell.
				if (d == null) {
					value = "";
				} else {
					switch (dataTypes[i]) {
					case DECIMAL:
					case DEC:
					case NUMERIC:
						value = decimalFormats[i].format(d);
						break;
					case MONEY:
						value = moneyFormat.format(d);
						break;
					default:
						if (dataTypes[i].isNumeric()) {
							value = numericFormat.format(d);
						} else {
							value = d.toString();
						}
						break;
					}
				}
				CharUtil.padToWidth(buf, value, maxWidths[i], justs[i]).append(
						A_VERTICAL);
				++i;
			}
			display(buf.toString());
		}

		/**
		 * The closing rule is drawn at most once per header. Clearing it stops a second break or
		 * row count from repeating it.
		 */
		private void displayHeaderLine() {
			if (headerLine != null)
				display(headerLine);
			headerLine = null;
		}

		public void breakDisplay() {
			breakDisplay(false);
		}

		/**
		 * The flag is ignored. Any pending closing rule is drawn and then a blank line follows.
		 */
		public void breakDisplay(boolean force) {
			displayHeaderLine();
			display("");
		}

		public void displayException(Throwable throwable) {
			StringBuilder msg = new StringBuilder();
			// The SqlException wrapper is replaced by its cause. The generic error prefix is left
			// off only for IIapi.Exception.
			if (throwable instanceof SqlException)
				throwable = throwable.getCause();
			if (!(throwable instanceof IIapi.Exception))
				msg.append(Intl.getString("script#displayer.error"));
			ExceptionUtil.toString(throwable, msg);
			display(msg.toString());
		}

		public void displayRows(long nrows) {
			displayHeaderLine();
			// The singular message is used only when exactly one row is counted; zero uses the
			// plural form.
			display(Intl.formatString(
					nrows == 1 ? "script#displayer.oneRow"
							: "script#displayer.manyRows", Long.valueOf(nrows)));
		}

		public void displayRows(long nrows, double time) {
			displayHeaderLine();
			display(Intl.formatString(
					nrows == 1 ? "script#displayer.oneRowTimed"
							: "script#displayer.manyRowsTimed",
					Long.valueOf(nrows), Double.valueOf(time)));
		}

		/**
		 * The trace starts with a break, so any open table is closed before trace lines appear.
		 */
		public void startTrace() {
			breakDisplay();
		}

		public boolean displayTrace(String message) {
			display(message);
			return true;
		}

		public void endTrace() {
			breakDisplay();
		}

		public void close() {
		}
	}

	/**
	 * Display by writing out to a PrintStream.
	 */
	public static class ToPrintStream extends TabularAdapter {
		private PrintStream ps;

		public ToPrintStream(PrintStream ps) {
			this.ps = ps;
		}

		@Override
		public void display(String line) {
			ps.println(line);
		}
	}

	/**
	 * Display on standard out.
	 */
	public static class ToStdOut extends ToPrintStream {
		public ToStdOut() {
			super(System.out);
		}

	}
}
