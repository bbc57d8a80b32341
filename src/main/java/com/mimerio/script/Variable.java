package com.mimerio.script;

import com.mimerio.parser.Predefined;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONStringer;

/**
 * Represents a variable in a script.
 */

public class Variable
{
    /**
     * The name of this variable.
     */

    public String name;

    public enum Flags
    {
        READONLY,
        ARRAY,
        PARAMETER,
        STRUCTURE,
        FUNCTION_PARAMETER,
        MAP
    }
    
    /**
     * A new variable starts with no flags set.
     */
    private EnumSet<Flags> flags = EnumSet.noneOf(Flags.class);

    /**
     * Set for nested array levels and for cloned struct members; the copy constructor always
     * clears it.
     */
    public Variable parentVariable = null;

    /**
     * List of members for a STRUCTURE.
     */

    public List<Variable> members = null;

    /**
     * Number of dimensions if array.
     */

    public int numberDimensions = -1;

    /**
     * Dimensions if an array.
     */

    public List<Expression> dimensions = null;

    /**
     * Dimension sizes if an array.
     */

    public int[] dimensionSizes = null;

    /**
     * Variable values (if an array).
     */

    public Object[] values = null;
    
    /**
     * Variable values if a MAP type.
     */
    
    public Map<Object,Object> mapValues = null;
    
    /**
     * Last array index (if an array).
     */
    
    public int lastIndex = -1;
    
    /**
     * Last map key (if a map).
     */
    
    public Object lastKey = null;

    /**
     * Variable value (if not an array).
     */

    public Object value = null;

    public Expression initialValueExpr = null;

    public Predefined predef = null;

    /**
     * If this is a FUNCTION parameter, then this
     * is the source function declaration.
     */

    public Function  functionSource = null;
    
    /**
     * For STRUCT variables, the struct type variable.
     */
    
    public Variable structType = null;

    /**
     * Constructor.
     *
     * @param name    Variable name;
     */

    public Variable(String name)
    {
        this.name = name;
    }

    /**
     * Copy constructor for declarations.
     *
     * @param v    The variable to copy.
     */

    public Variable(Variable v)
    {
        this.name                = v.name;
        // The flag set is copied, so changing a flag on either variable leaves the other as it
        // is. Only declaration fields are taken: value, values, mapValues and dimensionSizes
        // start out null.
        this.flags               = EnumSet.copyOf(v.flags);
        this.parentVariable      = null;
        this.setMembers(v);
        this.numberDimensions    = v.numberDimensions;
        this.dimensions          = v.dimensions;
        this.initialValueExpr    = v.initialValueExpr;
        this.predef              = v.predef;
        this.structType          = v.structType;
    }

    /**
     * Return a string containing information about
     * this variable. Used for debugging.
     */

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder("Variable \"");

        buf.append(this.name).append("\" ");
        buf.append(this.flags.toString());
        // The identity part tells apart separate instances that share the same name.
        buf.append(" (").append(super.toString()).append(")");

        if (this.structType != null)
        {
            buf.append(" : ").append(this.structType.name);
        }

