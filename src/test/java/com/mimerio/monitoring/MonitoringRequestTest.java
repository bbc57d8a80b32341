/*
 * Checks both directions of the monitoring JSON. createRequest builds an object keyed by category
 * name, each holding an array of type names. getResultMap turns a reply back into maps keyed by
 * Category, then by type name.
 */
package com.mimerio.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MonitoringRequestTest {

	@Test
	void requestListsTypeNamesPerCategory() {
		String text = MonitoringRequest.createRequest(List.of(
				new MonitoringRequest<>(Category.CPU_PERC, CpuPerc.Type.class).add(CpuPerc.Type.SYS).add(CpuPerc.Type.USER),
				new MonitoringRequest<>(Category.MEM, Mem.Type.class).add(Mem.Type.TOTAL)));
		JSONObject request = new JSONObject(text);
		assertEquals(List.of("SYS", "USER"), request.getJSONArray("CPU_PERC").toList());
		assertEquals(List.of("TOTAL"), request.getJSONArray("MEM").toList());
	}

	@Test
	void resultMapIsKeyedByCategory() {
		Map<Category, Map<String, Object>> map = Monitoring.getResultMap(
				"{\"MEM\":{\"TOTAL\":8589934592},\"DISK_USAGE\":{\"ALL\":[{\"name\":\"sda1\",\"totalBytes\":100}]}}");
		// The value exceeds int range, so it is read as Number and widened to long; the disk list
		// stays a JSONArray.
		assertEquals(8589934592L, ((Number) map.get(Category.MEM).get(Mem.Type.TOTAL.toString())).longValue());
		JSONArray disks = assertInstanceOf(JSONArray.class, map.get(Category.DISK_USAGE).get(DiskUsage.Type.ALL.toString()));
		assertEquals("sda1", disks.getJSONObject(0).getString("name"));
	}
}
