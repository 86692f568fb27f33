/*
 * Adds nothing to ConditionIcons; its inherited members are reached through it.
 */
package app.weather.icons;

public abstract class SunFlurriesIcons extends ConditionIcons {
}
