package cc.meltavik.modernhud.config;

/**
 * Four fixed corners; only CUSTOM takes a free (x, y) position.
 */
public enum HudPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    /** Free-form (x, y) position. */
    CUSTOM
}
