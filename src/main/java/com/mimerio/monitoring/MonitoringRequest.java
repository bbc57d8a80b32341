package com.mimerio.monitoring;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The types wanted from one {@link Category}. Request text (JSON): Category name to Type names, e.g. {"MEM":["TOTAL","FREE_PCT"],"CPU_PERC":["USER","SYS"]}.
 * Response text: Category name to {Type name: value}, e.g. {"MEM":{"TOTAL":8589934592,"FREE_PCT":15.2}}. CPU_PERC values are fractions 0..1;
 * MEM values are bytes, except RAM (whole MB) and FREE_PCT/USED_PCT (0..100).
 * DISK_USAGE ALL is an array of objects {name, type, mountedOn: strings; totalBytes, usedBytes, availableBytes: bytes; usePercent: 0..100}.
 * PROCESS ALL is an array of objects {pid: number; name, user, startTime, state, memSize, memRss, memShare, cpuTime: strings shown as given}.
 */
public class MonitoringRequest<T extends Enum<T>> {
	private final Category category;
	private final Set<T> types;

	/**
	 * @param category the category asked for.
	 * @param typeClass the Type enum of that category.
	 */
	public MonitoringRequest(Category category, Class<T> typeClass) {
		this.category = category;
		this.types = EnumSet.noneOf(typeClass);
	}

	/**
	 * Asks for one more type.
	 * @param type the type wanted.
	 * @return this request.
	 */
	public MonitoringRequest<T> add(T type) {
		types.add(type);
		return this;
	}

	/**
	 * Builds the request text. Requests of the same category are merged.
	 * @param requestList the requests.
	 * @return the JSON request text.
	 */
	public static String createRequest(List<MonitoringRequest<? extends Enum<?>>> requestList) {
		JSONObject request = new JSONObject();
		for (MonitoringRequest<? extends Enum<?>> r : requestList) {
			for (Enum<?> type : r.types) {
				request.append(r.category.toString(), type.toString());
			}
		}
		return request.toString();
	}
}
