/*
 * Checks the icon tables of WeatherIcons: conditionByCode turns a numeric code into a lowercase
 * condition name, iconsByCondition maps that name to a map from slot key to drawable, and
 * labelsByCondition maps it to a string resource. Slot keys read theme_time_size, as in
 * "dark_day_large"; the tests also cover the blank, unknown and wrong-case names.
 */
package app.weather.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.midavia.grumpycatweather.R;

import java.util.Map;

import org.junit.Test;

public class WeatherIconsTest {

	private static Object icon(Object condition, String slot) {
		// Uses a raw Map cast, so a condition missing from iconsByCondition fails here with a
		// NullPointerException rather than an assertion message.
		return ((Map) WeatherIcons.iconsByCondition.get(condition)).get(slot);
	}

	// Code -> condition -> icon

	@Test
	public void codeLeadsToConditionIcon() {
		assertEquals("rain", WeatherIcons.conditionByCode.get(12));
		assertEquals(R.drawable.wicon_rain_light_small, icon("rain", "light_day_small"));
	}

	@Test
	public void everyMappedCodeHasIconsAndLabel() {
		for (Object condition : WeatherIcons.conditionByCode.values()) {
			// The condition name is the assertion message, so a failure names the condition that
			// lacks icons or a label.
			assertNotNull(condition.toString(), WeatherIcons.iconsByCondition.get(condition));
			assertNotNull(condition.toString(), WeatherIcons.labelsByCondition.get(condition));
		}
	}

	@Test
	public void slotKeyPicksThemeTimeAndSize() {
		assertEquals(R.drawable.wicon_clear_light_night_small, icon("clear", "light_night_small"));
		assertEquals(R.drawable.wicon_clear_dark_day_large, icon("clear", "dark_day_large"));
	}

	@Test
	public void tropicalStormAtNightShowsAStormIcon() {
		// The night slot of tropicalstorm holds the storm icon drawn for day, large.
		assertEquals(R.drawable.wicon_storm_light_day_large, icon("tropicalstorm", "light_night_large"));
	}

	// Fallbacks

	@Test
	public void blankConditionGetsUnknownIconsButNoLabel() {
		// The blank name shares the whole icon map of "unknown", while the label lookup below
		// gives null.
		assertEquals(WeatherIcons.iconsByCondition.get("unknown"), WeatherIcons.iconsByCondition.get(""));
		assertEquals(R.drawable.wicon_unknown_light_large, icon("", "light_day_large"));
		assertNull(WeatherIcons.labelsByCondition.get(""));
	}

	@Test
	public void unmappedCodeHasNoCondition() {
		// Code 9 has no entry, so a lookup yields null rather than "unknown".
		assertNull(WeatherIcons.conditionByCode.get(9));
	}

	// Keys match exactly, as the lowercase condition codes come in

	@Test
	public void lowercaseBlowingDustIsFoundAndOtherCaseIsNot() {
		assertEquals(R.drawable.wicon_partlycloudy_light_day_small, icon("blowingdust", "light_day_small"));
		assertEquals(R.string.condition_blowing_dust, WeatherIcons.labelsByCondition.get("blowingdust"));
		// Lookups are case sensitive: "Rain" finds nothing although "rain" is mapped.
		assertNull(WeatherIcons.iconsByCondition.get("Rain"));
	}

	// Labels

	@Test
	public void labelLookup() {
		assertEquals(R.string.condition_rain, WeatherIcons.labelsByCondition.get("rain"));
		// "none" shares the label of "unknown".
		assertEquals(WeatherIcons.labelsByCondition.get("unknown"), WeatherIcons.labelsByCondition.get("none"));
	}
}
