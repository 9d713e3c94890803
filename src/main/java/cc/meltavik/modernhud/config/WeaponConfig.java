/*
 * Defines the client config for the weapon HUD widget. One builder defines every option in named
 * sections while the class initialises, then builds SPEC. On each load or reload event, onLoad
 * copies each spec value into a matching public static field for other code to read, turning hex
 * colour strings into ints along the way. The last step of a load is syncHudSource, which derives
 * the enabled flag from preferredHudSource and passes the choice to TaczCompat so that the other
 * gun HUDs switch on or off to match. cycleHudSource steps that choice in memory, writes it back
 * to the spec, saves it and re-syncs, so it needs a prior load.
 */
package cc.meltavik.modernhud.config;

import cc.meltavik.modernhud.client.compat.TaczCompat;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Options for the TACZ weapon HUD widget.
 *
 * The widget shows plain numbers - {@code 30 / 90} (mag / reserve) - and the fire mode, with no ammo
 * gauge bar under the numbers and no drop-shadow box behind the panel.
 *
 * Only ever registered/rendered when TACZ is actually installed - see
 * {@link cc.meltavik.modernhud.client.compat.TaczCompat}.
 */
@EventBusSubscriber(modid = "modernhud", bus = EventBusSubscriber.Bus.MOD)
public class WeaponConfig {
    /**
     * One builder is shared by every option. Java runs static blocks and static field initialisers
     * in source order, so each push below scopes the defines that follow it until the matching
     * pop, giving paths like general.hudSource and position.anchor. Moving a field across a push
     * or pop moves its key into another section of the file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        // Opens the general section. A comment given just before push belongs to the section
        // header rather than to any one option, and each push needs its pop before the next
        // section is pushed.
        BUILDER.comment("TACZ weapon widget - only ever shows/registers when the TACZ mod is installed.",
                        "Ammo is shown as plain numbers only (mag / reserve) - deliberately no ammo gauge",
                        "bar under them, and no drop-shadow box behind the panel, just the one flat fade panel.")
                .push("general");
    }
    /**
     * Which weapon HUD should actually be on screen. Applied on each config load by
     * {@link #syncHudSource()}, which also forwards the choice to TaczPresence when it is installed.
     * See {@link WeaponHudSource}.
     */
    private static final ModConfigSpec.EnumValue<WeaponHudSource> PREFERRED_HUD_SOURCE = BUILDER
            .comment("Which weapon HUD should actually be on screen: TACZ_HUD (TACZ's own",
                    "built-in one), TACZ_P_HUD (TaczPresence's, if that mod is installed -",
                    "falls back to TACZ_HUD if it isn't), or MODERNHUD (this mod's widget, the",
                    "default). Whichever you pick, ModernHUD makes sure only that one actually",
                    "renders - including syncing TaczPresence's own equivalent selector when",
                    "that mod is present, so the two mods never fight over which HUD shows.")
            .translation("modernhud.config.weapon_hud_source")
            .defineEnum("hudSource", WeaponHudSource.MODERNHUD);
    /**
     * Key general.showName, default true. It is read once per load into showName, so the static
     * field only changes on the next load event.
     */
    private static final ModConfigSpec.BooleanValue SHOW_NAME = BUILDER.comment(
                    "Show the held gun's name, always-on (no fade), directly under the ammo",
                    "numbers inside the same combined chip - matching the reference HUD layout.")
            .translation("modernhud.config.weapon_show_name").define("showName", true);
    /**
     * Key general.showFireMode. Like the other boolean options, it is a plain toggle with no
     * range, copied into showFireMode by onLoad.
     */
    private static final ModConfigSpec.BooleanValue SHOW_FIRE_MODE = BUILDER
            .comment("Show the current fire mode (SEMI / AUTO / BURST, as TACZ reports it).")
            .translation("modernhud.config.weapon_show_fire_mode").define("showFireMode", true);
    /**
     * Key general.showReserveAmmo. This only stores the user preference; the per-gun exclusion
     * described in its option text is not applied in this class.
     */
    private static final ModConfigSpec.BooleanValue SHOW_RESERVE_AMMO = BUILDER.comment(
                    "Show reserve ammo (inventory total) next to the mag count, as 'mag / reserve'.",
                    "Turned off entirely for guns that use inventory ammo directly (no separate reserve).")
            .translation("modernhud.config.weapon_show_reserve").define("showReserveAmmo", true);
    static { BUILDER.pop(); }

    static { BUILDER.comment("Where the weapon widget is anchored on screen").push("position"); }
    /**
     * Key position.anchor, default BOTTOM_RIGHT. defineEnum limits the stored text to the
     * HudPosition constant names, so the allowed-values line in the option text has to be kept in
     * step with that enum by hand.
     */
    private static final ModConfigSpec.EnumValue<HudPosition> POSITION = BUILDER.comment(
                    "Screen corner the widget is anchored to. Use CUSTOM to position it freely with offsetX/offsetY.",
                    "Allowed values: TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CUSTOM")
            .translation("modernhud.config.weapon_position")
            .defineEnum("anchor", HudPosition.BOTTOM_RIGHT);
    /**
     * Key position.offsetX, default 8, range -10000 to 10000 in both anchor modes. The wide
     * negative range lets a CUSTOM position or a corner offset move the widget in either
     * direction.
     */
    private static final ModConfigSpec.IntValue OFFSET_X = BUILDER
            .comment("Horizontal offset in pixels from the chosen anchor (or absolute X when anchor = CUSTOM).")
            .translation("modernhud.config.weapon_offset_x").defineInRange("offsetX", 8, -10000, 10000);
    /**
     * Key position.offsetY, with the same default and range as offsetX. onLoad reads the two
     * independently.
     */
    private static final ModConfigSpec.IntValue OFFSET_Y = BUILDER
            .comment("Vertical offset in pixels from the chosen anchor (or absolute Y when anchor = CUSTOM).")
            .translation("modernhud.config.weapon_offset_y").defineInRange("offsetY", 8, -10000, 10000);
    /**
     * Key position.scale, 0.1 to 5.0, default 1.0. It sits in the position section but is a size
     * multiplier. frameWidth and frameHeight are given in pixels before this scale, so at scale
     * 2.0 the default 160x60 box covers 320x120 pixels.
     */
    private static final ModConfigSpec.DoubleValue SCALE = BUILDER
            .comment("Overall scale multiplier applied to the whole weapon widget.")
            .translation("modernhud.config.weapon_scale").defineInRange("scale", 1.0, 0.1, 5.0);
    static { BUILDER.pop(); }

