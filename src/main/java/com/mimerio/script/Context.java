/*
 * Holds one scope of a script: its own variables and functions, a link to the enclosing scope
 * searched for missing names, the shared QueryContext and error handlers. Error handlers are kept
 * per statement keyword, with one generic fallback. Lookups and error-handler resolution walk
 * outward through parentContext. The root context, the one with no parent, registers itself with
 * the query context and declares every Predefined name. The function-call constructor gives each
 * call fresh copies of the formal variables. The static date formats share one calendar in the
 * default time zone.
 */
package com.mimerio.script;

import com.mimerio.parser.Keyword;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Predefined;
import com.mimerio.util.Intl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

// state variables needed when Traversing
public class Context {
	public enum ErrorHandlingMode {
		BREAK, CONTINUE, DEFAULT, DO;
		/**
		 * BREAK is the mode that setDefaultErrorHandling gives the generic handler.
		 */
		public final static ErrorHandlingMode defaultMode() { return BREAK; }
	}
	
	public static class ErrorHandler {
		public ErrorHandlingMode errorMode; // see ErrorHandlingMode Enum above & .getErrorHandler()
		public List<Statement> errorStatements; // statements to run in DO mode
		public Context enclosingContext;
		
		public ErrorHandler(Context context) {
			errorMode = null;
			errorStatements = null;
			enclosingContext = context;
		}
		/**
		 * Copies mode and owner, and puts the statements into a new list; the Statement objects
		 * themselves stay shared. A null source throws IllegalArgumentException.
		 */
		public ErrorHandler(ErrorHandler eh) {
			if (eh==null)
				throw new IllegalArgumentException();
			errorMode = eh.errorMode;
			enclosingContext = eh.enclosingContext;
			if (eh.errorStatements!=null) {
				errorStatements = new ArrayList<Statement>(eh.errorStatements.size());
				errorStatements.addAll(eh.errorStatements);
			}
			else errorStatements = null;
		}
	}
	
	
	// variables declared in this context
	public Map<String, Variable> variables = null; 	
	// functions declared in this context
	public Map<String, Function> functions = null;
	// enclosing context, searched when a name is not found here (null for the global context)
	public Context parentContext;
	public QueryContext queryContext;
	public EnumMap<Keyword, ErrorHandler> errorHandlers = new EnumMap<Keyword, ErrorHandler>(Keyword.class); // per-keyword error handlers
	public ErrorHandler genericErrorHandler; // error handler for all other statements
	
	public static final TimeZone zone = TimeZone.getDefault();
	// formats use a calendar in the default time zone
    public static final Calendar currentCal = Calendar.getInstance(zone);
	public static final DateFormat dateFmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
	public static final DateFormat timeFmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");

	static {
		// Both formats use the same Calendar object.
		dateFmt.setCalendar(currentCal);
		timeFmt.setCalendar(currentCal);
	}

	/**
	 * Looks in this scope first and goes to the parents only when lookInParents is set. A
	 * parameter that is an array, map or structure holds the Variable it refers to in its value;
	 * that referenced Variable is returned when it is non-null, and each level does this for its
	 * own hit.
	 */
	public Variable findVariable(String name, boolean lookInParents) {
		Variable var = variables.get(name);
		if (var==null && lookInParents && parentContext!=null)
			return parentContext.findVariable(name, true);
		if (var!=null && var.isParameter() && (var.isArray() || var.isMap() || var.isStructure())) {
			Variable refVar = (Variable)var.value;
			if (refVar!=null)
				var = refVar;
		}
		return var;
	}
	
	public Function findFunction(String name) {
		return findFunction(name, true);
	}

	public Function findFunction(String name, boolean lookInParents) {
		Function func = functions.get(name);
		if (func==null && lookInParents && parentContext!=null)
			return parentContext.findFunction(name, true);
		return func;
	}

	// fails if a function of that name is already declared in this context
	public void declareFunction(String name, Function func) {
		// Only this scope is checked for duplicates, so a nested scope may shadow an outer
		// function. The same holds for variables below.
		if (functions.containsKey(name))
			throw new ParseException("%script#context.funcDefined", name);
		functions.put(name, func);
	}

