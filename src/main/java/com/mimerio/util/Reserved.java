/*
 * Keeps a fixed list of reserved words and answers whether a given string is one of them, ignoring
 * case. Each enum constant stores its lowercase spelling, or an explicit override, when it is
 * constructed. A static block then copies every stored spelling into a hash set once the class
 * initialises, and isReserved lowercases its argument before testing membership.
 */
package com.mimerio.util;

import java.util.HashSet;
import java.util.Set;

public enum Reserved
{
	
    /**
     * Constants whose Java name spells the word directly use the no-argument constructor; a word
     * that is not a valid identifier, such as end-exec, passes its spelling instead.
     */
    ABORT
    ,ACTIVATE
	,ADD
	,ADDFORM
	,ALL
	,ALTER
	,AND
	,ANY
	,APPEND
	,AS
	,ASC
	,ASYMMETRIC
	,AT
	,AUTHORIZATION
	,AVG
	,AVGU
	,BEGIN
	,BETWEEN
	,BOOLEAN
	,BREAKDISPLAY
	,BY
	,BYREF
	,CACHE
	,CALL
	,CALLPROC
   	,CASCADE
	,CASE
	,CAST
	,CHECK
	,CLEAR
	,CLEARROW
	,CLOSE
	,COALESCE
	,COLLATE
	,COLUMN
	,COMMAND
	,COMMIT
	,COMMITED
	,CONNECT
	,CONSTRAINT
	,CONTINUE
	,COPY
	,COPY_FROM
	,COPY_INTO
	,COUNT
	,COUNTU
	,CREATE
	,CURRENT
	,CURRENT_USER
	,CURRVAL
	,CURSOR
	,CYCLE
	,DATAHANDLER
	,DECLARE
	,DEFAULT
	,DEFINE
	,DELETE
	,DELETEROW
	,DESC
	,DESCRIBE
	,DESCRIPTOR
	,DESTROY
	,DISCONNECT
	,DISPLAY
	,DISTINCT
	,DISTRIBUTE
	,DO
	,DOWN
	,DROP
	,ELSE
	,ELSEIF
	,END
	,END_EXEC("end-exec")
	,ENDDATA
	,ENDDISPLAY
	,ENDFOR
	,ENDFORMS
	,ENDIF
	,ENDLOOP
	,ENDREPEAT
	,ENDRETRIEVE
	,ENDSELECT
	,ENDWHILE
	,ESCAPE
	,EXCEPT
	,EXCLUDE
	,EXCLUDING
	,EXECUTE
	,EXISTS
	,FALSE
	,FETCH
	,FIELD
	,FINALIZE
	,FIRST
	,FOR
	,FOREIGN
	,FORMDATA
	,FORMINIT
	,FORMS
	,FROM
	,FULL
	,GETFORM
	,GETOPER
	,GETROW
	,GLOBAL
	,GOTO
	,GRANT
	,GRANTED
	,GROUP
	,HAVING
	,HELP
	,HELP_FRS
	,HELPFILE
	,IDENTIFIED
	,IF
	,IIMESSAGE
	,IIPRINTF
	,IIPROMPT
	,IISTATEMENT
	,IMMEDIATE
	,IMPORT
	,IN
	,INCLUDE
	,INCREMENT
	,INDEX
	,INDICATOR
	,INITIAL_USER
	,INITIALIZE
	,INITTABLE
	,INNER
	,INQUIRE_FRS
	,INQUIRE_INGRES
	,INQUIRE_SQL
	,INSERT
	,INSERTROW
	,INTEGRITY
	,INTERSECT
	,INTO
	,IS
	,ISOLATION
	,JOIN
	,KEY
	,LEAVE
	,LEFT
	,LEVEL
	,LIKE
	,LOADTABLE
	,LOCAL
	,MAX
	,MAXVALUE
	,MENUITEM
	,MESSAGE
	,MIN
	,MINVALUE
	,MODE
	,MODIFY
	,MODULE
	,MOVE
	,NATURAL
	,NEXT
	,NEXTVAL
	,NOCACHE
	,NOCYCLE
	,NOMAXVALUE
	,NOMINVALUE
	,NOORDER
	,NOT
	,NOTRIM
	,NULL
	,NULLIF
	,OF
	,OFFSET
	,ON
	,ONLY
	,OPEN
	,OPTION
	,OR
	,ORDER
	,OUT
	,OUTER
	,PARTITION
	,PERMIT
	,PREPARE
	,PRESERVE
	,PRIMARY
	,PRINT
	,PRINTSCREEN
	,PRIVILEGES
	,PROCEDURE
	,PROMPT
	,PUBLIC
	,PURGETABLE
	,PUTFORM
	,PUTOPER
	,PUTROW
	,RAISE
	,RANGE
	,RAWPCT
	,READ
	,REDISPLAY
	,REFERENCES
	,REFERENCING
	,REGISTER
	,RELOCATE
	,REMOVE
	,RENAME
	,REPEAT
	,REPEATABLE
	,REPEATED
	,REPLACE
	,REPLICATE
	,RESTART
	,RESTRICT
	,RESULT
	,RESUME
	,RETRIEVE
	,RETURN
	,REVOKE
	,RIGHT
	,ROLE
	,ROLLBACK
	,ROW
	,ROWS
	,SAVE
	,SAVEPOINT
	,SCHEMA
	,SCREEN
	,SCROLL
	,SCROLLDOWN
	,SCROLLUP
	,SECTION
	,SELECT
	,SERIALIZABLE
	,SESSION
	,SESSION_USER
	,SET
	,SET_FRS
	,SET_INGRES
	,SET_SQL
	,SLEEP
	,SOME
	,SORT
	,SQL
	,START
	,STOP
	,SUBMENU
	,SUBSTRING
	,SUM
	,SUMU
	,SYMMETRIC
	,SYSTEM_MAINTAINED
	,SYSTEM_USER
	,TABLE
	,TABLEDATA
	,TEMPORARY
	,THEN
	,TO
	,TRUE
	,UNCOMMITTED
	,UNION
	,UNIQUE
	,UNKNOWN
	,UNLOADTABLE
	,UNTIL
	,UP
	,UPDATE
	,USER
	,USING
	,VALIDATE
	,VALIDROW
	,VALUES
	,VIEW
	,WHEN
	,WHENEVER
	,WHERE
	,WHILE
	,WITH
	,WORK
	,WRITE;
	
	private String name;
	
	private Reserved( )
	{
		// super.toString() yields the constant's declared name, so COPY_FROM is stored as
		// copy_from with its underscore kept.
		this.name = super.toString( ).toLowerCase( );
	}
	
	private Reserved( String override )
	{
		// The override is stored as given, without lowercasing, so it must already be lowercase
		// for isReserved to match it.
		this.name = override;
	}	
	
	public String getName( )
	{
		return this.name;
	}

	private static Set< String > wordSet = new HashSet< String >( );
	
	/**
	 * Enum constants are constructed before static fields such as wordSet are initialised, so
	 * constructors cannot add to the set; filling it here runs after both.
	 */
	static
	{
		Reserved words[] = values( );
		
		for ( Reserved word : words )
		{
			wordSet.add( word.getName( ) );
		}
	}
	
	public static boolean isReserved( String word )
	{
		// Lowercasing the input makes "Select" and "SELECT" match the stored "select"; a null word
		// throws NullPointerException.
		return wordSet.contains( word.toLowerCase( ) );
	}

}
