/*
 * Holds a column's data type with its length, scale and optional time zone, parses type text such
 * as a name with "(10, 2)" into that form, and writes it back as type text. Decode splits text
 * with a regular expression, checks the parts against the DataType rules and hands them to the
 * constructor, which sets length or scale to -1 where the type has none so toString leaves them
 * out. Time zone types and INTERVAL_DAY_TO_SECOND keep their precision in scale rather than
 * length, while spatial types reuse length to hold the SRID.
 */
package com.mimerio.object;

import com.mimerio.exception.DataTypeFormatException;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Logging;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColumnType
{
    /**
     * Text without any digits never matches, because the number group is required; such text goes
     * to the unmatched path in decode. For "decimal(10, 2)", group 1 is decimal, group 2 is "(10,
     * 2)", group 3 is 10, group 4 is ", 2", group 5 is 2 and group 6 is absent.
     */
    private static final Pattern parse
        = Pattern.compile("^([a-zA-Z ]+)" +            // (1) name of data type
            // start grouping
            "(\\(?\\s*([0-9]+)\\s*" +                // (2) n | (n
            "(,\\s*([0-9]+)\\s*)?" +
            "\\)?)" +                                // )
            "([a-zA-Z\\s]+)?$");

    private DataType dataType;
    private TimeZoneSpec timeZoneSpec = null;
    /**
     * For spatial types this holds the SRID, with -1 meaning none; for time zone types and
     * INTERVAL_DAY_TO_SECOND it is -1 and the precision is in scale.
     */
    private int length;
    private int scale;

    public static final Comparator<ColumnType> COMPARATOR = new ColumnTypeComparator();

    /**
     * Orders null before any type, then compares the rendered type text, so two types with equal
     * text compare as equal.
     */
    private static class ColumnTypeComparator implements Comparator<ColumnType>
    {
        public int compare(ColumnType o1, ColumnType o2)
        {
            if(o1 == null && o2 == null)
            {
                return 0;
            }
            if(o1 == null && o2 != null)
            {
                return -1;
            }
            if(o1 != null && o2 == null)
            {
                return 1;
            }
            return o1.toString().compareTo(o2.toString());
        }
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public boolean hasTZ()
    {
        boolean result = false;
        if (dataType != null)
        {
            result = dataType.hasTZ();
        }

        return result;
    }

    public void setTZ(String timezone)
    {
        timeZoneSpec = TimeZoneSpec.find(timezone);
    }

    public boolean isGeos()
    {
        return dataType != null && dataType.isGeos();
    }

    /**
     * Ignored for non-spatial types, so callers may call it for any column.
     */
    public void setSRID(int srid)
    {
        if (this.isGeos())
        {
            this.length = srid;
        }
    }

    public boolean isLong()
    {
        return dataType != null && dataType.isLong();
    }
    
    /**
     * Throws if dataType is null. For a time zone type given length 6, length becomes -1 and scale
     * keeps whatever was passed, which decode sets to 6.
     */
    public ColumnType(DataType dataType, int length, int scale)
    {
        this.dataType = dataType;

        // Spatial types keep length because it holds the SRID, even though they report no length.
        if(!dataType.hasLength() || dataType.hasTZ() || dataType == DataType.INTERVAL_DAY_TO_SECOND)
        {
            if(dataType.isGeos())
            {
              this.length = length;
            }
            else
            {
              this.length = -1; // -1 will be ignored during text construction
            }
        }
        else
        {
            this.length = length;
        }

        if(!dataType.acceptsScale() && !dataType.hasTZ() && dataType != DataType.INTERVAL_DAY_TO_SECOND)
        {
            this.scale = -1; // -1 will be ignored during text construction
        }
        else
        {
            this.scale = scale;
        }
    }

    /**
     * Throws NullPointerException for null input and DataTypeFormatException for unsupported
     * types, missing or unexpected length, scale or SRID, and unbalanced parentheses. Empty text
     * skips parsing and is looked up directly with -1 length and scale.
     */
    public static ColumnType decode(String value, InstanceObject instance)
    {
        Logging.Debug("ColumnType.decode('%1$s')", value);

        if(value == null)
        {
            throw new NullPointerException();
        }

        DataType type = null;

        int length = -1, scale = -1;



        TimeZoneSpec tz = null;

        value = CharUtil.regularizeSpaces(value);

        if(value.isEmpty())
        {
            type = DataType.find(value);
        }
        else
        {
            String lengthPart, scalePart, tzPart = null;

            Matcher m = parse.matcher(value);
            if(m.matches())
            {
                String basePart = m.group(1).trim();
                lengthPart = m.group(2);
                scalePart = m.group(4);

                tzPart = m.group(6);

                Logging.Debug("parts(%1$d) basePart: '%2$s', lengthPart: '%3$s', scalePart: '%4$s', tzPart: '%5$s'", 
                         m.groupCount(), 
                        basePart, 
                        lengthPart, 
                        scalePart,
                        tzPart);

                try
                {
                    // first, see if the whole value, not just the basePart,
                    // matches a datatype.  This handles "t with local time zone"
                    type = DataType.find(value);
                    lengthPart = null;
                    scalePart = null;
                }
                catch(DataTypeFormatException dtfe)
                {
                    type = null;
                }

                if(type == null)
                {
                    type = DataType.find(basePart);
                }

                if(type.unsupportedDataType(instance))
                {
                    throw new DataTypeFormatException( 
                        "object#column.dataTypeNotSupported", //$NON-NLS-1$
                        value);
                }


                // Because the parentheses are optional in the pattern, "char 10" also yields a
                // length, so balance must be checked here: "(10" is rejected.
                if(type.hasLength())
                {
                    if(lengthPart == null || lengthPart.isEmpty())
                    {
                        if(!type.lengthOptional())
                        {
                            throw new DataTypeFormatException( "object#column.lengthRequired", //$NON-NLS-1$
                                    basePart );
                        }
                        length = type.defaultLength();
                    }
                    else
                    {
                        int len = lengthPart.length()-1;
                        if((lengthPart.charAt(0) == '(' && lengthPart.charAt(len) != ')')
                                || (lengthPart.charAt(len) == ')' && lengthPart.charAt(0) != '(') )
                        {
                            throw new DataTypeFormatException( "object#column.parensMustMatch", //$NON-NLS-1$
                                lengthPart );
                        }

                        String lengthValue = m.group(3);
                        Logging.Debug("hasLength: '%1$s'", lengthValue);
                        length = lengthValue == null ? 0 : Integer.valueOf(lengthValue).intValue();
                        
                        if(type.acceptsScale())
                        {
                            String scaleValue = m.group(5);
                            Logging.Debug("acceptsScale: '%1$s'", scaleValue);
                            scale = scaleValue == null ? 0 : Integer.valueOf(scaleValue).intValue();
                        }
                        else if(scalePart != null && !scalePart.isEmpty())
                        {
                            throw new DataTypeFormatException( 
                                "object#column.scaleNotAccepted", //$NON-NLS-1$
                                type);
                        }

                        // Defaulted lengths skip this check; only explicitly given values are
                        // validated.
                        if(!type.isValidLengthScale(length, scale, instance))
                        {
                            throw new DataTypeFormatException( 
                                    "object#column.invalidLengthScale", //$NON-NLS-1$
                                    length, scale, type);
                        }
                    }

                }
                else if(type.isGeos())
                {
                    Logging.Debug("Geos type with length '%1$s' %2$s", basePart, lengthPart);
                    // A base part ending in the word srid needs a number after it; for that text
                    // followed by 7, length becomes 7, and toString later writes " srid 7".
                    int ix = basePart.lastIndexOf(" ");
                    if(basePart.substring(ix + 1).equalsIgnoreCase("srid"))
                    {
                      if(lengthPart == null || lengthPart.isEmpty())
                        {
                            throw new DataTypeFormatException( 
                                "object#column.sridNeedsNumber", //$NON-NLS-1$
                                type);
                        }

                        length = Integer.valueOf(m.group(3));
                    }
                    else if(lengthPart != null && !lengthPart.isEmpty())
                    {
                        throw new DataTypeFormatException( 
                            "object#column.lengthNotAccepted", //$NON-NLS-1$
                            type);
                    }
                    // Spatial types accept nothing but the SRID, so a scale or trailing words are
                    // rejected.
                    if(((scalePart != null && !scalePart.trim().isEmpty())
                            || (tzPart != null && !tzPart.trim().isEmpty())))
                    {
                        throw new DataTypeFormatException( 
                            "object#column.onlyAcceptsSRID", //$NON-NLS-1$
                            type);
                    }
                }
                else if(lengthPart != null && !lengthPart.isEmpty())
                {
                    throw new DataTypeFormatException( 
                            "object#column.lengthNotAccepted", //$NON-NLS-1$
                            type);
                }
            }
            else
            {
                Logging.Debug("didn't match: '%1$s'", value);

                type = DataType.find(value);

                // Text without digits: for a time zone type, everything after the first space is
                // the zone phrase.
                if(type.hasTZ())
                {
                    // look for time zone spec variants
                    Logging.Debug("Trying timezone spec case: '%1$s'", value);
                    int ix = value.indexOf(' ');
                    if(ix >= 0)
                    {
                        length = type.defaultLength();
                        scale = type.defaultScale();
                        tzPart = value.substring(ix + 1);
                    }
                }
                else if(type.isGeos())
                {
                    Logging.Debug("Geos type '%1$s'", value);
                    int ix = value.lastIndexOf(" ");
                    if(value.substring(ix + 1).equalsIgnoreCase("srid"))
                    {
                        throw new DataTypeFormatException("object#column.sridNeedsNumber", type);
                    }
                }

                // A type whose length is required cannot be written without digits; optional
                // lengths fall back to the type defaults.
                if(type.hasLength())
                {
                    if(!type.lengthOptional())
                    {
                        throw new DataTypeFormatException( "object#column.lengthRequired", //$NON-NLS-1$
                                value );
                    }
                }
                length = type.defaultLength();
                scale = type.defaultScale();
            }

            // Time zone types move the precision into scale, since the constructor then sets
            // length to -1; a zone phrase is looked up only if present.
            if(type.hasTZ())
            {
                if(tzPart != null && !tzPart.isEmpty())
                {
                    tzPart = CharUtil.regularizeSpaces(tzPart);
                    Logging.Debug("looking for timezonespec: '%1$s'", tzPart);
                    tz = TimeZoneSpec.find(tzPart);
                }
                scale = length;
            }
            if(type == DataType.INTERVAL_DAY_TO_SECOND)
            {
                scale = length;
            }
        }
        ColumnType colType = new ColumnType(type, length, scale);
        colType.timeZoneSpec = tz;
        return colType;
    }

    @Override
    public String toString()
    {
        // Numeric types with a scale always print "(length,scale)"; character types with a length
        // always print "(length)".
        StringBuilder buf = new StringBuilder(dataType.getName());
        if(dataType.isNumeric())
        {
            if(dataType.hasLength())
            {
                if(dataType.acceptsScale())
                {
                    buf.append('(').append(Integer.toString(length));
                    buf.append(',').append(Integer.toString(scale));
                    buf.append(')');
                }
                else if(!dataType.lengthOptional() || length != dataType.defaultLength())
                {
                    buf.append(Integer.toString(length));
                }
            }
        }
        else if(dataType.isChar())
        {
            if(dataType.hasLength())
            {
                buf.append('(').append(Integer.toString(length));
                buf.append(')');
            }
        }
        else
        {
            if(dataType.hasLength())
            {
                // Time zone types and INTERVAL_DAY_TO_SECOND print scale, where their precision is
                // kept; an optional value is left out when negative or equal to the default.
                int len = dataType.hasTZ() || dataType == DataType.INTERVAL_DAY_TO_SECOND
                        ? scale : length;
                if(!dataType.lengthOptional() || (len >= 0 && len != dataType.defaultLength()))
                {
                    buf.append('(');
                    buf.append(Integer.toString(len));
                    buf.append(')');
                }
            }
        }

        if(dataType.isGeos())
        {
            if(length != -1)
            {
                buf.append(" srid ");
                buf.append(length);
            }
        }

        // The zone phrase is printed only for time zone types and only when one was set.
        if(dataType.hasTZ() && timeZoneSpec != null)
        {
            buf.append(' ');
            buf.append(timeZoneSpec.toString());
        }

        return buf.toString();
    }

    /**
     * Builds a type from the DataType's own default length and scale, which the constructor may
     * still replace with -1.
     */
    public static ColumnType getDefault(DataType dataType)
    {
        return new ColumnType(dataType, dataType.defaultLength(),
                dataType.defaultScale());
    }
}
