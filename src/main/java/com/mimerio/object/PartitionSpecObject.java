package com.mimerio.object;

import com.mimerio.util.CharUtil;

import java.util.List;

/**
 * The <code>PartitionSpecObject</code> class defines the specification of 
 * a partition. That is, how many partitions it should define as well as 
 * where to store these partitions and what are their names.
 *
 */
public class PartitionSpecObject {

	/**
	 * System generated partition names will start with this prefix.
	 */
	public final static String PARTITION_NAME_PREFIX = "iipart";

	/* Data model attributes */
	private int number = 1;
	/**
	 * A null or empty location leaves the WITH LOCATION clause out of getSQL().
	 */
	private String locationName = null;
	/**
	 * A null or empty list leaves the name list out of getSQL().
	 */
	private List<String> names = null;

	/**
	 * Returns the number of partitions.
	 * @return int
	 */
	public int getNumber() {
		return number;
	}
	/**
	 * Sets the number of partitions to define.
	 * @param number int
	 */
	public void setNumber(int number) {
		this.number = number;
	}
	/**
	 * Returns the name of the location where the partitions should be defined.
	 * @return String
	 */
	public String getLocationName() {
		return locationName;
	}
	/**
	 * Sets the name of the location where the partitions should be defined.
	 * @param locationName String
	 */
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	/**
	 * Returns the list of partition names.
	 * @return List<String>
	 */
	public List<String> getNames() {
		return names;
	}
	/**
	 * Sets the list of partition names.
	 * @param names List<String>
	 */
	public void setNames(List<String> names) {
		this.names = names;
	}
	// =========================== Instance methods =============================
	/**
	 * Returns the SQL fragment that specifies partitions definition.
	 * @return String
	 */
	public String getSQL() {
		// For example, number 3 with location loc1 gives "3 PARTITIONS WITH LOCATION = (loc1)".
		// Any number up to 1, 0 included, keeps "PARTITION" singular.
		StringBuilder builder = new StringBuilder();
		builder.append(getNumber());
		builder.append(" PARTITION");
		if (getNumber() > 1) {
			builder.append("S");
		}
		// The names may or may not be present
		if (getNames() != null && getNames().size() > 0) {
			// The name list follows the keyword with no space between them.
			builder.append(String.format("(%1$s)", CharUtil.makeSimpleStringList(getNames())));
		}
		String location = getLocationName();
		if (location != null && ! location.isEmpty()) {
			// The location text is inserted exactly as given, without delimiting.
			builder.append(String.format(" WITH LOCATION = (%1$s)", location));
		}
		return builder.toString();
	}
	/**
	 * Returns a string representation of this object.
	 * @return String
	 */
	@Override
	public String toString() {
		return getSQL();
	}

}
