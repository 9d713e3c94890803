/*
 * Reads TaCZ gun state from a held ItemStack for the HUD: loaded and reserve ammo, magazine
 * capacity, attachment slots, fire modes and the gun's HUD icon. It can also switch TaCZ's own gun
 * HUD and TaCZ Presence's HUD type through reflection. Most accessors go through iGun, and data
 * from the gun's client index goes through clientIndex. Four one-entry caches sit in static fields
 * shared by every caller: the gun lookup, the client index, the reserve count and the inventory
 * ammo total. Each cache stores the last stack, its result and the time it was computed. A cache
 * hit needs the very same stack object and a young enough entry, so alternating between two stacks
 * recomputes every time.
 */
package cc.meltavik.modernhud.client.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunReloadData;
import com.tacz.guns.util.AttachmentDataUtils;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class TaczCompat {
    
    /**
     * Read once when the class initializes; every public entry point that touches TaCZ types
     * checks this flag, directly or through iGun.
     */
    private static final boolean LOADED = ModList.get().isLoaded("tacz");

    /**
     * Native size of the gun HUD texture in GUI px, used both for iconSize and as the blit region
     * and texture size.
     */
    private static final int CANVAS_W = 39;
    private static final int CANVAS_H = 13;

    private static IGun iGunCache;
    private static ItemStack iGunCacheStack;
    private static long iGunCacheMillis = -1000L;

    private static ClientGunIndex indexCache;
    private static ItemStack indexCacheStack;
    private static long indexCacheMillis = -1000L;

    /**
     * Sentinels from reserveAmmo: NO_RESERVE marks an inventory-fed gun whose ammo magAmmo already
     * reports, and INFINITE marks an infinite reload.
     */
    public static final int NO_RESERVE = Integer.MIN_VALUE;
    public static final int INFINITE = -1;

    private static int reserveResult;
    private static ItemStack reserveResultGun;
    private static long reserveResultMillis = -1000L;

    private static int invTotalCache;
    private static ItemStack invTotalGun;
    private static long invTotalMillis = -1000L;

    /**
     * Null means not checked yet; after the first call it holds the answer for the rest of the
     * session.
     */
    private static Boolean presenceLoadedCache;

    private TaczCompat() {
    }

    public static boolean loaded() {
        return LOADED;
    }

    /**
     * Sets TaCZ's own gun-HUD render switch
     * ({@code com.tacz.guns.config.client.RenderConfig.GUN_HUD_ENABLE}) via reflection.
     *
     * <p>Works both when the field is a plain {@code Boolean} and when it is a config value with a
     * {@code set(Object)} method. Any failure is swallowed, so this never throws.
     *
     * @param enabled the value written to TaCZ's gun-HUD switch
     */
    public static void setVanillaGunHudEnabled(boolean enabled) {
        if (!LOADED) return;
        try {
            Class<?> renderConfig = Class.forName("com.tacz.guns.config.client.RenderConfig");
            Field field = renderConfig.getField("GUN_HUD_ENABLE");
            Object value = field.get(null);
            // A plain Boolean field is overwritten in place; anything else is treated as a config
            // value and its set method is called. A null value throws inside getClass and lands in
            // the catch.
            if (value instanceof Boolean) {
                field.set(null, enabled);
            } else {
                value.getClass().getMethod("set", Object.class).invoke(value, enabled);
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean presenceLoaded() {
        if (presenceLoadedCache == null) {
            try {
                // A failing ModList lookup is cached as false, so it is not retried.
                presenceLoadedCache = ModList.get().isLoaded("tacz_presence");
            } catch (Throwable ignored) {
                presenceLoadedCache = false;
            }
        }

        return presenceLoadedCache;
    }

    /**
     * Selects TaCZ Presence's HUD type via its GUN_HUD_TYPE config: true -> TACZ_P_HUD,
     * false -> TACZ_HUD. Resolved by enum constant name so a rename degrades to a no-op instead
     * of throwing.
     */
    public static void setPresenceHudType(boolean presenceHud) {
        if (!presenceLoaded()) return;
        try {
            Class<?> configClass = Class.forName("com.tacz.presence.config.PresenceConfig");
            Class<?> hudTypeClass = Class.forName("com.tacz.presence.config.PresenceConfig$HudType");
            Object selected = null;
            // Matching by constant name avoids linking against the enum at compile time; the
            // ternary picks which name to look for.
            for (Object constant : hudTypeClass.getEnumConstants()) {
                String name = ((Enum<?>) constant).name();
                if (presenceHud ? name.equals("TACZ_P_HUD") : name.equals("TACZ_HUD")) {
                    selected = constant;
                    break;
                }
            }

            // If neither name exists, the config is left untouched.
            if (selected == null) return;
            Object option = configClass.getField("GUN_HUD_TYPE").get(null);
            option.getClass().getMethod("set", Object.class).invoke(option, selected);
        } catch (Throwable ignored) {
        }
    }

    /* ---------- short-lived cached accessors ---------- */

    /**
     * Whether the stack is a TaCZ gun — reuses {@link #iGun}'s cache.
     */
    public static boolean isGun(ItemStack stack) {
        return LOADED && iGun(stack) != null;
    }

    private static IGun iGun(ItemStack stack) {
        long now = Util.getMillis();
        // Compares by identity, not equals. A null result is cached as well, so a non-gun stack is
        // not rechecked within 20 ms.
        if (iGunCacheStack == stack && now - iGunCacheMillis < 20L) return iGunCache;
        IGun gun = IGun.getIGunOrNull(stack);
        iGunCache = gun;
        iGunCacheStack = stack;
        iGunCacheMillis = now;
        return gun;
    }

    public static ResourceLocation gunId(ItemStack stack) {
        IGun gun = iGun(stack);
        return gun == null ? null : gun.getGunId(stack);
    }

    public static boolean usesInventoryAmmo(ItemStack stack) {
        IGun gun = iGun(stack);
        return gun != null && gun.useInventoryAmmo(stack);
    }

    private static ClientGunIndex clientIndex(ItemStack stack) {
        long now = Util.getMillis();
        if (indexCacheStack == stack && now - indexCacheMillis < 20L) return indexCache;
        IGun gun = iGun(stack);
        // The index is null when the stack is not a gun or TaCZ has no client index for its gun
        // id.
        ClientGunIndex index = gun == null
                ? null
                : TimelessAPI.getClientGunIndex(gun.getGunId(stack)).orElse(null);
        indexCache = index;
        indexCacheStack = stack;
        indexCacheMillis = now;
        return index;
    }

    /**
     * Loaded rounds plus a chambered round. Guns fed from the inventory report their inventory
     * total instead, capped at 9999.
     */
    public static int magAmmo(Player player, ItemStack stack) {
        IGun gun = iGun(stack);
        if (gun == null) return 0;
        int ammo;
        // An inventory-fed gun has no magazine of its own. A player who needs no ammo check (or a
        // creative ammo box) yields 9999, dummy ammo yields its stored amount, and otherwise the
        // matching inventory ammo is counted. The chambered round is then added and the sum
        // capped. Example: 9999 + 1 gives 10000, which is cut back to 9999.
        if (gun.useInventoryAmmo(stack)) {
            if (!needCheckAmmo(player)) {
                ammo = 9999;
            } else if (gun.useDummyAmmo(stack)) {
                ammo = gun.getDummyAmmoAmount(stack);
            } else {
                ammo = inventoryAmmoTotal(player, stack);
            }
            return Math.min(9999, ammo + barrelBonus(stack));
        }

        // Magazine-fed guns are not capped.
        ammo = gun.getCurrentAmmoCount(stack);
        return ammo + barrelBonus(stack);
    }

    // +1 for a round in the barrel, except for open-bolt guns.
    private static int barrelBonus(ItemStack stack) {
        IGun gun = iGun(stack);
        if (gun == null || !gun.hasBulletInBarrel(stack)) return 0;
        ClientGunIndex index = clientIndex(stack);
        // Without gun data the bolt type is unknown, so a chambered round counts as 1; only an
        // OPEN_BOLT gun drops it.
        if (index == null || index.getGunData() == null) return 1;
        return index.getGunData().getBolt() == Bolt.OPEN_BOLT ? 0 : 1;
    }

    /** The magazine's total capacity, NOT the loaded count. -1 if the index is unavailable. */
    public static int magCapacity(ItemStack stack) {
        ClientGunIndex index = clientIndex(stack);
        if (index == null) return -1;
        GunData data = index.getGunData();
        if (data == null) return -1;
        // The capacity comes from AttachmentDataUtils using both the stack and the base gun data,
        // so attachments on the stack can change it.
        return AttachmentDataUtils.getAmmoCountWithAttachment(stack, data);
    }

    /** Returns {@code [total, filled]} attachment slot counts. */
    public static int[] attachmentSlotCounts(ItemStack stack) {
        IGun gun = iGun(stack);
        if (gun == null) return new int[]{0, 0};
        int total = 0;
        int filled = 0;
        // NONE is skipped, a type counts toward total only if this gun accepts it, and it counts
        // as filled if its attachment id is not the empty id. Example: a gun accepting scope,
        // muzzle and stock with only a scope fitted gives [3, 1].
        for (AttachmentType type : AttachmentType.values()) {
            if (type == AttachmentType.NONE || !gun.allowAttachmentType(stack, type)) continue;
            total++;
            if (!DefaultAssets.isEmptyAttachmentId(gun.getAttachmentId(stack, type))) filled++;
        }

        return new int[]{total, filled};
    }

    public static int reserveAmmo(Player player, ItemStack stack) {
        IGun gun = iGun(stack);
        if (gun == null) return 0;
        long now = Util.getMillis();
        // This cache is keyed on the stack only, so a different player passed within 50 ms gets
        // the same result.
        if (reserveResultGun == stack && now - reserveResultMillis < 50L) return reserveResult;
        reserveResultGun = stack;
        reserveResultMillis = now;
        reserveResult = computeReserve(player, stack, gun);
        return reserveResult;
    }

    private static int computeReserve(Player player, ItemStack stack, IGun gun) {
        // The order sets precedence: inventory feeding beats an infinite reload, which beats dummy
        // ammo, which beats the no-check 9999.
        if (gun.useInventoryAmmo(stack)) return NO_RESERVE;
        if (isReloadInfinite(stack)) return INFINITE;
        if (gun.useDummyAmmo(stack)) return gun.getDummyAmmoAmount(stack);
        if (!needCheckAmmo(player)) return 9999;
        return inventoryAmmoTotal(player, stack);
    }

    private static boolean isReloadInfinite(ItemStack stack) {
        ClientGunIndex index = clientIndex(stack);
        if (index == null || index.getGunData() == null) return false;
        GunReloadData reloadData = index.getGunData().getReloadData();
        return reloadData != null && reloadData.isInfinite();
    }

    private static boolean needCheckAmmo(Player player) {
        try {
            IGunOperator operator = IGunOperator.fromLivingEntity(player);
            // A missing operator or any failure counts as needing a check, so real ammo gets
            // counted instead of 9999.
            return operator == null || operator.needCheckAmmo();
        } catch (Throwable ignored) {
            return true;
        }
    }

    private static int inventoryAmmoTotal(Player player, ItemStack stack) {
        long now = Util.getMillis();
        if (invTotalGun == stack && now - invTotalMillis < 50L) return invTotalCache;
        int count = 0;
        // Every slot of the player's inventory container is scanned.
        int last = player.getInventory().getContainerSize();

        for (int i = 0; i < last; i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (slot.isEmpty()) continue;
            Item item = slot.getItem();
            if (item instanceof IAmmoBox ammoBox && ammoBox.isAmmoBoxOfGun(stack, slot)) {
                // The first creative ammo box for this gun ends the scan, and 9999 is cached as
                // the total.
                if (ammoBox.isAllTypeCreative(slot) || ammoBox.isCreative(slot)) {
                    invTotalCache = 9999;
                    invTotalGun = stack;
                    invTotalMillis = now;
                    return 9999;
                }

                // A box adds its stored round count, while loose ammo adds its stack size.
                // Example: a box holding 60 plus two loose stacks of 30 gives 120.
                count += ammoBox.getAmmoCount(slot);
            } else if (item instanceof IAmmo ammo && ammo.isAmmoOfGun(stack, slot)) {
                count += slot.getCount();
            }
        }

        invTotalCache = count;
        invTotalGun = stack;
        invTotalMillis = now;
        return count;
    }

    public static String fireMode(ItemStack stack) {
        IGun gun = iGun(stack);
        if (gun == null) return "";
        FireMode fireMode = gun.getFireMode(stack);
        // Returns the enum constant name, or an empty string when there is no gun or no mode.
        return fireMode == null ? "" : fireMode.name();
    }

    public static String[] supportedFireModes(ItemStack stack) {
        ClientGunIndex index = clientIndex(stack);
        if (index == null || index.getGunData() == null) return new String[0];
        List<FireMode> set = index.getGunData().getFireModeSet();
        if (set == null || set.isEmpty()) return new String[0];
        // The LinkedHashSet drops repeated modes but keeps the order of the gun data's list.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (FireMode mode : set) {
            if (mode != null) names.add(mode.name());
        }

        return names.toArray(new String[0]);
    }

    /* ---------- gun icon ---------- */

    public static boolean hasHudTexture(ItemStack stack) {
        ClientGunIndex index = clientIndex(stack);
        if (index == null) return false;
        GunDisplayInstance instance = index.getDefaultDisplay();
        return instance != null && instance.getHUDTexture() != null;
    }

    /** Final icon {@code [w, h]} in GUI px. */
    public static int[] iconSize(float scale) {
        // Each side is rounded separately. Example: scale 1.5 turns 39 × 13 into 58.5 × 19.5,
        // which rounds to [59, 20].
        return new int[]{
                Math.round(CANVAS_W * scale),
                Math.round(CANVAS_H * scale)
        };
    }

    /**
     * Draws the gun's HUD texture scaled by {@code scale} and anchored at {@code (x, y)}.
     * Does nothing if the gun has no HUD texture.
     */
    public static void renderHudTexture(GuiGraphics graphics, ItemStack stack, int x, int y, float scale) {
        ClientGunIndex index = clientIndex(stack);
        if (index == null) return;
        GunDisplayInstance instance = index.getDefaultDisplay();
        if (instance == null) return;
        ResourceLocation texture = instance.getHUDTexture();
        if (texture == null) return;
        // Blending is enabled so the texture's alpha shows. The nested finally blocks pop the pose
        // and disable blending even if the blit throws.
        RenderSystem.enableBlend();
        try {
            // Resetting the shader color to opaque white keeps a tint left by earlier drawing off
            // the icon.
            RenderSystem.setShaderColor(1, 1, 1, 1);
            PoseStack pose = graphics.pose();
            pose.pushPose();
            try {
                pose.translate(x, y, 0);
                pose.scale(scale, scale, 1f);
                // Draws the whole texture as a 39 × 13 region at the origin. The translate and
                // scale on the pose place it at (x, y) and size it, matching iconSize.
                graphics.blit(texture, 0, 0, 0f, 0f, CANVAS_W, CANVAS_H, CANVAS_W, CANVAS_H);
            } finally {
                pose.popPose();
            }
        } finally {
            RenderSystem.disableBlend();
        }
    }
}
