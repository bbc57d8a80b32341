package com.mimerio.object;

/** This class holds the parsed data for the location mapping of a partition.
 */
public class PartitionLocationMapping
{
	/**
	 * The fields are public and stored as given, with no validation here.
	 */
	public short phys_partitions;                             // The number of physical partitions.
	public int loc_sequence;                                  // The sequence number of the location.
	public String location;                                   // The name of the location.
}