    static {
        // Icon scale, and the FIXED size of the whole widget's content box. Fixed on purpose
        // (TaczPresence style): the panel never resizes per gun. TACZ HUD-icon art is always drawn from a
        // fixed 39x13 canvas at this uniform scale (never stretched or read from the PNG's own pixel size -
        // that's what caused distorted icons before), and text is pinned to fixed corners inside the panel,
        // never used to grow it.
        BUILDER.comment("Icon scale, and the FIXED size of the whole widget's content box.",
                        "Fixed on purpose (TaczPresence style): the panel never resizes per gun. TACZ HUD-icon",
                        "art is always drawn from a fixed 39x13 canvas at this uniform scale (never stretched",
                        "or read from the PNG's own pixel size - that's what caused distorted icons before),",
                        "and text is pinned to fixed corners inside the panel, never used to grow it.")
                .push("appearance");
    }
    /**
     * Key appearance.iconScale, 0.25 to 6.0. At the lower limit the 39x13 canvas shrinks to about
     * 9.75x3.25 pixels; at the upper limit it grows to 234x78.
     */
    private static final ModConfigSpec.DoubleValue ICON_SCALE = BUILDER
            .comment("Uniform scale applied to TACZ's fixed 39x13 HUD-icon canvas (e.g. 1.5 -> drawn at 58x19).")
            .translation("modernhud.config.weapon_icon_scale").defineInRange("iconScale", 1.5, 0.25, 6.0);
    /**
     * Key appearance.ammoTextScale, 0.5 to 4.0, default 1.5. reserveScaleOffset is subtracted from
     * this value according to its own description, so with both defaults the reserve text is
     * described as 1.4.
     */
    private static final ModConfigSpec.DoubleValue AMMO_TEXT_SCALE = BUILDER
            .comment("Scale of the big mag-ammo number specifically (independent of the overall widget scale).")
            .translation("modernhud.config.weapon_ammo_text_scale").defineInRange("ammoTextScale", 1.5, 0.5, 4.0);
    /**
     * Key appearance.frameWidth, 32 to 1000, default 160. At the default iconScale of 1.5, the
     * 39-pixel-wide icon canvas alone takes about 58 of those 160 pixels, leaving roughly 100 for
     * the numbers and text.
     */
    private static final ModConfigSpec.IntValue FRAME_WIDTH = BUILDER.comment(
                    "Fixed width in px (before scale) of the whole widget's bounding box - used for",
                    "screen-edge anchoring (see 'position' above). Same for every gun; long weapon",
                    "names never grow this, they just render inside the combined ammo/name/fire-mode",
                    "chip (see the 'colors' section for its text colour). The default comfortably",
                    "fits the icon, mag|reserve numbers, name, and fire-mode row at their default",
                    "sizes - shrink it only if you've also reduced iconScale/ammoTextScale to match.")
            .translation("modernhud.config.weapon_panel_width").defineInRange("frameWidth", 160, 32, 1000);
    /**
     * Key appearance.frameHeight, 16 to 1000, default 60. The lower limits of 16 here and 32 for
     * width keep the anchoring box from collapsing to zero size.
     */
    private static final ModConfigSpec.IntValue FRAME_HEIGHT = BUILDER.comment(
                    "Fixed height in px (before scale) of the whole widget's bounding box - used for",
                    "screen-edge anchoring. Needs to be tall enough for the icon + secondary weapon",
                    "slot stacked underneath it; the default already accounts for both at their",
                    "default sizes. Attachment dots draw INSIDE the icon box's own top edge, so they",
                    "don't need extra height reserved for them.")
            .translation("modernhud.config.weapon_panel_height").defineInRange("frameHeight", 60, 16, 1000);
    /**
     * Key appearance.zeroPadAmmo, default true. With padding to three digits, a count of 5 reads
     * 005, while 120 already has three digits and stays 120.
     */
    private static final ModConfigSpec.BooleanValue ZERO_PAD_AMMO = BUILDER.comment(
                    "Zero-pad the mag/reserve ammo numbers to 3 digits (e.g. '030' instead of '30') -",
                    "the classic Modern Warfare HUD look.")
            .translation("modernhud.config.weapon_zero_pad_ammo").define("zeroPadAmmo", true);
    static { BUILDER.pop(); }

    static {
        // The secondary weapon slot: a small, dim icon-only thumbnail for the last DIFFERENT gun you were
        // holding before your current one (as long as it's still somewhere in your hotbar) - Call of Duty's
        // primary/secondary weapon HUD, basically. Whichever gun you're actually holding is always the big
        // primary display; switch back to the other one and they simply swap roles.
        BUILDER.comment("The secondary weapon slot: a small, dim icon-only thumbnail for the last",
                        "DIFFERENT gun you were holding before your current one (as long as it's still",
                        "somewhere in your hotbar) - Call of Duty's primary/secondary weapon HUD, basically.",
                        "Whichever gun you're actually holding is always the big primary display; switch back",
                        "to the other one and they simply swap roles.")
                .push("secondary");
    }
    /**
     * Key secondary.showSecondary. The section is pushed and popped around just these three
     * options, so all their paths begin with secondary.
     */
    private static final ModConfigSpec.BooleanValue SHOW_SECONDARY = BUILDER.comment("Show the secondary weapon thumbnail.")
            .translation("modernhud.config.weapon_show_secondary").define("showSecondary", true);
    /**
     * Key secondary.secondaryIconScale, 0.15 to 4.0, default 0.85. At the default the 39x13 canvas
     * draws at about 33x11, against about 58x19 for the primary at 1.5.
     */
    private static final ModConfigSpec.DoubleValue SECONDARY_ICON_SCALE = BUILDER.comment(
                    "Uniform scale applied to the secondary weapon's fixed 39x13 HUD-icon canvas.",
                    "Kept smaller than the primary iconScale so it reads as clearly secondary.")
            .translation("modernhud.config.weapon_secondary_icon_scale")
            .defineInRange("secondaryIconScale", 0.85, 0.15, 4.0);
    /**
     * Key secondary.secondaryAlpha, a fraction from 0.1 to 1.0 rather than a 0 to 100 percent like
     * the panel opacities. The lower limit of 0.1 means this option cannot make the thumbnail
     * fully invisible; showSecondary is the switch for that.
     */
    private static final ModConfigSpec.DoubleValue SECONDARY_ALPHA = BUILDER.comment(
                    "Opacity (0-1) of the secondary weapon thumbnail, so it visually recedes",
                    "behind the primary weapon.")
            .translation("modernhud.config.weapon_secondary_alpha")
            .defineInRange("secondaryAlpha", 0.8, 0.1, 1.0);
    static { BUILDER.pop(); }

