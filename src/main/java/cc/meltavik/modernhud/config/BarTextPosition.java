package cc.meltavik.modernhud.config;

/**
 * Only END_OF_BAR shares the HP bar's own row.
 */
public enum BarTextPosition {
    /** Directly beneath the HP bar. */
    BELOW_BAR,
    /** Between the player name and the portrait head. */
    BELOW_NAME_HEAD,
    /** On the same row as the HP bar, at its end. */
    END_OF_BAR
}
