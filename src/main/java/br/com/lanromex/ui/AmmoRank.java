/*
 * Reads and changes a player's ammo rank held by br.com.lanromex.ammo.LanromexAmmoServer, reaching
 * its private members through reflection. preparar() resolves the needed methods, field and
 * constructor once and caches them. If any lookup throws, that failure is remembered and every
 * later call returns early. aplicar writes a bonus suffix onto the stored rank string, and limites
 * turns a suffixed rank into a new limits object scaled by that bonus.
 */
package br.com.lanromex.ui;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;


public final class AmmoRank {
    private static final String CLS = "br.com.lanromex.ammo.LanromexAmmoServer";
    private static Method getAmmo, markDirty, limits;
    private static Field rank;
    private static Constructor<?> novoLimite;
    /**
     * Set once any lookup fails and never cleared, so the lookups are not retried.
     */
    private static boolean falhou;

    private AmmoRank() {}

    private static boolean preparar() {
        if (falhou) return false;
        // getAmmo is assigned first, but falhou is checked before it, so a lookup run that threw
        // partway is never treated as ready.
        if (getAmmo != null) return true;
        try {
            Class<?> ammo = Class.forName(CLS);
            getAmmo = ammo.getDeclaredMethod("getAmmo", ServerPlayer.class);
            getAmmo.setAccessible(true);
            markDirty = ammo.getDeclaredMethod("markDirty", ServerPlayer.class);
            markDirty.setAccessible(true);
            limits = ammo.getDeclaredMethod("limits", String.class);
            limits.setAccessible(true);
            rank = Class.forName(CLS + "$PlayerAmmo").getDeclaredField("rank");
            rank.setAccessible(true);
            novoLimite = Class.forName(CLS + "$Limits")
                    .getDeclaredConstructor(int.class, int.class, int.class);
            novoLimite.setAccessible(true);
            return true;
        } catch (Throwable t) {
            falhou = true;
            return false;
        }
    }

    // O rank é gravado como "base|bonus", onde bonus é o aumento percentual dos limites.
    public static void aplicar(ServerPlayer player, int bonus) {
        if (!preparar()) return;
        try {
            Object s = getAmmo.invoke(null, player);
            String atual = (String) rank.get(s);
            // The base is the text before the first '|', or "recruta" when the rank is null or
            // blank. For example "sargento|20" with bonus 0 becomes "sargento", and with bonus 15
            // becomes "sargento|15".
            String base = atual == null || atual.isBlank() ? "recruta" : atual.split("\\|", 2)[0];
            String novo = bonus > 0 ? base + "|" + bonus : base;
            // Writes and marks the player dirty only when the string actually changes; any
            // reflection error leaves the rank untouched.
            if (!novo.equals(atual)) {
                rank.set(s, novo);
                markDirty.invoke(null, player);
            }
        } catch (Throwable ignored) {}
    }

    public static Object limites(String rankAtual) {
        // Ranks without a '|' suffix return null before any reflection runs.
        if (rankAtual == null || rankAtual.indexOf('|') < 0 || !preparar()) return null;
        try {
            String[] p = rankAtual.split("\\|", 2);
            int bonus = Integer.parseInt(p[1].trim());
            Object out = limits.invoke(null, p[0]);
            // Example: bonus 25 gives mult 1.25, so limits of 40/7/3 become 50/9/4 (8.75 and 3.75
            // round up).
            float mult = 1f + (bonus / 100f);
            Class<?> c = out.getClass();
            Method light = c.getDeclaredMethod("light");
            Method heavy = c.getDeclaredMethod("heavy");
            Method special = c.getDeclaredMethod("special");
            light.setAccessible(true);
            heavy.setAccessible(true);
            special.setAccessible(true);
            int l = (int) light.invoke(out), h = (int) heavy.invoke(out), s = (int) special.invoke(out);
            return novoLimite.newInstance(Math.round(l * mult), Math.round(h * mult), Math.round(s * mult));
        } catch (Throwable ignored) {
            return null;
        }
    }
}
