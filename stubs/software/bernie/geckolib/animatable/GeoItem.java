// Stand-in for GeckoLib's GeoItem: animated items, with the registry of synced animatables.
package software.bernie.geckolib.animatable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface GeoItem extends GeoAnimatable {
    Map<String, GeoAnimatable> SYNCED_ANIMATABLES = new ConcurrentHashMap<>();

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.put(animatable.getClass().getName() + "@" + System.identityHashCode(animatable), animatable);
    }
}
