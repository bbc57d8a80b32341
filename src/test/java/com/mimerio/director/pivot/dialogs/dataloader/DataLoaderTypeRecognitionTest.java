package com.mimerio.director.pivot.dialogs.dataloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mimerio.object.FileObjectManager;
import com.mimerio.object.LoadFileObject;
import com.mimerio.util.ClassUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wizard's recognition on a local CSV file, in the order onBeforeNextPageShown runs it:
 * ColumnOptionsRecognizer guesses delimiters and header, then DataFileParser infers column types.
 */
class DataLoaderTypeRecognitionTest
{
	@TempDir
	Path dir;

	private LoadFileObject file;

	private ColumnOptionsRecognizer.Result result;

	@BeforeEach
	void recognize() throws Exception
	{
		File csv = dir.resolve("people.csv").toFile();
		Files.writeString(csv.toPath(), "name,visits,birth_date\nAnna,12,1990-01-15\nBob,7,1985-11-02\nCarla,300,2001-06-30\n",
				StandardCharsets.UTF_8);
		file = new LoadFileObject(FileObjectManager.getFileObject(null, csv), false, true);
		result = new ColumnOptionsRecognizer(10, StandardCharsets.UTF_8).recognize(file);
	}

	@Test
	void recognizesDelimitersAndHeader()
	{
		assertEquals(Delimiter.COMMA, result.getColumnDelimiterInfo().getDelimiter());
		assertEquals(Delimiter.NEWLINE, result.getRowDelimiterInfo().getDelimiter());
		assertEquals(QuoteCharacter.DOUBLE, result.getQuoteCharacterInformation().getQuoteCharacter());
		assertTrue(result.hasHeader());
	}

	/**
	 * The preview tab shows images/DataFile.png, so the parse needs that image on the class path.
	 */
	@Test
	void infersColumnTypes()
	{
		assumeTrue(ClassUtil.getClassLoader().getResource("images/DataFile.png") != null, "images/DataFile.png not on the class path");
		ParseOptions options = new ParseOptions();
		options.dataFiles.add(file);
		options.delimiter = result.getColumnDelimiterInfo().getDelimiterCharacter();
		options.quoteChar = result.getQuoteCharacterInformation().getQuoteCharacterArg();
		options.recordSeparator = result.getRowDelimiterInfo().getDelimiterCharacter().toString();
		options.inputFilesContainHeaderRow = result.hasHeader();
		options.headerRowContainsColumnNames = result.hasHeader();
		options.outputFont = DataLoaderWizard.OUTPUT_FONT;
		options.charset = StandardCharsets.UTF_8;
		options.maxPreviewRows = 50;
		options.dataTypeSupportInfo = new DataTypeSupportInfo();
		DataFilePreview preview = DataFileParser.parse(options).previews.get(0);
		assertTrue(preview.isParseSuccessful());

		ParsedColumn[] columns = preview.getColumns();
		assertEquals(3, columns.length);
		assertEquals("name", columns[0].getName());
		assertEquals(InferredDataType.VARCHAR, columns[0].getInferredDataType());
		assertEquals("VARCHAR(100)", columns[0].getDataTypeString(DataTypeRecognitionStrategy.NORMAL));
		assertEquals(InferredDataType.SMALLINT, columns[1].getInferredDataType());
		assertEquals("BIGINT", columns[1].getDataTypeString(DataTypeRecognitionStrategy.NORMAL));
		// Dates are recognised by the column name; their values stay text of one length.
		assertTrue(columns[2].getCouldBeDate());
		assertEquals(InferredDataType.CHAR, columns[2].getInferredDataType());
	}

	/** Codes with a hyphen, such as A-1, are text: the column is not inferred as a float. */
	@Test
	void hyphenatedCodesStayText()
	{
		ParsedColumn column = new ParsedColumn(0, new DataTypeSupportInfo());
		column.addSampleValue("A-1");
		column.addSampleValue("B-2");
		assertEquals(InferredDataType.CHAR, column.getInferredDataType());
	}
}
