/*
 * Holds three read-only lookup tables that the static initializer fills once: condition name to
 * its eight icon variants, condition name to a label number, and numeric condition code to
 * condition name. A caller first turns a code into a name with conditionByCode, then uses that
 * name as the key into the other two tables. Every name that conditionByCode can yield has an
 * entry in both iconsByCondition and labelsByCondition, so any code that is found resolves in
 * both. Variant keys have the form theme_time_size, where theme is light or dark, time is day or
 * night, and size is small or large.
 */
package app.weather.icons;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and is abstract, so it is never instantiated; all of its state lives in
 * the three final fields, which are set when the class is initialized.
 */
public abstract class WeatherIcons {
	/**
	 * Maps each condition name to the map returned by its ofPairs call, whose eight string keys
	 * each lead to an autoboxed Integer. Calling put or remove through this field throws
	 * UnsupportedOperationException.
	 */
	public static final Map iconsByCondition;
	/**
	 * Maps each condition name to one Integer and covers every icon name except the empty string,
	 * so get("") returns null here while iconsByCondition.get("") finds an entry.
	 */
	public static final Map labelsByCondition;
	/**
	 * Keys are Integers autoboxed from int literals, so lookups need an Integer: get(3) finds
	 * "mostlyclear", but get(3L) boxes to a Long, which equals no key, and returns null.
	 */
	public static final Map conditionByCode;

