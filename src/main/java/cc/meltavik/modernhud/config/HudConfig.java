/*
 * Defines a HUD's client display settings as a NeoForge ModConfigSpec and copies them into public
 * static fields that other code reads directly. The static initializer builds the spec once. It
 * uses comment, push and pop to group keys into sections such as general, hpText, position and
 * teamHud, and assigns SPEC last. Each time that spec loads or reloads, onLoad copies every value
 * into its matching field. Along the way it parses hex colour strings into ints, widens the
 * opacity percentages to doubles and narrows the sound volumes to floats. setFeedbackPosition
 * updates both the cached fields and the spec values, and saveConfig writes the spec to disk, so a
 * caller that wants a moved icon kept across restarts calls both, in that order.
 */
package cc.meltavik.modernhud.config;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only configuration for the absorption HUD.
 *
 * A ModConfigSpec whose values are copied, on every load/reload, into plain public
 * static fields that the HUD renderer reads directly.
 */
@EventBusSubscriber(modid = "modernhud", bus = EventBusSubscriber.Bus.MOD)
public class HudConfig {
    /**
     * Used only while the static block below runs. It must be declared above that block because
     * Java runs static initialisers in source order, and once SPEC has been built from it nothing
     * uses it again.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Spec handles, one per setting, each assigned exactly once in the static block. onLoad reads
     * every one of them, and setFeedbackPosition also writes the three FEEDBACK_* position
     * handles.
     */
    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.BooleanValue SHOW_HEALTH_BAR;
    private static final ModConfigSpec.BooleanValue SHOW_NAME;
    private static final ModConfigSpec.BooleanValue SHOW_HEAD;
    private static final ModConfigSpec.BooleanValue SHOW_TEAM_HUD;
    private static final ModConfigSpec.IntValue TEAM_HUD_MAX_PLAYERS;
    private static final ModConfigSpec.IntValue TEAM_HUD_BAR_WIDTH;
    private static final ModConfigSpec.IntValue TEAM_HUD_ROW_GAP;
    private static final ModConfigSpec.IntValue TEAM_HUD_GROUP_GAP;
    private static final ModConfigSpec.BooleanValue TEAM_HUD_SHOW_HEAD;
    private static final ModConfigSpec.BooleanValue SHOW_TEAM_ABSORPTION;
    private static final ModConfigSpec.BooleanValue TEAM_HUD_USE_TEAM_COLOR;
    private static final ModConfigSpec.ConfigValue<String> TEAM_HUD_NAME_COLOR;
    private static final ModConfigSpec.BooleanValue SHOW_HP_TEXT;
    private static final ModConfigSpec.EnumValue<HpTextFormat> HP_TEXT_FORMAT;
    private static final ModConfigSpec.EnumValue<BarTextPosition> HP_TEXT_POSITION;
    private static final ModConfigSpec.DoubleValue LOW_HEALTH_THRESHOLD_PERCENT;
    private static final ModConfigSpec.BooleanValue SHOW_VITALS_GLOW;
    private static final ModConfigSpec.ConfigValue<String> VITALS_GLOW_COLOR;
    private static final ModConfigSpec.ConfigValue<String> HP_TEXT_NORMAL_COLOR;
    private static final ModConfigSpec.ConfigValue<String> HP_TEXT_LOW_COLOR;
    private static final ModConfigSpec.BooleanValue SHOW_ARMOR;
    private static final ModConfigSpec.EnumValue<HpTextFormat> ARMOR_TEXT_FORMAT;
    private static final ModConfigSpec.EnumValue<BarTextPosition> ARMOR_TEXT_POSITION;
    private static final ModConfigSpec.ConfigValue<String> ARMOR_TEXT_COLOR;
    private static final ModConfigSpec.EnumValue<HudPosition> POSITION;
    private static final ModConfigSpec.IntValue OFFSET_X;
    private static final ModConfigSpec.IntValue OFFSET_Y;
    private static final ModConfigSpec.IntValue BAR_WIDTH;
    private static final ModConfigSpec.IntValue BAR_HEIGHT;
    private static final ModConfigSpec.DoubleValue BAR_SCALE;
    private static final ModConfigSpec.IntValue SEGMENT_COUNT;
    private static final ModConfigSpec.DoubleValue POINTS_PER_SEGMENT;
    private static final ModConfigSpec.BooleanValue SHOW_OVERFLOW_TEXT;
    private static final ModConfigSpec.EnumValue<NamePosition> NAME_POSITION;
    private static final ModConfigSpec.IntValue ABSORPTION_HEIGHT;
    private static final ModConfigSpec.EnumValue<AbsorptionColorMode> ABSORPTION_COLOR_MODE;
    private static final ModConfigSpec.ConfigValue<String> ABSORPTION_CUSTOM_COLOR;
    private static final ModConfigSpec.BooleanValue SHOW_PANEL;
    private static final ModConfigSpec.ConfigValue<String> PANEL_COLOR;
    private static final ModConfigSpec.IntValue PANEL_OPACITY;
    private static final ModConfigSpec.EnumValue<PanelBorderStyle> BORDER_STYLE;
    private static final ModConfigSpec.ConfigValue<String> BORDER_COLOR;
    private static final ModConfigSpec.IntValue BORDER_OPACITY;
    private static final ModConfigSpec.IntValue BORDER_LENGTH;
    private static final ModConfigSpec.IntValue BORDER_OUTSET;
    private static final ModConfigSpec.DoubleValue HIT_SOUND_VOLUME;
    private static final ModConfigSpec.DoubleValue BREAK_SOUND_VOLUME;
    private static final ModConfigSpec.BooleanValue SHOW_FEEDBACK_WHEN_VICTIM;
    private static final ModConfigSpec.EnumValue<HudPosition> FEEDBACK_POSITION;
    private static final ModConfigSpec.IntValue FEEDBACK_OFFSET_X;
    private static final ModConfigSpec.IntValue FEEDBACK_OFFSET_Y;
    private static final ModConfigSpec.IntValue FEEDBACK_ICON_WIDTH;
    private static final ModConfigSpec.IntValue FEEDBACK_ICON_HEIGHT;
    private static final ModConfigSpec.DoubleValue FEEDBACK_ICON_SCALE;
    private static final ModConfigSpec.BooleanValue SHOW_HIT_ICON;
    private static final ModConfigSpec.IntValue HIT_ICON_DURATION_MS;
    private static final ModConfigSpec.BooleanValue SHOW_BREAK_ICON;
    private static final ModConfigSpec.IntValue BREAK_ICON_DURATION_MS;
    private static final ModConfigSpec.BooleanValue COMPASS_ENABLED;
    private static final ModConfigSpec.IntValue COMPASS_WIDTH;
    private static final ModConfigSpec.IntValue COMPASS_OFFSET_Y;
    private static final ModConfigSpec.BooleanValue COMPASS_SHOW_BIOME;
    private static final ModConfigSpec.BooleanValue BOSS_BANNER_ENABLED;
    private static final ModConfigSpec.BooleanValue SIDEBAR_ENABLED;
    private static final ModConfigSpec.BooleanValue ARMOR_PLATES;
    private static final ModConfigSpec.BooleanValue MINIMAP_FRAME_ENABLED;
    /**
     * Unlike the cached fields further down, these eight start with values equal to their spec
     * defaults. Code reading them before the first load event therefore sees those defaults rather
     * than Java's false and 0, and onLoad later overwrites them with the configured values.
     */
    public static boolean compassEnabled = true;      // compass.enabled
    public static int compassWidth = 260;             // compass.width
    public static int compassOffsetY = 4;             // compass.offsetY
    public static boolean compassShowBiome = true;    // compass.showBiome
    public static boolean bossBannerEnabled = true;   // compass.bossBanner
    public static boolean sidebarEnabled = true;      // sidebar.enabled
    public static boolean armorPlates = true;         // armorPlates.enabled
    public static boolean minimapFrameEnabled = true; // sidebar.minimapFrame
    /**
     * Assigned only at the very end of the static block, after every define and pop. onLoad
     * compares incoming events against this instance by identity, and saveConfig writes it.
     */
    public static final ModConfigSpec SPEC;

