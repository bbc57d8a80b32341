/*
 * Builds and opens a multi-page properties dialog for one server branch of an instance. The
 * constructor sets the title and picks the branch's config info, then adds pages in a fixed order:
 * general, parameters, database list and cache (INGRES only), derived, protocols, VNode table
 * (BRIDGE only), registry (COMSVR only), and a startup-count page when the branch has a startup
 * class. The page predicates switch on the server field, so it must be set before they run; the
 * dialog opens only after every page is added.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.IngresServer;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.ServerBranchClass;
import com.mimerio.director.pivot.info.BridgeServerConfigInfo;
import com.mimerio.director.pivot.info.ConfigInfo;
import com.mimerio.director.pivot.info.DBMSServerConfigInfo;
import com.mimerio.director.pivot.info.InstanceInfo;

import java.util.Map;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

public class ConfigPropertiesDialog extends GenericDialog
{
    protected ServerBranchClass server;
    protected ConfigInfo        configInfo;

    public ConfigPropertiesDialog(final InstanceInfo instInfo, ServerBranchClass serverClass)
    {
        super(instInfo, "dialogs/generic_properties_dialog", "",
                640 , 505);

        setTitle(getTitle(serverClass));
        // Must be assigned before the page checks below, because they switch on this field rather
        // than on the constructor parameter.
        this.server = serverClass;

        // Throws IllegalArgumentException for a branch getConfigInfo does not list, before any
        // page is added.
        configInfo = getConfigInfo(instInfo, serverClass);

        // For example, INGRES gets no general page but gets parameters, database list, cache and
        // derived pages; COMSVR gets general, parameters, protocols and registry; HADOOP gets only
        // its general page plus any startup count.
        if (hasGeneralPage())
        {
            // Hadoop is a bit different from all the rest.  In that it only has a "general" section and not a general and a parameters section
            // So depending on the type of server that we're creating a config dialog for we'll create it with or without parameters
            if (server == ServerBranchClass.HADOOP)
            {
                // The one-argument page constructor is used here, with no ServerPropertyType,
                // unlike every other grid page in this dialog.
                addPage(new GenericDialogPropertyGridPage(configInfo));
            }
            else
            {
                addPage(new GenericDialogPropertyGridPage(configInfo, ServerPropertyType.GENERAL));
            }
        }
        if (hasParametersPage())
        {
            addPage(new GenericDialogPropertyGridPage(configInfo, ServerPropertyType.PARAMETER));
        }
        if (serverClass == ServerBranchClass.INGRES)
        {
            // The cast relies on getConfigInfo mapping INGRES to getDBMSServerConfigInfo.
            DBMSServerConfigInfo dbmsInfo = (DBMSServerConfigInfo) configInfo;
            addPage(new GenericDialogDatabaseListPage(getDatabaseList(dbmsInfo)));
            addPage(new GenericDialogDatabaseCachePage(dbmsInfo.getDBMSCacheConfigInfo()));
        }
        if (hasDerivedPage())
        {
            addPage(new GenericDialogPropertyGridPage(configInfo, ServerPropertyType.DERIVED));
        }
        if (hasProtocolsPage())
        {
            addPage(new GenericDialogPropertyGridPage(configInfo, ServerPropertyType.PROTOCOL));
        }
        if (serverClass == ServerBranchClass.BRIDGE)
        {
            // Likewise, BRIDGE maps to getBridgeServerConfigInfo in getConfigInfo, which this cast
            // relies on.
            BridgeServerConfigInfo bridgeInfo = (BridgeServerConfigInfo) configInfo;
            addPage(new GenericDialogTableViewPage(bridgeInfo.getVNodeConfiguration(), "dialogs/generic_dialog_vnode_list_page"));
        }
        if (serverClass == ServerBranchClass.COMSVR)
        {
            addPage(new GenericDialogPropertyGridPage(configInfo, ServerPropertyType.REGISTRY));
        }

        // Add counts for Ingres Processes
        IngresServer startupClass = serverClass.getStartupClass();
        if (startupClass != null)
        {
			// The page receives whatever count the instance-wide map holds for this branch's
			// startup class.
			Map<IngresServer, Integer> startupCountMap = instInfo.getInstanceObject().getStartupCountMap();
            addPage(new GenericDialogStartupCountPage(startupCountMap.get(startupClass)));
        }

        open();
    }

    private List<String> getDatabaseList(DBMSServerConfigInfo dbmsServerConfigInfo)
    {
        List<String> result = new ArrayList<String>();

        String databaseList = dbmsServerConfigInfo.getDatabaseList();
        if (databaseList != null && !databaseList.isEmpty())
        {
            // Splitting on runs of whitespace turns "db1  db2\tdb3" into three names; null or
            // empty input yields an empty list.
            String[] databases = databaseList.split("\\s+");
            for (String database: databases)
            {
                result.add(database);
            }
        }

        return result;
    }

    private ConfigInfo getConfigInfo(InstanceInfo instInfo, ServerBranchClass branch)
    {
        // Each listed branch maps to one config getter, with TRANSACT and TRANSACT2 using the
        // primary and dual transaction log configs; any other branch falls through to the
        // IllegalArgumentException.
        switch (branch)
        {
        case DASVR:
            return instInfo.getDASConfigInfo();

        case HADOOP:
            return instInfo.getHadoopConfigInfo();

        case BRIDGE:
            return instInfo.getBridgeServerConfigInfo();

        case INGRES:
            return instInfo.getDBMSServerConfigInfo();

        case RMCMD:
            return instInfo.getRemoteCommandServerConfigInfo();

        case COMSVR:
            return instInfo.getNetServerConfigInfo();

        case IINMSVR:
            return instInfo.getNameSeverConfigInfo();

        case IUSVR:
            return instInfo.getRecoveryServerConfigInfo();

        case TRANSACT:
            return instInfo.getPrimaryTransactionLogConfigInfo();

        case TRANSACT2:
            return instInfo.getDualTransactionLogConfigInfo();
        }

        // This should never happen
        throw new IllegalArgumentException();
    }

    private String getTitle(ServerBranchClass serverClass)
    {
        // Each title is a "%"-prefixed key, the same form passed as titles to the superclass
        // elsewhere; both transaction log branches share one key, and any unlisted branch gets an
        // empty title.
        switch (serverClass)
        {
        case DASVR:         return "%dasConfigInfo.title";
        case HADOOP:        return "%hadoopConfigInfo.title";
        case BRIDGE:        return "%bridgeConfigInfo.title";
        case INGRES:        return "%dbmsConfigInfo.title";
        case RMCMD:         return "%rmcmdConfigInfo.title";
        case COMSVR:        return "%netServerConfigInfo.title";
        case IINMSVR:       return "%nameServerConfigInfo.title";
        case IUSVR:         return "%recoveryServerConfigInfo.title";
        case TRANSACT:      return "%transactionLogConfigInfo.title";
        case TRANSACT2:     return "%transactionLogConfigInfo.title";
        }
        return "";
    }

    private boolean hasGeneralPage()
    {
        // BRIDGE and default both return false, so only DASVR, HADOOP, COMSVR, TRANSACT and
        // TRANSACT2 get a general page.
        switch (server)
        {
        case BRIDGE:
            return false;

        case DASVR:
        case HADOOP:
        case COMSVR:
            return true;

        case TRANSACT:
        case TRANSACT2:
            return true;

        default:
            return false;
        }
    }

    private boolean hasParametersPage()
    {
        // Only HADOOP, TRANSACT and TRANSACT2 return false; every other branch, listed or falling
        // to default, gets a parameters page.
        switch (server)
        {
        case BRIDGE:
        case DASVR:
        case RMCMD:
        case COMSVR:
        case IINMSVR:
            return true;

        case HADOOP:
        case TRANSACT:
        case TRANSACT2:
            return false;

        default:
            return true;
        }
    }

    private boolean hasDerivedPage()
    {
        switch (server)
        {
        case INGRES:
        case IUSVR:
            return true;

        default:
            return false;
        }
    }

    private boolean hasProtocolsPage()
    {
        switch (server)
        {
        case COMSVR:
        case DASVR:
        case BRIDGE:
            return true;

        default:
            return false;
        }
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info)
    {
        return HelpTopic.VIEWING_PROPERTIES_FOR_OBJECTS;
    }
}
