/*
 * Describes one dialog page that lists the instance's Vectorwise configuration as a property grid
 * built from its data map, and opens the dialog as soon as it is constructed.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.director.pivot.DialogHelpInfo;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.VectorConfigInfo;

/**
 * Definition of the dialog class that shows an instance's Vectorwise configuration properties.
 */
public class VectorwisePropertiesDialog extends GenericDialog {
    private VectorConfigInfo configInfo;

    public VectorwisePropertiesDialog(InstanceInfo info) {
        super(info, "dialogs/generic_properties_dialog", "%vectorConfigInfo.title", 640, 505);
        configInfo = info.getVectorConfigInfo();
        // The grid page is built from the data map fetched just above, so the page has to be added
        // before open() shows the dialog.
        addPage(new GenericDialogPropertyGridPage(configInfo.getVectorConfig().getDataMap()));
        open();
    }

    @Override
    protected HelpTopic getHelpTopic(DialogHelpInfo info) {
        // Every page of this dialog maps to the same help topic.
        return HelpTopic.VIEWING_PROPERTIES_FOR_OBJECTS;
    }
}