    /**
     * These cached fields have no initialisers. Until onLoad first runs, the booleans read false,
     * the numbers 0 and the enum fields null, so any reader that runs before the config loads sees
     * those values, not the spec defaults.
     */
    public static boolean enabled;
    public static boolean showHealthBar;
    public static boolean showName;
    public static boolean showHead;
    public static boolean showTeamHud;
    public static int teamHudMaxPlayers;
    public static int teamHudBarWidth;
    public static int teamHudRowGap;
    public static int teamHudGroupGap;
    public static boolean teamHudShowHead;
    public static boolean showTeamAbsorption;
    public static boolean teamHudUseTeamColor;
    /**
     * Colour fields such as this one hold the int that ColorConfig.fromHex parsed from a hex
     * string, not the string itself; the string form lives only in the spec.
     */
    public static int teamHudNameColor;
    public static boolean showHpText;
    public static HpTextFormat hpTextFormat;
    public static BarTextPosition hpTextPosition;
    /**
     * Kept as a percentage from 0 to 100, as the spec defines it, not as a fraction, so the
     * default 30.0 means thirty percent.
     */
    public static double lowHealthThresholdPercent;
    public static boolean showVitalsGlow;
    public static int vitalsGlowColor;
    public static int hpTextNormalColor;
    public static int hpTextLowColor;

    public static boolean showArmor;
    public static HpTextFormat armorTextFormat;
    public static BarTextPosition armorTextPosition;
    public static int armorTextColor;

    public static HudPosition position;
    public static int offsetX;
    public static int offsetY;
    public static int barWidth;
    public static int barHeight;
    public static double barScale;
    public static int segmentCount;
    public static double pointsPerSegment;
    public static boolean showOverflowText;
    public static NamePosition namePosition;
    public static int absorptionHeight;
    public static AbsorptionColorMode absorptionColorMode;
    public static int absorptionCustomColor;
    public static boolean showPanel;
    public static int panelColor;
    /**
     * Holds the 0 to 100 opacity percentage read from the spec, not a 0 to 1 fraction;
     * borderOpacity below works the same way.
     */
    public static double panelOpacity;
    public static PanelBorderStyle borderStyle;
    public static int borderColor;
    public static double borderOpacity;
    public static int borderLength;
    public static int borderOutset;
    /**
     * Stored as float although the spec values are doubles; the narrowing happens in onLoad.
     */
    public static float hitSoundVolume;
    public static float breakSoundVolume;
    public static boolean showFeedbackWhenVictim;

    /**
     * Besides onLoad, setFeedbackPosition writes these three at runtime, and it always forces the
     * anchor to CUSTOM.
     */
    public static HudPosition feedbackPosition;
    public static int feedbackOffsetX;
    public static int feedbackOffsetY;
    public static int feedbackIconWidth;
    public static int feedbackIconHeight;
    public static double feedbackIconScale;

    public static boolean showHitIcon;
    public static int hitIconDurationMs;
    public static boolean showBreakIcon;
    public static int breakIconDurationMs;

