package com.mimerio.object;

import com.mimerio.IIapi;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Features of VBF LOAD/COPY/etc.
 * <p>Defines the feature sets, the corresponding grammar levels,
 * and the corresponding server version requirements.</p>
 *
 */
public enum VWLoadFeatureSet
{
    /** Basic VBF LOAD. */
    BASIC(1),
    /** VBF dates in custom (non-Vectorwise) formats. */
    CUSTOM_DATES(2),
    /** Frequency monitoring. */
    FREQUENCY(2),
    /** Timing log messages. */
    TIMING(2),
    /** SET strict_nulls parameter. */
    STRICT_NULLS(2),
    /** SET text_escapes parameter */
    ESCAPES(2),
    /** SET parallel parameter */
    PARALLEL_LOAD(3),
    /** SET text_mode parameter. */
    TEXT_MODE(3);

    private int level;

    VWLoadFeatureSet(int level)
    {
        this.level = level;
    }
 
 /**
     * For each grammar level (array element),
     * contains the minimum VW server version number.
     */
    private final static int levelVersions[][] =
        new int[][] { {1,0}, {3,0}, {3,5} };

    /**
     * level is 1-based and picks row level-1 of levelVersions, which holds {major, minor}. For
     * example, level 3 needs VW 3.5 or later. Non-VW servers support no feature, not even BASIC.
     */
    public boolean isSupported(IIapi.VersionInfo vi)
    {
        if (vi.isVW() == true)
        {
            int major = levelVersions[level - 1][0];
            int minor = levelVersions[level - 1][1];
            return vi.compareVersion(major, minor) >= 0;
        }
        else
        {
            return false;
        }
    }

 /**
     * @return A Set of all VWLoadFeatureSet values
     * that are supported by the server version.
     */
    public static Set<VWLoadFeatureSet> supportedFeatures(IIapi.VersionInfo vi)
    {
        // Empty for a non-VW server.
        EnumSet<VWLoadFeatureSet> fs = EnumSet.noneOf(VWLoadFeatureSet.class);

        for (VWLoadFeatureSet f : values())
        {
            if (f.isSupported(vi) == true)
                fs.add(f);
        }
        return fs;
    }

  /**
     * Return the minimum grammar level necessary
     * to support all of the given features.
     */
    public static int whichLevel(Set<VWLoadFeatureSet> fs)
    {
        // Starts at 1, so an empty set yields level 1. For example, {BASIC, ESCAPES, TEXT_MODE}
        // gives max(1,2,3) = 3.
        Iterator<VWLoadFeatureSet> fit = fs.iterator();
        int level = 1;

        while (fit.hasNext())
        {
            int l = fit.next().level;

            level = Math.max(l, level);
        }
        return level;
    }
}
