package com.mimerio.monitoring;

import com.mimerio.util.NumericUtil;

/**
 * One file system of a {@link DiskUsage.Type#ALL} reading; a row of the disk usage table.
 */
public class DiskUsageInfo {
	private String name;
	private String type;
	private String mountedOn;
	private long totalBytes;
	private long usedBytes;
	private long availableBytes;
	private double usePercent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMountedOn() {
		return mountedOn;
	}

	public void setMountedOn(String mountedOn) {
		this.mountedOn = mountedOn;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getUsedBytes() {
		return usedBytes;
	}

	public void setUsedBytes(long usedBytes) {
		this.usedBytes = usedBytes;
	}

	public long getAvailableBytes() {
		return availableBytes;
	}

	public void setAvailableBytes(long availableBytes) {
		this.availableBytes = availableBytes;
	}

	/** @return the used share on a 0 to 100 scale; NaN when the reading had none. */
	public double getUsePercent() {
		return usePercent;
	}

	public void setUsePercent(double usePercent) {
		this.usePercent = usePercent;
	}

	/** @return the total size formatted for display. */
	public String getTotal() {
		return NumericUtil.formatToRangeShort(totalBytes);
	}

	/** @return the used size formatted for display. */
	public String getUsed() {
		return NumericUtil.formatToRangeShort(usedBytes);
	}

	/** @return the available size formatted for display. */
	public String getAvailable() {
		return NumericUtil.formatToRangeShort(availableBytes);
	}
}