	static {
		// Filled through a local HashMap that is published only after wrapping at the end, so no
		// other code can hold a writable reference to it. A second put for a name that is already
		// present would silently replace the earlier entry.
		Map iconsByConditionMap = new HashMap<>();
		// The empty-string, "none" and "unknown" entries carry the same eight values, so a blank
		// name looked up directly gets the same variants as "unknown", which code 0 maps to.
		iconsByConditionMap.put("",
			EmptyConditionIcons.ofPairs(
				"light_day_small", 2131231404,
				"light_day_large", 2131231343,
				"light_night_small", 2131231404,
				"light_night_large", 2131231343,
				"dark_day_small", 2131231405,
				"dark_day_large", 2131231344,
				"dark_night_small", 2131231405,
				"dark_night_large", 2131231344
			)
		);
		iconsByConditionMap.put("none",
			NoneConditionIcons.ofPairs(
				"light_day_small", 2131231404,
				"light_day_large", 2131231343,
				"light_night_small", 2131231404,
				"light_night_large", 2131231343,
				"dark_day_small", 2131231405,
				"dark_day_large", 2131231344,
				"dark_night_small", 2131231405,
				"dark_night_large", 2131231344
			)
		);
		iconsByConditionMap.put("unknown",
			UnknownConditionIcons.ofPairs(
				"light_day_small", 2131231404,
				"light_day_large", 2131231343,
				"light_night_small", 2131231404,
				"light_night_large", 2131231343,
				"dark_day_small", 2131231405,
				"dark_day_large", 2131231344,
				"dark_night_small", 2131231405,
				"dark_night_large", 2131231344
			)
		);
		// Its eight values are identical to those of "partlycloudy".
		iconsByConditionMap.put("blowingdust",
			BlowingDustIcons.ofPairs(
				"light_day_small", 2131231399,
				"light_day_large", 2131231338,
				"light_night_small", 2131231374,
				"light_night_large", 2131231318,
				"dark_day_small", 2131231400,
				"dark_day_large", 2131231339,
				"dark_night_small", 2131231375,
				"dark_night_large", 2131231319
			)
		);
		// "clear" and "mostlyclear" hold identical values, and both differ between day and night
		// keys, so here the time part of the key changes the result.
		iconsByConditionMap.put("clear",
			ClearIcons.ofPairs(
				"light_day_small", 2131231393,
				"light_day_large", 2131231332,
				"light_night_small", 2131231368,
				"light_night_large", 2131231312,
				"dark_day_small", 2131231397,
				"dark_day_large", 2131231336,
				"dark_night_small", 2131231372,
				"dark_night_large", 2131231316
			)
		);
		// "cloudy", "foggy", "haze" and "smoky" share one set of values, and each day key equals
		// its night key. For example, dark_day_large and dark_night_large both give 2131231301, so
		// only theme and size select among them.
		iconsByConditionMap.put("cloudy",
			CloudyIcons.ofPairs(
				"light_day_small", 2131231356,
				"light_day_large", 2131231300,
				"light_night_small", 2131231356,
				"light_night_large", 2131231300,
				"dark_day_small", 2131231357,
				"dark_day_large", 2131231301,
				"dark_night_small", 2131231357,
				"dark_night_large", 2131231301
			)
		);
		iconsByConditionMap.put("foggy",
			FoggyIcons.ofPairs(
				"light_day_small", 2131231356,
				"light_day_large", 2131231300,
				"light_night_small", 2131231356,
				"light_night_large", 2131231300,
				"dark_day_small", 2131231357,
				"dark_day_large", 2131231301,
				"dark_night_small", 2131231357,
				"dark_night_large", 2131231301
			)
		);
		iconsByConditionMap.put("haze",
			HazeIcons.ofPairs(
				"light_day_small", 2131231356,
				"light_day_large", 2131231300,
				"light_night_small", 2131231356,
				"light_night_large", 2131231300,
				"dark_day_small", 2131231357,
				"dark_day_large", 2131231301,
				"dark_night_small", 2131231357,
				"dark_night_large", 2131231301
			)
		);
		// Codes 2, 3 and 34 all lead to this name.
		iconsByConditionMap.put("mostlyclear",
			MostlyClearIcons.ofPairs(
				"light_day_small", 2131231393,
				"light_day_large", 2131231332,
				"light_night_small", 2131231368,
				"light_night_large", 2131231312,
				"dark_day_small", 2131231397,
				"dark_day_large", 2131231336,
				"dark_night_small", 2131231372,
				"dark_night_large", 2131231316
			)
		);
		// "mostlycloudy" has eight distinct values, so every combination of theme, time and size
		// gives a different number. Codes 6 and 38 lead here.
		iconsByConditionMap.put("mostlycloudy",
			MostlyCloudyIcons.ofPairs(
				"light_day_small", 2131231394,
				"light_day_large", 2131231333,
				"light_night_small", 2131231369,
				"light_night_large", 2131231313,
				"dark_day_small", 2131231395,
				"dark_day_large", 2131231334,
				"dark_night_small", 2131231370,
				"dark_night_large", 2131231314
			)
		);
		// Codes 4, 35 and 36 all lead to this name.
		iconsByConditionMap.put("partlycloudy",
			PartlyCloudyIcons.ofPairs(
				"light_day_small", 2131231399,
				"light_day_large", 2131231338,
				"light_night_small", 2131231374,
				"light_night_large", 2131231318,
				"dark_day_small", 2131231400,
				"dark_day_large", 2131231339,
				"dark_night_small", 2131231375,
				"dark_night_large", 2131231319
			)
		);
		iconsByConditionMap.put("smoky",
			SmokyIcons.ofPairs(
				"light_day_small", 2131231356,
				"light_day_large", 2131231300,
				"light_night_small", 2131231356,
				"light_night_large", 2131231300,
				"dark_day_small", 2131231357,
				"dark_day_large", 2131231301,
				"dark_night_small", 2131231357,
				"dark_night_large", 2131231301
			)
		);
		// "breezy" and "windy" hold identical values, and each day key equals its night key.
		iconsByConditionMap.put("breezy",
			BreezyIcons.ofPairs(
				"light_day_small", 2131231410,
				"light_day_large", 2131231349,
				"light_night_small", 2131231410,
				"light_night_large", 2131231349,
				"dark_day_small", 2131231411,
				"dark_day_large", 2131231350,
				"dark_night_small", 2131231411,
				"dark_night_large", 2131231350
			)
		);
		// Code 32 is the only code that yields "windy".
		iconsByConditionMap.put("windy",
			WindyIcons.ofPairs(
				"light_day_small", 2131231410,
				"light_day_large", 2131231349,
				"light_night_small", 2131231410,
				"light_night_large", 2131231349,
				"dark_day_small", 2131231411,
				"dark_day_large", 2131231350,
				"dark_night_small", 2131231411,
				"dark_night_large", 2131231350
			)
		);
		// "drizzle", "isolatedthunderstorms", "rain" and "sunshowers" hold the same eight values,
		// so these four names differ only in their label numbers.
		iconsByConditionMap.put("drizzle",
			DrizzleIcons.ofPairs(
				"light_day_small", 2131231377,
				"light_day_large", 2131231320,
				"light_night_small", 2131231377,
				"light_night_large", 2131231320,
				"dark_day_small", 2131231378,
				"dark_day_large", 2131231321,
				"dark_night_small", 2131231378,
				"dark_night_large", 2131231321
			)
		);
		// "heavyrain" has values of its own, separate from the set shared by "rain" and its group.
		iconsByConditionMap.put("heavyrain",
			HeavyRainIcons.ofPairs(
				"light_day_small", 2131231362,
				"light_day_large", 2131231306,
				"light_night_small", 2131231362,
				"light_night_large", 2131231306,
				"dark_day_small", 2131231363,
				"dark_day_large", 2131231307,
				"dark_night_small", 2131231363,
				"dark_night_large", 2131231307
			)
		);
		iconsByConditionMap.put("isolatedthunderstorms",
			IsolatedThunderstormsIcons.ofPairs(
				"light_day_small", 2131231377,
				"light_day_large", 2131231320,
				"light_night_small", 2131231377,
				"light_night_large", 2131231320,
				"dark_day_small", 2131231378,
				"dark_day_large", 2131231321,
				"dark_night_small", 2131231378,
				"dark_night_large", 2131231321
			)
		);
		iconsByConditionMap.put("rain",
			RainIcons.ofPairs(
				"light_day_small", 2131231377,
				"light_day_large", 2131231320,
				"light_night_small", 2131231377,
				"light_night_large", 2131231320,
				"dark_day_small", 2131231378,
				"dark_day_large", 2131231321,
				"dark_night_small", 2131231378,
				"dark_night_large", 2131231321
			)
		);
		iconsByConditionMap.put("sunshowers",
			SunshowersIcons.ofPairs(
				"light_day_small", 2131231377,
				"light_day_large", 2131231320,
				"light_night_small", 2131231377,
				"light_night_large", 2131231320,
				"dark_day_small", 2131231378,
				"dark_day_large", 2131231321,
				"dark_night_small", 2131231378,
				"dark_night_large", 2131231321
			)
		);
		// Matches "thunderstorms" on six keys and differs only in the two day_small keys:
		// 2131231390 and 2131231391 here, against 2131231384 and 2131231385 there.
		iconsByConditionMap.put("scatteredthunderstorms",
			ScatteredThunderstormsIcons.ofPairs(
				"light_day_small", 2131231390,
				"light_day_large", 2131231327,
				"light_night_small", 2131231386,
				"light_night_large", 2131231329,
				"dark_day_small", 2131231391,
				"dark_day_large", 2131231328,
				"dark_night_small", 2131231387,
				"dark_night_large", 2131231330
			)
		);
		// "strongstorms" and "thunderstorms" are identical on all eight keys, and only
		// "thunderstorms" is reachable by code, through 15, 16, 41 and 42.
		iconsByConditionMap.put("strongstorms",
			StrongStormsIcons.ofPairs(
				"light_day_small", 2131231384,
				"light_day_large", 2131231327,
				"light_night_small", 2131231386,
				"light_night_large", 2131231329,
				"dark_day_small", 2131231385,
				"dark_day_large", 2131231328,
				"dark_night_small", 2131231387,
				"dark_night_large", 2131231330
			)
		);
		iconsByConditionMap.put("thunderstorms",
			ThunderstormsIcons.ofPairs(
				"light_day_small", 2131231384,
				"light_day_large", 2131231327,
				"light_night_small", 2131231386,
				"light_night_large", 2131231329,
				"dark_day_small", 2131231385,
				"dark_day_large", 2131231328,
				"dark_night_small", 2131231387,
				"dark_night_large", 2131231330
			)
		);
		// Uses one small value and one large value for all four theme and time pairs, so light and
		// dark lookups return the same number here, unlike every other entry in this table.
		iconsByConditionMap.put("frigid",
			FrigidIcons.ofPairs(
				"light_day_small", 2131231383,
				"light_day_large", 2131231326,
				"light_night_small", 2131231383,
				"light_night_large", 2131231326,
				"dark_day_small", 2131231383,
				"dark_day_large", 2131231326,
				"dark_night_small", 2131231383,
				"dark_night_large", 2131231326
			)
		);
		// "hail" has its own values, with day equal to night.
		iconsByConditionMap.put("hail",
			HailIcons.ofPairs(
				"light_day_small", 2131231359,
				"light_day_large", 2131231303,
				"light_night_small", 2131231359,
				"light_night_large", 2131231303,
				"dark_day_small", 2131231360,
				"dark_day_large", 2131231304,
				"dark_night_small", 2131231360,
				"dark_night_large", 2131231304
			)
		);
		// "hot" has its own values; code 30 leads here.
		iconsByConditionMap.put("hot",
			HotIcons.ofPairs(
				"light_day_small", 2131231402,
				"light_day_large", 2131231341,
				"light_night_small", 2131231402,
				"light_night_large", 2131231341,
				"dark_day_small", 2131231403,
				"dark_day_large", 2131231342,
				"dark_night_small", 2131231403,
				"dark_night_large", 2131231342
			)
		);
		// "flurries", "snow", "sunflurries", "blizzard" and "blowingsnow" share one set of values;
		// codes 19, 20, 21, 22, 23, 43 and 44 all land on it through three different names.
		iconsByConditionMap.put("flurries",
			FlurriesIcons.ofPairs(
				"light_day_small", 2131231380,
				"light_day_large", 2131231323,
				"light_night_small", 2131231380,
				"light_night_large", 2131231323,
				"dark_day_small", 2131231381,
				"dark_day_large", 2131231324,
				"dark_night_small", 2131231381,
				"dark_night_large", 2131231324
			)
		);
		// "sleet", "wintrymix", "freezingdrizzle" and "freezingrain" share one set of values;
		// codes 24, 25, 26 and 29 land on it.
		iconsByConditionMap.put("sleet",
			SleetIcons.ofPairs(
				"light_day_small", 2131231407,
				"light_day_large", 2131231346,
				"light_night_small", 2131231407,
				"light_night_large", 2131231346,
				"dark_day_small", 2131231408,
				"dark_day_large", 2131231347,
				"dark_night_small", 2131231408,
				"dark_night_large", 2131231347
			)
		);
		iconsByConditionMap.put("snow",
			SnowIcons.ofPairs(
				"light_day_small", 2131231380,
				"light_day_large", 2131231323,
				"light_night_small", 2131231380,
				"light_night_large", 2131231323,
				"dark_day_small", 2131231381,
				"dark_day_large", 2131231324,
				"dark_night_small", 2131231381,
				"dark_night_large", 2131231324
			)
		);
		iconsByConditionMap.put("sunflurries",
			SunFlurriesIcons.ofPairs(
				"light_day_small", 2131231380,
				"light_day_large", 2131231323,
				"light_night_small", 2131231380,
				"light_night_large", 2131231323,
				"dark_day_small", 2131231381,
				"dark_day_large", 2131231324,
				"dark_night_small", 2131231381,
				"dark_night_large", 2131231324
			)
		);
		iconsByConditionMap.put("wintrymix",
			WintryMixIcons.ofPairs(
				"light_day_small", 2131231407,
				"light_day_large", 2131231346,
				"light_night_small", 2131231407,
				"light_night_large", 2131231346,
				"dark_day_small", 2131231408,
				"dark_day_large", 2131231347,
				"dark_night_small", 2131231408,
				"dark_night_large", 2131231347
			)
		);
		iconsByConditionMap.put("blizzard",
			BlizzardIcons.ofPairs(
				"light_day_small", 2131231380,
				"light_day_large", 2131231323,
				"light_night_small", 2131231380,
				"light_night_large", 2131231323,
				"dark_day_small", 2131231381,
				"dark_day_large", 2131231324,
				"dark_night_small", 2131231381,
				"dark_night_large", 2131231324
			)
		);
		iconsByConditionMap.put("blowingsnow",
			BlowingSnowIcons.ofPairs(
				"light_day_small", 2131231380,
				"light_day_large", 2131231323,
				"light_night_small", 2131231380,
				"light_night_large", 2131231323,
				"dark_day_small", 2131231381,
				"dark_day_large", 2131231324,
				"dark_night_small", 2131231381,
				"dark_night_large", 2131231324
			)
		);
		iconsByConditionMap.put("freezingdrizzle",
			FreezingDrizzleIcons.ofPairs(
				"light_day_small", 2131231407,
				"light_day_large", 2131231346,
				"light_night_small", 2131231407,
				"light_night_large", 2131231346,
				"dark_day_small", 2131231408,
				"dark_day_large", 2131231347,
				"dark_night_small", 2131231408,
				"dark_night_large", 2131231347
			)
		);
		iconsByConditionMap.put("freezingrain",
			FreezingRainIcons.ofPairs(
				"light_day_small", 2131231407,
				"light_day_large", 2131231346,
				"light_night_small", 2131231407,
				"light_night_large", 2131231346,
				"dark_day_small", 2131231408,
				"dark_day_large", 2131231347,
				"dark_night_small", 2131231408,
				"dark_night_large", 2131231347
			)
		);
		// "heavysnow" has its own values, distinct from the set shared by "snow" and its group.
		iconsByConditionMap.put("heavysnow",
			HeavySnowIcons.ofPairs(
				"light_day_small", 2131231365,
				"light_day_large", 2131231309,
				"light_night_small", 2131231365,
				"light_night_large", 2131231309,
				"dark_day_small", 2131231366,
				"dark_day_large", 2131231310,
				"dark_night_small", 2131231366,
				"dark_night_large", 2131231310
			)
		);
		// "hurricane" and "tropicalstorm" match "thunderstorms" except in the night_large keys,
		// which repeat the day_large values 2131231327 and 2131231328 instead of 2131231329 and
		// 2131231330.
		iconsByConditionMap.put("hurricane",
			HurricaneIcons.ofPairs(
				"light_day_small", 2131231384,
				"light_day_large", 2131231327,
				"light_night_small", 2131231386,
				"light_night_large", 2131231327,
				"dark_day_small", 2131231385,
				"dark_day_large", 2131231328,
				"dark_night_small", 2131231387,
				"dark_night_large", 2131231328
			)
		);
		iconsByConditionMap.put("tropicalstorm",
			TropicalStormIcons.ofPairs(
				"light_day_small", 2131231384,
				"light_day_large", 2131231327,
				"light_night_small", 2131231386,
				"light_night_large", 2131231327,
				"dark_day_small", 2131231385,
				"dark_day_large", 2131231328,
				"dark_night_small", 2131231387,
				"dark_night_large", 2131231328
			)
		);
		// Wrapping stops writes to the outer map only; the inner variant maps are stored as
		// ofPairs returned them and are not wrapped here.
		iconsByCondition = Collections.unmodifiableMap(iconsByConditionMap);

		// Like the icon table, a repeated put for the same name would replace its value without
		// error.
		Map labelsByConditionMap = new HashMap<>();
		// "none" and "unknown" share one label number; every other name has its own value, which
		// keeps conditions with identical icons, such as "rain" and "sunshowers", apart in this
		// table.
		labelsByConditionMap.put("none", 2131951875);
		labelsByConditionMap.put("unknown", 2131951875);
		// Must stay spelled exactly as the icon key, or the two tables stop lining up.
		labelsByConditionMap.put("blowingdust", 2131951843);
		labelsByConditionMap.put("clear", 2131951846);
		labelsByConditionMap.put("cloudy", 2131951847);
		labelsByConditionMap.put("foggy", 2131951850);
		labelsByConditionMap.put("haze", 2131951855);
		labelsByConditionMap.put("mostlyclear", 2131951862);
		labelsByConditionMap.put("mostlycloudy", 2131951863);
		labelsByConditionMap.put("partlycloudy", 2131951864);
		labelsByConditionMap.put("smoky", 2131951867);
		labelsByConditionMap.put("breezy", 2131951845);
		labelsByConditionMap.put("windy", 2131951876);
		labelsByConditionMap.put("drizzle", 2131951848);
		labelsByConditionMap.put("heavyrain", 2131951856);
		labelsByConditionMap.put("isolatedthunderstorms", 2131951861);
		labelsByConditionMap.put("rain", 2131951860);
		labelsByConditionMap.put("sunshowers", 2131951871);
		labelsByConditionMap.put("scatteredthunderstorms", 2131951865);
		labelsByConditionMap.put("strongstorms", 2131951869);
		labelsByConditionMap.put("thunderstorms", 2131951873);
		labelsByConditionMap.put("frigid", 2131951853);
		labelsByConditionMap.put("hail", 2131951854);
		labelsByConditionMap.put("hot", 2131951858);
		labelsByConditionMap.put("flurries", 2131951849);
		labelsByConditionMap.put("sleet", 2131951866);
		labelsByConditionMap.put("snow", 2131951868);
		labelsByConditionMap.put("sunflurries", 2131951870);
		labelsByConditionMap.put("wintrymix", 2131951872);
		labelsByConditionMap.put("blizzard", 2131951842);
		labelsByConditionMap.put("blowingsnow", 2131951844);
		labelsByConditionMap.put("freezingdrizzle", 2131951851);
		labelsByConditionMap.put("freezingrain", 2131951852);
		labelsByConditionMap.put("heavysnow", 2131951857);
		labelsByConditionMap.put("hurricane", 2131951859);
		labelsByConditionMap.put("tropicalstorm", 2131951874);
		// get on a name that is missing here, such as the empty string, returns null rather than
		// throwing.
		labelsByCondition = Collections.unmodifiableMap(labelsByConditionMap);

		// Codes run from 0 to 44, 41 entries in all, with gaps at 9, 10, 27 and 28. get on those
		// gaps, on a negative number or on anything above 44 returns null, so the caller needs a
		// fallback before using the name.
		Map conditionByCodeMap = new HashMap<>();
		// Code 0 leads to "unknown", whose icons match those of the empty string and "none".
		conditionByCodeMap.put(0, "unknown");
		conditionByCodeMap.put(1, "clear");
		conditionByCodeMap.put(2, "mostlyclear");
		conditionByCodeMap.put(3, "mostlyclear");
		conditionByCodeMap.put(4, "partlycloudy");
		conditionByCodeMap.put(5, "haze");
		conditionByCodeMap.put(6, "mostlycloudy");
		conditionByCodeMap.put(7, "cloudy");
		conditionByCodeMap.put(8, "cloudy");
		// Code 11 is the only code that yields "foggy".
		conditionByCodeMap.put(11, "foggy");
		// Codes 12, 13, 18 and 40 all yield "rain".
		conditionByCodeMap.put(12, "rain");
		conditionByCodeMap.put(13, "rain");
		conditionByCodeMap.put(14, "sunshowers");
		conditionByCodeMap.put(15, "thunderstorms");
		conditionByCodeMap.put(16, "thunderstorms");
		conditionByCodeMap.put(17, "scatteredthunderstorms");
		conditionByCodeMap.put(18, "rain");
		conditionByCodeMap.put(19, "flurries");
		conditionByCodeMap.put(20, "flurries");
		conditionByCodeMap.put(21, "sunflurries");
		conditionByCodeMap.put(22, "snow");
		conditionByCodeMap.put(23, "snow");
		conditionByCodeMap.put(24, "freezingrain");
		conditionByCodeMap.put(25, "sleet");
		conditionByCodeMap.put(26, "freezingrain");
		conditionByCodeMap.put(29, "wintrymix");
		// Codes 30 and 31 are the only ways to reach "hot" and "frigid" by code.
		conditionByCodeMap.put(30, "hot");
		conditionByCodeMap.put(31, "frigid");
		conditionByCodeMap.put(32, "windy");
		// No code maps to "", "none", "blowingdust", "smoky", "breezy", "heavyrain",
		// "isolatedthunderstorms", "strongstorms", "hail", "blizzard", "blowingsnow",
		// "freezingdrizzle", "heavysnow", "hurricane" or "tropicalstorm". Those entries are
		// reached only by looking up the name directly.
		conditionByCodeMap.put(33, "clear");
		// Codes 33 to 38 repeat names from codes 1 to 6: 33 clear, like 1; 34 mostlyclear, like 2
		// and 3; 35 and 36 partlycloudy, like 4; 37 haze, like 5; and 38 mostlycloudy, like 6. The
		// day or night variant still comes from the key passed to the icon map, not from the code.
		conditionByCodeMap.put(34, "mostlyclear");
		conditionByCodeMap.put(35, "partlycloudy");
		conditionByCodeMap.put(36, "partlycloudy");
		conditionByCodeMap.put(37, "haze");
		conditionByCodeMap.put(38, "mostlycloudy");
		// Code 39 is the only code that yields "drizzle".
		conditionByCodeMap.put(39, "drizzle");
		conditionByCodeMap.put(40, "rain");
		conditionByCodeMap.put(41, "thunderstorms");
		conditionByCodeMap.put(42, "thunderstorms");
		conditionByCodeMap.put(43, "flurries");
		conditionByCodeMap.put(44, "snow");
		// Worked lookup: code 36 gives "partlycloudy". iconsByCondition then returns 2131231375
		// for "dark_night_small", and labelsByCondition returns 2131951864.
		conditionByCode = Collections.unmodifiableMap(conditionByCodeMap);
	}
}
