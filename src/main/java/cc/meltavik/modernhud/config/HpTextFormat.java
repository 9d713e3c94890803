package cc.meltavik.modernhud.config;

/**
 * PERCENT relates current to max, e.g. 15 of 20 gives 75%.
 */
public enum HpTextFormat {
    /** Current HP / Max HP */
    CLASSIC,
    /** Current HP as a percentage of max */
    PERCENT
}
