/*
 * Heat display choices: none, a bar, or a flash.
 */
package cc.meltavik.modernhud.config;

public enum HeatDisplayMode {
    NONE,
    BAR,
    FLASH
}
