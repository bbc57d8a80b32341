/*
 * Lists the keywords the parser recognises, each with three flags that say whether it belongs to
 * script statements, SQL statements, or is a pseudo keyword. fromString maps an exact keyword name
 * to its constant through a precomputed hash table (ROW_BASE plus KEYWORDS) instead of a map or
 * Enum.valueOf. The hash arithmetic, SLOT_COUNT and both arrays are coupled, so changing any of
 * them or adding a constant means regenerating all of them together.
 */
package com.mimerio.parser;

public enum Keyword {

	ACCESS      (false, false),
	ALL         (false, false),
	ALTER       (false, true ),
	APPEND      (false, false),
	AS          (false, false),
	BACKUP      (false, false),
	BEGIN       (false, true ),
	BINARY      (false, false),
	BLOCK       (true,  false),
	BREAK       (true,  false),
	BY          (false, false),
	BYREF       (false, false),
	CALL        (false, true ),
	CASE        (false, false),
	CHARSET     (false, false),
	CLOSE       (true,  true ),
	COMMENT     (false, true ),
	COMMIT      (false, true ),
	CONNECT     (false, true ),
	CONTINUE    (true,  false),
	COPY        (false, true ),
	CREATE      (true,  true ),
	CREATEDIRECTORY (false, false, true),
	CREATEFILE  (false, false, true),
	CURRENT     (false, false),
	CURSOR      (false, false),
	DATA        (false, false),
	DATABASE    (false, false),
	DECLARE     (false, true ),
	DEFAULT     (true,  false),
	DEFINE      (false, true ),
	DELETE      (true,  true ),
	DELETEDIRECTORY (false, false, true), 
	DELETEFILE  (false, false, true),  
	DELIMITED   (false, false),
	DELIMITER   (false, false),
	DESCRIBE    (false, true ),
	DESTROY     (false, true ),
	DIRECTORY   (false, false),
	DISABLE     (false, true ),
	DISCONNECT  (false, true ),
	DISPLAY     (true,  false),
	DO          (true,  false),
	DROP        (false, true ),
	ELIF        (true,  false),
	ELSE        (true,  false),
	ELSEIF      (true,  false),
	ENABLE      (false, true ),
	END         (false, true ),
	ENDCASE     (true,  false),
	ENDFOR      (true,  false),
	ENDIF       (true,  false),
	ENDWHILE    (true,  false),
	ERROR       (false, false),
	EXECUTE     (true,  true ),
	EXECUTESTRING(true, false),
	EXIT        (true,  false),
	EXTEND      (false, false),
	FETCH       (false, true ),
	FILE        (false, false),
	FIRST       (false, false),
	FOR         (true,  false),
	FROM        (false, false),
	FUNCTION    (true,  false),
	GET         (false, true ),
	GLOBAL      (false, false),
	GRANT       (false, true ),
	GROUP       (false, false),
	HAVING      (false, false),
	HELP        (false, true ),
	IDENTIFIED  (false, false),
	IF          (true,  false),
	IN          (false, false),
	INFO        (false, false),
	INPUT       (true,  false),
	INSERT      (false, true ),
	INSTALLATION(false, false),
	INSTANCE    (false, false), 
	INTO        (false, false),
	LET         (true , false),
	LINE        (false, false),
	LOAD        (false, false),
	LOCAL       (false, false),
	MAP         (true , false),
	MERGE       (false, true ),
	MESSAGE     (false, false),
	MODIFY      (false, true ),
	OF          (false, false),
	ON          (true,  false),
	OPEN        (true,  true ),
	OPTIMIZE    (false, false),
	OR          (false, false),
	ORDER       (false, false),
	PATTERN     (false, false),
	PREPARE     (false, true ),
	PRINT       (true,  false),
	PROCEDURE   (false, false),
	QUOTE       (false, false),
	RAISE       (false, true ),
	RANDOM      (false, false),
	READ        (true,  false),
	READDIRECTORY (false, false, true),
	READFILE    (false, false, true),
	REGISTER    (false, true ),
	RELOCATE    (false, true ),
	REMOTE      (false, false),
	REMOVE      (false, true ),
	RENAME      (false, true ),
	REPEAT      (true, false),
	REPLACE     (false, false),
	RESTORE     (false, false),
	RETURN      (true,  false),
	REVOKE      (false, true ),
	ROLLBACK    (false, true ),
	SAVE        (false, true ),
	SAVEPOINT   (false, true ),
	SEEK        (true , false),
	SELECT      (false, true ),
	SET         (false, true ),
	SHOW        (false, true ),
	SLEEP       (true,  false),
	SQLERROR    (false, false),
	SQLMESSAGE  (false, false),
	START       (false, false),
	STATDUMP    (false, false),
	STOP        (false, false),
	STRUCT      (true,  false),
	SYSMOD      (false, false),
	TABLE       (false, false),
	TEXT        (false, false),
	TO          (false, false),
	TRANSACTION (false, false),
	UNION       (false, false),
	UNLOAD      (false, false),
	UNTIL       (false, false),
	UPDATE      (false, true ),
	USERMOD     (false, false),
	USING       (false, false),
	VALUE       (false, false),
	VALUES      (false, false),
	VAR         (true,  false),
	VECTOR      (false, false),
	VERIFY      (false, false),
	WHEN        (true , false),
	WHENEVER    (false, true ),
	WHERE       (false, false),
	WHILE       (true,  false),
	WITH        (false, true ),
	WRITE       (true,  false),
	XYZZY       (true,  false); 

