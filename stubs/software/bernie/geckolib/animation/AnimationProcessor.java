// Stand-in for GeckoLib's AnimationProcessor: the model's bones by name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public GeoBone getBone(String name) { return bones.get(name); }
    public void registerBone(GeoBone bone) { bones.put(bone.getName(), bone); }
}
