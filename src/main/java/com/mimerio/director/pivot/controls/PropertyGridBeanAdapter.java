/*
 * Builds, from a bean or from a map of maps, the list of properties a property grid shows, grouped
 * into named categories. Each constructor hands the bean to Pivot's BeanAdapter and then calls
 * process, which clears both hashtables and fills them again. For a map, each inner entry becomes
 * a property under its outer key. For any other bean, each public getter that passes the
 * browsable, feature and server-type filters becomes a property, and its display data comes from
 * annotations. getCategories and getPropertyByName read the result, and get looks up map values
 * across categories.
 */
package com.mimerio.director.pivot.controls;

import com.mimerio.annotations.Advanced;
import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.IfAvailable;
import com.mimerio.annotations.PropertySortOrder;
import com.mimerio.annotations.ReadOnly;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.director.pivot.dialogs.SequenceDialogOptions;
import com.mimerio.director.pivot.info.ConfigInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.exception.DuplicatePropertyException;
import com.mimerio.exception.NonBrowsableClassException;
import com.mimerio.object.DBMSObject;
import com.mimerio.object.Feature;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.wtk.Button;

public class PropertyGridBeanAdapter extends BeanAdapter {
	private static NameComparator nameComparator = new NameComparator();
	
	private static class NameComparator implements Comparator<String> {
		public int compare(String propertyName1, String propertyName2) {
			return propertyName1.compareTo(propertyName2);
		}
	}
	/**
	 * Keyed by the derived property name, so a later put with the same name replaces the earlier
	 * Property.
	 */
	private Hashtable<String,Property> propertyHashtable = new Hashtable<String,Property>();
	/**
	 * Keyed by category name: the raw outer key string for maps, or the Intl-resolved Category
	 * value for beans.
	 */
	private Hashtable<String,PropertyList> categoryHashtable = new Hashtable<String,PropertyList>();
	private final static String GC_DEFAULT_CATEGORY_RESOURCE_KEY = "%propertyGridDefaultCategory";
	/**
	 * NONE means no filtering by server property type; only the two-argument ServerPropertyType
	 * constructor changes it.
	 */
	private ServerPropertyType serverPropertyType = ServerPropertyType.NONE;
	
	public PropertyGridBeanAdapter(Object bean) {
		this(bean, false);
	}
	