	/* Generated hash lookup table: ROW_BASE holds the offset into KEYWORDS
	 * for each row of SLOT_COUNT hash slots.
	 */
	private static final int SLOT_COUNT = 48;
	private static final int[] ROW_BASE =  {
		   2,  85,  32,   4,  90, 139,  49,   1,
		  -1,  -1, 119,  45,   4, 125,  67,  96,
		   4,  59,  48,  98,  54,  27, 104,  70,
		  11,   6,  47, 102, 106,  62,   0,  56,
		   1,  33,  40,   4,  69,   5, 118,  83,
		  49, 105,  63, 141,  -1,  -1,  -1,  -1};
	/**
	 * Null entries are empty slots; fromString can only return constants stored here, so a
	 * constant missing from this array is never found by name.
	 */
	private static final Keyword[] KEYWORDS = {
		ON,             SQLMESSAGE,           ENDWHILE, REGISTER,       OR,
		CURRENT,        null,                 PATTERN,  INFO,           TRANSACTION,
		null,           null,                 MODIFY,   null,           STATDUMP,
		GROUP,          DATA,                 ALL,      APPEND,         ENDFOR,
		COMMENT,        ERROR,                REVOKE,   GET,            FUNCTION,
		MAP,            TEXT,                 CALL,     ELSEIF,         LINE,
		FROM,           REMOVE,               BINARY,   ELSE,           CREATE,
		PROCEDURE,      UNTIL,                DIRECTORY, OPEN,          INSTALLATION,
		SAVEPOINT,      VERIFY,               RANDOM,   UNION,          LOCAL,
		TO,             HELP,                 START,    ENABLE,         WHERE,
		ENDCASE,        EXECUTE,              IF,       IN,             OPTIMIZE,
		END,            MERGE,                QUOTE,    INPUT,          HAVING,
		COMMIT,         BLOCK,                RETURN,   ELIF,           COPY,
		CHARSET,        DELETE,               BY,       RAISE,          ENDIF,
		VALUES,         LET,                  TABLE,    DISCONNECT,     WHILE,
		BREAK,          IDENTIFIED,           DEFAULT,  WITH,           XYZZY,
		DECLARE,        REPEAT,               SEEK,     STRUCT,         SAVE,
		CASE,           REPLACE,              ACCESS,   VAR,            DISABLE,
		FIRST,          CREATEFILE,           READ,     RELOCATE,       LOAD,
		CONTINUE,       USING,                ORDER,    BYREF,          USERMOD,
		STOP,           CLOSE,                OF,       DESTROY,        SHOW,
	    CREATEDIRECTORY,DELETEDIRECTORY,      FILE,     BEGIN,          MESSAGE,
	    SLEEP,          VALUE,                GLOBAL,   ROLLBACK,       INTO,
	    RESTORE,        CONNECT,              WHEN,     FETCH,          PREPARE,
	    WRITE,          SELECT,               DELETEFILE, GRANT,        DELIMITED,
	    PRINT,          ALTER,                SYSMOD,   VECTOR,         EXTEND,
	    SET,            RENAME,               EXIT,     null,           READDIRECTORY,
	    DEFINE,         REMOTE,               null,     UPDATE,         DELIMITER,
	    null,           READFILE,             BACKUP,   DESCRIBE,       SQLERROR,
	    WHENEVER,       DROP,                 INSTANCE, DO,             AS,
	    null,           DISPLAY,              CURSOR,   DATABASE,       EXECUTESTRING,
	    null,           null,                 UNLOAD,   null,           null,
	    null,           null,                 null,     INSERT,         null,
	    FOR}; 

	/**
	 * The flags are fixed per constant when the enum is initialised.
	 */
	public boolean isScriptStatement() { return script; }
	public boolean isSQLStatement()    { return sql;    }
	public boolean isPseudoKeyword()   { return pseudo; }

	private boolean script;
	private boolean sql;
	private boolean pseudo;

	/**
	 * Used by ordinary keywords, for which pseudo is always false; only the file and directory
	 * entries use the three-argument form with pseudo set.
	 */
	Keyword(boolean script, boolean sql) {
		this.script = script;
		this.sql = sql;
		this.pseudo = false;
	}
	
	Keyword(boolean script, boolean sql, boolean pseudo) {
		this.script = script;
		this.sql = sql;
		this.pseudo = pseudo;
	}
	
	/**
	 * Returns null for any string that is not exactly a constant's name; lookup must not be null,
	 * since hashCode is called on it.
	 */
	public static Keyword fromString(String lookup) {
		// String.hashCode can be negative and Java's % keeps the sign, so the remainder lies in
		// -1060..1060 and the index in -25..2095; negative results are rejected next.
		int index = (lookup.hashCode() % 1061) + 1035;
		if (index < 0)
			return null;
		// The index splits into a row (index / 48) and a column (index % 48); for example, index
		// 100 gives row 2 and column 4, so the slot is ROW_BASE[2] + 4. The largest index, 2095,
		// gives row 43, so the row always falls inside ROW_BASE.
		index = ROW_BASE[index / SLOT_COUNT] + (index % SLOT_COUNT);
		// A base of -1 or a large base plus the column can point outside KEYWORDS, which counts as
		// no match.
		if (index < 0 || index >= KEYWORDS.length)
			return null;
		if (KEYWORDS[index] == null)
			return null;
		// Different strings can land in the same slot, so the constant's name is compared exactly;
		// because every name is upper case, "select" always returns null.
		if (!KEYWORDS[index].toString().equals(lookup))
			return null;
		return KEYWORDS[index];
	}
}