        return buf.toString();
    }
    
    /**
     * Locate a member variable in a STRUCT.
     * 
     * @param name   The member name.
     * @return  The member variable.
     */
    
    public Variable findMember(String name)
    {
        if (this.members != null)
        {
            for (Variable member : this.members)
            {
                // Returns the first member with a matching name, or null if there is none or the
                // variable has no members.
                if (member.name.equals(name))
                    return member;
            }
        }
        
        return null;
    }

    /**
     * Returns <i>true</i> if the variable is marked "READONLY".
     */

    public boolean isReadOnly()
    {
        return this.flags.contains(Flags.READONLY);
    }

    /**
     * Marks the variable as "READONLY"
     */

    public void setReadOnly(boolean readOnly)
    {
        if (readOnly)
            this.flags.add(Flags.READONLY);
        else
            this.flags.remove(Flags.READONLY);
    }

    /**
     * Returns <i>true</i> if the variable is an array.
     */

    public boolean isArray()
    {
        return this.flags.contains(Flags.ARRAY);
    }

    /**
     * Marks the variable as an array.
     */

    public void setArray(boolean isArray)
    {
        if (isArray)
            this.flags.add(Flags.ARRAY);
        else
            this.flags.remove(Flags.ARRAY);
    }

    /**
     * Returns <i>true</i> if the variable is a 
     * parameter.
     */

    public boolean isParameter()
    {
        return this.flags.contains(Flags.PARAMETER);
    }

    /**
     * Marks the variable as a parameter.
     */

    public void setParameter(boolean isParameter)
    {
        if (isParameter)
            this.flags.add(Flags.PARAMETER);
        else
            this.flags.remove(Flags.PARAMETER);
    }

    /**
     * Returns <i>true</i> if the variable is a STRUCT.
     */

    public boolean isStructure()
    {
        return this.flags.contains(Flags.STRUCTURE);
    }

    /**
     * Marks the variable as a STRUCT.
     */

    public void setStructure(boolean isStructure)
    {
        if (isStructure)
            this.flags.add(Flags.STRUCTURE);
        else
            this.flags.remove(Flags.STRUCTURE);
    }

    /**
     * Returns <i>true</i> of the variable is a FUNCTION 
     * parameter.
     */

    public boolean isFunctionParameter()
    {
        // Both flags are required, so a plain parameter reports false here.
        return (this.flags.contains(Flags.PARAMETER) &&
                this.flags.contains(Flags.FUNCTION_PARAMETER));
    }

    /**
     * Marks the variable as a FUNCTION parameter.
     */

    public void setFunctionParameter(boolean isFunctionParameter)
    {
        if (isFunctionParameter)
        {
            // A function parameter always carries PARAMETER as well, and clearing it removes
            // PARAMETER too.
            this.flags.add(Flags.PARAMETER);
            this.flags.add(Flags.FUNCTION_PARAMETER);
        }
        else
        {
            this.flags.remove(Flags.PARAMETER);
            this.flags.remove(Flags.FUNCTION_PARAMETER);
        }
    }

    /**
     * Returns <i>true</i> if the variable is a MAP.
     */

    public boolean isMap()
    {
        return this.flags.contains(Flags.MAP);
    }

    /**
     * Marks the variable as a MAP.
     */

    public void setMap(boolean isMap)
    {
        if (isMap)
        {
            this.flags.add(Flags.MAP);
            // A map is indexed by a single key, so it is treated as one-dimensional for the
            // index-count check.
            this.numberDimensions = 1;
        }
        else
        {
            this.flags.remove(Flags.MAP);
            this.numberDimensions = -1;
        }
    }

    /**
     * Return the number of entries in an MAP.
     */

    public int getMapSize()
    {
        return this.mapValues == null ? 0 : this.mapValues.size();
    }

    /**
     * Find the enclosed variable identified by a particular
     * array of indexes. The index count must match <i>numberDimensions</i>,
     * and all indexes must be valid.
     */

    public Variable findEnclosingVariable(Statement statement, int[] indexes, 
                                          boolean forSet)
    {
        // Walks one nested Variable per dimension except the last, then returns the innermost one,
        // with lastIndex set to the final index. For example, with dimensionSizes {2,3} and
        // indexes {1,2}, the top level holds 2 sub-variables, values[1] is chosen, and the
        // returned variable has a 3-slot values array and lastIndex 2. A MAP also has
        // numberDimensions 1, so this check applies to it too.
        if (indexes.length != this.numberDimensions)
            throw new ExpressionException(statement, "%script#expr.indexMismatch");

        Variable enclosingVariable = this;
        int      lastDimension     = this.numberDimensions - 1;

        for (int i = 0; i < lastDimension; i++)
        {
            // Levels are allocated only when they are first written. A read that reaches a level
            // with no values returns null instead of allocating it.
            if (enclosingVariable.values == null)
            {
                if (! forSet)
                    return null;

                // Sizes always come from this top-level variable's dimensionSizes, because the
                // nested sub-variables never receive their own.
                int  len       = this.dimensionSizes[i];
                enclosingVariable.values = new Object[len];
                
                for (int j = 0; j < len; j++)
                {
                    Variable arrayVar = new Variable(this.name);
                    
                    enclosingVariable.values[j]              = arrayVar;
                    arrayVar.setArray(true);
                    arrayVar.parentVariable    = enclosingVariable;
                    // Each sub-variable has one dimension fewer than its enclosing level.
                    arrayVar.numberDimensions  = enclosingVariable.numberDimensions - 1;
                }
            }

            int  index = indexes[i];
            // The range check runs after allocation, so a write with an out-of-range index still
            // allocates this level before it throws.
            if (index < 0 || index >= this.dimensionSizes[i])
            {
                throw new ExpressionException(statement, 
                                Intl.formatString("script#expr.indexOutOfRange", 
                                     Integer.valueOf(index), 
                                     Integer.valueOf(this.dimensionSizes[i] - 1)));
            }

            enclosingVariable.lastIndex       = index;
            // This step also caches the chosen sub-variable in the level's value field, as a side
            // effect of the walk.
            enclosingVariable.value           = enclosingVariable.values[index];
            enclosingVariable                 = (Variable)enclosingVariable.value;
        }

        if (enclosingVariable.values == null)
        {
            if (! forSet)
                return null;

            int  len = this.dimensionSizes[lastDimension];
            enclosingVariable.values = new Object[len];
        }

        int  lastIndex = indexes[lastDimension];
        if (lastIndex < 0 || lastIndex >= this.dimensionSizes[lastDimension])
        {
            throw new ExpressionException(statement, 
                            Intl.formatString("script#expr.indexOutOfRange", 
                                 Integer.valueOf(lastIndex), 
                                 Integer.valueOf(this.dimensionSizes[lastDimension] - 1)));
        }

        enclosingVariable.lastIndex = lastIndex;
        return enclosingVariable;
    }

    /**
     * Set a value within an array.
     */

    public void setArrayValue(Statement statement, int[] indexes, Object value)
    {
        Variable var    = findEnclosingVariable(statement, indexes, true);

        var.value = value;
        // Both the slot and the element's value field are updated, so value always mirrors the
        // last element written.
        var.values[var.lastIndex] = value;
    }

    /**
     * Get a value from an array.
     */

    public Object getArrayValue(Statement statement, int[] indexes)
    {
        Variable var = findEnclosingVariable(statement, indexes, false);

        // An element that has never been written reads as null and is not an error.
        if (var == null)
            return null;

        // Refreshes the value cache from the slot, so value mirrors the last element read.
        var.value = var.values[var.lastIndex];

        return var.value;
    }

    /**
     * Return an array of strings for a one-dimensional array.
     */

    public String[] getStringArray()
    {
        // Only one-dimensional arrays are allowed; a null element stays null rather than becoming
        // the text "null". An array not written yet has no values, and all its elements are null.
        if (this.numberDimensions != 1)
        {
            throw new IllegalArgumentException(
                                Intl.formatString("script#expr.multiDimArray", 
                                                           this.name));
        }

        String[] strings = new String[this.values == null ? this.dimensionSizes[0] : this.values.length];

        for (int i = 0; this.values != null && i < this.values.length; i++)
        {
            strings[i] = this.values[i] == null ? null : this.values[i].toString();
        }

        return strings;
    }

    /**
     * Return a "special" string version of a variable. For a
     * structure, this is a JSON encoding of the member names and
     * values. For a map, this is a JSON encoding of the keys and values.
     * For array, this is a JSON encoding of the values.
     */

    public String  toSpecialString()
    {
        // The flags are tested in the order structure, map, then array, so a variable carrying
        // several of these flags is encoded by the first test that matches.
        if (this.isStructure())
        {
            JSONStringer     stringer = new JSONStringer();
            
            stringer.object();
            
            for (Variable member : this.members)
                stringer.key(member.name).value(member.value);
            
            stringer.endObject();
            
            return stringer.toString();
        }
        
        else if (this.isMap())
        {
            JSONStringer     stringer = new JSONStringer();
            
            stringer.object();
            
            // A map with no entry set yet has no map of values, and gives an empty object.
            if (this.mapValues != null)
                for (Map.Entry<Object,Object> entry : this.mapValues.entrySet())
                    stringer.key(entry.getKey().toString()).value(entry.getValue());
            
            stringer.endObject();
            
            return stringer.toString();
        }
        
        else if (this.isArray())
        {
            JSONStringer      stringer = new JSONStringer();

            stringer.array();
            // Array elements are written as JSON strings, not as their native types, and a
            // multi-dimensional array throws here.
            String[]  values = this.getStringArray();
            for (String v : values)
                stringer.value(v);
            stringer.endArray();

            return stringer.toString();
        }
        
        else
            return this.toString();
    }
    
    /**
     * Set a value within a MAP.
     */

    public void setMapValue(Statement statement, Object key, Object value)
    {
        if (this.mapValues == null)
        {
            this.mapValues = new HashMap<Object,Object>();
        }
        
        this.mapValues.put(key, value);
    }
    
    /**
     * Fetch a value from a MAP.
     */
    
    public Object getMapValue(Statement statement, Object key)
    {
        if (this.mapValues == null)
            return null;
        
        // lastKey is recorded only when the map already exists; setMapValue never updates it.
        this.lastKey = key;
        
        return this.mapValues.get(key);
    }

    /**
     * Copy the values map of one map variable to another.
     */

    public void copyMap(Statement statement, Variable source)
    {
        // The target keeps its own map object, which is cleared and refilled. Only the entries are
        // copied; the keys and values themselves are shared.
        if (source.mapValues == null  ||
            source.mapValues.isEmpty())
        {
            if (this.mapValues != null)
                this.mapValues.clear();
        }
        else
        {
            if (this.mapValues == null)
                this.mapValues = new HashMap<Object,Object>(source.mapValues.size());
            else
                this.mapValues.clear();
                
            this.mapValues.putAll(source.mapValues);
        }
    }

    /**
     * Copy the values from one STRUCT variable to
     * another.
     */

    public void copyStruct(Statement statement, Variable source)
    {
        for (Variable sourceMember : source.members)
        {
            // Members are matched by name, so every source member must exist in this struct;
            // checkMembers tests for this.
            Variable ourMember = this.findMember(sourceMember.name);
            ourMember.value    = sourceMember.value;
        }
    }
    
    /**
     * Set the members for a STRUCT by cloning a list of members
     * from an existing struct.
     */
    
    public void setMembers(Variable existingStruct)
    {
        // The existing struct's flags are added to this variable's flags; flags already set here
        // are kept.
        this.flags.addAll(existingStruct.flags);
        
        if (existingStruct.members != null)
        {
            this.members = new ArrayList<Variable>();
            
            for (Variable m : existingStruct.members)
            {
                // Each member is cloned through the copy constructor, which recurses into nested
                // struct members, and is then re-parented to this variable.
                Variable  m2 = new Variable(m);
                
                m2.parentVariable = this;
                
                members.add(m2);
            }
        }
    }
    
    /**
     * Check to see if members of one STRUCT are the same as otherstruct.
     */
    
     public boolean checkMembers(Variable existingStruct)
     {
         // Compares only the member count and the member names; order, types and values are
         // ignored.
         if (! existingStruct.isStructure())
             return false;
         
         if (this.members.size() != existingStruct.members.size())
             return false;
         
         for (Variable member : this.members)
         {
             if (existingStruct.findMember(member.name) == null)
                 return false;
         }
         
         return true;
     }
}

// end of Variable.java
