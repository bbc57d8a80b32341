package com.mimerio.object;

import com.mimerio.util.CharUtil;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to generate INGRES-specific select queries.
 * Provides the ability to add WHERE, JOIN/LEFT JOIN, UNION, and ORDER BY
 * clauses, among other things.
 *
 */
@SuppressWarnings({"PublicInnerClass", "ClassWithTooManyFields"})
public class SelectQuery
{
    /**
     * SQL keyword SELECT.
     */
    public static final String SELECT = "SELECT";

    /**
     * INGRES function trim.
     */
    public static final String TRIM = "Trim";

    /**
     * INGRES function date_gmt.
     */
    public static final String DATE_GMT = "Date_GMT";

    /**
     * SQL function lower.
     */
    public static final String LOWER = "Lower";

    /**
     * SQL function upper.
     */
    public static final String UPPER = "Upper";

    /**
     * SQL standard aggregate function count.
     */
    public static final String COUNT = "Count";

    /**
     * INGRES function VARCHAR.
     */
    public static final String VARCHAR = "Varchar";

    /**
     * Ingres blob function astext.
     */
    public static final String AS_TEXT = "AsText";

    /**
     * blob function hex.
     */
    public static final String HEX = "Hex";

    /**
     * standard sql function sum.
     */
    public static final String SUM = "Sum";

    /**
     * All.
     */
    public static final String ALL = "*";

    /**
     * Instance to generate queries for.
     */
    private InstanceObject instObj;

    /**
     * The tables to get information from.
     */
    private List<String> tableNames = new ArrayList<String>();

    /**
     * Column names to get from the select.
     */
    private List<String> columnNames = new ArrayList<String>();

    /**
     * Table joins.
     */
    private List<Join> joins = new ArrayList<Join>();

    /**
     * Where clauses with and statements between them.
     */
    private List<String> whereClauses = new ArrayList<String>();

    /**
     * Order by clauses.
     */
    private List<String> orderBys = new ArrayList<String>();

    /**
     * Unions of this query and others.
     */
    private List<Union> unions = new ArrayList<Union>();

    /**
     * Is DISTINCT.
     */
    private boolean isDistinct = false;

    /**
     * If a number of rows to select has been set this number will be non-zero
     */
    private int firstN = 0;

    /**
     * Delimits the specified identifier relative to the the specified
     * InstanceObject.
     *
     * @param instObj Gives details about what kinds of quote-wrapping should be
     *            used to delimit identifiers.
     * @param owner Used to compose the object identifier in the form owner.name.
     *            If null or empty, just the delimited name is returned.
     * @param name The name to delimit.
     * @return A delimited string.
     */
    private static String delimit(
            InstanceObject instObj, String owner, String name)
    {
        // A null or empty owner leaves the name unqualified. "*" is never delimited in either
        // branch, so both owner.* and * stay valid wildcards.
        if (!CharUtil.isNullOrEmpty(owner))
        {
            return
                String.format("%1$s.%2$s",
                    instObj.delimitIdentifier(owner),
                    // Don't delimit if this is the expression * (i.e.
                    //   SELECT * FROM CATALOG
                    // )
                    name.equals(SelectQuery.ALL) ? name :
                        instObj.delimitIdentifier(name));
        }
        else
        {
            // Don't delimit if this is the expression * (i.e.
            //   SELECT * FROM CATALOG
            // )
            return name.equals(ALL) ? name : instObj.delimitIdentifier(name);
        }
    }

    /**
     * Wraps the delimited column in a series of function calls.
     *
     * @param instObj Gives details about what kinds of quote-wrapping should be
     *            used to delimit identifiers.
     * @param column Column name to manipulate.
     * @param functions The names of the functions to apply to the column, the
     *            first one being the outermost call.
     * @param owner Used to compose the object identifier in the form owner.name.
     *            If null or empty, just the delimited column is used.
     * @return The expression function1(function2(owner.column)).
     */
    private static String getFunctionString(
            InstanceObject instObj,
            String owner,
            String column,
            String... functions)
    {
        // Example: column c with functions {Trim, Lower} builds "Trim(Lower(c))", with c
        // delimited. The first function is always the outermost.
        int parens = 0;

        StringBuilder builder =
            new StringBuilder(delimit(instObj, owner, column));
        int insertPoint = 0;

        for (String func : functions)
        {
            // The '(' goes in first; inserting the name at the same point then pushes it right,
            // giving "func(".
            builder.insert(insertPoint, '(');
            builder.insert(insertPoint, func);
            // The insert point advances past the name and its '(' so that the next function nests
            // inside the previous one. After "Trim(" the point is 5.
            insertPoint += func.length() + 1;
            parens++;
        }

        // One ')' is added per function. With no functions the delimited column comes back
        // unchanged.
        for (int p = 0; p < parens; p++)
        {
            builder.append(')');
        }

        return builder.toString();
    }

