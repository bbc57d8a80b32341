package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.query.QueryHandler;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.List;

/**
 * Represents an Ingres Rule Object (CREATE/DROP RULE)
 */
public class RuleObject extends DBMSObject
{
	/**
	 * SQL text of the rule
	 */
	public String text;
	
	public RuleObject()
	{
		objectTypeName = "rule";
	}

	public RuleObject(TableObject tObj, String name, String type, String text)
	{
		this();
		this.ownerObj = tObj; // rules are attached to tables
		this.instance = tObj.instance;
		this.owner = tObj.owner; // rules are owned by their table's owner
		this.name = name;
		// A null type is tolerated; only a system_use of "G" marks the rule as a system object.
		if (type != null && type.equals("G"))
		{
			this.sysObj = true;
		}
		this.text = text;
	}

	/**
	 * Internal class for constructing rule objects
	 */
	private static class RuleQueryHandler extends ListQueryHandler<RuleObject>
	{
		RuleObject ruleObjInProgress = null;
		StringBuilder ruleTextInProgress = null;

		public RuleQueryHandler(List<RuleObject> resultList)
		{
			super(resultList);
		}

		@Override
		public String getQuery(Object queryParameter)
		{
			TableObject tObj = (TableObject) queryParameter;
			SelectQuery query =
					new SelectQuery(tObj.instance, "iirules").
							addSortedColumn("rule_name").
							addTrimmedColumn("system_use").
							addSortedColumn("text_sequence").
							addColumn("text_segment").
							addWhereEquals("rule_owner", tObj.owner).
							addWhereEquals("table_name", tObj.name);
			return query.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] row, Object queryParameter)
		{
			String rule_name   = CharUtil.delimRtrim(row[0].value);
			String system_use = (String) row[1].value;
			// Rows are sorted by rule_name and then text_sequence, so each rule's segments arrive
			// together, starting at sequence 1. This cast requires a Long value.
			long text_sequence = (Long) row[2].value;
			String text_segment = (String) row[3].value;

			// A rule's text is assigned only when the next rule starts or in endProcess. Until
			// then it stays null. Segments 1, 2 and 3 are concatenated in that order and then
			// trimmed.
			if (text_sequence == 1L)
			{
				// This is the beginning of a new Rule object.

				if (ruleObjInProgress != null)
				{
					// We have a rule object in process, so
					// store the text that we have accumulated
					// for that rule object.
					ruleObjInProgress.text = ruleTextInProgress.toString().trim();
				}
				// Initialize tracking variables for the new rule object
				ruleTextInProgress = new StringBuilder(text_segment);
				ruleObjInProgress = new RuleObject((TableObject) queryParameter, 
						rule_name, system_use, null);
				list.add(ruleObjInProgress);
			}
			else
			{
				// This is a continuation of the current rule object
				// so just append this chunk of text.
				ruleTextInProgress.append(text_segment);
			}
			return true;
		}

		@Override
		public void endProcess(IIapi.QueryInfo qInfo, Object queryParameter)
		{
			// Handle the last rule object.
			if (ruleObjInProgress != null)
			{
				ruleObjInProgress.text = ruleTextInProgress.toString().trim();
			}
		}
	}

	/**
	 * Gets the rules for a table.
	 */
	public static List<RuleObject> getRules(TableObject tObj, List<RuleObject> retrievedList,
			boolean reload)
	{
		RuleQueryHandler qh = new RuleQueryHandler(retrievedList);
		return qh.getObjects(tObj, tObj.getDatabaseName(), reload);
	}
	
	/**
	 * Check at early stage if rule name seems OK
	 */
	public static void validateRuleName(InstanceObject instObj, String ruleName)
	{
		if (!instObj.isValidRuleName(ruleName))
		{
			throw new IllegalArgumentException(Intl.formatString(
					"object#rule.invalidName", ruleName));
		}
	}
	
	/**
	 * Issues the rule's text as the statement that creates the rule
	 */
	public static class CreateRuleQueryHandler extends QueryHandler
	{
		@Override
		public String getQuery(Object deleteParameter)
		{
			RuleObject ruleObj = (RuleObject)deleteParameter;
			// The stored text is sent verbatim as the whole statement, so it must be a complete
			// CREATE RULE.
			return ruleObj.text;
		}
	}
	
	/**
	 * Creates a new rule
	 */
	public void create()
	{
		Logging.Debug("RuleObject.create('%1$s')", this.toString());
		CreateRuleQueryHandler qh = new CreateRuleQueryHandler();
		// Rules are created and dropped in the owning table's database, not in iidbdb.
		qh.run(instance, this, ownerObj.getDatabaseName(), false);
	}
	
	/**
	 * Drops rule.
	 */
	public void delete()
	{
		Logging.Debug("RuleObject.delete('%1$s')", this.toString());
		DropQueryHandler qh = new DropQueryHandler();
		qh.run(instance, this, ownerObj.getDatabaseName());
	}
}
