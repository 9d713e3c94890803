/*
 * Plays the hit or shield-break sound for a feedback event and records when it happened. Overlays
 * then time their icons through the millisSince methods. A timestamp of -1 means the event has
 * never fired, and both getters pass that through as -1.
 */
package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.SoundRegistry;
import cc.meltavik.modernhud.config.HudConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class ClientFeedback {

    private static long lastHitTriggerMillis = -1L;
    private static long lastBreakTriggerMillis = -1L;

    private ClientFeedback() {}

    public static void handle(boolean shieldBroke, boolean localIsVictim) {
        // When the local player is not the victim, the event is dropped unless
        // showFeedbackWhenVictim is set.
        if (!localIsVictim && !HudConfig.showFeedbackWhenVictim) return;
        LocalPlayer player = Minecraft.getInstance().player;

        if (shieldBroke) {
            if (player != null) player.playSound(SoundRegistry.ABSORPTION_BREAK, HudConfig.breakSoundVolume, 1.0f);
            // A break time is recorded only when the local player is the victim, while a hit time
            // is recorded in every case that gets this far.
            if (localIsVictim) lastBreakTriggerMillis = System.currentTimeMillis();
        } else {
            if (player != null) player.playSound(SoundRegistry.ARMOR_HIT, HudConfig.hitSoundVolume, 1.0f);
            lastHitTriggerMillis = System.currentTimeMillis();
        }
    }

    public static long millisSinceBreakTrigger() {
        return lastBreakTriggerMillis < 0 ? -1L : System.currentTimeMillis() - lastBreakTriggerMillis;
    }

    public static long millisSinceHitTrigger() {
        return lastHitTriggerMillis < 0 ? -1L : System.currentTimeMillis() - lastHitTriggerMillis;
    }
}
