package cc.meltavik.modernhud.client.compat;

import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;

/**
 * Superb Warfare integration. The vehicle class is resolved lazily by name via Class.forName
 * inside a try/catch, so the absence of the mod degrades gracefully.
 */
public final class SuperbWarfareCompat {
    
    /**
     * Checked once at class load.
     */
    private static final boolean LOADED = ModList.get().isLoaded("superbwarfare");
    private static Class<?> vehicleEntityClass;

    /**
     * Guards the reflective lookup, so a failed lookup leaves null cached instead of retrying
     * every frame.
     */
    private static boolean lookupAttempted;

    private SuperbWarfareCompat() {
    }

    public static boolean loaded() {
        return LOADED;
    }

    /**
     * True if the given entity is currently riding a Superb Warfare vehicle entity.
     * Checks the entity's vehicle with Class#isInstance; if the vehicle class cannot
     * be resolved, returns false.
     */
    public static boolean isInVehicle(Entity entity) {
        if (!LOADED) return false;
        Entity vehicle = entity.getVehicle();
        if (vehicle == null) {
            return false;
        } else {
            Class<?> clazz = vehicleEntityClass();
            return clazz != null && clazz.isInstance(vehicle);
        }
    }

    private static Class<?> vehicleEntityClass() {
        if (!lookupAttempted) {
            // Set before the try, so even a throwing lookup runs only once.
            lookupAttempted = true;
            try {
                vehicleEntityClass = Class.forName("com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity");
            } catch (Throwable ignored) {
                vehicleEntityClass = null;
            }
        }

        return vehicleEntityClass;
    }
}
