package com.mimerio.object.vwinfo;

import com.mimerio.util.Intl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses a bordered text table in this order: a +---+ border, one | header line, a +---+ border, |
 * data lines, then a closing +---+ border. Instance fields hold the parse state, so one parser
 * runs one parse at a time.
 */
public class VwInfoOutputParser {
	
	/**
	 * With a value of 1, the first parse error stops the loop before the next line is parsed.
	 */
	public static final int MAX_PARSER_EXCEPTIONS = 1;
	
	private enum LexicalState {
		PRE_HEADER,
		HEADER,
		POST_HEADER,
		DATA,
		FOOTER,
		END
	}

	private int parserExceptionCount;
	private boolean maxParserExceptionsExceeded = false;
	String line;
	String previousLine;
	int lineNumber = 0;
	BufferedReader reader;
	VwInfoParseResult result;
	private Table table;

	private LexicalState lexicalState = null;

	/**
	 * The counter is bumped before each read, so line numbers start at 1. An IOException yields
	 * null, which ends parsing. Lines are trimmed, so column positions are measured from the first
	 * non-blank character.
	 */
	private String nextLine() {
		previousLine = line;
		lineNumber++;

		String result = null;
		
		try {
			result = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		if (result != null) {
			result = result.trim();
		}

		return result;
	}

	public VwInfoParseResult parseOutput(String output) {
		result = new VwInfoParseResult();
		parserExceptionCount = 0;
		maxParserExceptionsExceeded = false;
		lineNumber = 0;
		lexicalState = LexicalState.PRE_HEADER;
		table = new Table();

		try {
			// Blank or null output is recorded as a single parse error, and the result is returned
			// with no table set.
			if (output == null || output.trim().isEmpty()) {
				throw new VwInfoParseException("%object#vwinfo.noOutputAvailable");
			}

			reader = new BufferedReader(new StringReader(output));
		} catch (Exception ex) {
			handleException(ex);
			return result;
		}

		while ((line = nextLine()) != null) {
			if (maxParserExceptionsExceeded) {
				break;
			}

			// Blank lines are skipped here, and parseLine relies on this because it reads
			// charAt(0).
			if (line.isEmpty()) {
				continue;
			}

			try {
				parseLine();
			} catch (Exception ex) {
				handleException(ex);
			}
		}
		
		// The table is attached even after an error stopped the loop, so it may hold only the rows
		// read before that point.
		result.setTable(table);
		result.performAnalysis();
		return result;
	}
	
	private void handleException(Exception exception) {
		VwInfoParseException parserException;

		// Any other exception, such as StringIndexOutOfBoundsException from a short header, is
		// wrapped with the current line number. The exact class is compared, so subclasses are
		// wrapped too.
		if (exception.getClass() != VwInfoParseException.class) {
			exception = new VwInfoParseException(
				exception.getMessage(),
				lineNumber
			);
		}

		parserException = (VwInfoParseException) exception;

		parserExceptionCount++;
		result.getParserExceptions().add(parserException);

		if (parserExceptionCount >= MAX_PARSER_EXCEPTIONS) {
			maxParserExceptionsExceeded = true;
		}
	}

	private void parseLine() throws VwInfoParseException {
		switch (line.charAt(0)) {
			case '+':
				readPlusLine();
				break;

			case '|':
				switch (lexicalState) {
					case HEADER:
						// Column names are taken from a single header line
						for (Column column : table.getColumns()) {
							// Each name is cut from the header line at the positions of the first
							// border. A header shorter than the border throws.
							column.setName(line);
						}

						lexicalState = LexicalState.POST_HEADER;
						break;

					case DATA:
						readDataLine();
						break;

					default:
						// We have a | marked line with no header row
						throw new VwInfoParseException("%object#vwinfo.unexpectedLexicalState", lineNumber);
				}

				break;

			default:
				// Expecting a line starting with + or |, but didn't get one
				throw new VwInfoParseException(Intl.formatString("object#vwinfo.unexpectedLine", line), lineNumber);
		}
	}

	private void readDataLine() throws VwInfoParseException {
		DataRow data = new DataRow();
		// The leading | produces an empty first part, so "|a|b|" splits to three parts for two
		// columns. Trailing empty parts are dropped, so an empty last cell such as "|a||" fails
		// the count check.
		String[] parts = line.split("\\|");
		
		if (((parts.length - 1) != table.getColumnsCount())) {
			throw new VwInfoParseException("%object#vwinfo.unexpectedPartsInRow", lineNumber);
		}

		int i = 0;

		for (Column column : table.getColumns()) {
			// Cells are matched to columns by their order between bars, not by character position.
			// A duplicate header name overwrites the earlier cell.
			data.put(column.name, parts[i + 1].trim());
			i++;
		}

		table.getData().add(data);
	}

	/**
	 * Reads lines that start with "+".
	 * @throws VwInfoParseException if a parser error occurs.
	 */
	private void readPlusLine() throws VwInfoParseException {

		// + lines at the end of the data part terminate the data part. Change the data part
		// to a footer.
		switch (lexicalState) {
			// Moving from DATA to FOOTER first means the closing border is checked against the
			// header widths.
			case DATA:
				lexicalState = LexicalState.FOOTER;
				break;

			default:
		}

		List<Column> columns = readColumns();

		switch (lexicalState) {
			case PRE_HEADER:
				table.setColumns(columns);
				break;

			case POST_HEADER:
			case FOOTER:
				if (!table.areColumnLengthsEqual(columns)) {
					throw new VwInfoParseException("%object#vwinfo.mismatchedColumnLengths", lineNumber);
				}

				break;

			default:
				throw new VwInfoParseException("%object#vwinfo.unexpectedLexicalState", lineNumber);
		}

		// Transitions are PRE_HEADER to HEADER, POST_HEADER to DATA, and FOOTER to END. A border
		// in the HEADER or END state has already thrown above.
		switch (lexicalState) {
			case PRE_HEADER:
				lexicalState = LexicalState.HEADER;
				break;

			case POST_HEADER:
				lexicalState = LexicalState.DATA;
				break;

			case FOOTER:
				lexicalState = LexicalState.END;
				break;

			default:
		}
	}

	/**
	 * Each column spans the characters between two plus signs, with the end excluded. For example,
	 * "+---+--+" gives (1,4) and (5,7), with lengths 3 and 2. Dashes after the last plus form no
	 * column.
	 */
	private List<Column> readColumns() throws VwInfoParseException {
		List<Column> result = new ArrayList<Column>();
		
		int position = 0;
		int startPos = 0;

		for (char ch : line.toCharArray()) {
			if (position == 0) {
				if (ch != '+') {
					throw new VwInfoParseException("%object#vwinfo.expectedPlus", lineNumber);
				}

				startPos = position + 1;
			} else {
				switch (ch) {
					case '-':
						break;

					case '+':
						result.add(new Column(startPos, position));
						startPos = position + 1;
						break;

					default:
						throw new VwInfoParseException(Intl.formatString("object#vwinfo.unexpectedChar", ch), lineNumber);
				}
			}

			position++;
		}

		return result;
	}

	/**
	 * Returns null for non-numeric text, for values outside the int range, and for null text.
	 */
	private Integer readInteger(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Class that represents a vwinfo table.
	 *
	 */
	public class Table {

		/**The columns in the table.*/
		private List<Column> columns;
		private List<DataRow> data;

		public Table() {
			columns = new ArrayList<Column>();
			data = new ArrayList<DataRow>();
		}

		/**
		 * Gets the columns in the Table.
		 * @return the columns
		 */
		public List<Column> getColumns() {
			return columns;
		}

		/**
		 * Sets the columns in the Table.
		 * @param columns the columns to set
		 */
		public void setColumns(List<Column> columns) {
			this.columns = columns;
		}

		/**
		 * Test to see if the lengths of the columns in the Table are equal to the length of the columns
		 * passed as arguments.
		 * @param columns the columns with the lengths that the Table's columns lengths are tested against.
		 * @return true if the column widths are equal.
		 */
		public boolean areColumnLengthsEqual(List<Column> columns) {
			// Only widths are compared here, not start positions.
			if (this.columns.size() != columns.size()) {
				return false;
			}

			for (int i = 0; i < this.columns.size(); i++) {
				if (this.columns.get(i).getLength() != columns.get(i).getLength()) {
					return false;
				}
			}

			return true;
		}

		public int getColumnsCount() {
			if (columns == null) {
				return 0;
			}

			return columns.size();
		}

		public List<DataRow> getData() {
			return data;
		}

		public void setData(List<DataRow> data) {
			this.data = data;
		}
	}

	/**
	 * Represents a column in the vwinfo table.
	 *
	 */
	public class Column {

		private String name;

		/**The position in the line where the column starts.*/
		private int startPosition;

		/**The position in the line where the column ends.*/
		private int endPosition;

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		public void setName(String line) {
			name = line.substring(
				startPosition,
				endPosition
			).trim();
		}

		/**
		 * Creates a new instance of Column.
		 * @param startPosition the position in the line where the column starts.
		 * @param endPosition the position in the line where the column ends.
		 */
		public Column(int startPosition, int endPosition) {

			this.startPosition = startPosition;
			this.endPosition = endPosition;
		}

		/**
		 * Gets the length of the column.
		 * @return the column length.
		 */
		public int getLength() {
			return this.endPosition - this.startPosition;
		}

		/**
		 * @returns the start position in the line of the column.
		 */
		public int getStartPosition() {
			return startPosition;
		}

		/**
		 * @returns the end position in the line of the column.
		 */
		public int getEndPosition() {
			return endPosition;
		}
	}

	/**
	 * Maps header column names to trimmed cell text. get and getStringValue behave the same and
	 * return null for an absent column. Because the class is an inner class, it uses the enclosing
	 * parser's readInteger.
	 */
	public class DataRow extends HashMap<String, String> {
		public String get(EnumKey key) {
			return this.get(key.getName());
		}
		
		public String getStringValue(EnumKey key) {
			return this.get(key.getName());
		}
		
		public Integer getIntegerValue(EnumKey key) {
			String keyName = key.getName();
			
			if (!this.containsKey(keyName)) {
				return null;
			}
			
			return readInteger(this.get(keyName));
		}
	}
}
