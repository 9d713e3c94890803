/*
 * Three choices for which HUD supplies the weapon display.
 */
package cc.meltavik.modernhud.config;

public enum WeaponHudSource {
    TACZ_HUD,
    TACZ_P_HUD,
    MODERNHUD
}