	public Variable declareVariable(String name) {
		if (variables.containsKey(name))
			throw new ParseException("%script#context.varDefined", name);
		Variable var = new Variable(name);
		variables.put(name, var);
		return var;
	}

	public Variable declarePredefinedVariable(Predefined predef, boolean needsGetValue) {
		String name = predef.getName();
		Variable var = declareVariable(name);
		// The Predefined entry is kept only when its value must be fetched on read. Every
		// predefined variable is read-only.
		var.predef = (needsGetValue) ? predef : null;
		var.setReadOnly(true);
		variables.put(name, var);
		return var;
	}
	
	public Function declarePredefinedFunction(Predefined predef) {
		String name = predef.getName();
		Function func = new Function(predef);
		declareFunction(name, func);
		return func;
	}
	
	/**
	 * Adds one read-only member per non-static field declared by clazz itself, private fields
	 * included. Inherited fields are not added.
	 */
	public void declarePredefinedStructure(Predefined predef, Class<?> clazz, boolean needsGetValue) {
		Variable var = declarePredefinedVariable(predef, needsGetValue);
		var.setStructure(true);
		var.members = new ArrayList<Variable>();		
		// one read-only member per instance field of the class
		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			if (!Modifier.isStatic(f.getModifiers())) {
				Variable fvar = new Variable(f.getName());
				fvar.setReadOnly(true);
				var.members.add(fvar);
			}
		}
	}
	
	/**
	 * Copies each member's value from the field of the same name in the value's runtime class. If
	 * that class lacks the field, the exception is caught and the member keeps its previous value.
	 * A null value clears every member.
	 */
	public void setPredefinedStructureValue(Predefined predef, Object value) {
		Variable var = findVariable(predef.getName(), true);
		var.value = value;
		if (value==null)
			for (Variable m : var.members)
				m.value = null;
		else {
			Class<?> cls = value.getClass();
			for (Variable m : var.members) {
				try {
					Field f = cls.getDeclaredField(m.name);
					f.setAccessible(true);
					m.value = f.get(value);
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
				}
			} // for

		}
	}
	
	/**
	 * containsKey is used, so a name mapped to null still counts as declared. Both checks recurse
	 * up to the root.
	 */
	public boolean isFunction(String name) {
		if (functions.containsKey(name))
			return true;
		if (parentContext!=null)
			return parentContext.isFunction(name);
		else
			return false;
	}

	public boolean isVariable(String name) {
		if (variables.containsKey(name))
			return true;
		if (parentContext!=null)
			return parentContext.isVariable(name);
		else
			return false;
	}

	// calls getErrorHandler(Statement,Keyword) with queryContext.currentKeyword
	public ErrorHandler getErrorHandler(Statement statement) {
		return getErrorHandler(statement, queryContext.currentKeyword);
	}

	/**
	 * A pending handler in the query context wins and is cleared, so it applies to one call only.
	 * Otherwise each scope, from innermost outward, offers its keyword handler and then its
	 * generic one. An inner generic handler therefore beats an outer keyword handler: with inner
	 * generic CONTINUE and a DROP handler at the root, a DROP in the inner scope gets CONTINUE. If
	 * no scope has a handler, this throws IllegalStateException.
	 */
	public ErrorHandler getErrorHandler(Statement statement, Keyword keyword) {
		ErrorHandler eh = queryContext.currentErrorHandler;
		if (eh!=null) {
			queryContext.currentErrorHandler = null;  // one-shot
			return eh;
		}
		for (Context context=this; context!=null; context = context.parentContext) {
			if (keyword!=null) {
				eh = context.errorHandlers.get(keyword);
				if (eh!=null)
					return eh;
			}
			if (context.genericErrorHandler!=null)
				return context.genericErrorHandler;
		} // for
		throw new IllegalStateException(Intl.getString("script#context.noErrorContext"));
	} // getErrorHandler(Statement,Keyword)

	// without keywords sets the generic handler, otherwise the handler per keyword; a null mode removes it
	public void setErrorHandling(ErrorHandlingMode mode, List<Keyword> keywords, List<Statement> statements) {
		ErrorHandler eh;
		if (keywords==null || keywords.isEmpty()) { // no keywords: generic error mode ...
			if (mode==null)
				genericErrorHandler = null;
			else {
				// Existing handler objects are updated in place, so references to them see the new
				// mode. The statement list is stored as given, not copied.
				if (genericErrorHandler==null)
					genericErrorHandler = new ErrorHandler(this);
				genericErrorHandler.errorMode = mode;
				genericErrorHandler.errorStatements = statements;
			}		
		}
		else for (Keyword keyword : keywords) { // nonempty keywords: override per keyword ...
			// Removing a keyword handler makes that keyword fall back to the generic handlers.
			if (mode==null) // back to generic mode for given keywords
				errorHandlers.remove(keyword);
			else {
				eh = errorHandlers.get(keyword);
				if (eh==null) {
					eh = new ErrorHandler(this);
					errorHandlers.put(keyword, eh);
				}
				eh.errorMode = mode;
				eh.errorStatements = statements;
			}
		} // per keywords
	} // setErrorHandling
	
	public void setDefaultErrorHandling() {
		// generic errors: BREAK
		setErrorHandling(ErrorHandlingMode.defaultMode(), null, null);
		// DROP errors: display the error and continue
		Parser parser = new Parser("display $error; continue;");
		List<Statement> statements = new ArrayList<Statement>();
		Statement stmt = null;
		// parseStatement returns null at the end of the text, which ends the loop. The statements
		// are parsed in this context.
		while ((stmt = Statement.parseStatement(parser, this))!=null)
			statements.add(stmt);
		List<Keyword> keywords = new ArrayList<Keyword>();
		keywords.add(Keyword.DROP);
		setErrorHandling(ErrorHandlingMode.DO, keywords, statements);
	}

	/**
	 * Shares the parent's query context, so parentContext must not be null.
	 */
	public Context(Context parentContext) {
		this(parentContext, parentContext.queryContext);
	}
	
	public Context(Context parentContext, QueryContext queryContext) {
		this.parentContext = parentContext;
		init(queryContext);
	}
	
	// for calling functions, new Context(function.context, <current-context>)
	// creates variables like enclosing function, parent is the invoker's context
	public Context(Context formalContext, Context parentContext) {
		// Each formal variable is copied, so recursive calls do not share values. Functions with a
		// function parameter are copied as well; the others are shared.
		this.parentContext = parentContext;
		variables =  new HashMap<String, Variable>();
		for (Map.Entry<String, Variable> entry : formalContext.variables.entrySet()) {
			String name = entry.getKey();
			variables.put(name, new Variable(entry.getValue()));
		}
		if (formalContext.functions!=null) {
			functions = new HashMap<String, Function>();
			for (Map.Entry<String, Function> entry : formalContext.functions.entrySet()) {
				String name = entry.getKey();
				Function f = entry.getValue();
				if (f.functionParam!=null)
					functions.put(name, new Function(f));
				else
					functions.put(name, f);
			} // for
		} // functions!=null
		else
			functions = null;
		// A null function map from the formal context is replaced by an empty one in init.
		init(parentContext.queryContext);
	} // cloning Context ctor
	
	/**
	 * Follows parentContext to the root, which is the context that declared the predefined names.
	 */
	public Context getGlobalContext() {
		Context context = this;
		while (context.parentContext!=null)
			context = context.parentContext;
		return context;
	}

	public void init(QueryContext queryContext) {
		if (variables==null)
			variables = new HashMap<String, Variable>();
		if (functions==null)
			functions = new HashMap<String, Function>();
		this.queryContext = queryContext;
		if (parentContext==null) {
			queryContext.setContext(this);
			// Predefined names are declared only while no variables exist. Calling init on a root
			// that is already filled therefore does not redeclare them, since a duplicate would
			// make declareVariable throw.
			if (variables.size()==0) // inits functions too
				for (Predefined predef : Predefined.values())
					predef.declare(this);
		}
	}
	
}
