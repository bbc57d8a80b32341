package com.mimerio.object;

import com.mimerio.util.Intl;

import java.util.Arrays;
import java.util.List;

/*
 * This class contains the standard page sizes.
 */
public enum PageSize
{
	/**
	 * DEFAULT has size 0, which is not a byte count. Check for it before using getSize() as a page
	 * size.
	 */
	DEFAULT(Intl.getString("object#pageSize.default"), 0),
	_2K("2K", 2048),
	_4K("4K", 4096),
	_8K("8K", 8192),
	_16K("16K", 16384),
	_32K("32K", 32768),
	_64K("64K", 65536);

	/**
	 * The display name of the page size.
	 */
	private String displayName;
	
	/**
	 * The size (in bytes) of the page size.
	 */
	private int size;
	
	/**
	 * Constructor for all page sizes.
	 * @param displayName the display name of the page size.
	 * @param size the size (in bytes) of the page size.
	 */
	private PageSize(String displayName, int size)
	{
		this.displayName = displayName;
		this.size = size;
	}

	/*
	 * The default behavior of this function involves returning the display name.
	 * 
	 * @return the display name of the page size.
	 */
	@Override
	public String toString()
	{
		return displayName;
	}

	/**
	 * Gets the size (in bytes) of the page size.
	 * 
	 * @return the numerical size of the page size.
	 */
	public int getSize()
	{
		return size;
	}
	
	/**
	 * Retrieves a list of all of the table page sizes. The page sizes are
	 * contained in the List in order of increasing size.
	 * 
	 * @return a list containing all table page sizes.
	 */
	public static List<PageSize> getTableValues()
	{
		// Order follows the declarations, DEFAULT first and then ascending sizes, so reordering
		// the constants changes this list. The list is fixed-size.
		return Arrays.asList(values());
	}
}
