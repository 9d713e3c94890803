package cc.meltavik.modernhud.client;

import java.lang.reflect.Method;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

/**
 * Layer tied to xaero's minimap. {@code xaero.hud.minimap.BuiltInHudModules.MINIMAP} and its
 * {@code ModuleSession} are resolved lazily through reflection, and any failure leaves
 * {@code unavailable} set so the lookup is never retried. The layer currently draws nothing.
 */
public class MinimapFrameOverlay implements LayeredDraw.Layer {
    private static boolean resolved;
    private static boolean unavailable;
    private static Object minimapModule;
    private static Method getCurrentSession;
    private static Method isActive;
    private static Method getEffectiveX, getEffectiveY, getWidth, getHeight;

    /**
     * Lookups run at most once. A failure sets unavailable, which is checked before resolved, so
     * later calls return false without touching reflection again.
     */
    private static boolean resolve() {
        if (unavailable) return false;
        if (resolved) return true;
        try {
            Class<?> builtIn = Class.forName("xaero.hud.minimap.BuiltInHudModules");
            // MINIMAP is a static field, hence the null receiver. The session getter is looked up
            // on the module's runtime class.
            minimapModule = builtIn.getField("MINIMAP").get(null);
            getCurrentSession = minimapModule.getClass().getMethod("getCurrentSession");

            Class<?> session = Class.forName("xaero.hud.module.ModuleSession");
            isActive = session.getMethod("isActive");
            getEffectiveX = session.getMethod("getEffectiveX", int.class, double.class);
            getEffectiveY = session.getMethod("getEffectiveY", int.class, double.class);
            getWidth = session.getMethod("getWidth", double.class);
            getHeight = session.getMethod("getHeight", double.class);
            // This is set only after every handle is found, so a partial lookup never counts as
            // resolved.
            resolved = true;
            return true;
        } catch (Throwable e) {
            // No xaero / incompatible build — degrade this overlay for the process.
            unavailable = true;
            return false;
        }
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft.getInstance();
    }
}
