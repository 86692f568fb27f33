/*
 * Three theme modes; the enum holds no fields or behaviour.
 */
package app.mode;

public enum ThemeMode {
    RESET,
    LOCK,
    STICKER
}