    /**
     * Low-level function to create and return the value clause for WHERE clauses.
     *
     * @param value The Object with a toString method that can return the value
     *            to match up to a certain row.
     * @return A string containing the value of the specified object.
     */
    private static String getValueClause(Object value)
    {
        // A null value yields the empty string literal '' rather than SQL NULL, so a null match
        // tests column = ''.
        String valueClause = "''";
        if (value != null)
        {
            // Numbers go in unquoted, e.g. 5 renders as 5. Every other value goes through
            // CharUtil.addQuotes.
            if (value instanceof Number)
            {
                valueClause = value.toString();
            }
            else if (value instanceof Character)
            {
                valueClause = CharUtil.addQuotes(value.toString());
            }
            else
            {
                valueClause = CharUtil.addQuotes(value.toString());
            }
        }

        return valueClause;
    }

    /**
     * The type of join to use, each with its SQL keyword.
     */
    public static enum JoinType
    {
        /**
         * "T1 JOIN T2 ON ..." returns only rows of T1 that have a matching
         * row in T2.
         */
        FULL("JOIN"),

        /**
         * "T1 LEFT JOIN T2 ON ..." returns every row of T1, joined to a row in
         * T2 when possible.
         */
        LEFT("LEFT JOIN");

        /**
         * The SQL keyword of this join type.
         */
        private String sqlName;

        /**
         * @param value The SQL keyword of this join type.
         */
        JoinType(String value)
        {
            sqlName = value;
        }

        /**
         * @return The SQL keyword of this join type.
         */
        public String sqlValue()
        {
            return sqlName;
        }
    }

    /**
     * A class that keeps track of table-joining information.
     */
    @SuppressWarnings({"PublicInnerClass"})
    public static class Join
    {
        /**
         * What kind of join the query uses. See JoinType info for details.
         */
        private JoinType type;

        /**
         * The name of the table to join.
         */
        private String tableName;

        /**
         * The list of conditions used for this join. This will go with the ON
         * keyword.
         */
        private List<String> conditions = new ArrayList<String>();

        /**
         * @param type What kind of join the query uses. See JoinType info for
         *            details.
         * @param instObj Instance used to delimit identifiers.
         * @param tableName The name of the table to join.
         */
        public Join(JoinType type, InstanceObject instObj, String tableName)
        {
            this(type, instObj, null, tableName);
        }

        /**
         * Constructs a join object.
         *
         * @param type What kind of join the query uses. See JoinType info for
         *            details.
         * @param instObj Instance used to delimit identifiers.
         * @param owner Used to compose the object identifier in the form owner.name.
         *            If null or empty, just the delimited tableName is used.
         * @param tableName The name of the table to join.
         */
        public Join(
            JoinType type, InstanceObject instObj, String owner,
            String tableName)
        {
            this.type = type;
            // Owner and table are delimited the same way as columns.
            this.tableName = delimit(instObj, owner, tableName);
        }

        /**
         * Constructs a join object, which uses an alias for the table.
         *
         * @param type What kind of join the query uses. See JoinType info for
         *            details.
         * @param instObj Instance used to delimit identifiers.
         * @param owner Used to compose the object identifier in the form owner.name.
         *            If null or empty, just the delimited tableName is used.
         * @param tableName The name of the table to join.
         * @param alias What the specified table names are referenced by elsewhere
         *            in the query.
         */
        public Join(
            JoinType type, InstanceObject instObj, String owner,
            String tableName, String alias)
        {
            this.type = type;
            // The alias is appended as given and not delimited.
            this.tableName =
                String.format("%1$s AS %2$s",
                    delimit(instObj, owner, tableName), alias);
        }

