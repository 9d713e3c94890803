/*
 * Client mixin into Superb Warfare's kill feed that replaces each plain string draw in
 * renderKillMessages with a styled component. The text is matched against the record's target name
 * first, then the attacker's. On a match, it is split into words and coloured word by word: a
 * skull symbol is bold red, the owner's name white, rank words from a fixed table bold in their
 * own colour, and anything else light grey. Text that matches neither name is drawn unstyled.
 */
package br.com.lanromex.rizomamc.mixin;

import com.atsuishio.superbwarfare.client.overlay.KillMessageOverlay;
import com.atsuishio.superbwarfare.tools.LivingKillRecord;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = KillMessageOverlay.class, remap = false)
public abstract class SuperbWarfareKillFeedOverlayMixin {
    /**
     * Keys are upper case and words are upper-cased with Locale.ROOT before lookup, so "Sargento"
     * matches too. The accented and unaccented spellings share one colour.
     */
    private static final Map<String, Integer> PREFIX_COLORS = Map.ofEntries(
            Map.entry("RECRUTA", 0xA7ADB4),
            Map.entry("SOLDADO", 0x55B96A),
            Map.entry("SARGENTO", 0xF2C94C),
            Map.entry("TENENTE", 0x4DA3FF),
            Map.entry("CAPITÃO", 0xA56CFF),
            Map.entry("CAPITAO", 0xA56CFF),
            Map.entry("CORONEL", 0xFF6B6B),
            Map.entry("MARECHAL", 0x9E1B32),
            Map.entry("MAGNATA", 0x00FF6A),
            Map.entry("RICO", 0x00D4FF),
            Map.entry("BRUXO", 0xAA55FF));

    /**
     * The handler takes the redirected drawString arguments first, then the arguments of
     * renderKillMessages. Coordinates are rounded because the component overload takes ints, and
     * the drawn width is returned in place of the original call's result.
     */
    @Redirect(method = "renderKillMessages", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;FFIZ)I"))
    private int lanromex$drawStyledName(GuiGraphics graphics, Font font, String text, float x, float y, int color,
            boolean shadow, LivingKillRecord record, GuiGraphics ignoredGraphics, float ignoredX, int ignoredColor,
            float ignoredY, boolean iconOnly, boolean facingRight) {
        Component name = selectName(text, record.getAttacker(), record.getTarget());
        return graphics.drawString(font, name, Math.round(x), Math.round(y), color, shadow);
    }

    private static Component selectName(String text, Entity attacker, Entity target) {
        String targetName = target.getName().getString();
        String attackerName = attacker.getName().getString();
        // contains already covers equals. Because the target is checked first, text holding both
        // names is styled with the target as owner.
        if (text.equals(targetName) || text.contains(targetName))
            return styledFeedName(text, targetName);
        if (text.equals(attackerName) || text.contains(attackerName))
            return styledFeedName(text, attackerName);
        return Component.literal(text);
    }

    private static Component styledFeedName(String text, String ownerName) {
        MutableComponent component = Component.empty();
        // Trimming and splitting on whitespace collapse runs of spaces, so "  RICO  Steve" is
        // redrawn as "RICO Steve". A name containing spaces never equals a single word, so its
        // words fall through to the table or grey.
        String[] parts = text.trim().split("\\s+");
        for (int index = 0; index < parts.length; index++) {
            if (index > 0)
                component.append(Component.literal(" "));
            String part = parts[index];
            String normalized = part.toUpperCase(Locale.ROOT);
            if (part.equals("☠")) {
                component.append(Component.literal(part).withStyle(Style.EMPTY
                        .withColor(TextColor.fromRgb(0xFF3B3B))
                        .withBold(true)));
                continue;
            }
            if (part.equals(ownerName)) {
                component.append(Component.literal(part).withStyle(Style.EMPTY
                        .withColor(TextColor.fromRgb(0xFFFFFF))));
                continue;
            }
            Integer prefixColor = PREFIX_COLORS.get(normalized);
            if (prefixColor != null) {
                component.append(Component.literal(part).withStyle(Style.EMPTY
                        .withColor(TextColor.fromRgb(prefixColor))
                        .withBold(true)));
            } else {
                component.append(Component.literal(part).withStyle(Style.EMPTY
                        .withColor(TextColor.fromRgb(0xD6D6D6))));
            }
        }
        return component;
    }
}
