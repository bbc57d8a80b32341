/*
 * Abstract base for key objects that hold an ordered list of column names and print them as one
 * joined list.
 */
package com.mimerio.object;

import com.mimerio.util.CharUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyObject extends DBMSObject
{
    public List<String> columns = new ArrayList<String>();

    protected KeyObject() {
        objectTypeName = "key";
    }

    public String toString() {
        return CharUtil.makeSimpleStringList(columns);
    }
}