    static {
        // Same flat-colour panel style as the player widget (no fade/gradient, no border/corner
        // decoration) - applies to EVERY element on the widget (icon(s), the mag number, the reserve
        // number, the fire-mode row) EXCEPT the weapon name toast, which stays plain floating text.
        // Each element gets its OWN separate box sized to just that element, with a visible gap between
        // boxes - not one big panel behind everything, so the widget reads as a cluster of small
        // distinct chips/tiles.
        BUILDER.comment("Same flat-colour panel style as the player widget (no fade/gradient, no",
                        "border/corner decoration) - applies to EVERY element on the widget (icon(s), the",
                        "mag number, the reserve number, the fire-mode row) EXCEPT the weapon name toast,",
                        "which stays plain floating text. Each element gets its OWN separate box sized to",
                        "just that element, with a visible gap between boxes - not one big panel behind",
                        "everything, so the widget reads as a cluster of small distinct chips/tiles.")
                .push("panel");
    }
    /**
     * Key panel.enabled. The short name enabled also appears in fireTypeFlash and ammoAlerts.
     * Those are separate options because each push gives them a different path, but within this
     * section every key name must stay distinct.
     */
    private static final ModConfigSpec.BooleanValue SHOW_PANEL = BUILDER.comment(
                    "Draw the individual background chip behind each element (icon(s), mag+",
                    "reserve number, fire-mode row) - everything except the name toast.")
            .translation("modernhud.config.weapon_show_panel").define("enabled", true);
    /**
     * Key panel.panelColor, stored as text so either hex form can be typed. The define default
     * comes from ColorConfig.toHex of the same literal that onLoad later passes to fromHex, so
     * keep the two literals in step when changing a default.
     */
    private static final ModConfigSpec.ConfigValue<String> PANEL_COLOR = BUILDER
            .comment("Panel background colour, as a hex code (e.g. \"0A0D11\" or \"#0A0D11\").")
            .translation("modernhud.config.weapon_panel_color")
            .define("panelColor", ColorConfig.toHex(0x0A0D11));
    /**
     * Key panel.panelOpacity, stored as an int from 0 to 100 in the file but held as a double in
     * panelOpacity after onLoad.
     */
    private static final ModConfigSpec.IntValue PANEL_OPACITY = BUILDER.comment(
                    "Panel opacity, 0 (fully transparent) to 100 (fully solid/opaque). Kept lower",
                    "than the player widget's by default so it reads as a lighter touch behind the",
                    "icon(s). The secondary weapon slot's panel is additionally scaled by",
                    "secondaryAlpha above, so it recedes along with the dimmer secondary icon.")
            .translation("modernhud.config.weapon_panel_opacity").defineInRange("panelOpacity", 30, 0, 100);
    /**
     * Key panel.borderStyle, default CORNERS. Per their option texts, borderLength and
     * borderOutset apply only to CORNERS, while borderColor and borderOpacity apply to both
     * CORNERS and FULL.
     */
    private static final ModConfigSpec.EnumValue<PanelBorderStyle> BORDER_STYLE = BUILDER.comment(
                    "Edge accent layered on top of the fill above (only draws when it's also on).",
                    "NONE = fill only, no accent. CORNERS = a small tech-HUD corner mark on each",
                    "chip: two short lines per corner (an open \"L\"), no full border - modelled on",
                    "Modern Warfare's own HUD. FULL = a complete thin outline around the whole chip.")
            .translation("modernhud.config.weapon_border_style")
            .defineEnum("borderStyle", PanelBorderStyle.CORNERS);
    /**
     * Key panel.borderColor, default 0xE8ECF0. This is the same literal used for weaponGlowColor
     * and textPanelColor, but each is a separate key, so changing one leaves the others at their
     * own values.
     */
    private static final ModConfigSpec.ConfigValue<String> BORDER_COLOR = BUILDER
            .comment("Border/corner-bracket colour, as a hex code (e.g. \"E8ECF0\" or \"#E8ECF0\").")
            .translation("modernhud.config.weapon_border_color")
            .define("borderColor", ColorConfig.toHex(0xE8ECF0));
    /**
     * Key panel.borderOpacity, 0 to 100, default 90, against a default of 30 for the fill's
     * panelOpacity.
     */
    private static final ModConfigSpec.IntValue BORDER_OPACITY = BUILDER.comment(
                    "Border/corner-bracket opacity, 0-100. Kept brighter/more opaque than the fill",
                    "by default so the accent reads clearly even over a very faint panel.")
            .translation("modernhud.config.weapon_border_opacity").defineInRange("borderOpacity", 90, 0, 100);
    /**
     * Key panel.borderLength, 1 to 20 pixels, default 3. The lower limit of 1 keeps each arm at
     * least one pixel long before the per-chip cap described in the option text is applied.
     */
    private static final ModConfigSpec.IntValue BORDER_LENGTH = BUILDER.comment(
                    "Length in pixels of each CORNERS-style bracket's two arms (ignored for NONE/",
                    "FULL). This is a maximum, not a fixed size - it's also capped to a fraction of",
                    "each chip's own size, so the same setting looks proportionate on both the tiny",
                    "mag/reserve/fire-mode chips and the bigger icon box, rather than chunky on the",
                    "small ones. Kept short by default - a small accent mark, not a partial border.")
            .translation("modernhud.config.weapon_border_length").defineInRange("borderLength", 3, 1, 20);
    /**
     * Key panel.borderOutset, 0 to 20 pixels, default 1. Because 0 is inside the range, flush
     * brackets remain selectable.
     */
    private static final ModConfigSpec.IntValue BORDER_OUTSET = BUILDER.comment(
                    "How far (px) CORNERS-style brackets sit OUTSIDE each chip's own edge, rather",
                    "than flush with it (0 = flush, the old behaviour) - matches the reference HUD,",
                    "where the corner brackets visibly float outside what they're framing rather",
                    "than tracing its border. Kept small by default - too much reads as the",
                    "brackets simply not lining up with what they're supposed to be framing.",
                    "Ignored for FULL/NONE.")
            .translation("modernhud.config.weapon_border_outset").defineInRange("borderOutset", 1, 0, 20);
    /**
     * Key panel.glowEnabled, default false. onLoad copies it into showWeaponGlow, so the field
     * name and the key name differ; search for both when tracing this option.
     */
    private static final ModConfigSpec.BooleanValue SHOW_WEAPON_GLOW = BUILDER.comment(
                    "A glow accent: a brief bright flash behind the primary icon on weapon",
                    "switch, and a slow breathing pulse around the ammo row while the mag is",
                    "at/below the low-ammo threshold above. Off by default - the current glow",
                    "technique (several offset flat rects with additive blend, no real blur) reads",
                    "as blocky/harsh rather than a soft glow; the mag number's own colour change",
                    "still happens regardless of this setting, so low ammo is never silent either way.",
                    "NOTE: this used to share its config key with the panel/text-panel toggles below",
                    "(all three were accidentally defined as 'panel.enabled'), which silently",
                    "aliased all three together - toggling one toggled the others. Now its own key",
                    "('glowEnabled'); if your old config had this on, it resets to this option's",
                    "own default once.")
            .translation("modernhud.config.weapon_show_glow")
            .define("glowEnabled", false);
    /**
     * Key panel.weaponGlowColor. According to the option text, only the switch flash uses this
     * colour, while the low-ammo pulse is tied to ammoLowColor in the colors section.
     */
    private static final ModConfigSpec.ConfigValue<String> WEAPON_GLOW_COLOR = BUILDER.comment(
                    "Weapon-switch glow flash colour, as a hex code (e.g. \"E8ECF0\" or \"#E8ECF0\").",
                    "The low-ammo pulse always uses ammoLowColor above instead, so the two glows",
                    "match the colour of what they're each warning about/highlighting.")
            .translation("modernhud.config.weapon_glow_color")
            .define("weaponGlowColor", ColorConfig.toHex(0xE8ECF0));
    /**
     * Separate on/off for the ammo row's own flat background fill, independent of {@link #SHOW_PANEL}
     * above (which only covers the icon box(es)/fire-mode box now). Back on by default: the earlier
     * off-by-default call was working around a GLOW effect that didn't line up with its own border -
     * once that was reverted to a plain flat fill (same simple fill-then-border technique validated
     * against a separate, known-good reference mod's own shadowbox code), there's no more reason for
     * the ammo row to be the one element left without a background others still have.
     *
     * NOTE: this used to share its config key with {@link #SHOW_PANEL}/{@link #SHOW_WEAPON_GLOW} above
     * (all three were accidentally defined as 'panel.enabled') - now its own key ('textPanelEnabled').
     */
    private static final ModConfigSpec.BooleanValue SHOW_TEXT_PANEL = BUILDER.comment(
                    "Separate on/off for the ammo row's own flat background fill, independent of",
                    "showPanel above (which only covers the icon box(es)/fire-mode box now). Back on",
                    "by default: the earlier off-by-default call was working around a GLOW effect",
                    "that didn't line up with its own border - once that was reverted to a plain",
                    "flat fill (same simple fill-then-border technique validated against a separate,",
                    "known-good reference mod's own shadowbox code), there's no more reason for the",
                    "ammo row to be the one element left without a background others still have.",
                    "NOTE: this used to share its config key with showPanel/showWeaponGlow above",
                    "(all three were accidentally defined as 'panel.enabled') - now its own key",
                    "('textPanelEnabled').")
            .translation("modernhud.config.weapon_show_text_panel")
            .define("textPanelEnabled", true);
    /**
     * Key panel.textPanelColor, default 0xE8ECF0, a light colour, whereas panelColor defaults to
     * the dark 0x0A0D11. They are independent keys, so the ammo chip and the icon chips can be
     * tinted separately.
     */
    private static final ModConfigSpec.ConfigValue<String> TEXT_PANEL_COLOR = BUILDER.comment(
                    "Ammo/name/fire-mode chip background colour, as a hex code. Defaults to a",
                    "light off-white/grey (unlike the icon box's dark default above) to match",
                    "Modern Warfare's own light, subtle backdrop behind its ammo counter.")
            .translation("modernhud.config.weapon_text_panel_color")
            .define("textPanelColor", ColorConfig.toHex(0xE8ECF0));
    /**
     * Key panel.textPanelOpacity, 0 to 100, default 14. Together with the light default colour
     * this gives a faint tint, and 0 makes the fill fully transparent even while textPanelEnabled
     * is true.
     */
    private static final ModConfigSpec.IntValue TEXT_PANEL_OPACITY = BUILDER.comment(
                    "Ammo/name/fire-mode chip opacity, 0-100. Kept low by default so a light",
                    "colour still reads as a subtle tint behind the text, not a solid white block.")
            .translation("modernhud.config.weapon_text_panel_opacity").defineInRange("textPanelOpacity", 14, 0, 100);
    /**
     * A small "ammo type" icon next to the reserve number, reusing the full-auto fire-mode icon
     * texture rather than a separate asset. Tinted the same as the reserve number itself (see
     * {@link #RESERVE_COLOR}/{@link #RESERVE_OPACITY} below).
     */
    private static final ModConfigSpec.BooleanValue SHOW_AMMO_TYPE_ICON = BUILDER.comment(
                    "A small \"ammo type\" icon next to the reserve number, reusing the full-auto",
                    "fire-mode icon texture rather than a separate asset. Tinted the same as the",
                    "reserve number (reserveColor/reserveOpacity above) since it sits right next to it.")
            .translation("modernhud.config.weapon_show_ammo_type_icon").define("showAmmoTypeIcon", true);
    /**
     * Extra scale multiplier applied to the ammo-type icon on top of it already tracking the
     * reserve number's own rendered height - the icon reads oversized next to the (small, dim)
     * reserve digits at 1.0, so this is kept well under 1 by default to actually shrink it down to
     * a balanced size (e.g. 0.65 -> icon drawn at 65% of the reserve digits' height).
     */
    private static final ModConfigSpec.DoubleValue AMMO_TYPE_ICON_SCALE = BUILDER.comment(
            "Extra scale multiplier applied to the ammo-type icon on top of it already",
            "tracking the reserve number's own rendered height - the icon reads oversized",
            "next to the (small, dim) reserve digits at 1.0, so this is kept well under 1",
            "by default to actually shrink it down to a balanced size (e.g. 0.65 -> icon",
            "drawn at 65% of the reserve digits' height).")
            .translation("modernhud.config.weapon_ammo_type_icon_scale")
            .defineInRange("ammoTypeIconScale", 0.65, 0.1, 1.5);
    /**
     * Key panel.showAttachmentDots, default true. The dots' colour is the separate
     * attachmentDotColor key that follows.
     */
    private static final ModConfigSpec.BooleanValue SHOW_ATTACHMENT_DOTS = BUILDER.comment(
                    "A row of small squares just above the primary icon box, one per attachment",
                    "slot this specific gun actually has (scope/muzzle/stock/grip/laser/extended",
                    "mag - however many of those it allows), filled gold for an equipped slot and",
                    "dim for an empty one - matching the reference HUD's attachment-count dots.")
            .translation("modernhud.config.weapon_show_attachment_dots").define("showAttachmentDots", true);
    /**
     * Key panel.attachmentDotColor, default 0xFFC94A. This is the same literal as
     * switchBorderFlashColor, so both gold accents match until one of them is changed.
     */
    private static final ModConfigSpec.ConfigValue<String> ATTACHMENT_DOT_COLOR = BUILDER.comment(
                    "Attachment dot colour, as a hex code. Only EQUIPPED slots draw a dot at all",
                    "- an empty or unsupported slot draws nothing, not a dim placeholder.")
            .translation("modernhud.config.weapon_attachment_dot_color")
            .define("attachmentDotColor", ColorConfig.toHex(0xFFC94A));
    /**
     * Size in px of the secondary/neutral weapon box's own corner accent: two small filled
     * squares at its BOTTOM corners only (no marks at the top corners at all) - a more minimal
     * treatment than the primary icon's full 4-corner brackets, matching the reference HUD.
     */
    private static final ModConfigSpec.IntValue SECONDARY_DOT_SIZE = BUILDER.comment(
                    "Size in px of the secondary/neutral weapon box's own corner accent: two",
                    "small filled squares at its BOTTOM corners only (no marks at the top corners",
                    "at all) - a more minimal treatment than the primary icon's full 4-corner",
                    "brackets, matching the reference HUD.")
            .translation("modernhud.config.weapon_secondary_dot_size")
            .defineInRange("secondaryDotSize", 3, 1, 12);
    /**
     * Key panel.showSwitchSlide, default true. onLoad copies switchSlideDistance whether or not
     * this flag is on.
     */
    private static final ModConfigSpec.BooleanValue SHOW_SWITCH_SLIDE = BUILDER.comment(
                    "The icon box's own \"push up into place\" slide on weapon switch. Independent",
                    "of showSwitchBorderFlash below - run either, both, or neither.")
            .translation("modernhud.config.weapon_show_switch_slide").define("showSwitchSlide", true);
    /**
     * Key panel.switchSlideDistance, 0 to 100 pixels before scale, default 8. Because 0 is
     * allowed, the slide can stay switched on with no travel at all.
     */
    private static final ModConfigSpec.IntValue SWITCH_SLIDE_DISTANCE = BUILDER.comment(
                    "How far (px, before scale) the icon starts below its resting position on a",
                    "switch. Reduced from this mod's old default - a smaller distance reads as a",
                    "tighter, more deliberate settle rather than a loose bounce.")
            .translation("modernhud.config.weapon_switch_slide_distance").defineInRange("switchSlideDistance", 8, 0, 100);
    /**
     * Key panel.showSwitchBorderFlash, default true. Its colour and duration are the next two
     * keys.
     */
    private static final ModConfigSpec.BooleanValue SHOW_SWITCH_BORDER_FLASH = BUILDER.comment(
                    "A brief gold border flash around the primary icon box on weapon switch -",
                    "similar to vanilla Minecraft's own gold-flash accents (e.g. a totem of",
                    "undying's screen flash) - fading from switchBorderFlashColor to the icon's",
                    "normal border colour. Independent of showSwitchSlide above.")
            .translation("modernhud.config.weapon_show_switch_border_flash").define("showSwitchBorderFlash", true);
    /**
     * Key panel.switchBorderFlashColor, default 0xFFC94A. onLoad converts it using the same
     * literal as the second argument to fromHex.
     */
    private static final ModConfigSpec.ConfigValue<String> SWITCH_BORDER_FLASH_COLOR = BUILDER.comment(
                    "Switch border-flash colour, as a hex code. Defaults to a warm gold.")
            .translation("modernhud.config.weapon_switch_border_flash_color")
            .define("switchBorderFlashColor", ColorConfig.toHex(0xFFC94A));
    /**
     * Key panel.switchBorderFlashMs, 50 to 5000 ms, default 450. Unlike the fire-type timings, its
     * range excludes zero, so the configured fade is at least 50 ms.
     */
    private static final ModConfigSpec.IntValue SWITCH_BORDER_FLASH_MS = BUILDER.comment(
                    "How long (ms) the border-flash fade from switchBorderFlashColor back to the",
                    "normal border colour takes.")
            .translation("modernhud.config.weapon_switch_border_flash_ms").defineInRange("switchBorderFlashMs", 450, 50, 5000);
    static { BUILDER.pop(); }

