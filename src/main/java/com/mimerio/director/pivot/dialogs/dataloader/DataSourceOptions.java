package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.object.LoadFileObject;
import com.mimerio.util.IICharset;

import java.nio.charset.Charset;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.HashSet;
import org.apache.pivot.collections.List;

/**
 * Source page settings: data files, character set, substitution, parallel mode and text mode.
 */
public class DataSourceOptions {

    /*
     * DataSourceOptions fields
     */
    List<LoadFileObject> dataFiles = new ArrayList<LoadFileObject>();
    HashSet<String> canonicalFilePaths = new HashSet<String>();

    //Character set and substitution
    public IICharset characterSet = null;
    public String otherCharacterSet = null;
    public boolean isOtherCharset = false;

    /**
     * With isOtherCharset set, the free-text name is returned as is. Otherwise the chosen
     * characterSet's Java name, or null for the default entry.
     */
    public String getJavaCharacterSetName() {
        if (isOtherCharset) {
            return otherCharacterSet;
        }

        return characterSet == null ? null : characterSet.getJavaName();
    }

    public Charset getCharacterSet() {
        // Charset.forName throws for an unknown or malformed name, such as a mistyped other
        // charset. The default entry reads with the platform's charset.
        String name = getJavaCharacterSetName();
        return name == null ? Charset.defaultCharset() : Charset.forName(name);
    }

    //Cluster
    public boolean parallelMode = false;
    //Substitution
    public Substitution substitution = Substitution.NONE;
    public String otherSubstitution;
    //TextMode
    public boolean textMode;

    /**
     * For OTHER this returns the free-text value, which is null if it was never set.
     */
    public String getSubstitutionArgument() {
        if (substitution == Substitution.OTHER) {
            return otherSubstitution;
        }

        return substitution.getSubstitutionArg();
    }

    public void populate(LoadOptions loadOptions) {
        final int fileCount = dataFiles.getLength();
        final LoadFileObject[] files = new LoadFileObject[fileCount];
        loadOptions.setFiles(files);
        for (int i=0; i<fileCount; ++i) {
            files[i] = dataFiles.get(i);
        }

        loadOptions.setTextMode(textMode);
        // With isOtherCharset set, the other name is passed. Otherwise the chosen IICharset is
        // passed.
        if (isOtherCharset) {
            loadOptions.setCharset(null);
            loadOptions.setOtherCharsetName(otherCharacterSet);
        } else {
            loadOptions.setCharset(characterSet);
            loadOptions.setOtherCharsetName(null);
        }
        loadOptions.setCluster(parallelMode);
    }

    /**
     * Returns a new array in list order on each call. An empty list gives an empty array.
     */
    public LoadFileObject[] filesAsArray() {
        final LoadFileObject[] files = new LoadFileObject[dataFiles.getLength()];
        for (int i=0; i<dataFiles.getLength(); ++i) {
            files[i] = dataFiles.get(i);
        }
        return files;
    }
}