        /**
         * Adds a join condition. If a condition already exists, AND will be
         * placed between the specified conditions. Join conditions go
         * after the table-joining string e.g.
         * (..tableName JOIN..) ON (conditions)
         * .
         *
         * @param condition The string condition to add.
         * @return this, to cascade calls.
         */
        @SuppressWarnings({"ReturnOfThis"})
        public Join addCondition(String condition)
        {
            // Conditions keep the order they were added in.
            conditions.add(condition);
            return this;
        }

        /**
         * @return The string representation of the join.
         */
        @Override
        public String toString()
        {
            //  type table ON ( condition1 AND condition2... )
            StringBuilder builder = new StringBuilder();
            // Example: "LEFT JOIN t ON ( a = b AND c = d )". The ")" is written after the last
            // condition.
            CharUtil.addWords(builder,
                type.sqlValue(), tableName, "ON", "(");

            Iterator<String> iter = conditions.iterator();
            while (iter.hasNext())
            {
                CharUtil.addWord(builder, iter.next());
                if (iter.hasNext())
                {
                    CharUtil.addWord(builder, "AND");
                }
                else
                {
                    CharUtil.addWord(builder, ")");
                }
            }

            return builder.toString();
        }
    }

    /**
     * A query whose results are combined with those of the main query.
     */
    @SuppressWarnings({
        "PublicInnerClass",
        "CanBeFinal",
        "PublicField",
        "NonFinalFieldReferenceInEquals"
    })
    public static class Union
    {
        /**
         * Is UNION ALL and not only UNION. False by default. UNION ALL keeps
         * duplicate rows, UNION eliminates them.
         */
        public boolean isUnionAll = false;

        /**
         * This is the independent query to perform to append rows to the results
         * returned by the main query.
         */
        public SelectQuery unionQuery;

        /**
         * Constructs a UNION (not UNION ALL) query.
         *
         * @param unionQuery The query to run and append results to the results
         *            of the main query.
         */
        public Union(SelectQuery unionQuery)
        {
            this.unionQuery = unionQuery;
        }

        /**
         * Constructs a union query.
         *
         * @param unionQuery The query to run and append results to the results
         *            of the main query.
         * @param unionAll Whether to use UNION ALL rather than UNION.
         */
        public Union(SelectQuery unionQuery, boolean unionAll)
        {
            this.unionQuery = unionQuery;
            isUnionAll = unionAll;
        }

        /**
         * @return A string representing the union.
         */
        @Override
        public String toString()
        {
            StringBuilder builder =
                new StringBuilder(isUnionAll ? "UNION ALL" : "UNION");
            CharUtil.addWord(builder, unionQuery.toString());

            return builder.toString();
        }
    }

    /**
     * Sort order.
     */
    public static enum Order
    {
        /**
         * Ascending order.
         */
        ASC,

        /**
         * Descending order.
         */
        DESC
    }

    /**
     * Private method that does the work of adding tables to the list.
     *
     * @param owner The name of the table's owner, may be null or empty.
     * @param tableName The table to get data from.
     * @param alias The name to give this table so that something shorter can
     *            be used elsewhere in the select.
     */
    private void addTableName(String owner, String tableName, String alias)
    {
        // A null or empty alias means no AS clause. Any alias is used as given, not delimited.
        if (!(CharUtil.isNullOrEmpty(alias)))
        {
            this.tableNames.add(
                    String.format("%1$s AS %2$s",
                            delimit(instObj, owner, tableName),
                            alias));
        }
        else
        {
            this.tableNames.add(delimit(instObj, owner, tableName));
        }
    }

    /**
     * Constructor that doesn't include an alias.
     *
     * @param instObj The Ingres instance to perform the query on.
     * @param tableName The first table to get information from.
     */
    public SelectQuery(InstanceObject instObj, String tableName)
    {
        this(instObj, null, tableName, null);
    }

    /**
     * Constructs the select query.
     *
     * @param instObj The Ingres instance to perform the query on.
     * @param owner The name of the table's owner, may be null or empty.
     * @param tableName The first table to get information from.
     */
    public SelectQuery(InstanceObject instObj, String owner, String tableName)
    {
        this(instObj, owner, tableName, null);
    }

