package com.mimerio.object;

/**
 * Partition info of a distribution scheme.
 */
public class DistSchemePartitionInfo {
	/**
	 * Plain holder. logical_partitions is a short, so values above 32767 do not fit.
	 */
	public long dimension_minus_one;
	public short logical_partitions;
}
