/*
 * Name placement choices: ABOVE or BELOW.
 */
package cc.meltavik.modernhud.config;

public enum NamePosition {
    ABOVE,
    BELOW
}