	/**
	 * The field must be set before process runs, because process filters on it. A
	 * NonBrowsableClassException is caught and printed here, which leaves both tables empty
	 * because process cleared them before throwing.
	 */
	public PropertyGridBeanAdapter(Object bean, ServerPropertyType serverPropertyType) {
		super(bean, false);
		this.serverPropertyType = serverPropertyType;
		try {
			process(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	
	
	/**
	 * Leaves serverPropertyType at NONE, so process applies no server-type filter.
	 */
	public PropertyGridBeanAdapter(Object bean, boolean ignoreReadOnlyProperties) {
		super(bean, ignoreReadOnlyProperties);
		try {
			process(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * The tables are cleared first, so each run replaces any earlier result, and a null object
	 * yields empty tables.
	 */
	private void process(Object selectedObject) throws NonBrowsableClassException, DuplicatePropertyException {
		propertyHashtable.clear();
		categoryHashtable.clear();
			
		if (selectedObject == null) {
			return;
		}
		
		// If the object's class has a browsable annotation, and it is false, we do not process
		// the properties
		//
		selectedObject.getClass();
		Browsable browsableAnnotation = selectedObject.getClass().getAnnotation(Browsable.class);
		if ((browsableAnnotation != null) && (!browsableAnnotation.value())) {
			throw new NonBrowsableClassException();
		}
		
		// If the selected object is a map, each entry is a category, and the values are maps
		// of property names and values. We don't support annotations on these
		//
		if (selectedObject instanceof Map<?,?>) {
			Map<?,?> mapObject = (Map<?,?>)selectedObject;
			
			// Each key of the map is a category containing the display string the
			// properties will be placed under (Server, Data, etc.)
			//
			for (Map.Entry<?,?> categoryEntry: mapObject.entrySet()) {
				String categoryName = categoryEntry.getKey().toString();
				Object keySubTree = categoryEntry.getValue();
				
				// The key sub tree is again a map of named values; these are our properties
				//
				if (keySubTree instanceof Map<?,?>) {
					Map<?,?> mapEntry = (Map<?,?>)keySubTree;
					for (Map.Entry<?,?> subTreeEntry : mapEntry.entrySet()) {
						String propertyName = subTreeEntry.getKey().toString();
						
						// Don't include description entries, they are not properties
						//
						if (propertyName.endsWith(".description")) {
							continue;
						}

						// Null values are skipped because the type is taken from the value's
						// runtime class, so an Integer value gives Integer.class.
						if (subTreeEntry.getValue() == null) {
							continue;
						}

						Property property = new Property();
						property.derivedName = propertyName;
						property.displayName = propertyName;
						property.type = subTreeEntry.getValue().getClass();
						
						// Ignore unsupported properties
						//
						if (!isSupportedPropertyType(property.type)) {
							continue;
						}
						property.isReadOnly = false;
						property.isAdvanced = false;
						
						// check for description
						//
						property.defaultValueString = null;
						Object propertySubTree = mapEntry.get(String.format("%1$s.description", propertyName));
						property.description = propertySubTree == null ? "" : propertySubTree.toString();
						// Categories are created only when their first supported property arrives,
						// so a category whose entries are all skipped never appears.
						PropertyList propertyList = categoryHashtable.get(categoryName);
						if (propertyList == null) {
							propertyList = new PropertyList(categoryName);
							categoryHashtable.put(categoryName, propertyList);
						}
						
						propertyList.add(property);
						
						// Add to hash table
						//
						propertyHashtable.put(propertyName, property);
					}
				}
			}
		}
		else {
			// Iterating the adapter yields the bean's property names. Names without a getter are
			// skipped, since every annotation is read from the getter.
			for (String propertyName : this) {
				Method method = BeanAdapter.getGetterMethod(this.getBean().getClass(), propertyName);
				if (method == null) {
					continue;
				}
				int modifiers = method.getModifiers();
				if (Modifier.isPublic(modifiers) && isBrowsable(method) && isFeatureAvailable(method, selectedObject)) {
					ServerPropertyType serverPropertyType = getServerPropertyType(method);
					// With a filter set, only getters annotated with exactly that type pass.
					// Unannotated getters count as NONE and are dropped as well.
					if ((this.serverPropertyType != ServerPropertyType.NONE) && (serverPropertyType != this.serverPropertyType)) {
						continue;
					}
					
					Property property = new Property();
					property.derivedName = propertyName;
					property.displayName = getDisplayName(method, propertyName);
					property.type = getType(propertyName);
					
					// Ignore unsupported properties
					//
					if (!isSupportedPropertyType(property.type)) {
						continue;
					}

					// BeanAdapter reports a name as read-only when it has no setter, and a
					// ReadOnly annotation can also mark a writable property read-only.
					property.isReadOnly = isReadOnly(propertyName) || isReadOnly(method);
					property.isAdvanced = isAdvanced(method);
					property.defaultValueString = getDefaultValue(method);
					property.description = getDescription(method);
					property.descriptionTitle = getDescriptionTitle(method);
					property.serverPropertyType = serverPropertyType;
					property.sortOrder = getPropertySortOrder(method);
					
					String categoryName = getCategory(method);
					int sortOrder = getCategorySortOrder(method);
					
					PropertyList propertyList = categoryHashtable.get(categoryName);
					if (propertyList == null) {
						propertyList = new PropertyList(categoryName);
						categoryHashtable.put(categoryName, propertyList);
					}
					
					propertyList.add(property);
					// -1 means the getter has no CategorySortOrder. When several getters in one
					// category carry it, the last one processed sets the list's order.
					if (sortOrder != -1) {
						propertyList.setSortOrder(sortOrder);
					}
					
					// Add to hash table
					//
					propertyHashtable.put(propertyName, property);
				}
			}
		}
		
		// Each category list is sorted in place only after all its properties have been added.
		for (PropertyList category : categoryHashtable.values()) {
			Collections.sort(category);
		}
	}
	
	/**
	 * Both primitive and wrapper classes are accepted because bean getters may report primitives
	 * while map values are always boxed. Any other type, such as a List, is dropped.
	 */
	private boolean isSupportedPropertyType(Class<?> type) {
		boolean supported = false;
		
		if (type == Boolean.class || type == boolean.class) {
			supported = true;
		} else if (type == Integer.class || type == int.class) {
			supported = true;
		} else if (type == Long.class || type == long.class) {
			supported = true;
		} else if (type == Float.class || type == float.class) {
			supported = true;
		} else if (type == Double.class || type == double.class) {
			supported = true;
		} else if (type == BigDecimal.class) {
			supported = true;
		} else if (type == String.class) {
			supported = true;
		} else if (type.isEnum()) {
			supported = true;
		} else if (type == Button.State.class) { 
			supported = true;
		}
				
		return supported;
	}
	
	/**
	 * Returns null for unknown names, and for every name when processing stopped early.
	 */
	public Property getPropertyByName(String name) {
		return propertyHashtable.get(name); 
	}
	
	/**
	 * A new list is built on every call, so sorting or changing it leaves categoryHashtable
	 * untouched.
	 */
	public List<PropertyList> getCategories() {
		List<PropertyList> result = new ArrayList<PropertyList>(categoryHashtable.values());
		PropertyListComparator comparator = new PropertyListComparator();
		Collections.sort(result, comparator);
		return result;
	}
	
	/**
	 * Categories with an explicit order come first, in ascending order, and unordered ones (-1)
	 * follow alphabetically. For example, orders 2, -1 "B", 1 and -1 "A" sort as 1, 2, "A", "B".
	 */
	public class PropertyListComparator implements Comparator<PropertyList> {
		public int compare(PropertyList o1, PropertyList o2) {
			int order1 = o1.getSortOrder();
			int order2 = o2.getSortOrder();
			
			String name1 = o1.getName();
			String name2 = o2.getName();
			
			if (order1 == -1 && order2 == -1) {
				return name1.compareTo(name2);
			}
			if (order1 == -1) {
				return 1;
			}
			if (order2 == -1) {
				return -1;
			}
			
			return order1 - order2;
		}
		
	}

	private boolean isAdvanced(AccessibleObject accessibleObject) {
		return accessibleObject.getAnnotation(Advanced.class) != null;
	}
	
	private boolean isBrowsable(AccessibleObject accessibleObject) {
		Browsable browsable = accessibleObject.getAnnotation(Browsable.class);
		
		// A getter without the annotation counts as browsable.
		return (browsable == null) ? true : browsable.value();
	}
	
	/**
	 * Without IfAvailable, or with a null feature, the property is shown. With a feature but no
	 * resolvable instance, the property is hidden.
	 */
	private boolean isFeatureAvailable(AccessibleObject accessibleObject, Object selectedObject) {
		IfAvailable ifAvailable = accessibleObject.getAnnotation(IfAvailable.class);
		if (ifAvailable != null) {
			Feature feature = ifAvailable.value();
			if (feature != null) {
				InstanceObject instObj = getInstanceObject(selectedObject);
				if (instObj != null) {
					return feature.isAvailable(instObj);					
				}
				else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Finds the instance that owns the selected object for the feature check, and returns null for
	 * any type not listed.
	 */
	private InstanceObject getInstanceObject(Object obj) {

		if (obj instanceof DBMSObject) {
			return ((DBMSObject)obj).instance;
		}

		else if (obj instanceof Info) {
			return ((Info)obj).obj.instance;
		}
		
		else if (obj instanceof InstanceObject) {
			return ((InstanceObject)obj);
		}
		
		else if (obj instanceof InstanceInfo) {
			return ((InstanceInfo)obj).getInstanceObject();
		}
		
		else if (obj instanceof ConfigInfo) {
			return ((ConfigInfo)obj).getInstance();
		}
		else if (obj instanceof SequenceDialogOptions) {
			return ((SequenceDialogOptions)obj).sequenceObject.instance;
		}
		else {
			return null;
		}
	}
	
	private String getCategory(AccessibleObject accessibleObject) {
		Category category = accessibleObject.getAnnotation(Category.class);

		
		// Unannotated getters fall into the default category, whose resource key goes through the
		// same Intl lookup as other display strings.
		String result = (category == null) ? GC_DEFAULT_CATEGORY_RESOURCE_KEY : category.value();
		return processDisplayString(result);
	}
	
	private int getCategorySortOrder(AccessibleObject accessibleObject) {
		CategorySortOrder sortOrder = accessibleObject.getAnnotation(CategorySortOrder.class);
		return (sortOrder == null) ? -1 : sortOrder.value();
	}
	
	private int getPropertySortOrder(AccessibleObject accessibleObject) {
		PropertySortOrder sortOrder = accessibleObject.getAnnotation(PropertySortOrder.class);
		return (sortOrder == null) ? -1 : sortOrder.value();
	}
	
	private String getDefaultValue(AccessibleObject accessibleObject) {
		DefaultValue defaultValue = accessibleObject.getAnnotation(DefaultValue.class);
		// A missing annotation gives null here, while the description and title getters give "".
		return (defaultValue == null) ? null : processDisplayString(defaultValue.value());
	}
	
	private String getDescription(AccessibleObject accessibleObject) {
		Description description = accessibleObject.getAnnotation(Description.class);
		return description == null ? "" : processDisplayString(description.value());
	}

	private String getDescriptionTitle(AccessibleObject accessibleObject) {
		DescriptionTitle descriptionTitle = accessibleObject.getAnnotation(DescriptionTitle.class);
		return descriptionTitle == null ? "" : processDisplayString(descriptionTitle.value());
	}
	
	private ServerPropertyType getServerPropertyType(AccessibleObject accessibleObject) {
		ServerProperty serverProperty = accessibleObject.getAnnotation(ServerProperty.class);
		
		return (serverProperty == null ) ? ServerPropertyType.NONE : serverProperty.value();
	}

	private String getDisplayName(AccessibleObject accessibleObject, String propertyName) {
		DisplayName displayName = accessibleObject.getAnnotation(DisplayName.class);
		return displayName == null ? propertyName : processDisplayString(displayName.value());
	}

	private boolean isReadOnly(AccessibleObject accessibleObject) {
		ReadOnly readOnly = accessibleObject.getAnnotation(ReadOnly.class);
		return (readOnly == null) ? false : readOnly.value();
	}

	/**
	 * Values are trimmed before the Intl lookup, so surrounding spaces in annotation values do not
	 * change the key. A null is passed on unchanged.
	 */
	private static String processDisplayString(String str) {
		if (str != null) {
			str = str.trim();
		}
		
		return Intl.getKeyString(str);
	}

	/**
	 * For map beans this searches each category's inner map in the outer map's iteration order and
	 * returns the first non-null value. A name present in two categories may therefore resolve to
	 * a different entry than the one kept in propertyHashtable. Missing names give null without
	 * reaching BeanAdapter.
	 */
	@Override
	public Object get(String key) {
		Object bean = getBean();

		// If the object is a map, check all the maps for the key, and if found return the value
		// from the first map in which it was found
		//

		if (bean instanceof Map<?,?>) {
			Map<?,?> map = (Map<?, ?>) bean;
			
			for (Object category : map.keySet()) {
				Object value = map.get(category);
				
				if (value instanceof Map<?,?>) {
					Map<?,?> map2 = (Map<?, ?>) value;
					Object realValue = map2.get(key);
					
					if (realValue != null) {
						return realValue;
					}
				}
			}
			return null;
		}
		
		return super.get(key);
	}

}
