package com.mimerio.monitoring;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the monitoring response text described in {@link MonitoringRequest}.
 */
public class Monitoring {
	/**
	 * Splits the response into one map per category, keyed by Type name. Values stay as org.json
	 * gives them (numbers, strings, and JSONArray for the ALL types).
	 * @param json the response text, or null.
	 * @return the map by category, or null when json is null.
	 */
	public static Map<Category, Map<String, Object>> getResultMap(String json) {
		if (json == null) {
			return null;
		}
		JSONObject response = new JSONObject(json);
		Map<Category, Map<String, Object>> result = new EnumMap<>(Category.class);
		for (String categoryName : response.keySet()) {
			JSONObject values = response.getJSONObject(categoryName);
			Map<String, Object> map = new HashMap<>();
			for (String typeName : values.keySet()) {
				map.put(typeName, values.get(typeName));
			}
			result.put(Category.valueOf(categoryName), map);
		}
		return result;
	}
}
