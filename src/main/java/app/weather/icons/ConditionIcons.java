package app.weather.icons;

/**
 * The base of each condition's *Icons class written beside the four present ones: they share
 * RainIcons' ofPairs (the eight theme/time/size keys of a condition with their drawable ids, as an
 * unmodifiable map in argument order) by inheriting it.
 */
public abstract class ConditionIcons extends RainIcons {
}