    static { BUILDER.comment("Text colours - all as hex codes, e.g. \"FFFFFF\" or \"#FFFFFF\" (either works).").push("colors"); }
    /**
     * Key colors.ammoColor, default white 0xFFFFFF. This and ammoLowColor are the two states of
     * the mag number, and lowAmmoThresholdPercent decides between them.
     */
    private static final ModConfigSpec.ConfigValue<String> AMMO_COLOR = BUILDER
            .comment("Mag ammo number colour above the low-ammo threshold.")
            .translation("modernhud.config.weapon_ammo_color")
            .define("ammoColor", ColorConfig.toHex(0xFFFFFF));
    /**
     * Key colors.ammoLowColor, default 0xE85138, the same literal as the default of
     * noAmmoAlertColor in ammoAlerts; they are still separate keys.
     */
    private static final ModConfigSpec.ConfigValue<String> AMMO_LOW_COLOR = BUILDER
            .comment("Mag ammo number colour at/below the low-ammo threshold.")
            .translation("modernhud.config.weapon_ammo_low_color")
            .define("ammoLowColor", ColorConfig.toHex(0xE85138));
    /**
     * Key colors.lowAmmoThresholdPercent, a percent of mag capacity from 0.0 to 100.0, not a round
     * count. With the default 20.0, a 30-round mag reaches it at 6 rounds and a 10-round mag at 2.
     * Per their option texts, the low-ammo alert and the glow pulse use this same threshold.
     */
    private static final ModConfigSpec.DoubleValue LOW_AMMO_THRESHOLD_PERCENT = BUILDER.comment(
                    "Below this % of mag capacity: the mag number switches to the low-ammo colour,",
                    "AND (if ammo alerts are on below) the pulsing \"LOW AMMO\" alert shows.")
            .translation("modernhud.config.weapon_low_ammo_threshold")
            .defineInRange("lowAmmoThresholdPercent", 20.0, 0.0, 100.0);
    /**
     * Key colors.reserveColor, default 0xF2F6FA. reserveOpacity is a separate key, so the colour
     * and its visibility can be tuned independently.
     */
    private static final ModConfigSpec.ConfigValue<String> RESERVE_COLOR = BUILDER
            .comment("Reserve ammo number colour (before reserveOpacity is applied below). Kept",
                    "close to white by default - almost the same brightness as the mag number,",
                    "distinguished mainly by its smaller scale (reserveScaleOffset below) rather",
                    "than a dim/greyed-out colour, matching the reference HUD where the reserve",
                    "digits read as slightly smaller/lighter, not a different colour entirely.")
            .translation("modernhud.config.weapon_reserve_color")
            .define("reserveColor", ColorConfig.toHex(0xF2F6FA));
    /**
     * Key colors.reserveScaleOffset, 0.0 to 1.0, default 0.1. It is a subtraction, not a
     * multiplier: with ammoTextScale at 1.5 the reserve text is 1.4, and at 2.0 it is 1.9.
     */
    private static final ModConfigSpec.DoubleValue RESERVE_SCALE_OFFSET = BUILDER.comment(
                    "How much SMALLER the reserve number's text scale is than the mag number's",
                    "(ammoTextScale above) - e.g. 0.1 means reserve renders at ammoTextScale - 0.1.",
                    "Keeps the reserve number visually secondary to the mag number, matching the",
                    "reference HUD where the reserve digits read as slightly smaller/lighter.")
            .translation("modernhud.config.weapon_reserve_scale_offset")
            .defineInRange("reserveScaleOffset", 0.1, 0.0, 1.0);
    /**
     * Key colors.reserveOpacity, 0 to 100, default 80. Like the panel opacities, onLoad turns it
     * into a double on the same percent scale.
     */
    private static final ModConfigSpec.IntValue RESERVE_OPACITY = BUILDER
            .comment("Reserve number opacity, 0-100 - kept a bit below full so it reads as visually",
                    "secondary to the (fully opaque) mag number without needing a washed-out colour.")
            .translation("modernhud.config.weapon_reserve_opacity").defineInRange("reserveOpacity", 80, 0, 100);
    /**
     * Key colors.nameColor, default 0xE6EEF5, converted by onLoad with that literal as the second
     * argument.
     */
    private static final ModConfigSpec.ConfigValue<String> NAME_COLOR = BUILDER
            .comment("Weapon name text colour.")
            .translation("modernhud.config.weapon_name_color")
            .define("nameColor", ColorConfig.toHex(0xE6EEF5));
    /**
     * Key colors.fireModeColor, default 0x9FD3F0. It colours the fire-mode row inside the widget
     * and is separate from the centre-screen fire-type announcement colours.
     */
    private static final ModConfigSpec.ConfigValue<String> FIRE_MODE_COLOR = BUILDER
            .comment("Fire mode text colour.")
            .translation("modernhud.config.weapon_fire_mode_color")
            .define("fireModeColor", ColorConfig.toHex(0x9FD3F0));
    static { BUILDER.pop(); }

