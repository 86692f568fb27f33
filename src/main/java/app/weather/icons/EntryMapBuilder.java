package app.weather.icons;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public abstract class EntryMapBuilder {
	/**
	 * Builds a fixed map from the entries, kept in argument order. Like Map.ofEntries, a null key
	 * or value throws NullPointerException and a repeated key throws IllegalArgumentException, and
	 * the result cannot be changed.
	 */
	public static Map ofEntries(Map.Entry[] entries) {
		Map map = new LinkedHashMap<>();
		for (Map.Entry entry : entries) {
			Object key = Objects.requireNonNull(entry.getKey());
			if (map.put(key, Objects.requireNonNull(entry.getValue())) != null) {
				throw new IllegalArgumentException("duplicate key: " + key);
			}
		}
		return Collections.unmodifiableMap(map);
	}
}
