/*
 * Absorption colour mode choices: TIERED or CUSTOM.
 */
package cc.meltavik.modernhud.config;

public enum AbsorptionColorMode {
    TIERED,
    CUSTOM
}