    /**
     * Constructs the select query. Makes it so that the specified table is used
     * by default.
     *
     * @param instObj The Ingres instance to perform the query on.
     * @param owner The name of the table's owner, may be null or empty.
     * @param tableName The first table to get information from.
     * @param alias The name to give the specified table so that something
     *            shorter can be used elsewhere in the select.
     */
    public SelectQuery(
        InstanceObject instObj, String owner, String tableName, String alias)
    {

        this.instObj = instObj;
        // This table comes first after FROM; addTable appends further ones after it.
        addTableName(owner, tableName, alias);
    }

    /**
     * Sets whether or not to add the keyword DISTINCT after the SELECT keyword.
     *
     * @param distinct True if the keyword DISTINCT should be used.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery setDistinct(boolean distinct)
    {
        this.isDistinct = distinct;
        return this;
    }

    /**
     *  Sets the maximum number of rows to return from the query.
     *
     * @param value the maximum number of rows to return.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addFirstN(int value)
    {
        // Zero or a negative value clears the limit, and toString then leaves out FIRST.
        this.firstN = value > 0 ? value : 0;
        return this;
    }

    /**
     * Adds an additional table to pull data from and gives it an alias.
     *
     * @param owner The name of the table's owner.
     * @param name The name of the table, short form.
     * @param alias The reference by which other parts of the query can match up
     *            to this table.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addTable(String owner, String name, String alias)
    {
        this.addTableName(owner, name, alias);
        return this;
    }

    /**
     * Adds another column to get information out of. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     *
     * @param column The name of the column to add.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addColumn(String column)
    {
        return addColumn(null, column);
    }

    /**
     * Adds another column to get information out of. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     *
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The name of the column to add.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addColumn(String table, String column)
    {
        // The table argument becomes the owner part of delimit, giving a qualified table.column.
        columnNames.add(delimit(instObj, table, column));
        return this;
    }

    /**
     * This is a convenience method that adds the lower case name of the
     * enum value as a column to this query. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     *
     * @param enumValue The enum value whose lower case name should be added to
     *            the column list.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addColumn(Enum<? extends Enum<?>> enumValue)
    {
        return addColumn(null, enumValue);
    }

    /**
     * This is a convenience method that adds the lower case name of the
     * enum value as a column to this query. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     *
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param enumValue The enum value whose lower case name should be added to
     *            the column list.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addColumn(String table, Enum<? extends Enum<?>> enumValue)
    {
        // The enum's toString is lowercased, e.g. a constant named USER_NAME becomes column
        // user_name.
        return addColumn(table, enumValue.toString().toLowerCase());
    }

    /**
     * Adds an aliased column.
     *
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The name of the column to add.
     * @param alias The alias by which to reference the column, if necessary.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addColumn(String table, String column, String alias)
    {
        columnNames.add(
            String.format("%1$s AS %2$s", delimit(instObj, table, column), alias));
        return this;
    }

    /**
     * Adds a varchar column to the field list, in order to allow mapping the data
     * onto String classes. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     * @param column my column.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addVarcharColumn(String column)
    {
        // Renders Varchar(col), with col delimited.
        columnNames.add(getFunctionString(instObj, null, column, VARCHAR));
        return this;
    }

    /**
     * Adds a varchar column to the field list, in order to allow mapping the data
     * onto String classes. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column my column.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addVarcharColumn(String table, String column)
    {
        columnNames.add(getFunctionString(instObj, table, column, VARCHAR));
        return this;
    }

    /**
     * Adds a varchar column to the field list, in order to allow mapping the data
     * onto String classes. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     * @param column my column.
     * @param length The length argument of the Varchar call.
     * @param alias The alias by which to reference the column, if necessary.
     * @param functions The names of the functions to apply to the column
     *            inside the Varchar call.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addVarcharFunctionColumn(
            String column,
            int length,
            String alias,
            String... functions)
    {
        if (!(CharUtil.isNullOrEmpty(alias)))
        {
            // Example: column c, length 32, alias a and functions {Trim} give "Varchar(Trim(c),
            // 32) AS a". With no functions the inner part is just the delimited column.
            columnNames.add(
                String.format("%1$s(%2$s, %3$d) AS %4$s",
                    VARCHAR,
                    getFunctionString(instObj, null, column, functions),
                    length,
                    alias));
        }
        else
        {
            columnNames.add(
                String.format("%1$s(%2$s, %3$d)",
                    VARCHAR,
                    getFunctionString(instObj, null, column, functions),
                    length));
        }

        return this;
    }

    /**
     * Adds to the field list a column wrapped in one or more function calls.
     * In the final query,
     * items listed at SELECT are in the same order as columns are added here.
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column my column.
     * @param functions The names of the functions to apply to the column, the
     *            first one being the outermost call.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addFunctionColumn(
        String table,
        String column,
        String... functions)
    {
        columnNames.add(getFunctionString(instObj, table, column, functions));
        return this;
    }

    /**
     * Adds a Count(*) column. In the final query, the
     * items listed at SELECT are in the same order as columns are added.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addCountAll()
    {
        // "*" is not delimited, so this renders Count(*).
        return addFunctionColumn(null, ALL, COUNT);
    }

    /**
     * Basic convenience method that adds the column as the result of INGRES
     * trim call. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     * @param column The name of the column to add.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addTrimmedColumn(String column)
    {
        return addTrimmedColumn(null, column);
    }

    /**
     * Basic convenience method that adds the column as the result of INGRES
     * trim call. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The name of the column to add.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addTrimmedColumn(String table, String column)
    {
        return addFunctionColumn(table, column, TRIM);
    }

    /**
     * Basic convenience method that adds the column as the result of an INGRES
     * trim call. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     * @param enumValue The enum type to include a trimmed column for.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addTrimmedColumn(Enum<? extends Enum<?>> enumValue)
    {
        return addTrimmedColumn(null, enumValue);
    }

    /**
     * Basic convenience method that adds the column as the result of an INGRES
     * trim call. In the final query, the
     * items listed at SELECT are in the same order as columns are added here.
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param enumValue The enum type to include a trimmed column for.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addTrimmedColumn(String table, Enum<? extends Enum<?>> enumValue)
    {
        return addTrimmedColumn(table, enumValue.toString().toLowerCase());
    }

    /**
     * Adds the specified column to the query, and sorts it ascending.
     *
     * @see #addOrderBy(String, String, Order).
     *
     * @param column The column to select information from.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addSortedColumn(String column)
    {
        return addSortedColumn(null, column, null);
    }

    /**
     * Adds the specified column to the query, and sorts it ascending.
     *
     * @see #addOrderBy(String, String, Order).
     *
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The column to select information from.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addSortedColumn(String table, String column)
    {
        return addSortedColumn(table, column, null);
    }

    /**
     * Adds the specified column to the query, and sorts it according to the
     * specified order.
     *
     * @see #addOrderBy(String, String, Order).
     *
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The column to select information from.
     * @param order The order to list returned information in, ascending if
     *            null. The order by clauses are listed in the order in which
     *            they were added.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addSortedColumn(String table, String column, Order order)
    {
        // The column and its ORDER BY entry use the same table and column, so the sort refers to
        // the selected column.
        this.addColumn(table, column);
        this.addOrderBy(table, column, order);
        return this;
    }

    /**
     * Adds an expression that will be evaluated in order to create the column
     * returned with the corresponding position.
     *
     * @param expression The expression to use to create new returned data.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addExpression(String expression)
    {
        // The expression is used verbatim, with no delimiting.
        this.columnNames.add(expression);
        return this;
    }

    /**
     * Adds an expression that will be evaluated in order to create the column
     * returned with the corresponding position.
     *
     * @param expression The expression to use to create new returned data.
     * @param alias The alias to give to this field.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addExpression(String expression, String alias)
    {
        this.columnNames.add(String.format("%1$s AS %2$s", expression, alias));
        return this;
    }

    /**
     * Adds a table join to the select query.
     *
     * @param join The join to add.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addJoin(Join join)
    {
        this.joins.add(join);
        return this;
    }

    /**
     * Adds a where clause to the query that matches the value of the arg column
     * against the value in the arg "value". If a where clause has already been
     * added then the added clause will be joined to the previous ones
     * with an AND statement (so all must match to return a row).
     *
     * @param column The column to select information from.
     * @param value The value to match up with. Numbers are used as they are,
     *            other values are converted with toString() and quoted. A null
     *            value matches the empty string.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addWhereEquals(
        String column,
        Object value)
    {

        // No table qualifier is used.
        return addWhereEquals(null, column, value);
    }

    /**
     * Adds a where clause to the query that matches the value of the arg column
     * against the value in the arg "value". If a where clause has already been
     * added then the added clause will be joined to the previous ones
     * with an AND statement (so all must match to return a row).
     *
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The column to select information from.
     * @param value The value to match up with. Numbers are used as they are,
     *            other values are converted with toString() and quoted. A null
     *            value matches the empty string.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addWhereEquals(
        String table,
        String column,
        Object value)
    {
        // Example: addWhereEquals("grantee_name", "x") adds <delimited grantee_name> = <quoted x>.
        this.whereClauses.add(
            String.format("%1$s = %2$s",
                delimit(instObj, table, column), getValueClause(value)));
        return this;
    }

    /**
     * Same as addWhereEquals, except that the where clause uses a
     * not equals operator.
     *
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The column to select information from.
     * @param value The value to compare with. Numbers are used as they are,
     *            other values are converted with toString() and quoted. A null
     *            value compares with the empty string.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addWhereNotEquals(
        String table,
        String column,
        Object value)
    {
        // Null compares with '', the same as in addWhereEquals.
        this.whereClauses.add(
            String.format("%1$s != %2$s",
                delimit(instObj, table, column), getValueClause(value)));
        return this;
    }

    /**
     * Adds a where clause to the query that matches the value of the column,
     * wrapped in the given functions, against the value in the arg "value".
     * If a where clause has already been added then the added clause will be
     * joined to the previous ones with an AND statement.
     *
     * @param value The value to match up with. Numbers are used as they are,
     *            other values are converted with toString() and quoted.
     * @param table The name of the table to draw the column from. If this is
     *            not specified or is null, no table qualifier is used.
     * @param column The column to select information from.
     * @param functions The functions to apply to the column, i.e. trim, lower,
     *            etc., the first one being the outermost call.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addWhereFunctionEquals(
        Object value,
        String table,
        String column,
        String... functions)
    {
        // Example: value "abc", column c and functions {Lower} give Lower(c) = <quoted abc>.
        this.whereClauses.add(
            String.format("%1$s = %2$s",
                getFunctionString(instObj, table, column, functions),
                getValueClause(value)));
        return this;
    }

    /**
     * Adds a where clause requiring the column to be in the given list of values.
     *
     * @param column The column to compare, used as it is.
     * @param values The set of values to compare the column with.
     * @param lowerCase True if the strings in the list should be lowercase.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addWhereInList(
        String column,
        Object[]values,
        boolean lowerCase)
    {
        // Unlike the other where methods, the column is inserted without delimiting. lowerCase
        // lowers the whole rendered list text.
        String valueList = CharUtil.makeStringList(values);

        this.whereClauses.add(String.format("%1$s IN %2$s",
            column,
            lowerCase ? valueList.toLowerCase() : valueList));
        return this;
    }

    /**
     * Adds a generic where clause to the query. Use the add ---- convenience
     * methods if possible as they will guarantee standard syntax; this method may
     * sometimes be necessary though.
     *
     * @param clause The clause to add to the where. This will be used as-is with
     *            no syntax evaluation performed on it.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addWhere(String clause)
    {
        // Clauses are joined with AND and no parentheses are added. Because AND binds tighter than
        // OR, a clause containing OR needs its own parentheses to keep its meaning.
        this.whereClauses.add(clause);
        return this;
    }

    /**
     * Adds a where clause requiring the column to equal the result of the
     * given subselect.
     *
     * @param column The column name to match up to the subselect.
     * @param subSelect The query whose result the column is compared with.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addWhereSelectEquals(
        String column, SelectQuery subSelect)
    {
        // The subselect is wrapped in parentheses. For an = comparison it has to return a single
        // value.
        this.whereClauses.add(String.format("%1$s = (%2$s)",
            delimit(instObj, null, column), subSelect.toString()));
        return this;
    }

    /**
     * Sorts the query by the specified column, ascending.
     *
     * @param column The column to order by.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addOrderBy(String column)
    {
        return addOrderBy(null, column, null);

    }

    /**
     * Sorts the query by the specified column, ascending.
     *
     * @param table The table with which to associate the column name.
     *              If this is null or not specified no table specifier will
     *              be used.
     * @param column The column to order by.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addOrderBy(String table, String column)
    {
        return addOrderBy(table, column, null);
    }

    /**
     * Sorts the query by the specified column according to the specified order.
     *
     * @param table The table with which to associate the column name.
     *              If this is null or not specified no table specifier will
     *              be used.
     * @param column The column to order by.
     * @param order The order to list returned information in, ascending if
     *            null. The order by clauses are listed in the order in which
     *            they were added.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addOrderBy(String table, String column, Order order)
    {
        this.orderBys.add(String.format("%1$s %2$s",
            delimit(instObj, table, column), order == null ? Order.ASC : order));
        return this;
    }

    /**
     * Sorts the query ascending by the column at the given position in the
     * select list, rather than by column name.
     *
     * @param colOrdinal The position of the column to order by.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addOrderByCol(int colOrdinal)
    {
        return addOrderByCol(colOrdinal, null);
    }

    /**
     * Sorts the query by the column at the given position in the select list,
     * rather than by column name, according to the specified order.
     *
     * @param colOrdinal The position of the column to order by.
     * @param order The order to use, ascending if null.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery addOrderByCol(int colOrdinal, Order order)
    {
        // Positions refer to the select list, and SQL counts them from 1.
        this.orderBys.add(String.format("%1$d %2$s",
                colOrdinal,
                order == null ? Order.ASC : order));
        return this;
    }

    /**
     * Adds a UNION with the given query, which eliminates duplicate rows.
     *
     * @param unionQuery The query whose results are combined with this one's.
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery union(SelectQuery unionQuery)
    {
        // The union is stored now and rendered only when toString runs, so later changes to
        // unionQuery still show up.
        this.unions.add(new Union(unionQuery));
        return this;
    }

    /**
     * Adds a UNION ALL with the given query, which keeps all rows.
     *
     * @param unionQuery The query whose results are combined with this one's.
     *
     * @return This SelectQuery instance, so that these calls may be cascaded.
     */
    @SuppressWarnings({"ReturnOfThis"})
    public SelectQuery unionAll(SelectQuery unionQuery)
    {
        // UNION ALL keeps rows that appear in both results.
        this.unions.add(new Union(unionQuery, true));
        return this;
    }

