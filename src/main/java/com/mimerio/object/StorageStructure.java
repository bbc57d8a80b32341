package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum StorageStructure
{
    /**
     * DEFAULT has an empty SQL name and belongs to both INGRES and VECTORWISE, so it is listed for
     * either.
     */
    DEFAULT ("Default",     "",         EnumSet.of(IIapi.InstallType.INGRES,
                                                   IIapi.InstallType.VECTORWISE)),
    HEAP    ("Heap",        "heap"),
    HASH    ("Hash",        "hash"),
    ISAM    ("ISAM",        "isam"),
    BTREE   ("B-Tree",      "btree"),
    VECTORWISE("Vectorwise","vectorwise",EnumSet.of(IIapi.InstallType.VECTORWISE)),
    VECTORWISE_ROW("Vectorwise Row","vectorwise_row",EnumSet.of(IIapi.InstallType.VECTORWISE)),
    X100    ("X100",        "x100",     EnumSet.of(IIapi.InstallType.X100)),
    X100_ROW("X100_ROW",    "x100_row", EnumSet.of(IIapi.InstallType.X100));

    private String displayName;
    private String sqlName;
    private EnumSet<IIapi.InstallType> typeSet;

    /**
     * The two-argument form marks a structure as Ingres only.
     */
    private StorageStructure(String displayName, String sqlName)
    {
        this(displayName, sqlName, EnumSet.of(IIapi.InstallType.INGRES));
    }

    private StorageStructure(String displayName, String sqlName,
                EnumSet<IIapi.InstallType> typeSet)
    {
        this.displayName = displayName;
        this.sqlName = sqlName;
        this.typeSet = typeSet;
    }

    @Override
    public String toString()
    {
        return displayName;
    }

    public String getTypeName()
    {
        return sqlName;
    }

    public boolean forIngres()
    {
        return typeSet.contains(IIapi.InstallType.INGRES);
    }

    public boolean forVW()
    {
        return typeSet.contains(IIapi.InstallType.VECTORWISE);
    }

    public boolean forX100()
    {
        return typeSet.contains(IIapi.InstallType.X100);
    }

    /**
     * Returns a list of supported structures based on the
     * Ingres or VectorWise flag. In either case, DEFAULT is
     * valid. In ordinary Ingres, Heap, Hash, ISAM and B-Tree are
     * also valid; for VectorWise, Vectorwise and Vectorwise Row.
     * For X100, add X100 and X100 Row.
     *
     * @param forVW True for VectorWise, false for Ingres
     * @param forX100 True if X100 is installed and should be
     *  added to the list of valid structures.
     *
     * @return A list of supported structures.
     */
    public static List<StorageStructure> getIngresStructureTypes(boolean forVW,
                                                                 boolean forX100)
    {
        List<StorageStructure> list = new ArrayList<StorageStructure>();

        // With forVW false this yields DEFAULT, HEAP, HASH, ISAM, BTREE. With true it yields
        // DEFAULT, VECTORWISE, VECTORWISE_ROW. X100 entries are appended after these, in
        // declaration order.
        IIapi.InstallType mask =
                forVW ? IIapi.InstallType.VECTORWISE : IIapi.InstallType.INGRES;
        for (StorageStructure storage : values())
            if (storage.typeSet.contains(mask))
                list.add(storage);
        if (forX100) {
            for (StorageStructure storage : values())
                if (storage.typeSet.contains(IIapi.InstallType.X100))
                    list.add(storage);
        }

        return list;
    }

    public static StorageStructure fromDBMSValue(String dbmsValue)
    {
        // All sqlName values are lower case, so "BTREE" maps to BTREE and "" maps to DEFAULT.
        // Anything else throws IllegalArgumentException.
        String lookupValue = dbmsValue.toLowerCase();
        for (StorageStructure storage : values())
        {
            if (storage.sqlName.equals(lookupValue))
                return storage;
        }
        throw new IllegalArgumentException(Intl.formatString(
                "object#storage.unknownValue", dbmsValue));
    }
}
