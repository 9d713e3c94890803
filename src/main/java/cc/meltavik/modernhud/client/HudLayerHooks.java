package cc.meltavik.modernhud.client;

import cc.meltavik.modernhud.config.HudConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Integração com o GUI vanilla: cancela o placar lateral vanilla quando {@code sidebarEnabled},
 * cancela as barras de boss quando o anúncio próprio está ativo e guarda onde as barras de boss
 * terminam para a bússola não sobrepô-las.
 */
@EventBusSubscriber(modid = "modernhud", value = Dist.CLIENT)
public final class HudLayerHooks {
    /** Base da última barra de boss desenhada, em coordenadas de GUI. */
    private static volatile int bossBottom = -1;
    /**
     * Written by the boss-bar event and read by the compass without a lock.
     */
    private static volatile long bossUpdatedNanos;

    private HudLayerHooks() {
    }

    @SubscribeEvent
    public static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        // O placar lateral do mod substitui o vanilla.
        if (HudConfig.sidebarEnabled && VanillaGuiLayers.SCOREBOARD_SIDEBAR.equals(event.getName())) {
            // The vanilla sidebar is hidden only while the mod's sidebar is enabled.
            event.setCanceled(true);
        }
        // A aparência de boss fica totalmente no "Anúncios": desligada ou sem renderer ativo,
        // a barra vanilla volta a aparecer e fica sendo a válida.
        if (HudConfig.bossBannerEnabled && BossBanners.available()
                && VanillaGuiLayers.BOSS_OVERLAY.equals(event.getName())) {
            // This must match the banner condition in CompassOverlay. Otherwise boss bars vanish
            // with no banner drawn, or both appear.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        // The event fires once per bar, so the last bar drawn sets the bottom edge, which is y
        // plus the row increment.
        bossBottom = event.getY() + event.getIncrement();
        bossUpdatedNanos = System.nanoTime();
    }

    /** Base das barras de boss, ou -1 se nenhuma foi desenhada nos últimos 150 ms. */
    static int bossBarsBottom() {
        // Comparing a nanoTime difference avoids overflow. The initial -1 keeps the result at -1
        // even if the time check passes before any bar has been seen.
        return System.nanoTime() - bossUpdatedNanos < 150_000_000L ? bossBottom : -1;
    }
}
