/*
 * Holds the wizard's state as five public option groups plus the chosen instance, database and
 * table, and turns that state into load options on request. populateLoadOptions builds a fresh
 * LoadOptions and has each group write into it in a fixed order. The getVWLoadOptions accessors
 * and dumpLoadOptions read that object, so they need a populateLoadOptions call first.
 * setVWLoadFunctionLevel derives the supported feature set and its level from server version info.
 * Column specifications from separate parses are merged position by position into one array.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.IIapi;
import com.mimerio.VWLoadOptions;
import com.mimerio.VWLoadOptions3;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.Intl;

import java.util.Set;

public class DataLoaderWizardConfig {

    public DataSourceOptions dataSourceOptions = new DataSourceOptions();
    public ColumnOptions columnOptions = new ColumnOptions();
    public DestinationOptions destinationOptions = new DestinationOptions();
    public DataMappingOptions dataMappingOptions = new DataMappingOptions();
    public CompleteWizardOptions completeWizardOptions = new CompleteWizardOptions();

    private LoadOptions loadOptions;
    private Set<VWLoadFeatureSet> featureSet;
    private int vwLoadFunctionLevel;

    public int getVWLoadFunctionVersion() {
        return vwLoadFunctionLevel;
    }

    public Set<VWLoadFeatureSet> getFeatureSet() {
        return featureSet;
    }

    /**
     * The level is computed from the feature set just derived, so both fields change together;
     * before the first call the feature set is null and the level is 0.
     */
    public void setVWLoadFunctionLevel(IIapi.VersionInfo vinfo) {
        featureSet = VWLoadFeatureSet.supportedFeatures(vinfo);
        vwLoadFunctionLevel = VWLoadFeatureSet.whichLevel(featureSet);
    }

    private ParsedColumn[] columns = null;

    public ParsedColumn[] getColumns() {
        return columns;
    }

    public void clearColumns() {
        columns = null;
    }

    /**
     * The first call keeps the given array itself rather than a copy. Later calls merge each
     * position of the incoming array into the stored one, looping over the incoming array's
     * length.
     */
    public void addColumnSpecification(ParsedColumn[] columns) {
        if (this.columns == null) {
            this.columns = columns;
        } else {
            for (int x = 0; x < columns.length; x++) {
                this.columns[x] = ParsedColumn.merge(this.columns[x], columns[x]);
            }
        }
    }

    /**
     * Static, so every instance shares it, and each constructor call reassigns it from the
     * localized text.
     */
    public static String IGNORED_STRING;

    public DataLoaderWizardConfig() {
        super();
        IGNORED_STRING = Intl.getString("dataLoaderWizard.dataMappingsPage.ignored");
    }

    public InstanceInfo instanceInfo = null;
    public InstanceObject instObj = null;
    public DatabaseInfo databaseInfo = null;
    public TableInfo tableInfo = null;
    public boolean isLocalInstance;
    public boolean isRemoteUploadSupported;

    // ---------------------------------------------------------------------
    //	Access methods for the encapsulated Load Options
    // ---------------------------------------------------------------------
    public VWLoadOptions getVWLoadOptions() {
        return loadOptions.getVWLoadOptions();
    }

    public VWLoadOptions3 getVWLoadOptions3() {
        return loadOptions.getVWLoadOptions3();
    }

    public VWLoadOptions3_5 getVWLoadOptions3_5() {
        return loadOptions.getVWLoadOptions3_5();
    }

    public void populateLoadOptions() {
        // Create the LoadOptions on demand
        this.loadOptions = new LoadOptions();
        // Each group writes its own settings into the new object. Because a fresh LoadOptions
        // replaces any earlier one, values from a previous populate are not carried over.
        this.dataSourceOptions.populate(loadOptions);
        this.columnOptions.populate(loadOptions);
        this.destinationOptions.populate(loadOptions);
        this.dataMappingOptions.populate(loadOptions);
        this.completeWizardOptions.populate(loadOptions);
    }

    public String dumpLoadOptions() {
        // With no database chosen, a placeholder name is put into the dump; instObj is
        // dereferenced, so it must be set.
        String dbName = databaseInfo == null ? "[database name]" : databaseInfo.getName(); //$NON-NLS-1$
        return loadOptions.dumpLoadOptions(instObj.getInst(), dbName);
    }
}
