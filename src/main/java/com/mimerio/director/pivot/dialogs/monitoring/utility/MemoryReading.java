/*
 * Builds a reading from a memory map: the byte counts, the percentages and the RAM size in MB are
 * read once in the constructor and formatted on request. The percentage fields already hold
 * percent values, so they reach the formatter unscaled, unlike CpuReading's fractions.
 */
package com.mimerio.director.pivot.dialogs.monitoring.utility;

import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;
import com.mimerio.monitoring.Mem;
import com.mimerio.util.NumericUtil;

import java.text.NumberFormat;
import java.util.Map;

public class MemoryReading extends Reading {
	private long memoryFree; // bytes
	private double percentMemoryFree; // 15.00%

	private long memoryUsed; // bytes
	private double percentMemoryUsed; // 85.00%

	private long totalMemory; // bytes
	private long ram; // MBs
	
	public MemoryReading(Map<String, Object> memMap) {
		long memoryFree = MonitoringQuery.getLong(memMap, Mem.Type.ACTUAL_FREE);
		long memoryUsed = MonitoringQuery.getLong(memMap, Mem.Type.ACTUAL_USED);
		long totalMemory = MonitoringQuery.getLong(memMap, Mem.Type.TOTAL);
		// RAM is read as an integer and widened to long.
		long ram = MonitoringQuery.getInteger(memMap, Mem.Type.RAM);
		
		
		// The percentages are read as given and are not computed from the byte counts.
		double percentMemoryFree = MonitoringQuery.getDouble(memMap, Mem.Type.FREE_PCT);
		double percentMemoryUsed = MonitoringQuery.getDouble(memMap, Mem.Type.USED_PCT);
		
		setMemFree(memoryFree);
		setMemUsed(memoryUsed);
		setPercentMemFree(percentMemoryFree);
		setPercentMemUsed(percentMemoryUsed);
		setTotalMemory(totalMemory);
		setRAM(ram);
	}
	
	public long getMemFree() {
		return memoryFree;
	}
	
	public double getPercentMemFree() {
		return percentMemoryFree;
	}
	
	public void setMemFree(long memoryFree) {
		this.memoryFree = memoryFree;
	}
	
	public void setPercentMemFree(double percentMemoryFree) {
		this.percentMemoryFree = percentMemoryFree;
	}
	
	public long getMemUsed() {
		return memoryUsed;
	}
	
	public double getPercentMemUsed() {
		return percentMemoryUsed;
	}
	
	public void setMemUsed(long memoryUsed) {
		this.memoryUsed = memoryUsed;
	}
	
	public void setPercentMemUsed(double percentMemoryUsed) {
		this.percentMemoryUsed = percentMemoryUsed;
	}
	
	public long getTotalMemory() {
		return totalMemory;
	}
	
	public void setTotalMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}
	
	public long getRAM() {
		return ram;
	}
	
	public void setRAM(long ram) {
		this.ram = ram;
	}
	
	public String getMemUsedPercentageDisplayString() {
		return MonitoringQuery.getPercentageDisplayString(getPercentMemUsed(), 1);
	}
	
	public String getMemFreePercentageDisplayString() {
		return MonitoringQuery.getPercentageDisplayString(getPercentMemFree(), 1);
	}
	
	// memUsed in in kilo bytes
	public String getMemUsedKDisplayString() {
		// Integer division truncates, so 1,536,000 bytes shows as 1500 KB and anything under 1024
		// bytes shows as 0 KB. Digit grouping follows the default locale.
		return String.format("%s KB", NumberFormat.getInstance().format(getMemUsed() / 1024));
	}
	
	// memUsed in bytes - format to GB, MB, KB
	public String getMemUsedDisplayString() {
		return NumericUtil.formatToRangeShort(getMemUsed());
	}
	
	// memFree in in kilo bytes
	public String getMemFreeKDisplayString() {
		return String.format("%s KB", NumberFormat.getInstance().format(getMemFree() / 1024));
	}
	
	// memFree in bytes - format to GB, MB, KB
	public String getMemFreeDisplayString() {
		return NumericUtil.formatToRangeShort(getMemFree());
	}
	
	// totalMemory is in bytes - format to GB, MB, KB
	public String getTotalMemoryDisplayString() {
		return NumericUtil.formatToRangeShort(getTotalMemory());
	}
	
	// ram is in MB - format to GB, MB, KB
	public String getRAMDisplayString() {
		// MB become bytes in long arithmetic, so 4096 MB gives 4,294,967,296 without int overflow.
		return NumericUtil.formatToRangeShort(getRAM() * 1024 * 1024 );
	}
}
