/*
 * Builds a reading from a CPU map: the system and user values are read, summed into the total, and
 * offered raw, multiplied by 100, and as display strings.
 */
package com.mimerio.director.pivot.dialogs.monitoring.utility;

import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;
import com.mimerio.monitoring.CpuPerc;

import java.util.Map;

public class CpuReading extends Reading {

	// total is the combination of user and system
	// so is the percentage
	private double userCpu;
	private double systemCpu;
	private double totalCpu;
	
	public CpuReading(Map<String, Object> cpuMap) {
		// The values are fractions. For example, sys 0.12 and user 0.30 give a total of 0.42,
		// shown as 42 percent.
		double cpuSys = MonitoringQuery.getDouble(cpuMap, CpuPerc.Type.SYS);
		double cpuUser = MonitoringQuery.getDouble(cpuMap, CpuPerc.Type.USER);
		double cpuTotal = cpuSys + cpuUser;

		setSystemCpu(cpuSys);
		setUserCpu(cpuUser);
		setTotalCpu(cpuTotal);
	}
	
	public double getUserCpu() {
		return userCpu;
	}
	
	public void setUserCpu(double userCpu) {
		this.userCpu = userCpu;
	}
	
	public double getSystemCpu() {
		return systemCpu;
	}
	
	public void setSystemCpu(double systemCpu) {
		this.systemCpu = systemCpu;
	}
	
	public double getTotalCpu() {
		return totalCpu;
	}
	
	public void setTotalCpu(double totalCpu) {
		this.totalCpu = totalCpu;
	}

	
	public double getUserCpuPercentage() {
		return userCpu * 100;
	}
	
	public double getSystemCpuPercentage() {
		return systemCpu * 100;
	}
	
	public double getTotalCpuPercentage() {
		return totalCpu * 100;
	}
	
	public String getUserCpuPercentageDisplayString() {
		// These pass 3 to the shared percentage formatter, where MemoryReading passes 1.
		return MonitoringQuery.getPercentageDisplayString(getUserCpuPercentage(), 3);
	}
	
	public String getSystemCpuPercentageDisplayString() {
		return MonitoringQuery.getPercentageDisplayString(getSystemCpuPercentage(), 3);
	}
	
	public String getTotalCpuPercentageDisplayString() {
		return MonitoringQuery.getPercentageDisplayString(getTotalCpuPercentage(), 3);
	}
}
