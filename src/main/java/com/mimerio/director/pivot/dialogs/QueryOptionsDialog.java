/*
 * Opens the tools options dialog with the query options tree, editing the current query document's
 * preferences when a document exists and the application's preferences otherwise. After init it
 * preselects the document's result destination and the page whose automation ID is
 * "QueryExecution".
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.documents.QueryDocument;

import org.apache.pivot.wtk.Component;

public class QueryOptionsDialog extends ToolsOptionsDialog 
{
        private QueryDocument queryDoc;
        public QueryOptionsDialog(DirectorMain appObject)
        {
                super("dialogs/tools_options", "%optionsDialog.querytitle", 740, 400, GenericDialog.NavigationType.TREEVIEW);
                loadTree("dialogs/options_tree_menu_query");

                this.appObject = appObject;
                // Preferences start as the application-wide ones and are replaced by the
                // document's own preferences before init reads them.
                preferences = appObject .preferences;
                queryDoc = appObject .getCurrentQueryDoc();
                if (queryDoc != null)
                {
                        preferences = queryDoc.getPreferences();
                }

                init(false);

                if (queryDoc != null)
                {
                        /** set the query result destination */
                        defaultResultDestination.setSelectedItem(
                                ToolsOptionsDialog.DefaultResultDestination.find(
                                queryDoc.getQueryResultChoice(), destinations));
                }

                // Every page is scanned, so if several pages had this ID the last one would be
                // selected. If none matches, the selection stays unchanged.
                int index = 0;
                for (Component c : cardPages)
                {
                        if (c.getAutomationID().equals("QueryExecution"))
                        {
                                cardPages.setSelectedIndex(index);
                        }
                        index++;
                }

                open();
        }

        @Override
        protected HelpTopic getHelpTopic(DialogHelpInfo info)
        {
                return HelpTopic.QUERY_OPTIONS_DIALOG;
        }

}
