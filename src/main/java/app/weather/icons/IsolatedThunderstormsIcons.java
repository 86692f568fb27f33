/*
 * Builds the variant map that WeatherIcons stores under "isolatedthunderstorms". ofPairs puts its
 * arguments into eight entries in argument order and returns the map EntryMapBuilder.ofEntries
 * gives back for them.
 */
package app.weather.icons;

import java.util.AbstractMap;
import java.util.Map;

public abstract class IsolatedThunderstormsIcons {
	/**
	 * All sixteen arguments are Object, so a caller may pass any types without a compile error.
	 */
	public static Map ofPairs(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3, Object k4, Object v4, Object k5, Object v5, Object k6, Object v6, Object k7, Object v7, Object k8, Object v8) {
		return EntryMapBuilder.ofEntries(new Map.Entry[]{
			new AbstractMap.SimpleEntry<>(k1, v1),
			new AbstractMap.SimpleEntry<>(k2, v2),
			new AbstractMap.SimpleEntry<>(k3, v3),
			new AbstractMap.SimpleEntry<>(k4, v4),
			new AbstractMap.SimpleEntry<>(k5, v5),
			new AbstractMap.SimpleEntry<>(k6, v6),
			new AbstractMap.SimpleEntry<>(k7, v7),
			new AbstractMap.SimpleEntry<>(k8, v8)
		});
	}
}
