package com.mimerio.director.pivot.controls;

import com.mimerio.annotations.ServerPropertyType;

public class Property implements Comparable<Property>
{
  public ServerPropertyType serverPropertyType;
  public String displayName;
  public Class<? extends Object> type;
  public String derivedName;
  public boolean isReadOnly;
  public boolean isAdvanced;
  public String defaultValueString;
  public String description;
  public String descriptionTitle;
  
  /**
   * @return the displayName if not null or empty, otherwise the derivedName
   */
  public String name()
  {
    // An empty displayName is treated the same as null.
    if (displayName != null && !displayName.equals(""))
      return displayName;
    else
      return derivedName;
  }

  /**
   * -1 means unordered. Unordered properties sort after all ordered ones.
   */
  public int sortOrder = -1;
  
  public int compareTo(Property o)
  {
    if ( !(o instanceof Property) )
      throw new ClassCastException("Invalid object");
      
    // When both are unordered, they are compared by name(), the name the user sees.
    if (sortOrder == -1 && o.sortOrder == -1)
      return this.name().compareTo(o.name());
    else if (sortOrder == -1)
      return 1;
    else if (o.sortOrder == -1)
      return -1;
    else 
      return this.sortOrder - o.sortOrder;
  }
  
}
