/*
 * Opens the local file named by a script file statement as streams suited to its format, wraps
 * delimited files in CSV readers and writers, and closes them again. The constructor copies access
 * modes, format, charset, quoting and delimiter from the statement; openLocalStreams then builds
 * the read side, the write side and the CSV wrappers, in that order, and registers the object with
 * the query context. closeStreams or close unregisters it and releases the streams. Remote files
 * get no local streams closed here.
 */
package com.mimerio.script;

import com.mimerio.csv.CSVException;
import com.mimerio.csv.CSVFormat;
import com.mimerio.csv.CSVReader;
import com.mimerio.csv.CSVWriter;
import com.mimerio.csv.Delimiter;
import com.mimerio.csv.Quotes;
import com.mimerio.util.ExceptionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Set;

public class FileVar
    implements AutoCloseable
{
    FileStatement statement;
    
    boolean isRemote;
    boolean isDirectory;
    
    String fileName;
    
    Set<FileStatement.AccessMode> accessModes;
    FileStatement.FileFormat fileFormat;
    Charset fileCharset;
    Quotes quote;
    Delimiter delimiter;
    
    QueryContext queryContext;
    
    InputStream inputStream;
    OutputStream outputStream;
    
    DataInputStream dataInputStream;
    DataOutputStream dataOutputStream;
    
    BufferedReader reader;
    BufferedWriter writer;
    
    CSVFormat csvFormat;
    
    CSVReader csvReader;
    CSVWriter csvWriter;
    
    /**
     * Snapshots the statement's settings so the stream code below reads them from fields, and
     * keeps the query context for registering and unregistering the open file.
     */
    public FileVar(Context context, FileStatement stmt, String fileName) {
        this.statement = stmt;
        this.isRemote = stmt.isRemote;
        this.isDirectory = stmt.isDirectory;
        this.fileName = fileName;
        this.accessModes = stmt.accessModes;
        this.fileFormat = stmt.fileFormat;
        this.fileCharset = stmt.fileCharset;
        this.quote = stmt.quote;
        this.delimiter = stmt.delimiter;
        this.queryContext = context.queryContext;
    }
    
    /**
     * Either side may be opened, or both; each side gets a BufferedReader or BufferedWriter for
     * TEXT and DELIMITED, or a Data stream for BINARY, layered over the raw file stream.
     */
    public void openLocalStreams(FileStatement stmt) {
        if ( accessModes.contains(FileStatement.AccessMode.READ) ) {
            try {
                this.inputStream = new FileInputStream(fileName);
                switch ( fileFormat ) {
                case TEXT:
                case DELIMITED:
                    // With no charset configured the reader falls back to the platform default
                    // charset.
                    InputStreamReader isr = (fileCharset == null)
                        ? new InputStreamReader(inputStream)
                        : new InputStreamReader(inputStream, fileCharset);
                    this.reader = new BufferedReader(isr);
                    break;
                case BINARY:
                    this.dataInputStream = new DataInputStream(inputStream);
                    break;
                }
            } catch (FileNotFoundException fnfe) {
                // Only an Open statement turns a missing file into a script error; for any other
                // statement the read streams stay null and opening carries on.
                if ( stmt instanceof FileStatement.Open ) {
                    throw new ExpressionException(stmt, "%script#expr.fileNotFound",
                                                        fileName, ExceptionUtil.toString(fnfe));
                }
            }
        }
        
        if ( accessModes.contains(FileStatement.AccessMode.WRITE) ) {
            try {
                // The APPEND mode makes the stream add to the existing file; without it the file
                // is truncated on open.
                this.outputStream = new FileOutputStream(fileName, accessModes.contains(FileStatement.AccessMode.APPEND));
                switch ( fileFormat ) {
                case TEXT:
                case DELIMITED:
                    OutputStreamWriter osw = fileCharset == null
                        ? new OutputStreamWriter(outputStream)
                        : new OutputStreamWriter(outputStream, fileCharset);
                    this.writer = new BufferedWriter(osw);
                    break;
                case BINARY:
                    this.dataOutputStream = new DataOutputStream(outputStream);
                    break;
                }
            } catch (FileNotFoundException fnfe) {
                if ( stmt instanceof FileStatement.Open ) {
                    // The read side may already be open, so it is closed and its references
                    // cleared before the error is thrown, leaving no half-open file behind.
                    if ( inputStream != null ) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                        inputStream = null;
                        reader = null;
                        dataInputStream = null;
                    }
                    throw new ExpressionException(stmt, "%script#expr.fileNotFound", 
                                                        fileName, ExceptionUtil.toString(fnfe));
                }
            }
        }
        
        // The CSV wrappers come last because they wrap the reader and writer built above; a
        // delimited file opened with both READ and WRITE gets both a CSV reader and a CSV writer
        // sharing one format.
        switch ( fileFormat ) {
        case DELIMITED:
            this.csvFormat = new CSVFormat(delimiter.delim()).withQuote(quote);
            if ( accessModes.contains(FileStatement.AccessMode.READ) ) {
                this.csvReader = new CSVReader(reader, csvFormat);
            }
            if ( accessModes.contains(FileStatement.AccessMode.WRITE) ) {
                this.csvWriter = new CSVWriter(writer, csvFormat);
            }
            break;
        }
        
        // Registration lets the query context track this file; closeLocalStreams removes it again
        // before closing anything.
        queryContext.registerOpenFile(this);
    }
    
    private void closeLocalStreams(FileStatement stmt) {
        queryContext.unregisterOpenFile(this);
        try {
            switch ( fileFormat ) {
            case DELIMITED:
                if ( csvWriter != null ) {
                    // A null record goes to the CSV writer, and the writer references are then
                    // dropped, so the plain writer close below is skipped for delimited output.
                    csvWriter.writeNextRecord(null);
                    csvWriter = null;
                    writer = null;
                    outputStream = null;
                }
                break;
            }
            // The nested finally blocks make every remaining stream get its close attempt even
            // when an earlier close throws.
            try {
                if ( writer != null ) {
                    writer.close();
                    writer = null;
                    outputStream = null;
                }
            } finally {
                try {
                    if ( reader != null ) {
                        reader.close();
                        reader = null;
                        inputStream = null;
                    }
                } finally {
                    try {
                        if ( dataOutputStream != null ) {
                            dataOutputStream.close();
                            dataOutputStream = null;
                            outputStream = null;
                        }
                    } finally {
                        if ( dataInputStream != null ) {
                            dataInputStream.close();
                            dataInputStream = null;
                            inputStream = null;
                        }
                    }
                }
            }
        } catch (IOException | CSVException ex) {
            // Any I/O or CSV failure while closing surfaces as a single script error for the
            // statement.
            throw new ExpressionException(stmt, "%script#expr.fileError",
                                          ExceptionUtil.toString(ex));
        }
    }
    
    /**
     * Remote files have no local streams, so this is a no-op for them.
     */
    public void closeStreams(FileStatement stmt) {
        if ( !isRemote )
            closeLocalStreams(stmt);
    }
    
    @Override
    public void close() {
        try {
            if ( !isRemote )
                closeLocalStreams(statement);
        }
        finally {
            // The context and statement references are cleared in finally, so they are dropped
            // even when closing fails.
            queryContext = null;
            statement = null;
        }
    }
}