    static {
        // Each push opens a section whose name prefixes every key defined until the matching pop,
        // so the enabled key below becomes general.enabled. A comment call placed just before push
        // attaches its text to the section itself.
        BUILDER.comment("Absorption HUD - client-only display settings").push("general");

        ENABLED = BUILDER.comment("Master switch for the whole HUD widget (bar + health + name + head).")
                .translation("modernhud.config.enabled")
                .define("enabled", true);
        SHOW_HEALTH_BAR = BUILDER.comment("Show your own health bar under the absorption bar.")
                .translation("modernhud.config.show_health_bar")
                .define("showHealthBar", true);
        SHOW_NAME = BUILDER.comment("Show your own username next to the head icon.")
                .translation("modernhud.config.show_name")
                .define("showName", true);
        SHOW_HEAD = BUILDER.comment("Show a small 2D render of your own head/skin.")
                .translation("modernhud.config.show_head")
                .define("showHead", true);

        // Every push needs its pop before the next section starts. Without this one, the following
        // push would nest inside general, turning hpText.enabled into general.hpText.enabled and
        // leaving existing files holding keys the spec no longer reads.
        BUILDER.pop();

        BUILDER.comment("Numeric HP display, e.g. '20/20' or '100%'.").push("hpText");

        // The leaf name enabled also appears in the general, armor, panel, teamHud, compass,
        // armorPlates and sidebar sections. The surrounding push keeps each full key distinct, so
        // a leaf name may repeat across sections but never twice inside one.
        SHOW_HP_TEXT = BUILDER.comment("Show your current HP as text somewhere on the widget.")
                .translation("modernhud.config.show_hp_text")
                .define("enabled", false);
        // defineEnum stores the constant by name in the file, so renaming an HpTextFormat constant
        // changes which values an existing file can hold.
        HP_TEXT_FORMAT = BUILDER.comment("CLASSIC = '20/20' (current/max HP points). PERCENT = '100%'.")
                .translation("modernhud.config.hp_text_format")
                .defineEnum("format", HpTextFormat.CLASSIC);
        HP_TEXT_POSITION = BUILDER.comment("Where the HP text sits:",
                        "BELOW_BAR - a new line under the health bar",
                        "BELOW_NAME_HEAD - a new line under the head/name row",
                        "END_OF_BAR - right after the health bar's right edge, same line")
                .translation("modernhud.config.hp_text_position")
                .defineEnum("position", BarTextPosition.END_OF_BAR);
        // The spec validates this value against the range 0.0 to 100.0, with 30.0 written to a
        // fresh file.
        LOW_HEALTH_THRESHOLD_PERCENT = BUILDER.comment("Below this % of max HP, the text switches to the 'low health' colour",
                        "as a quick at-a-glance warning.")
                .translation("modernhud.config.low_health_threshold_percent")
                .defineInRange("lowHealthThresholdPercent", 30.0, 0.0, 100.0);
        SHOW_VITALS_GLOW = BUILDER.comment("A glow behind the health bar (and the absorption bar, on a shield-breaking",
                        "hit): a brief bright flash when you take damage, and a slow breathing pulse",
                        "while health is at/below the low-health threshold above. Off by default - the",
                        "current glow technique (several offset flat rects with additive blend, no real",
                        "blur) reads as blocky/harsh rather than a soft glow; the bar's own colour",
                        "change and the HP text colour change still happen regardless of this setting,",
                        "so low health is never silent either way.",
                        "NOTE: this used to share its config key with 'showHpText' above (both were",
                        "accidentally defined as 'hpText.enabled'), which silently aliased the two -",
                        "toggling one also toggled the other. Now its own key ('glowEnabled'); if your",
                        "old config had this on, it will reset to this option's own default once.")
                .translation("modernhud.config.show_vitals_glow")
                .define("glowEnabled", false);
        // Colours are stored as strings that ColorConfig.toHex builds from an int literal. onLoad
        // parses them back with ColorConfig.fromHex, passing that same literal as its second
        // argument, so changing a default colour means changing both places.
        VITALS_GLOW_COLOR = BUILDER.comment("Vitals glow colour, as a hex code (e.g. \"FF3B30\" or \"#FF3B30\").")
                .translation("modernhud.config.vitals_glow_color")
                .define("vitalsGlowColor", ColorConfig.toHex(0xFF3B30));
        // The file keys here are hpText.normalColor and hpText.lowColor, while the Java fields are
        // hpTextNormalColor and hpTextLowColor; file key and field name do not have to match.
        HP_TEXT_NORMAL_COLOR = BUILDER.comment("HP text colour above the low-health threshold, as a hex code (e.g. \"FFFFFF\").")
                .translation("modernhud.config.hp_text_normal_color")
                .define("normalColor", ColorConfig.toHex(0xFFFFFF));
        HP_TEXT_LOW_COLOR = BUILDER.comment("HP text colour at/below the low-health threshold, as a hex code.")
                .translation("modernhud.config.hp_text_low_color")
                .define("lowColor", ColorConfig.toHex(0xFF5555));

        BUILDER.pop();

        BUILDER.comment("Armor readout - vanilla armor points (0-20), shown as TEXT ONLY (e.g.",
                        "'14/20'), no bar. Shown whenever enabled, even at 0, since armor is persistent",
                        "gear info (like vanilla's own armor icons).").push("armor");

        // This section reuses enabled, and names its format and position keys textFormat and
        // textPosition, so the full keys are armor.enabled, armor.textFormat and
        // armor.textPosition.
        SHOW_ARMOR = BUILDER.comment("Show your current armor points as text.")
                .translation("modernhud.config.show_armor")
                .define("enabled", false);
        // Reuses the HpTextFormat enum rather than a separate type, so adding a constant there
        // adds it to both the HP and the armor format options.
        ARMOR_TEXT_FORMAT = BUILDER.comment("CLASSIC = '12/20' (current/max armor points). PERCENT = '60%'.")
                .translation("modernhud.config.armor_text_format")
                .defineEnum("textFormat", HpTextFormat.CLASSIC);
        // Shares the BarTextPosition enum with the HP text position, and both default to
        // END_OF_BAR.
        ARMOR_TEXT_POSITION = BUILDER.comment("BELOW_NAME_HEAD = shares the info line above the bars, right after the HP",
                        "text. END_OF_BAR / BELOW_BAR = its own row directly under the health bar",
                        "(there's no armor bar to be relative to any more, so both just mean 'own row').")
                .translation("modernhud.config.armor_text_position")
                .defineEnum("textPosition", BarTextPosition.END_OF_BAR);
        ARMOR_TEXT_COLOR = BUILDER.comment("Armor text colour, as a hex code (e.g. \"C0C0C0\" or \"#C0C0C0\").")
                .translation("modernhud.config.armor_text_color")
                .define("textColor", ColorConfig.toHex(0xC0C0C0));

        BUILDER.pop();

        BUILDER.comment("Where the widget is anchored on screen").push("position");

        // The feedbackIcon section further down reuses the leaf names anchor, offsetX and offsetY.
        // position.anchor and feedbackIcon.anchor are separate keys only because of their
        // sections.
        POSITION = BUILDER.comment("Screen corner the widget is anchored to. Use CUSTOM to position it freely with offsetX/offsetY.",
                        "Allowed values: TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CUSTOM")
                .translation("modernhud.config.position")
                .defineEnum("anchor", HudPosition.BOTTOM_LEFT);
        // The range allows negative offsets, from -10000 to 10000 pixels, with a default of 12 on
        // both axes.
        OFFSET_X = BUILDER.comment("Horizontal offset in pixels from the chosen anchor (or absolute X when anchor = CUSTOM).")
                .translation("modernhud.config.offset_x")
                .defineInRange("offsetX", 12, -10000, 10000);
        OFFSET_Y = BUILDER.comment("Vertical offset in pixels from the chosen anchor (or absolute Y when anchor = CUSTOM).")
                .translation("modernhud.config.offset_y")
                .defineInRange("offsetY", 12, -10000, 10000);

        BUILDER.pop();

        BUILDER.comment("Bar size and how Absorption points map onto it").push("appearance");

        BAR_WIDTH = BUILDER.comment("Width of the bars in pixels (before scale is applied).")
                .translation("modernhud.config.bar_width")
                .defineInRange("barWidth", 76, 10, 1000);
        BAR_HEIGHT = BUILDER.comment("Height of each bar in pixels (before scale is applied).")
                .translation("modernhud.config.bar_height")
                .defineInRange("barHeight", 6, 2, 200);
        // The range 0.1 to 5.0 means the cached barScale is never zero or negative.
        BAR_SCALE = BUILDER.comment("Overall scale multiplier applied to the whole widget.")
                .translation("modernhud.config.bar_scale")
                .defineInRange("barScale", 1.0, 0.1, 5.0);
        // The range 1 to 20 rules out a segment count of zero.
        SEGMENT_COUNT = BUILDER.comment("Number of visual segments the absorption bar is split into.",
                        "4 is the intended default: it lines up exactly with the white/blue/purple/red",
                        "colour tiers, and with vanilla's 4 Absorption effect levels (I-IV).")
                .translation("modernhud.config.segment_count")
                .defineInRange("segmentCount", 3, 1, 20);
        // The range 0.5 to 100.0 keeps pointsPerSegment above zero.
        POINTS_PER_SEGMENT = BUILDER.comment("How many Absorption points fill one segment. Vanilla Absorption gives 4 points per level",
                        "(2 hearts). Default of 4.0 means one segment = one Absorption level.")
                .translation("modernhud.config.points_per_segment")
                .defineInRange("pointsPerSegment", 4.0, 0.5, 100.0);
        SHOW_OVERFLOW_TEXT = BUILDER.comment("If an entity's actual Absorption exceeds what the bar can visually show",
                        "(e.g. stacked repeatedly via /effect give, or a modded source above vanilla's",
                        "normal max), the bar alone would look 'full and not going down' even while it's",
                        "genuinely decreasing from a much higher hidden number. With this on, a small",
                        "'+N' label is drawn next to the bar showing exactly how much extra there is.")
                .translation("modernhud.config.show_overflow_text")
                .define("showOverflowText", false);
        NAME_POSITION = BUILDER.comment("Where your name shows relative to the bars: ABOVE (MW default) or BELOW.")
                .translation("modernhud.config.name_position")
                .defineEnum("namePosition", NamePosition.ABOVE);
        // The fixed default of 3 is half of barHeight's default of 6, but it is its own key, so
        // changing barHeight does not change it.
        ABSORPTION_HEIGHT = BUILDER.comment("Height in px of the (thinner) absorption strip that sits ABOVE the armor bar,",
                        "MW-style. Defaults to roughly half the main bar height.")
                .translation("modernhud.config.absorption_height")
                .defineInRange("absorptionHeight", 3, 1, 100);
        // The default is CUSTOM, so absorptionCustomColor applies from the start unless the mode
        // is switched to TIERED.
        ABSORPTION_COLOR_MODE = BUILDER.comment("TIERED = the plates climb gray -> blue -> purple -> red as more of them fill",
                        "(1 full plate = gray, 2 = blue, 3 = purple, 4+ = red).",
                        "CUSTOM = every plate always uses absorptionCustomColor below, regardless of",
                        "how many are filled - e.g. lock the whole bar to one flat ocean blue (the default).")
                .translation("modernhud.config.absorption_color_mode")
                .defineEnum("absorptionColorMode", AbsorptionColorMode.CUSTOM);
        ABSORPTION_CUSTOM_COLOR = BUILDER.comment("Fixed absorption plate colour used when absorptionColorMode = CUSTOM,",
                        "as a hex code (e.g. \"1C7ED6\" or \"#1C7ED6\"). Default is a full ocean blue.")
                .translation("modernhud.config.absorption_custom_color")
                .define("absorptionCustomColor", ColorConfig.toHex(0x1C7ED6));

        BUILDER.pop();

        BUILDER.comment("A flat-colour background panel behind the whole widget - NOT a fade/gradient,",
                        "just one solid colour at whatever opacity you set, optionally with small corner",
                        "accent marks (see below) - no continuous border either way.").push("panel");

        SHOW_PANEL = BUILDER.comment("Draw the background panel behind the whole widget.")
                .translation("modernhud.config.show_panel")
                .define("enabled", true);
        PANEL_COLOR = BUILDER.comment("Panel background colour, as a hex code (e.g. \"0A0D11\" or \"#0A0D11\").")
                .translation("modernhud.config.panel_color")
                .define("panelColor", ColorConfig.toHex(0x0A0D11));
        PANEL_OPACITY = BUILDER.comment("Panel opacity, 0 (fully transparent - same as turning the panel off) to",
                        "100 (fully solid/opaque).")
                .translation("modernhud.config.panel_opacity")
                .defineInRange("panelOpacity", 45, 0, 100);
        BORDER_STYLE = BUILDER.comment("Edge accent layered on top of the fill above (only draws when it's also on).",
                        "NONE = fill only, no accent. CORNERS = a small tech-HUD corner mark: two short",
                        "lines per corner (an open \"L\"), no full border - modelled on Modern Warfare's",
                        "own HUD. FULL = a complete thin outline around the whole panel.")
                .translation("modernhud.config.border_style")
                .defineEnum("borderStyle", PanelBorderStyle.CORNERS);
        BORDER_COLOR = BUILDER.comment("Border/corner-bracket colour, as a hex code (e.g. \"E8ECF0\" or \"#E8ECF0\").")
                .translation("modernhud.config.border_color")
                .define("borderColor", ColorConfig.toHex(0xE8ECF0));
        // Range 0 to 100, like panelOpacity, with a default of 90 against the fill's 45.
        BORDER_OPACITY = BUILDER.comment("Border/corner-bracket opacity, 0-100. Kept brighter/more opaque than the fill",
                        "by default so the accent reads clearly even over a very faint panel.")
                .translation("modernhud.config.border_opacity")
                .defineInRange("borderOpacity", 90, 0, 100);
        BORDER_LENGTH = BUILDER.comment("Length in pixels of each CORNERS-style bracket's two arms (ignored for NONE/",
                        "FULL). This is a maximum, not a fixed size - it's also capped to a fraction of",
                        "the panel's own size, so it looks proportionate rather than chunky on a small",
                        "panel. Kept short by default - a small accent mark, not a partial border.")
                .translation("modernhud.config.border_length")
                .defineInRange("borderLength", 2, 1, 20);
        // Range 0 to 20, so 0 is allowed here, unlike borderLength whose minimum is 1.
        BORDER_OUTSET = BUILDER.comment("How far (px) CORNERS-style brackets sit OUTSIDE the panel's own edge, rather",
                        "than flush with it (0 = flush, the old behaviour) - matches the reference HUD,",
                        "where the corner brackets visibly float outside what they're framing rather",
                        "than tracing its border. Kept small by default - too much reads as the",
                        "brackets simply not lining up with what they're supposed to be framing.",
                        "Ignored for FULL/NONE.")
                .translation("modernhud.config.border_outset")
                .defineInRange("borderOutset", 2, 0, 20);

        BUILDER.pop();

        BUILDER.comment("Volume of the hit/break sounds. These always play LOCALLY ONLY, to you -",
                        "never broadcast to other nearby players - so this is purely your own preference.").push("sounds");

        // The volumes are defined as doubles through the double overload of defineInRange; onLoad
        // converts them to float.
        HIT_SOUND_VOLUME = BUILDER.comment("Volume of the 'hit landed on active shield' sound (0.0 - 1.0).")
                .translation("modernhud.config.hit_sound_volume")
                .defineInRange("hitSoundVolume", 0.6, 0.0, 1.0);
        BREAK_SOUND_VOLUME = BUILDER.comment("Volume of the 'shield fully broken' sound (0.0 - 1.0).")
                .translation("modernhud.config.break_sound_volume")
                .defineInRange("breakSoundVolume", 0.7, 0.0, 1.0);
        SHOW_FEEDBACK_WHEN_VICTIM = BUILDER.comment("Whether YOU get the hit/break sound + icon when YOU are the one getting hit.",
                        "Turn this off if you find it distracting to hear/see it while taking damage.",
                        "This never affects the attacker's side - they always get their feedback.")
                .translation("modernhud.config.show_feedback_when_victim")
                .define("showFeedbackWhenVictim", true);

        BUILDER.pop();

        BUILDER.comment("Hit/break feedback icon position and size.",
                        "Uses the exact same anchor system as the main widget above, so you can put it",
                        "anywhere on screen - it is NOT locked next to the crosshair.").push("feedbackIcon");

        // Unlike the main widget's BOTTOM_LEFT default, this defaults to CUSTOM, so out of the box
        // the offsets 377 and 132 below are absolute coordinates rather than distances from a
        // corner.
        FEEDBACK_POSITION = BUILDER.comment("Screen corner the icon is anchored to, or CUSTOM for a free absolute position.",
                        "Allowed values: TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CUSTOM")
                .translation("modernhud.config.feedback_position")
                .defineEnum("anchor", HudPosition.CUSTOM);
        FEEDBACK_OFFSET_X = BUILDER.comment("Horizontal offset in pixels from the chosen anchor (or absolute X when anchor = CUSTOM).")
                .translation("modernhud.config.feedback_offset_x")
                .defineInRange("offsetX", 377, -10000, 10000);
        FEEDBACK_OFFSET_Y = BUILDER.comment("Vertical offset in pixels from the chosen anchor (or absolute Y when anchor = CUSTOM).")
                .translation("modernhud.config.feedback_offset_y")
                .defineInRange("offsetY", 132, -10000, 10000);
        // Width and height are separate settings, both defaulting to 28 within the range 4 to 500,
        // so a non-square icon size can be configured.
        FEEDBACK_ICON_WIDTH = BUILDER.comment("Icon width in pixels (before scale). The source images are square (256x256).")
                .translation("modernhud.config.feedback_icon_width")
                .defineInRange("width", 28, 4, 500);
        FEEDBACK_ICON_HEIGHT = BUILDER.comment("Icon height in pixels (before scale).")
                .translation("modernhud.config.feedback_icon_height")
                .defineInRange("height", 28, 4, 500);
        // Range 0.1 to 10.0, wider than barScale's 0.1 to 5.0.
        FEEDBACK_ICON_SCALE = BUILDER.comment("Extra scale multiplier for the icon.")
                .translation("modernhud.config.feedback_icon_scale")
                .defineInRange("scale", 1.0, 0.1, 10.0);

        BUILDER.pop();

        BUILDER.comment("Which icons show, and for how long (milliseconds) before fading out.").push("feedbackIconTiming");

        SHOW_HIT_ICON = BUILDER.comment("Show an icon when a hit lands on an active shield without fully breaking it.")
                .translation("modernhud.config.show_hit_icon")
                .define("showHitIcon", true);
        // Durations are ints in milliseconds from 50 to 10000; the hit icon defaults to 300 and
        // the break icon to 700.
        HIT_ICON_DURATION_MS = BUILDER.comment("How long the hit icon stays on screen, in milliseconds.")
                .translation("modernhud.config.hit_icon_duration_ms")
                .defineInRange("hitIconDurationMs", 300, 50, 10000);
        SHOW_BREAK_ICON = BUILDER.comment("Show an icon when you (the attacker) fully break someone's Absorption.")
                .translation("modernhud.config.show_break_icon")
                .define("showBreakIcon", true);
        BREAK_ICON_DURATION_MS = BUILDER.comment("How long the break icon stays on screen, in milliseconds.")
                .translation("modernhud.config.break_icon_duration_ms")
                .defineInRange("breakIconDurationMs", 700, 50, 10000);

        BUILDER.pop();

        BUILDER.comment("Teammate health list (vanilla scoreboard team - /team join, same team as you),",
                        "Warzone-style: one compact row per teammate, stacked directly above your own widget",
                        "above. Uses the SAME server-authoritative team membership vanilla itself uses, no",
                        "separate team system of its own. A teammate only shows up here while their entity is",
                        "actually loaded/tracked on your client (the same range vanilla shows other players'",
                        "names/health-bar overlays at) - someone too far away or on another server-side",
                        "dimension simply won't appear until they're back in range, same as any other",
                        "client-side player info.").push("teamHud");

        SHOW_TEAM_HUD = BUILDER.comment("Show the teammate health list. Nothing renders at all if you aren't on a",
                        "team, or your team has no other tracked members.")
                .translation("modernhud.config.show_team_hud")
                .define("enabled", true);
        // Range 1 to 16, so teamHudMaxPlayers is never zero.
        TEAM_HUD_MAX_PLAYERS = BUILDER.comment("Maximum teammates shown at once. Extra teammates beyond this are simply",
                        "hidden (sorted alphabetically by name, so it's at least a stable/predictable",
                        "cutoff) - shrink your team, or wait for someone to leave, to bring a hidden",
                        "one back into view.")
                .translation("modernhud.config.team_hud_max_players")
                .defineInRange("maxPlayers", 6, 1, 16);
        // This is its own key, teamHud.barWidth, separate from appearance.barWidth. It has a
        // narrower range of 16 to 400 but the same default of 76.
        TEAM_HUD_BAR_WIDTH = BUILDER.comment("Fixed width in px (before scale) of each teammate's health bar. Rows don't",
                        "resize for long names (same reasoning as the main widget's fixed frame) - a",
                        "very long name may run past this width, it just won't push the bar over.")
                .translation("modernhud.config.team_hud_bar_width")
                .defineInRange("barWidth", 76, 16, 400);
        TEAM_HUD_ROW_GAP = BUILDER.comment("Vertical gap in px between teammate rows.")
                .translation("modernhud.config.team_hud_row_gap")
                .defineInRange("rowGap", 2, 0, 40);
        // Both gaps accept 0; rowGap goes up to 40 and groupGap up to 100.
        TEAM_HUD_GROUP_GAP = BUILDER.comment("Vertical gap in px between the team list and your own widget it stacks above.")
                .translation("modernhud.config.team_hud_group_gap")
                .defineInRange("groupGap", 4, 0, 100);
        TEAM_HUD_SHOW_HEAD = BUILDER.comment("Show each teammate's head icon next to their row, like your own widget's head.")
                .translation("modernhud.config.team_hud_show_head")
                .define("showHead", true);
        SHOW_TEAM_ABSORPTION = BUILDER.comment("Show each teammate's Absorption (shield) bar as its own row above their",
                        "health bar - same segmented-plate look, colour mode (tiered/custom) and",
                        "segment/points settings as your own widget's Absorption bar above, so the two",
                        "read as one consistent style. Glides smoothly to the real value, same as the",
                        "health bar below it. A teammate currently in Spectator mode always shows this",
                        "as empty, even if the server hasn't reset their actual Absorption points yet -",
                        "spectating never leaks a stale/leftover shield reading onto their row.")
                .translation("modernhud.config.team_hud_show_absorption")
                .define("showAbsorption", true);
        TEAM_HUD_USE_TEAM_COLOR = BUILDER.comment("Colour each teammate's name using their vanilla scoreboard team colour (the",
                        "same colour /team already assigns), falling back to nameColor below only if",
                        "the team has no colour set.")
                .translation("modernhud.config.team_hud_use_team_color")
                .define("useTeamColor", true);
        TEAM_HUD_NAME_COLOR = BUILDER.comment("Fallback teammate name colour when useTeamColor is off, or the team has no",
                        "colour set, as a hex code (e.g. \"E6EEF5\" or \"#E6EEF5\").")
                .translation("modernhud.config.team_hud_name_color")
                .define("nameColor", ColorConfig.toHex(0xE6EEF5));

        BUILDER.pop();

        // The defines in this section and the next two chain translation straight into define with
        // no comment call, so those keys get no description of their own in the file; only their
        // section comments are written.
        BUILDER.comment("Nimbus: bússola no topo (estilo Warzone) e boss bars em forma de letreiro acima dela").push("compass");
        COMPASS_ENABLED = BUILDER.translation("modernhud.config.compass_enabled").define("enabled", true);
        // Width ranges from 80 to 1000 with a default of 260. offsetY ranges from 0 to 500, so
        // unlike the widget offsets it cannot be negative.
        COMPASS_WIDTH = BUILDER.translation("modernhud.config.compass_width").defineInRange("width", 260, 80, 1000);
        COMPASS_OFFSET_Y = BUILDER.translation("modernhud.config.compass_offset_y").defineInRange("offsetY", 4, 0, 500);
        COMPASS_SHOW_BIOME = BUILDER.translation("modernhud.config.compass_show_biome").define("showBiome", true);
        BOSS_BANNER_ENABLED = BUILDER.comment("Troca as boss bars padrão por letreiros no estilo do HUD (texto rolando + linha de progresso).")
                .translation("modernhud.config.boss_banner_enabled").define("bossBanner", true);
        BUILDER.pop();

        // A section holding a single key, armorPlates.enabled.
        BUILDER.comment("Nimbus: placas azuis de armadura acima da vida (quando não há Absorção)").push("armorPlates");
        ARMOR_PLATES = BUILDER.translation("modernhud.config.armor_plates").define("enabled", true);
        BUILDER.pop();

        BUILDER.comment("Nimbus: scoreboard lateral com o painel e os cantos do HUD de arma").push("sidebar");
        SIDEBAR_ENABLED = BUILDER.translation("modernhud.config.sidebar_enabled").define("enabled", true);
        // Defined in the sidebar section next to sidebar.enabled. The two flags are separate keys,
        // and nothing in this class makes one depend on the other.
        MINIMAP_FRAME_ENABLED = BUILDER.comment("Moldura com os cantos do HUD em volta do minimapa do Xaero's Minimap (se instalado).")
                .translation("modernhud.config.minimap_frame_enabled").define("minimapFrame", true);
        BUILDER.pop();

        // build must run last. A define made after it would not belong to SPEC, and SPEC has to be
        // set before onLoad can compare events against it.
        SPEC = BUILDER.build();
    }