    static {
        // The "FIRE TYPE: FULL AUTO" announcement that flashes centre-screen, above the crosshair,
        // whenever you switch to a gun (like Modern Warfare's own weapon-pull announcement) - yellow,
        // then white (held), then fades out completely. The mode name itself is underlined; the
        // "FIRE TYPE: " prefix isn't.
        BUILDER.comment("The \"FIRE TYPE: FULL AUTO\" announcement that flashes centre-screen, above",
                        "the crosshair, whenever you switch to a gun (like Modern Warfare's own weapon-pull",
                        "announcement) - yellow, then white (held), then fades out completely. The mode name",
                        "itself is underlined; the \"FIRE TYPE: \" prefix isn't.")
                .push("fireTypeFlash");
    }
    /**
     * Key fireTypeFlash.enabled. As with panel.enabled and ammoAlerts.enabled, the short name is
     * unique only within its section; onLoad copies it into showFireTypeFlash.
     */
    private static final ModConfigSpec.BooleanValue SHOW_FIRE_TYPE_FLASH = BUILDER
            .comment("Show the \"FIRE TYPE: ...\" flash announcement on weapon switch.")
            .translation("modernhud.config.weapon_show_fire_type_flash").define("enabled", true);
    /**
     * Key fireTypeFlash.flashColor, default 0xFFD866, the same literal as the reload and low-ammo
     * alert colours.
     */
    private static final ModConfigSpec.ConfigValue<String> FIRE_TYPE_FLASH_COLOR = BUILDER
            .comment("Colour during the initial flash phase, hex code.")
            .translation("modernhud.config.weapon_fire_type_flash_color")
            .define("flashColor", ColorConfig.toHex(0xFFD866));
    /**
     * Key fireTypeFlash.holdColor, default 0xFFFFFF, converted by onLoad with that same literal as
     * the second argument.
     */
    private static final ModConfigSpec.ConfigValue<String> FIRE_TYPE_HOLD_COLOR = BUILDER
            .comment("Colour during the held phase (after the flash, before it fades out), hex code.")
            .translation("modernhud.config.weapon_fire_type_hold_color")
            .define("holdColor", ColorConfig.toHex(0xFFFFFF));
    /**
     * Key fireTypeFlash.flashMs, 0 to 5000 ms. The three timings run back to back, so with the
     * defaults of 150, 900 and 400 the announcement lasts 1450 ms in total. A flashMs of 0 skips
     * straight to the hold colour.
     */
    private static final ModConfigSpec.IntValue FIRE_TYPE_FLASH_MS = BUILDER
            .comment("How long (ms) the initial flash colour lasts before switching to the held colour.")
            .translation("modernhud.config.weapon_fire_type_flash_ms").defineInRange("flashMs", 150, 0, 5000);
    /**
     * Key fireTypeFlash.holdMs, 0 to 20000 ms, default 900, the middle of the three phases.
     */
    private static final ModConfigSpec.IntValue FIRE_TYPE_HOLD_MS = BUILDER
            .comment("How long (ms) the held colour stays fully visible before it starts fading out.")
            .translation("modernhud.config.weapon_fire_type_hold_ms").defineInRange("holdMs", 900, 0, 20000);
    /**
     * Key fireTypeFlash.fadeMs, 0 to 20000 ms, default 400. With all three at their maximum the
     * announcement can last 5000 + 20000 + 20000 = 45000 ms.
     */
    private static final ModConfigSpec.IntValue FIRE_TYPE_FADE_MS = BUILDER
            .comment("How long (ms) the fade-out takes once the hold period ends.")
            .translation("modernhud.config.weapon_fire_type_fade_ms").defineInRange("fadeMs", 400, 0, 20000);
    /**
     * Text scale of the announcement - matches {@link #AMMO_ALERT_SCALE}'s default (1.0) so the two
     * read as the same size/weight of centre-screen text.
     */
    private static final ModConfigSpec.DoubleValue FIRE_TYPE_SCALE = BUILDER
            .comment("Text scale of the announcement - matches ammoAlertScale's default (1.0) so",
                    "the two read as the same size/weight of centre-screen text.")
            .translation("modernhud.config.weapon_fire_type_scale").defineInRange("scale", 1.0, 0.25, 4.0);
    /**
     * Key fireTypeFlash.xOffset, -2000 to 2000 pixels, default 0, which keeps the announcement
     * horizontally centred.
     */
    private static final ModConfigSpec.IntValue FIRE_TYPE_X_OFFSET = BUILDER
            .comment("Horizontal offset in px from screen centre (positive = further right).")
            .translation("modernhud.config.weapon_fire_type_x_offset").defineInRange("xOffset", 0, -2000, 2000);
    /**
     * Key fireTypeFlash.yOffset, default 70, range -2000 to 2000. Against ammoAlertYOffset's
     * default of 55, this places the announcement 15 pixels below the alert text.
     */
    private static final ModConfigSpec.IntValue FIRE_TYPE_Y_OFFSET = BUILDER.comment(
                    "Vertical offset in px from screen centre (positive = further down) - same",
                    "sign convention as ammoAlertYOffset above, so the two can be lined up. Negative",
                    "is allowed on purpose: this used to only be able to move UP from centre, which",
                    "meant it couldn't be tucked down near the ammo readout/alert area at all.")
            .translation("modernhud.config.weapon_fire_type_y_offset").defineInRange("yOffset", 70, -2000, 2000);
    /**
     * Key fireTypeFlash.showLabel, default true, copied into fireTypeShowLabel by onLoad.
     */
    private static final ModConfigSpec.BooleanValue FIRE_TYPE_SHOW_LABEL = BUILDER
            .comment("true = \"FIRE TYPE: FULL AUTO\". false = just \"FULL AUTO\", no label prefix.")
            .translation("modernhud.config.weapon_fire_type_show_label").define("showLabel", true);
    static { BUILDER.pop(); }

