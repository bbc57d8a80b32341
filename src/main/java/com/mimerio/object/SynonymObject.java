package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.List;

/**
* Class which represents a Synonym Object in Ingres.  This class is used to
* query all synonyms from the iisynonyms catalog for use in other objects and
* queries.
* <br><br>            
* This class also contains the function needed to delete synonyms from the
* database.
* 
*/
public class SynonymObject extends DBMSObject
{
    // Preserve the database name of the Synonym object (case-preserved identifier)
    protected String databaseName = null;

    /**
     * The object the synonym refers to, stored with its owner.
     */
    public String tableName;
    public String tableOwner;

    /**
    * Construct a new SynonymObject. 
    */
    public SynonymObject()
    {
        objectTypeName = "synonym";
    }

    /**
     * Used only when loading from the catalog. It keeps the database's real name for a later drop.
     */
    private SynonymObject(DatabaseObject dbObj, 
                                String name, 
                                String owner,
                                String tableName,
                                String tableOwner)
    {
        this();
        this.ownerObj = dbObj;
        this.instance = dbObj.instance;
        this.databaseName = dbObj.getRealName();
        this.name  = name;
        this.owner = owner;
        this.tableName = tableName;
        this.tableOwner = tableOwner;
    }

    // Static internal class.
    //   Populate a list of all the Synonyms for a given Database.
    private static class SynonymQueryHandler extends ListQueryHandler<SynonymObject>
    {
        public SynonymQueryHandler(List<SynonymObject> list)
        {
            super(list);
        }

        // Generate the Select from iisynonyms
        @Override
        public String getQuery(Object obj)
        {
	          // Uses currentInstance rather than the database's instance. The column order fixes
	          // the data indexes read in process.
	          return new SelectQuery(currentInstance, "iisynonyms")
                    .addSortedColumn("synonym_owner")
                    .addSortedColumn("synonym_name")
                    .addColumn("table_owner")
                    .addColumn("table_name").toString();
        }

        // Read results and fill in the objects for this object
        @Override
        public boolean process(IIapi.DataValue[] data, Object obj)
        {
            // Owners only have trailing blanks removed, while synonym and table names go through
            // delimRtrim.
            String synonym_owner = CharUtil.rtrim(data[0].value);
            String synonym_name = CharUtil.delimRtrim(data[1].value);
            String table_owner = CharUtil.rtrim(data[2].value);
            String table_name = CharUtil.delimRtrim(data[3].value);
            list.add(new SynonymObject((DatabaseObject) obj, 
                                                synonym_name, 
                                                synonym_owner, 
                                                table_name,
                                                table_owner));
            return true;
        }
    }

    /**
    * Return a list of all the synonyms in the given database (specified by dbObj),
    * read from the iisynonyms catalog.
    * 
    * @param dbObj
    *            The database whose synonyms will be loaded.
    * @param list
    *            A list to populate with objects.
    * @param refresh
    *            Whether the list should be refreshed from the catalog.
    * @return
    *            The list that was populated.
    */
    public static List<SynonymObject> getSynonyms(DatabaseObject dbObj,  // databaseName required
                                                  List<SynonymObject> list,
                                                  boolean refresh)
    {
        // A new handler is created on every call. The database's real name selects where the query
        // runs.
        return (new SynonymQueryHandler(list)).getObjects(
                dbObj, dbObj.getRealName(), refresh);
    }

    // Check if the synonym name can be used.
    public static void validateSynonymName(InstanceObject instance, String name)
    {
        if (!instance.isValidSynonymName(name))
            throw new IllegalArgumentException(Intl.formatString(
                    "object#synonym.invalidName", name));
    }

    // Delete the current synonym
    public void delete()
    {
        // The drop runs in the database recorded when the synonym was loaded or set.
        Logging.Debug("SynonymObject.delete('%1$s')", toString());
        (new DropQueryHandler()).run(instance, this, databaseName);
    }
}
