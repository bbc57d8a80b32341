/*
 * Shows any object in a property grid, with an optional title. The constructors only record the
 * title and the property-type filter. afterBind applies them to the bound label and grid, and init
 * hands the object to the grid and sizes it. With the filter constructor, the title is the
 * localized name of the property type.
 */
package com.mimerio.director.pivot.dialogs;

import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.director.pivot.controls.PropertyGrid;
import com.mimerio.util.Intl;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.Label;

/**
 * Page containing a property grid.
 * 
 */

public class GenericDialogPropertyGridPage extends GenericDialogPage<Object> {
    @BXML
    public PropertyGrid propertyGrid;

    @BXML
    public Label titleLabel;

    private String title = null;

    private ServerPropertyType serverPropertyType = null;

    public GenericDialogPropertyGridPage(Object obj) {
        super(obj);
    }

    public GenericDialogPropertyGridPage(Object obj, String title) {
        super(obj);

        this.title = title;
    }

    public GenericDialogPropertyGridPage(Object obj,
        ServerPropertyType filterType) {
        super(obj);

        String resourceKey = null;

        // Each ServerPropertyType case picks its own resource key for the title; for example,
        // PARAMETER gives serverPropertyType.parameter.
        switch (filterType) {
            case NONE:
                resourceKey = "serverPropertyType.none";
                break;

            case GENERAL:
                resourceKey = "serverPropertyType.general";
                break;

            case PARAMETER:
                resourceKey = "serverPropertyType.parameter";
                break;

            case DERIVED:
                resourceKey = "serverPropertyType.derived";
                break;

            case PROTOCOL:
                resourceKey = "serverPropertyType.protocol";
                break;

            case REGISTRY:
                resourceKey = "serverPropertyType.registry";
                break;
        }

        serverPropertyType = filterType;
        title = Intl.getString(resourceKey);
    }

    @Override
    protected void afterBind() {
        // When no title was given, as with the one-argument constructor, the label keeps whatever
        // text it already has.
        if (title != null)
            titleLabel.setText(title);

        // NONE is treated like no filter: the grid is left unfiltered and properties with null
        // values stay visible.
        if (serverPropertyType != null
            && serverPropertyType != ServerPropertyType.NONE) {
            propertyGrid.setServerPropertyType(serverPropertyType);
            propertyGrid.setHideNullProperties(true);
        }
    }

    @Override
    protected String getContentFileName() {
        return "dialogs/generic_dialog_property_grid_page";
    }

    @Override
    public void init() {
        propertyGrid.setSelectedObject(getDataObject());

        propertyGrid.setPreferredHeight(400);
        propertyGrid.setPreferredWidth(400);

    }
}