    static {
        // Pulsing centre-screen text for RELOAD / NO AMMO / LOW AMMO - matches TaczPresence's own
        // alert convention so the two feel consistent if you've used both. Skipped entirely for
        // guns that read ammo straight from the inventory (there's no separate mag to run dry) and
        // while overheat-locked.
        BUILDER.comment("Pulsing centre-screen text for RELOAD / NO AMMO / LOW AMMO - matches",
                        "TaczPresence's own alert convention so the two feel consistent if you've used both.",
                        "Skipped entirely for guns that read ammo straight from the inventory (there's no",
                        "separate mag to run dry) and while overheat-locked.")
                .push("ammoAlerts");
    }
    /**
     * Key ammoAlerts.enabled, copied into showAmmoAlerts. Per their option texts, the three colour
     * keys below belong to RELOAD, NO AMMO and LOW AMMO respectively.
     */
    private static final ModConfigSpec.BooleanValue SHOW_AMMO_ALERTS = BUILDER
            .comment("Show the RELOAD / NO AMMO / LOW AMMO pulsing alert text.")
            .translation("modernhud.config.weapon_show_ammo_alerts").define("enabled", true);
    /**
     * Key ammoAlerts.reloadAlertColor, default 0xFFD866, converted by onLoad with that literal as
     * the second argument.
     */
    private static final ModConfigSpec.ConfigValue<String> RELOAD_ALERT_COLOR = BUILDER
            .comment("\"RELOAD\" alert colour (mag empty, reserve available), hex code.")
            .translation("modernhud.config.weapon_reload_alert_color")
            .define("reloadAlertColor", ColorConfig.toHex(0xFFD866));
    /**
     * Key ammoAlerts.noAmmoAlertColor, default 0xE85138, the same red literal as ammoLowColor.
     */
    private static final ModConfigSpec.ConfigValue<String> NO_AMMO_ALERT_COLOR = BUILDER
            .comment("\"NO AMMO\" alert colour (mag AND reserve both empty), hex code.")
            .translation("modernhud.config.weapon_no_ammo_alert_color")
            .define("noAmmoAlertColor", ColorConfig.toHex(0xE85138));
    /**
     * Key ammoAlerts.lowAmmoAlertColor, default 0xFFD866 like reloadAlertColor, so the two alerts
     * share a colour until one of them is changed.
     */
    private static final ModConfigSpec.ConfigValue<String> LOW_AMMO_ALERT_COLOR = BUILDER
            .comment("\"LOW AMMO\" alert colour (mag below the low-ammo threshold above), hex code.")
            .translation("modernhud.config.weapon_low_ammo_alert_color")
            .define("lowAmmoAlertColor", ColorConfig.toHex(0xFFD866));
    /**
     * Key ammoAlerts.ammoAlertScale, 0.25 to 4.0, with the same range and default as
     * fireTypeFlash.scale.
     */
    private static final ModConfigSpec.DoubleValue AMMO_ALERT_SCALE = BUILDER
            .comment("Scale of the alert text.")
            .translation("modernhud.config.weapon_ammo_alert_scale").defineInRange("ammoAlertScale", 1.0, 0.25, 4.0);
    /**
     * Key ammoAlerts.ammoAlertYOffset. The alerts have no matching horizontal offset key, unlike
     * the fire-type announcement, which has xOffset.
     */
    private static final ModConfigSpec.IntValue AMMO_ALERT_Y_OFFSET = BUILDER
            .comment("Vertical offset in px from screen centre (positive = further down).")
            .translation("modernhud.config.weapon_ammo_alert_y_offset").defineInRange("ammoAlertYOffset", 55, -2000, 2000);
    static { BUILDER.pop(); }