    /**
     * EventBusSubscriber on the MOD bus registers this static method. Because its parameter is the
     * base ModConfigEvent type, it receives loading, reloading and unloading events alike, which
     * is why the next check filters them.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // The identity check ignores events for any other ModConfigSpec of this mod. Unloading
        // events are skipped so the cached fields keep their last values rather than being read
        // from a config that is going away.
        if (event.getConfig().getSpec() != SPEC || event instanceof ModConfigEvent.Unloading) {
            return;
        }
        // Each assignment copies one spec value and does not depend on the others, so their order
        // carries no meaning. A new setting needs a handle, a define in the static block and a
        // line here; without that line its cached field keeps its initial value.
        enabled = ENABLED.get();
        showHealthBar = SHOW_HEALTH_BAR.get();
        showName = SHOW_NAME.get();
        showHead = SHOW_HEAD.get();
        compassEnabled = COMPASS_ENABLED.get();
        compassWidth = COMPASS_WIDTH.get();
        compassOffsetY = COMPASS_OFFSET_Y.get();
        compassShowBiome = COMPASS_SHOW_BIOME.get();
        bossBannerEnabled = BOSS_BANNER_ENABLED.get();
        sidebarEnabled = SIDEBAR_ENABLED.get();
        armorPlates = ARMOR_PLATES.get();
        minimapFrameEnabled = MINIMAP_FRAME_ENABLED.get();
        showHpText = SHOW_HP_TEXT.get();
        hpTextFormat = HP_TEXT_FORMAT.get();
        hpTextPosition = HP_TEXT_POSITION.get();
        lowHealthThresholdPercent = LOW_HEALTH_THRESHOLD_PERCENT.get();
        showVitalsGlow = SHOW_VITALS_GLOW.get();
        vitalsGlowColor = ColorConfig.fromHex(VITALS_GLOW_COLOR.get(), 0xFF3B30);
        hpTextNormalColor = ColorConfig.fromHex(HP_TEXT_NORMAL_COLOR.get(), 0xFFFFFF);
        hpTextLowColor = ColorConfig.fromHex(HP_TEXT_LOW_COLOR.get(), 0xFF5555);
        showArmor = SHOW_ARMOR.get();
        armorTextFormat = ARMOR_TEXT_FORMAT.get();
        armorTextPosition = ARMOR_TEXT_POSITION.get();
        armorTextColor = ColorConfig.fromHex(ARMOR_TEXT_COLOR.get(), 0xC0C0C0);
        position = POSITION.get();
        offsetX = OFFSET_X.get();
        offsetY = OFFSET_Y.get();
        barWidth = BAR_WIDTH.get();
        barHeight = BAR_HEIGHT.get();
        barScale = BAR_SCALE.get();
        segmentCount = SEGMENT_COUNT.get();
        pointsPerSegment = POINTS_PER_SEGMENT.get();
        showOverflowText = SHOW_OVERFLOW_TEXT.get();
        namePosition = NAME_POSITION.get();
        absorptionHeight = ABSORPTION_HEIGHT.get();
        absorptionColorMode = ABSORPTION_COLOR_MODE.get();
        absorptionCustomColor = ColorConfig.fromHex(ABSORPTION_CUSTOM_COLOR.get(), 0x1C7ED6);
        showPanel = SHOW_PANEL.get();
        panelColor = ColorConfig.fromHex(PANEL_COLOR.get(), 0x0A0D11);
        // Widens int to double with no scaling, so the default 45 is cached as 45.0, and below the
        // border default 90 as 90.0; both stay percentages.
        panelOpacity = PANEL_OPACITY.get();
        borderStyle = BORDER_STYLE.get();
        borderColor = ColorConfig.fromHex(BORDER_COLOR.get(), 0xE8ECF0);
        borderOpacity = BORDER_OPACITY.get();
        borderLength = BORDER_LENGTH.get();
        borderOutset = BORDER_OUTSET.get();
        // get returns a Double, which floatValue narrows, so the default 0.6 is cached as 0.6f
        // and, on the next line, 0.7 as 0.7f.
        hitSoundVolume = HIT_SOUND_VOLUME.get().floatValue();
        breakSoundVolume = BREAK_SOUND_VOLUME.get().floatValue();
        showFeedbackWhenVictim = SHOW_FEEDBACK_WHEN_VICTIM.get();
        feedbackPosition = FEEDBACK_POSITION.get();
        feedbackOffsetX = FEEDBACK_OFFSET_X.get();
        feedbackOffsetY = FEEDBACK_OFFSET_Y.get();
        feedbackIconWidth = FEEDBACK_ICON_WIDTH.get();
        feedbackIconHeight = FEEDBACK_ICON_HEIGHT.get();
        feedbackIconScale = FEEDBACK_ICON_SCALE.get();
        showHitIcon = SHOW_HIT_ICON.get();
        hitIconDurationMs = HIT_ICON_DURATION_MS.get();
        showBreakIcon = SHOW_BREAK_ICON.get();
        breakIconDurationMs = BREAK_ICON_DURATION_MS.get();
        showTeamHud = SHOW_TEAM_HUD.get();
        teamHudMaxPlayers = TEAM_HUD_MAX_PLAYERS.get();
        teamHudBarWidth = TEAM_HUD_BAR_WIDTH.get();
        teamHudRowGap = TEAM_HUD_ROW_GAP.get();
        teamHudGroupGap = TEAM_HUD_GROUP_GAP.get();
        teamHudShowHead = TEAM_HUD_SHOW_HEAD.get();
        showTeamAbsorption = SHOW_TEAM_ABSORPTION.get();
        teamHudUseTeamColor = TEAM_HUD_USE_TEAM_COLOR.get();
        teamHudNameColor = ColorConfig.fromHex(TEAM_HUD_NAME_COLOR.get(), 0xE6EEF5);
    }

    /**
     * Moves the feedback icon to an absolute position. Forcing the anchor to CUSTOM makes the two
     * values read as absolute coordinates rather than offsets from a corner.
     */
    public static void setFeedbackPosition(int offsetX, int offsetY) {
        // The cached fields are written first, so readers see the new spot immediately instead of
        // waiting for a reload event to copy the spec values back.
        feedbackPosition = HudPosition.CUSTOM;
        feedbackOffsetX = offsetX;
        feedbackOffsetY = offsetY;
        // These set calls change only the spec's in-memory values; nothing reaches the config file
        // until saveConfig runs. This method itself does not clamp the offsets to the spec's
        // -10000 to 10000 range.
        FEEDBACK_POSITION.set(HudPosition.CUSTOM);
        FEEDBACK_OFFSET_X.set(offsetX);
        FEEDBACK_OFFSET_Y.set(offsetY);
    }

    /**
     * Writes SPEC's current values to its config file, including any set by setFeedbackPosition,
     * so call it after the set calls whose values should be kept.
     */
    public static void saveConfig() {
        SPEC.save();
    }
}
