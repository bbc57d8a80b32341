package com.mimerio.monitoring;

import java.util.ArrayList;
import java.util.List;

/**
 * A request list for trying the monitoring call in debug builds.
 */
public class MonitoringTest {
	/**
	 * @return requests for every type of every category.
	 */
	public static List<MonitoringRequest<? extends Enum<?>>> getTestRequestList() {
		List<MonitoringRequest<? extends Enum<?>>> list = new ArrayList<>();
		list.add(all(Category.CPU_PERC, CpuPerc.Type.class));
		list.add(all(Category.MEM, Mem.Type.class));
		list.add(all(Category.DISK_USAGE, DiskUsage.Type.class));
		list.add(all(Category.PROCESS, Process.Type.class));
		return list;
	}

	private static <T extends Enum<T>> MonitoringRequest<T> all(Category category, Class<T> typeClass) {
		MonitoringRequest<T> request = new MonitoringRequest<>(category, typeClass);
		for (T type : typeClass.getEnumConstants()) {
			request.add(type);
		}
		return request;
	}
}