    /**
     * build() must come after every define and after the last pop, and the source order of static
     * initialisers guarantees that here. A define placed below this line would be added to the
     * builder after SPEC was built and would not belong to it.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Master render gate: true whenever ModernHUD itself should own the gun HUD's on-screen role
     * (preferredHudSource == MODERNHUD). Set by {@link #syncHudSource()}.
     */
    public static boolean enabled;
    /**
     * These mirrors of the spec values are plain statics, written only by onLoad and
     * cycleHudSource. Each holds its type's zero value (false, 0, 0.0 or null) until the first
     * load event arrives.
     */
    public static WeaponHudSource preferredHudSource;
    public static boolean showName;
    public static boolean showFireMode;
    public static boolean showReserveAmmo;
    /**
     * position is null until the first load event, as are preferredHudSource and borderStyle,
     * because enums default to null.
     */
    public static HudPosition position;
    public static int offsetX;
    public static int offsetY;
    public static double scale;
    public static double iconScale;
    public static double ammoTextScale;
    public static int frameWidth;
    public static int frameHeight;
    public static boolean zeroPadAmmo;
    public static boolean showSecondary;
    public static double secondaryIconScale;
    public static double secondaryAlpha;
    public static boolean showPanel;
    /**
     * panelColor and the other int colour fields hold the result of ColorConfig.fromHex and read 0
     * before the first load.
     */
    public static int panelColor;
    /**
     * panelOpacity, borderOpacity, textPanelOpacity and reserveOpacity are percents from 0.0 to
     * 100.0 in a double, whereas secondaryAlpha is a fraction from 0.1 to 1.0.
     */
    public static double panelOpacity;
    public static PanelBorderStyle borderStyle;
    public static int borderColor;
    public static double borderOpacity;
    public static int borderLength;
    public static int borderOutset;
    public static boolean showWeaponGlow;
    public static int weaponGlowColor;
    public static boolean showTextPanel;
    public static int textPanelColor;
    public static double textPanelOpacity;
    public static boolean showAmmoTypeIcon;
    public static double ammoTypeIconScale;
    public static boolean showAttachmentDots;
    public static int attachmentDotColor;
    public static int secondaryDotSize;
    public static boolean showSwitchSlide;
    public static int switchSlideDistance;
    public static boolean showSwitchBorderFlash;
    public static int switchBorderFlashColor;
    public static int switchBorderFlashMs;
    public static int ammoColor;
    public static int ammoLowColor;
    /**
     * A percent of mag capacity from 0.0 to 100.0, not a fraction; the default of 20.0 means one
     * fifth of the mag.
     */
    public static double lowAmmoThresholdPercent;
    public static int reserveColor;
    public static double reserveScaleOffset;
    public static double reserveOpacity;
    public static int nameColor;
    public static int fireModeColor;
    public static boolean showFireTypeFlash;
    public static int fireTypeFlashColor;
    public static int fireTypeHoldColor;
    /**
     * fireTypeFlashMs, fireTypeHoldMs and fireTypeFadeMs are milliseconds for the three
     * announcement phases, in the order flash, hold, fade.
     */
    public static int fireTypeFlashMs;
    public static int fireTypeHoldMs;
    public static int fireTypeFadeMs;
    public static double fireTypeScale;
    public static int fireTypeXOffset;
    public static int fireTypeYOffset;
    public static boolean fireTypeShowLabel;
    public static boolean showAmmoAlerts;
    public static int reloadAlertColor;
    public static int noAmmoAlertColor;
    public static int lowAmmoAlertColor;
    public static double ammoAlertScale;
    public static int ammoAlertYOffset;

