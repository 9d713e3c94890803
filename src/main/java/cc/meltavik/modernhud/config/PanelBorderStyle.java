package cc.meltavik.modernhud.config;

/**
 * Ordered from no border up to a full outline.
 */
public enum PanelBorderStyle {
    NONE,       // No border
    CORNERS,    // Only corner accents
    FULL        // Full border outline
}
