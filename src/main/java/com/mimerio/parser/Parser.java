package com.mimerio.parser;

import com.mimerio.util.CharUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {
	/**
	 * Unfortunately, our implementation of the \include command isn't perfect. The problem is that
	 * we might have the name of an included file that starts with a number ("61ctrycodes.dscript")
	 * and this tokenizes as an integer (errrr....), so we're not sure how much leading whitespace
	 * should be skipped.
	 * <p>
	 * We fix this by applying a regex to the start of the line that should contain the
	 * include file name, and reassembling the path that way.
	 */
	private static Pattern includePattern = Pattern.compile("^\\s+([\\S&&[^;]]+)\\s*;?\\s*(\\'?[a-zA-Z0-9][a-zA-Z0-9\\-\\.\\:_]*\\'?)?\\s*$");


	public static class Location {
		public CharSequence seq = null;		// we work with a character sequence, not chars
		public int seqLength = -1;
		public int seqPos = -1;
		public File inputFile = null;
		public int lineNumber = -1;


		public Location(String text) {
			this.seqPos = 0;
			this.seqLength = text.length();
			this.lineNumber = 1;
			this.seq = text.subSequence(seqPos, seqLength);
		}


		public Location(File newFile, String charsetName) {
			try (FileInputStream input = new FileInputStream(newFile)) {
				FileChannel fc = input.getChannel();
				// The whole file is mapped and decoded at once. A null or empty charset name
				// selects the platform default.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				if (charsetName == null || charsetName.isEmpty()) {
					this.seq = Charset.defaultCharset().decode(bb);
				} else {
					this.seq = Charset.forName(charsetName).decode(bb);
				}
				// Only if no exceptions are thrown do we update these items...
				this.inputFile = newFile;
				// These are set only after decoding succeeds. IO and charset-name errors become
				// ParseExceptions.
				this.seqPos = 0;
				this.seqLength = this.seq.length();
				this.lineNumber = 1;
			} catch (IOException ioe) {
				throw new ParseException("%script#parser.includeReadError", ioe.getMessage());
			} catch (IllegalCharsetNameException icne) {
				throw new ParseException("%script#parser.badCharsetName", charsetName);
			} catch (UnsupportedCharsetException uce) {
				throw new ParseException("%script#parser.badCharsetName", charsetName);
			}
		}


		@Override
		public boolean equals(Object o) {
			// seqPos is not compared, so two locations at different positions in the same text are
			// equal.
			if (o != null && (o instanceof Location)) {
				Location loc = (Location)o;
				if ((seq != null && loc.seq != null && seq.toString().equals(loc.seq.toString())) || (seq == null && loc.seq == null)) {
					if (seqLength == loc.seqLength) {
						if ((inputFile != null && inputFile.equals(loc.inputFile)) || (inputFile == null && loc.inputFile == null)) {
							if (lineNumber == loc.lineNumber) {
								return true;
							}
						}
					}
				}
			}
			return false;
		}


		@Override
		public int hashCode() {
			// This uses only fields that equals compares, so equal locations hash alike.
			return seq == null ? 0 : (seq.toString().hashCode() ^ seqLength ^ (inputFile == null ? 0 : inputFile.hashCode()) ^ lineNumber);
		}
	}

	
	private	Location								current = null;			// our current location in the text (mostly just one object)
	private Deque<Location>						includeStack = null;	// record of where we are when we recurse into \include
	private Deque<Token>						lookaheadTokens = null;	// tokens we've scanned ahead, but pushed back
	/**
	 * Every token returned by getNextToken since the last startStatement, oldest first.
	 */
	private Deque<Token>						lookbehindTokens = null;
	private Token								lastToken = null;		// what we returned last
	/**
	 * Set by any slash command except markers; reported by isIngresScript.
	 */
	private boolean								anySlashCommands = false;
	private File								baseDirectory = null;
	/**
	 * When set, unknown commands, bad predefined names and unterminated comments do not throw.
	 */
	private boolean 							tokenizing = false;
	public boolean 								insideSelectLoop = false;


	public Parser(String text) {
		this(text, null);
	}
	
	public Parser(String text, File baseDirectory) {
		this.baseDirectory = baseDirectory;
		this.current = new Location(text);
		this.lookaheadTokens = new ArrayDeque<Token>();
		this.lookbehindTokens = new ArrayDeque<Token>();
	}
	
	
	public void setTokenizing(boolean flag) {
		this.tokenizing = flag;
	}

	
	/**
	 * Save current location and start parsing a new file
	 * @param newFile
	 * @param charsetName
	 */
	private void pushLocation(File newFile, String charsetName) {
		if (this.includeStack == null) {
			this.includeStack = new ArrayDeque<Location>();
		}
		// The include stack is created on first use and holds the outer locations, innermost
		// first.
		this.includeStack.addFirst(this.current);
		this.current = new Location(newFile, charsetName);
	}
	
	
	/**
	 * Reset the current location to the value recorded in the include stack
	 * @return
	 */
	private boolean popLocation() {
		// Is there anything to pop?
		if (this.includeStack == null || this.includeStack.size() == 0) {
			return false;
		}
		this.current = this.includeStack.removeFirst();
		return true;
	}
	
	
	public Location currentLocation() {
		// This returns the live object, whose fields change as parsing advances.
		return this.current;
	}
	
	
	public int currentPosition() {
		return this.current.seqPos;
	}
	

	public int currentLineNumber() {
		return this.current.lineNumber;
	}

	
	public boolean isIngresScript() {
		return this.anySlashCommands;
	}
	
	
	public Token getNextToken() {
		Token token = this.internalGetNextToken();
		if (token != null) {
			this.lookbehindTokens.add(token);
		}
		return token;
	}
	
	
	/**
	 * Predicate to check for a good file.
	 * Used by checkFile() to look for valid files. 
	 * @param file
	 * @return
	 */
	private boolean isGoodFile(File file) {
		// A path that exists but is a directory or unreadable is rejected.
		return file != null && file.exists() && file.isFile() && file.canRead();
	}
	
	
	/**
	 * Look for candidate names for a script file.
	 * 
	 * @param fileName
	 * @param directory
	 * @return
	 */
	private File checkFile(String fileName, File directory) {
		File newFile = null;
		if (directory == null) {
			newFile = new File(fileName);
			if (this.isGoodFile(newFile)) {
				return newFile;
			}
		} else if (directory.exists() && directory.isDirectory()) {
			newFile = new File(directory, fileName);
			if (this.isGoodFile(newFile)) {
				return newFile;
			}
		}
		
		// If the name has no suffix, simulate Ingres and look for one
		if (fileName.lastIndexOf('.') < 0) {
			newFile = this.checkFile(fileName + ".dscript", directory);
			if (newFile != null) {
				return newFile;
			}
			return this.checkFile(fileName + ".sql", directory);
		}
		
		return null;
	}		
			
	
	/**
	 * This code was just accumulating way too much complexity,
	 * so we make a separation between the internal implementation
	 * and the public face of getNextToken().
	 * 
	 * @return
	 */
	private Token internalGetNextToken() {
		// Pushed-back tokens are served first, most recently pushed first.
		if (this.lookaheadTokens.size() != 0) {
			return this.lookaheadTokens.pop();
		}
		// Exhausted included files are popped until a location with text remains; null means the
		// outermost text is used up. A popped location resumes at its saved position, which is
		// past the whole \include line.
		while (this.current.seqPos >= this.current.seqLength) {
			if (!this.popLocation()) {
				return null;
			}
		}
		
		// We now know current.seqPos indexes a character inside the sequence
		CharSequence curSeq = this.current.seq.subSequence(this.current.seqPos, this.current.seqLength);
		// EnumSet iterates in declaration order, so the first matching type in that order wins.
		EnumSet<TokenType> typeSet = TokenType.patternSet(curSeq.charAt(0));
		
		for (TokenType type : typeSet) {
			Matcher m = type.getPattern().matcher(curSeq);
			if (m.lookingAt()) {
				int startPos, length;
				switch (type) {

				case START_COMMENT:
				case WHITESPACE:
				case COMMENT:
					boolean foundEndComment = false;
					startPos = this.current.seqPos;
					this.current.seqPos += m.end();
					if (type == TokenType.START_COMMENT) {
						// Special handling of /* comments; scan for the */
						type = TokenType.COMMENT;
						// Now scan until we find what terminates the comment
						TokenType termType = TokenType.END_COMMENT;	
						// The end pattern is tried at every position from here on, so the first
						// terminator ends the comment. Running out of text leaves seqPos at
						// seqLength.
						for (Pattern endPat = termType.getPattern();;) {
							curSeq = this.current.seq.subSequence(this.current.seqPos, this.current.seqLength);
							Matcher m2 = endPat.matcher(curSeq);
							if (m2.lookingAt()) {
								this.current.seqPos += m2.end();
								foundEndComment = true;
								break;
							}
							if (++this.current.seqPos >= this.current.seqLength) {
								break;
							}
						}
						// When tokenizing, an unterminated comment is returned as a COMMENT
						// running to the end of the text.
						if (!foundEndComment && !this.tokenizing) {
							throw new ParseException("%script#parser.noEndComment", (Token)null);
						}
					}
					curSeq = this.current.seq.subSequence(startPos, Math.min(this.current.seqPos, this.current.seqLength));
					Token token = new Token(type, curSeq.toString(), startPos, this.current, curSeq.length());
					this.current.lineNumber += token.numberOfLines;
					return token;

				case STRING_CONST:
				case UNICODE_CONST:
				case UNICODE_CONST2:
					// If we match a variant of an SQL string constant,
					// we read as many following string constants as
					// possible, and combine them.
					startPos = this.current.seqPos;
					length = m.end();
					this.current.seqPos += length;
					StringBuilder worker = new StringBuilder(curSeq.subSequence(m.start(), m.end()));
					Token nextToken = null;
					// Only directly adjacent STRING_CONST tokens are merged; any other token,
					// whitespace included, ends the merge and is pushed back. The merged parts
					// stay in lookbehind, and length grows to span all of them.
					while ((nextToken = this.getNextToken()) != null) {
						if (nextToken.type == TokenType.STRING_CONST) {
							worker.append(nextToken.getText());
							length += nextToken.length;
						} else {
							// As soon as we get a non-string token,
							// we push it back to the head of the list
							this.pushBack(nextToken);
							break;
						}
					}
					return new Token(type, CharUtil.stripQuotes(worker.toString()), startPos, this.current, length);

				case PREDEF_IDENT:
					String name = curSeq.subSequence(m.start(), m.end()).toString().toLowerCase();
					startPos = this.current.seqPos;
					token = new Token(type, name, startPos, this.current);
					// The token is built before seqPos moves, so an error points at the start of
					// the name and leaves the position unchanged.
					if (Predefined.findByName(name) == null && !tokenizing) {
						throw new ParseException(token, "%script#parser.invalidPredefined", name);
					}
					this.current.seqPos += m.end();
					return token;

				// seqPos was not advanced, so the comment text starts with the "--" itself and
				// includes the trailing newline.
				case MINUS_MINUS_SPACE:
					// This is the Terminal Monitor comment feature.
					// The comment terminates where you expect, at the end of the line.
					startPos = this.current.seqPos;
					return new Token(TokenType.COMMENT, this.getNextLine(), startPos, this.current);
					
				case FLOAT_CONST:
					// A float constant that is really just an integer
					// is returned as an INT_CONST.
					startPos = this.current.seqPos;
					TokenType pType = type;
					CharSequence fltSeq = curSeq.subSequence(m.start(), m.end());
					Matcher m1 = TokenType.INT_CONST.getPattern().matcher(fltSeq);
					if (m1.matches()) {
						pType = TokenType.INT_CONST;
					}
					this.current.seqPos += m.end();
					return new Token(pType, fltSeq.toString(), startPos, this.current);

				case MINUS_MINUS:
					// Special handling for Terminal Monitor
					// comments requires look-behind.
					Token lastToken = this.getLastUsedToken();
					// MINUS_MINUS sequences are treated as comments
					// if they follow whitespace or a comment ending in a newline
					if (	lastToken == null
							|| lastToken.type == TokenType.WHITESPACE
							|| lastToken.type == TokenType.COMMENT
					) {
						String whitespace = lastToken == null ? "\n" : lastToken.value;
						int ix = whitespace.length() - 1;
						while (ix >= 0) {
							if (whitespace.charAt(ix) == '\n') {
								break;
							}
							--ix;
						}
						if (ix >= 0) {
							// There's a newline in the whitespace, make it a comment
							startPos = this.current.seqPos;
							return new Token(TokenType.COMMENT, this.getNextLine(), startPos, this.current);
						}
					}
					// Otherwise it is handled as an ordinary token
					break;
					
				case IDENTIFIER:
					// This is a workaround for the shortcoming that
					// pseudo-keyword tokens are pivoted off the IDENTIFIER
					// pattern.
					// To find out which it is, we have to try to match
					// the KEYWORD pattern.
					startPos = this.current.seqPos;
					Pattern keyPat = TokenType.KEYWORD.getPattern();
					Matcher m2 = keyPat.matcher(curSeq);
					// It is a keyword only if the keyword match is exactly as long as the
					// identifier, so a longer identifier that begins with a keyword stays an
					// identifier.
					if (m2.lookingAt() && m.end() == m2.end()) {
						String value = curSeq.subSequence(m2.start(), m2.end()).toString();
						String upperValue = value.toUpperCase();
						Keyword keyword = Keyword.fromString(upperValue);
						// Pseudo-keywords other than TRUE, FALSE and NULL fall through and become
						// identifiers. The token keeps the original case in value.
						if (keyword != null && !keyword.isPseudoKeyword()) {
							this.current.seqPos += m2.end();
							return new Token(TokenType.KEYWORD, keyword, value, startPos, this.current);
						}
						switch (upperValue) {
						case "TRUE":
							this.current.seqPos += m2.end();
							return new Token(TokenType.TRUE, null, value, startPos, this.current);
						case "FALSE":
							this.current.seqPos += m2.end();
							return new Token(TokenType.FALSE, null, value, startPos, this.current);
						case "NULL":
							this.current.seqPos += m2.end();
							return new Token(TokenType.NULL, null, value, startPos, this.current);
						}
					}
					// If we fall through, what we have is definitely an identifier
					startPos = this.current.seqPos;
					this.current.seqPos += m.end();
					return new Token(
							type,
							curSeq.subSequence(m.start(), m.end()).toString(),
							startPos,
							this.current
						);

				case SLASH_CMD:
					// We have special work here!
					// If the command is \include we need to open the new
					// file and parse from that, too.
					startPos = this.current.seqPos;
					length = m.end();
					this.current.seqPos += length;
					String value = curSeq.subSequence(m.start(1), m.end(1)).toString();
					SlashCmd cmd = SlashCmd.find(value);
					// While tokenizing, commands are neither validated nor acted on, and cmd may
					// be null.
					if (this.tokenizing) {
						return new Token(type, cmd, value, startPos, this.current, length);
					}
					if (cmd == null) {
						throw new ParseException(
								new Token(type, value, startPos, this.current, length),
								"%script#parser.invalidCommand",
								value
							);
					}
					// Since marker commands are equivalent to /* ... */
					// comments, don't regard them as ingres script-like
					if (!cmd.isMarker()) {
						this.anySlashCommands = true;
					}
					if (cmd == SlashCmd.INCLUDE) {
						// The rest of the line is consumed before pushing, so the outer text
						// resumes on the following line. The pattern needs whitespace before the
						// name, then accepts an optional ';' and an optional, possibly quoted,
						// charset name.
						String line = this.getNextLine();
						Matcher incm = includePattern.matcher(line);
						// This is supposed to be the include file name
						if (!incm.matches()) {
							throw new ParseException(
									"%script#parser.needIncludeFile",
									new Token(type, cmd, line, startPos + length, this.current, line.length())
								);
						}

						String fileName = incm.group(1);
						File includeFile = null;
						// First try the name as given, relative to
						// the current directory.
						if ((includeFile = this.checkFile(fileName, null)) == null) {
							// If the filename has no directory part,
							// check the directory of the file being parsed
							if ((new File(fileName)).getParentFile() == null) {
								if (this.current.inputFile != null) {
									includeFile = this.checkFile(fileName, this.current.inputFile.getParentFile());
								} else {
									includeFile = null;
								}
								// And then we check relative to the base
								// directory for this script
								if (includeFile == null) {
									includeFile = this.checkFile(fileName, this.baseDirectory);
								}
							} else {
								includeFile = null;
							}
						}
						// If we still haven't found the file, give up
						if (includeFile == null) {
							throw new ParseException(
									new Token(type, cmd, fileName, startPos + length + incm.start(1), this.current, fileName.length()),
									"%script#parser.includeFileNotFound",
									fileName
								);
						}
						String charsetName = incm.group(2);
						if (charsetName == null || charsetName.isEmpty()) {
							this.pushLocation(includeFile, null);
						} else {
							this.pushLocation(includeFile, CharUtil.stripQuotes(charsetName));
						}
						// The \include token itself is never returned. The public getNextToken is
						// called here, so the returned token is recorded in lookbehind twice: once
						// by this call and once by the caller.
						return this.getNextToken();
					} else {
						return new Token(type, cmd, value, startPos, this.current, length);
					}
				
				default:
					break;
				}

				startPos = this.current.seqPos;
				this.current.seqPos += m.end();
				return new Token(type, curSeq.subSequence(m.start(), m.end()).toString(), startPos, this.current);
			}
		}
		// No pattern matched the remaining text
		return null;
	}
	

	/**
	 * Scan to the end of the line, possibly the end of the file; update the line number in that case
	 * @return
	 */
	public String getNextLine() {
		int pos = this.current.seqPos;
		// On exit pos is just past the newline, or at seqLength when none is found.
		for (char ch; pos < this.current.seqLength; ) {
			ch = this.current.seq.charAt(pos++);
			if (ch == '\n') {
				// We're currently right after the newline character, exactly where we want to be
				break;
			}
		}
		StringBuilder buf = new StringBuilder();
		buf.append(this.current.seq, this.current.seqPos, pos);
		this.current.seqPos = pos;
		// The line count advances even when the text ends without a newline.
		this.current.lineNumber++;
		return buf.toString();
	}
	

	/**
	 * Return the next token that is not whitespace or a comment.
	 * @return
	 */
	public Token getNextNonwhiteToken() {
		Token token = null;
		do {
			token = this.getNextToken();
			if (token != null) {
				switch (token.type) {
				case WHITESPACE:
				case COMMENT:
				case COMMENT2:
				case BOM:	// never appears inline, but can be a false positive
					break;
				default:
					this.lastToken = token;
					return token;
				}
			}
		} while (token != null);
		// Reset at end of input so getLastToken reports nothing.
		this.lastToken = null;
		return token;
	}
	
	
	public Token getLastToken() {
		return this.lastToken;
	}
	
	
	/**
	 * Push a token back to the head of the lookahead queue.
	 * @param token
	 */
	public void pushBack(Token token) {
		if (token != null) {
			this.lookaheadTokens.push(token);
			// Lookbehind loses the token only if this same object was the last one recorded, so it
			// keeps holding only consumed tokens.
			if (this.lookbehindTokens.size() != 0 && this.lookbehindTokens.peekLast() == token) {
				this.lookbehindTokens.removeLast();
			}
		}
	}
	
	
	public Token getLastUsedToken() {
		if (this.lookbehindTokens.size() != 0) {
			return this.lookbehindTokens.peekLast();
		}
		// Falls back to the last non-white token once lookbehind has been cleared.
		return this.lastToken;
	}
	
	
	public String getRemainingText(int offset) {
		if (this.current != null) {
			// offset is an index into the current sequence and must lie between 0 and seqLength.
			return this.current.seq.subSequence(offset, this.current.seqLength).toString();
		}
		return null;
	}


	/**
	 * Called at the beginning of statement processing
	 * 
	 */
	public void startStatement() {
		// Clear out the lookbehind tokens, for stack-like state maintenance
		this.lookbehindTokens.clear();
	}
	

	/**
	 * Check for one of a set of keywords, without consuming
	 * tokens from the stream.
	 * 
	 * @param keywordSet
	 * @return
	 */
	public boolean checkNextKeyword(EnumSet<Keyword> keywordSet) {
		LinkedList<Token> lookaheadTokens = new LinkedList<Token>();
		Token t = this.getNextToken();
		boolean keywordWasMatched = false;
		while (t != null) {
			switch (t.type) {
			case WHITESPACE:
			case COMMENT:
			case COMMENT2:
			case BOM:	// never appears inline, but can be a false positive
				// addFirst keeps the list newest-first. After t is pushed back, pushing from the
				// front restores the order: W1 W2 K is stored as [W2, W1], and the pushes K, W2,
				// W1 leave W1 at the head.
				lookaheadTokens.addFirst(t);
				t = this.getNextToken();
				continue;
			case KEYWORD:
				keywordWasMatched = keywordSet.contains(t.keyword);
				break;
			default:
			}
			// Come down to this point if we definitely found a
			// keyword, or found a non-whitespace, non-comment,
			// non-keyword
			break;
		}
		if (t != null) {
			this.pushBack(t);
		}
		while (lookaheadTokens.size() > 0) {
			this.pushBack(lookaheadTokens.removeFirst());
		}
		return keywordWasMatched;
	}
	

	/**
	 * Check for a token that's a member of a set of token types
	 * @param tokenTypeSet
	 * @return
	 */
	public boolean checkNextTokenType(EnumSet<TokenType> tokenTypeSet) {
		LinkedList<Token> lookaheadTokens = new LinkedList<Token>();
		Token t = this.getNextToken();
		boolean tokenTypeWasMatched = false;
		while (t != null) {
			switch (t.type) {
			case WHITESPACE:
			case COMMENT:
			case COMMENT2:
			case BOM:	// never appears inline, but can be a false positive
				lookaheadTokens.addFirst(t);
				t = this.getNextToken();
				continue;
			default:
				tokenTypeWasMatched = tokenTypeSet.contains(t.type);
				// Fall down if we found anything that's not whitespace/comments
				break;
			}
			// Come down to this point if we found a
			// non-whitespace, non-comment token
			break;
		}
		if (t != null) {
			this.pushBack(t);
		}
		while (lookaheadTokens.size() > 0) {
			this.pushBack(lookaheadTokens.removeFirst());
		}
		return tokenTypeWasMatched;
	}
	

	/**
	 * Check for one of a set of keywords. If found, consume the token.
	 * 
	 * @param keywordSet
	 * @return
	 */
	public boolean checkAndSkipNextKeyword(EnumSet<Keyword> keywordSet) {
		Token token = this.getNextNonwhiteToken();
		if (token != null && token.type == TokenType.KEYWORD && keywordSet.contains(token.keyword)) {
			return true;
		}
		// Only the non-white token is pushed back; skipped whitespace and comments stay consumed.
		// A null token is ignored.
		this.pushBack(token);
		return false;
	}


	/**
	 * Optional keyword will be consumed if present, but not required.
	 * Return the first non-whitespace token.
	 * 
	 * @param keywordSet
	 * @return
	 */
	public Token skipOptionalKeywords(EnumSet<Keyword> keywordSet) {
		Token t = this.getNextNonwhiteToken();
		// If this is one of the optional keywords, skip it
		if (t != null && t.type == TokenType.KEYWORD && keywordSet.contains(t.keyword)) {
			// The token after an optional keyword is consumed and returned, not pushed back.
			t = this.getNextNonwhiteToken();
		}
		return t;
	}


	/**
	 * Require one of a set of keywords as the next non-whitespace token.
	 * If it is not present, throw an exception.
	 * 
	 * @param keywordSet
	 * @return
	 * @throws ParseException
	 */
	public Keyword requireNextKeyword(EnumSet<Keyword> keywordSet) throws ParseException {
		Token token = this.getNextNonwhiteToken();
		if (token != null && token.type == TokenType.KEYWORD && keywordSet.contains(token.keyword)) {
			return token.keyword;
		}
		// At end of input the token passed here is null.
		throw new ParseException(token, "%script#parser.expectingOneOfKeyword", keywordSet.toString());
	}
}