    /**
     * The class-level EventBusSubscriber registers this on the mod bus. The parameter is the base
     * ModConfigEvent, so Loading, Reloading and Unloading all arrive here and the first line sorts
     * them.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // The mod bus delivers ModConfigEvent for every config of the mod, so comparing getSpec()
        // with SPEC stops other specs' loads from overwriting these fields. Unloading is skipped
        // so the fields keep their last loaded values; both Loading and Reloading pass through.
        if (event.getConfig().getSpec() != SPEC || event instanceof ModConfigEvent.Unloading) return;
        // Only the position of this assignment matters: preferredHudSource must be set before
        // syncHudSource runs at the end. The other assignments could come in any order.
        preferredHudSource = PREFERRED_HUD_SOURCE.get();
        showName = SHOW_NAME.get();
        showFireMode = SHOW_FIRE_MODE.get();
        showReserveAmmo = SHOW_RESERVE_AMMO.get();
        position = POSITION.get();
        offsetX = OFFSET_X.get();
        offsetY = OFFSET_Y.get();
        scale = SCALE.get();
        iconScale = ICON_SCALE.get();
        ammoTextScale = AMMO_TEXT_SCALE.get();
        frameWidth = FRAME_WIDTH.get();
        frameHeight = FRAME_HEIGHT.get();
        zeroPadAmmo = ZERO_PAD_AMMO.get();
        showSecondary = SHOW_SECONDARY.get();
        secondaryIconScale = SECONDARY_ICON_SCALE.get();
        secondaryAlpha = SECONDARY_ALPHA.get();
        showPanel = SHOW_PANEL.get();
        // Each colour option is a hex string turned into an int by ColorConfig.fromHex, with the
        // same literal that the option's define default uses as the second argument. For example,
        // panelColor pairs 0x0A0D11 here with toHex(0x0A0D11) in its define.
        panelColor = ColorConfig.fromHex(PANEL_COLOR.get(), 0x0A0D11);
        // IntValue.get() yields an Integer that widens to double here, so panelOpacity holds 0.0
        // to 100.0; the default of 30 becomes 30.0.
        panelOpacity = PANEL_OPACITY.get();
        borderStyle = BORDER_STYLE.get();
        borderColor = ColorConfig.fromHex(BORDER_COLOR.get(), 0xE8ECF0);
        borderOpacity = BORDER_OPACITY.get();
        borderLength = BORDER_LENGTH.get();
        borderOutset = BORDER_OUTSET.get();
        showWeaponGlow = SHOW_WEAPON_GLOW.get();
        weaponGlowColor = ColorConfig.fromHex(WEAPON_GLOW_COLOR.get(), 0xE8ECF0);
        showTextPanel = SHOW_TEXT_PANEL.get();
        textPanelColor = ColorConfig.fromHex(TEXT_PANEL_COLOR.get(), 0xE8ECF0);
        textPanelOpacity = TEXT_PANEL_OPACITY.get();
        showAmmoTypeIcon = SHOW_AMMO_TYPE_ICON.get();
        ammoTypeIconScale = AMMO_TYPE_ICON_SCALE.get();
        showAttachmentDots = SHOW_ATTACHMENT_DOTS.get();
        attachmentDotColor = ColorConfig.fromHex(ATTACHMENT_DOT_COLOR.get(), 0xFFC94A);
        secondaryDotSize = SECONDARY_DOT_SIZE.get();
        showSwitchSlide = SHOW_SWITCH_SLIDE.get();
        switchSlideDistance = SWITCH_SLIDE_DISTANCE.get();
        showSwitchBorderFlash = SHOW_SWITCH_BORDER_FLASH.get();
        switchBorderFlashColor = ColorConfig.fromHex(SWITCH_BORDER_FLASH_COLOR.get(), 0xFFC94A);
        switchBorderFlashMs = SWITCH_BORDER_FLASH_MS.get();
        ammoColor = ColorConfig.fromHex(AMMO_COLOR.get(), 0xFFFFFF);
        ammoLowColor = ColorConfig.fromHex(AMMO_LOW_COLOR.get(), 0xE85138);
        // The value arrives as a double percent such as 20.0, and no conversion to a fraction
        // happens here.
        lowAmmoThresholdPercent = LOW_AMMO_THRESHOLD_PERCENT.get();
        reserveColor = ColorConfig.fromHex(RESERVE_COLOR.get(), 0xF2F6FA);
        reserveScaleOffset = RESERVE_SCALE_OFFSET.get();
        // This widens from int to double in the same way as panelOpacity; the default of 80
        // becomes 80.0.
        reserveOpacity = RESERVE_OPACITY.get();
        nameColor = ColorConfig.fromHex(NAME_COLOR.get(), 0xE6EEF5);
        fireModeColor = ColorConfig.fromHex(FIRE_MODE_COLOR.get(), 0x9FD3F0);
        showFireTypeFlash = SHOW_FIRE_TYPE_FLASH.get();
        fireTypeFlashColor = ColorConfig.fromHex(FIRE_TYPE_FLASH_COLOR.get(), 0xFFD866);
        fireTypeHoldColor = ColorConfig.fromHex(FIRE_TYPE_HOLD_COLOR.get(), 0xFFFFFF);
        fireTypeFlashMs = FIRE_TYPE_FLASH_MS.get();
        fireTypeHoldMs = FIRE_TYPE_HOLD_MS.get();
        fireTypeFadeMs = FIRE_TYPE_FADE_MS.get();
        fireTypeScale = FIRE_TYPE_SCALE.get();
        fireTypeXOffset = FIRE_TYPE_X_OFFSET.get();
        fireTypeYOffset = FIRE_TYPE_Y_OFFSET.get();
        fireTypeShowLabel = FIRE_TYPE_SHOW_LABEL.get();
        showAmmoAlerts = SHOW_AMMO_ALERTS.get();
        reloadAlertColor = ColorConfig.fromHex(RELOAD_ALERT_COLOR.get(), 0xFFD866);
        noAmmoAlertColor = ColorConfig.fromHex(NO_AMMO_ALERT_COLOR.get(), 0xE85138);
        lowAmmoAlertColor = ColorConfig.fromHex(LOW_AMMO_ALERT_COLOR.get(), 0xFFD866);
        ammoAlertScale = AMMO_ALERT_SCALE.get();
        ammoAlertYOffset = AMMO_ALERT_Y_OFFSET.get();
        // syncHudSource runs last, after preferredHudSource has been read, so every Loading or
        // Reloading event also updates enabled and the TaczCompat switches.
        syncHudSource();
    }

    /**
     * Applies {@link #preferredHudSource} to the master {@link #enabled} flag, to TACZ's own gun HUD,
     * and - for the non-ModernHUD sources - to TaczPresence's HUD type via
     * {@link TaczCompat#setPresenceHudType}, so only one gun HUD renders at a time.
     */
    public static void syncHudSource() {
        // enabled is the only field not read from the spec, and it is true only for MODERNHUD. If
        // this runs before any load, preferredHudSource is null, so enabled ends up false and the
        // branch below calls setPresenceHudType(false).
        enabled = preferredHudSource == WeaponHudSource.MODERNHUD;
        // TACZ's own gun HUD is switched off while ModernHUD's widget is the active source.
        TaczCompat.setVanillaGunHudEnabled(!enabled);
        // TaczPresence's selector only follows the choice when it isn't ModernHUD's own widget.
        if (preferredHudSource != WeaponHudSource.MODERNHUD) {
            // TACZ_P_HUD passes true and TACZ_HUD passes false. Together with the call above,
            // TACZ_HUD gives enabled false, the TACZ HUD on and presence false, while TACZ_P_HUD
            // gives enabled false, the TACZ HUD on and presence true.
            TaczCompat.setPresenceHudType(preferredHudSource == WeaponHudSource.TACZ_P_HUD);
        }
    }

    /**
     * Cycles {@link #preferredHudSource} one step forward (wrapping around), saves it and immediately
     * re-syncs (see {@link #syncHudSource}). Skips TACZ_P_HUD when TaczPresence isn't installed.
     */
    public static void cycleHudSource() {
        // The switch expression names each constant and has no default, so adding a
        // WeaponHudSource constant stops compilation until it is handled here. Switching on a null
        // preferredHudSource, as before the first load, throws NullPointerException, so onLoad
        // must have run first.
        preferredHudSource = switch (preferredHudSource) {
            case MODERNHUD -> WeaponHudSource.TACZ_HUD;
            // When TaczCompat.presenceLoaded() is true the cycle is MODERNHUD, TACZ_HUD,
            // TACZ_P_HUD and back to MODERNHUD; otherwise TACZ_HUD goes straight back to
            // MODERNHUD. A stored TACZ_P_HUD still moves on to MODERNHUD either way.
            case TACZ_HUD -> TaczCompat.presenceLoaded() ? WeaponHudSource.TACZ_P_HUD : WeaponHudSource.MODERNHUD;
            case TACZ_P_HUD -> WeaponHudSource.MODERNHUD;
        };
        // set() must come before save(), because save() writes what the spec holds; without set()
        // the file would keep the old choice and the next load would revert the static field.
        PREFERRED_HUD_SOURCE.set(preferredHudSource);
        // This persists the choice to the config file so it survives a restart, not only the
        // current session.
        SPEC.save();
        // Re-syncs directly rather than waiting for a load event, so enabled and the TaczCompat
        // switches change at once.
        syncHudSource();
    }
}
