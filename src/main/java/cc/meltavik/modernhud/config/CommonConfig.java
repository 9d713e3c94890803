/*
 * Declares three on/off options for shield hit and break feedback in a NeoForge config spec,
 * grouped in a "shieldFeedback" section. The spec is built once in the static initializer. The
 * load handler then copies the current values into public static booleans so other code can read
 * plain fields. Those fields stay false until the first matching load or reload event arrives.
 */
package cc.meltavik.modernhud.config;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common feature toggles for the shield (Absorption) hit/break feedback.
 */
@EventBusSubscriber(modid = "modernhud", bus = EventBusSubscriber.Bus.MOD)
public class CommonConfig {

    /**
     * Only used during static initialization; every push must be matched by a pop before build.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue ENABLE_HIT_FEEDBACK;
    private static final ModConfigSpec.BooleanValue ENABLE_BREAK_FEEDBACK;
    private static final ModConfigSpec.BooleanValue CLEAR_ABSORPTION_ON_EFFECT_END;

    public static final ModConfigSpec SPEC;

    static {
        // push opens the "shieldFeedback" section, so every define up to pop is stored under it.
        BUILDER.comment("Server-side detection of Absorption being hit/depleted.",
                        "Only ever notifies the attacker and the victim directly - never anyone else nearby.")
               .push("shieldFeedback");

        ENABLE_HIT_FEEDBACK = BUILDER
                .comment("When a hit lands on an entity's active Absorption without fully depleting it,",
                         "notify the attacker and the victim (sound only) so both know the shield held.")
                .translation("modernhud.config.enable_hit_feedback")
                .define("enableHitFeedback", true);

        ENABLE_BREAK_FEEDBACK = BUILDER
                .comment("When a hit (or the effect running out) fully depletes an entity's Absorption,",
                         "notify the attacker (sound + icon, see client config for where it shows) and the victim (sound only).")
                .translation("modernhud.config.enable_break_feedback")
                .define("enableBreakFeedback", true);

        CLEAR_ABSORPTION_ON_EFFECT_END = BUILDER
                .comment("Vanilla quirk: normally, when the Absorption effect ends (its timer runs out, or",
                         "it's removed by /effect clear, a milk bucket, etc.), the leftover absorption HEARTS",
                         "are NOT reset - they silently stick around and only go away once enough damage",
                         "consumes them. That makes the HUD bar look 'stuck' after clearing the effect.",
                         "With this on, ending the Absorption effect (any way) also zeroes the entity's",
                         "absorption points immediately, so the HUD (and the actual shield) both clear",
                         "together. This is a deliberate small gameplay change from vanilla; turn it off",
                         "to restore the original vanilla behaviour.")
                .translation("modernhud.config.clear_absorption_on_effect_end")
                .define("clearAbsorptionOnEffectEnd", true);

        BUILDER.pop();

        // Built after pop, so all three values belong to this spec; the value objects only read
        // correctly once the config is loaded.
        SPEC = BUILDER.build();
    }

    /**
     * Cached copies refreshed by onLoad; they read false before any load event.
     */
    public static boolean enableHitFeedback;
    public static boolean enableBreakFeedback;
    public static boolean clearAbsorptionOnEffectEnd;

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Load events fire for every config of the mod, so any other spec is skipped by an
        // identity check.
        if (event.getConfig().getSpec() != SPEC) return;
        // Skipping Unloading means only load and reload events refresh the values, and the cached
        // fields keep their last values after unloading.
        if (event instanceof ModConfigEvent.Unloading) return;
        enableHitFeedback = ENABLE_HIT_FEEDBACK.get();
        enableBreakFeedback = ENABLE_BREAK_FEEDBACK.get();
        clearAbsorptionOnEffectEnd = CLEAR_ABSORPTION_ON_EFFECT_END.get();
    }
}
