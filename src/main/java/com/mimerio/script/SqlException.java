/*
 * Wraps a driver exception as an unchecked error along with the script statement that raised it.
 */
package com.mimerio.script;

import com.mimerio.IIapi;

public class SqlException extends RuntimeException {
	
	private IIapi.Exception iae;
	private Statement statement;
	
	public SqlException(Statement statement, IIapi.Exception ex) {
		super(ex);
		this.statement = statement;
		iae = ex;
	}
	
	public Statement getStatement() {
		return statement;
	}
	
}
