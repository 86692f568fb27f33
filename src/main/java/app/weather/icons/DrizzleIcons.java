/*
 * Declares no members; all it offers is inherited from ConditionIcons.
 */
package app.weather.icons;

public abstract class DrizzleIcons extends ConditionIcons {
}
