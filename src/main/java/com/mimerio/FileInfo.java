package com.mimerio;

import java.io.Serializable;

/**
 * Class to hold information about files in the file system of the server.
 */
public class FileInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks older serialized forms.
	 */
	private static final long serialVersionUID = 5669139944761908592L;
	
	/**
	 * The name of the file.
	 */
	public String name;
	/**
	 * If true this is a regular file, else it is a directory.
	 */
	public boolean isFile;
	/**
	 * If true this is a hidden file (OS dependent).
	 */
	public boolean isHidden;
	/**
	 * If true this is an executable file.
	 */
	public boolean isExecutable;
	/**
	 * If true this is a readable file (by current user).
	 */
	public boolean isReadable;
	/**
	 * If true this is a writeable file (by current user).
	 */
	public boolean isWriteable;
	/**
	 * The size of the file in bytes.
	 */
	public long size;
	/**
	 * When the file was last modified in milliseconds since January 1, 1970.
	 */
	public long lastModified;
	
	/**
	 * Compare two FileInfo details. All properties must be the same to be equal.
	 * @param o The other FileInfo. 
	 * @return True if the values are equal by value.
	 */
	@Override
	public boolean equals(Object o) {
		// Uses instanceof, so a subclass instance with equal fields compares equal to a plain
		// FileInfo.
		if (o == null || !(o instanceof FileInfo)) {
			return false;
		}
		FileInfo fo = (FileInfo) o;
		// The name of this instance is dereferenced, so it must be non-null; every other field is
		// compared by value.
		return (name.equals(fo.name)
				&& isFile == fo.isFile
				&& isHidden == fo.isHidden
				&& isExecutable == fo.isExecutable
				&& isReadable == fo.isReadable
				&& isWriteable == fo.isWriteable
				&& size == fo.size
				&& lastModified == fo.lastModified);
	}

	/**
	 * Return a numeric hash of the contents.
	 * @return An integer hash of the contents.
	 */
	@Override
	@SuppressWarnings({ "RedundantStringConstructorCall", "BoxingBoxedValue" })
	public int hashCode() {
		// Uses the same fields as equals, which keeps the hashCode contract. Equal fields cancel
		// under XOR: isFile and isHidden both true give 1231 ^ 1231 = 0.
		return (name.hashCode()
		       ^ Boolean.valueOf(isFile).hashCode()
		       ^ Boolean.valueOf(isHidden).hashCode() 
		       ^ Boolean.valueOf(isExecutable).hashCode()
		       ^ Boolean.valueOf(isReadable).hashCode()
		       ^ Boolean.valueOf(isWriteable).hashCode() 
		       ^ Long.valueOf(size).hashCode()
		       ^ Long.valueOf(lastModified).hashCode());
	}

	@SuppressWarnings("BoxingBoxedValue")
	@Override
	public String toString() {
		// The size and lastModified fields are printed as raw numbers, not as a formatted size or
		// date.
		return String.format("FileInfo:'%1$s',isFile=%2$s,isHidden=%3$s,isExecutable=%4$s,isReadable=%5$s,isWriteable=%6$s,size=%7$d,lastModified=%8$d",
				name, Boolean.valueOf(isFile), Boolean.valueOf(isHidden), Boolean.valueOf(isExecutable),
				Boolean.valueOf(isReadable), Boolean.valueOf(isWriteable), Long.valueOf(size),
				Long.valueOf(lastModified));
	}
}