    /**
     * Builds the text of the select, in the form:
     * <code><pre>SELECT [DISTINCT] [FIRST n] columns
     * FROM tables (tableName may be tableName AS alias)
     * [JOINs ON conditions] [WHERE conditions]
     * [UNIONs] [ORDER BY orderings]
     * </pre></code>
     *
     * @return The SQL select query that corresponds to the specified data.
     */
    @Override
    public String toString()
    {
        // Clauses always come out in the fixed order shown above, whatever order the add methods
        // were called in.
        StringBuilder builder = new StringBuilder("SELECT");
        if (isDistinct)
        {
            CharUtil.addWord(builder, "DISTINCT");
        }

        if (firstN > 0)
        {
            CharUtil.addWord(builder, "FIRST");
            CharUtil.addWord(builder, firstN);
        }

        // With no columns added, the query selects *.
        if (!columnNames.isEmpty())
        {
            CharUtil.addWord(builder, CharUtil.makeSimpleStringList(columnNames));
        }
        else
        {
            CharUtil.addWord(builder, ALL);
        }

        CharUtil.addWord(builder, "FROM");
        CharUtil.addWord(builder, CharUtil.makeSimpleStringList(tableNames));

        if (!joins.isEmpty())
        {
            for (Join j : joins)
            {
                CharUtil.addWord(builder, j.toString());
            }
        }

        if (!this.whereClauses.isEmpty())
        {
            CharUtil.addWord(builder, "WHERE");

            // Where clauses are joined with AND, so a row must satisfy all of them.
            Iterator<String> iter = this.whereClauses.iterator();
            while (iter.hasNext())
            {
                CharUtil.addWord(builder, iter.next());

                if (iter.hasNext())
                {
                    CharUtil.addWord(builder, "AND");
                }
            }
        }

        // Unions follow WHERE and precede ORDER BY. In SQL the trailing ORDER BY then sorts the
        // combined result, not only this query's rows.
        for (Union u : this.unions)
        {
            CharUtil.addWord(builder, u.toString());
        }

        if (!this.orderBys.isEmpty())
        {
            CharUtil.addWord(builder, "ORDER BY");
            CharUtil.addWord(builder, CharUtil.makeSimpleStringList(this.orderBys));
        }

        String query = builder.toString();
        // The text is logged every time toString runs, including for nested subselects and unions.
        Logging.Debug("Select Query: \"%1$s\"", query);

        return query;
    }
}
