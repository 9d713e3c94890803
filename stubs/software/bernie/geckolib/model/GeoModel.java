// Stand-in for GeckoLib's GeoModel: resource locations, bones read from the geo.json, and the per-frame animation pass.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.Reader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Reads bone names straight from the geo.json and runs only the controllers and custom animations,
 * with none of GeckoLib's model baking or keyframe pass.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private ResourceLocation loadedModel;

    public abstract ResourceLocation getModelResource(T animatable);
    public abstract ResourceLocation getTextureResource(T animatable);
    public abstract ResourceLocation getAnimationResource(T animatable);

    public AnimationProcessor<T> getAnimationProcessor() { return processor; }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    /** Runs every controller of this instance, then the model's custom animations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        loadBones(getModelResource(animatable));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) controller.process(state);
        setCustomAnimations(animatable, instanceId, state);
    }

    private void loadBones(ResourceLocation model) {
        // A location is marked loaded before reading, so a missing resource or parse failure is
        // never retried.
        if (model == null || model.equals(loadedModel)) return;
        loadedModel = model;
        try {
            var resource = Minecraft.getInstance().getResourceManager().getResource(model);
            if (resource.isEmpty()) return;
            try (Reader reader = resource.get().openAsReader()) {
                for (JsonElement geo : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry"))
                    if (geo.getAsJsonObject().has("bones"))
                        for (JsonElement bone : geo.getAsJsonObject().getAsJsonArray("bones"))
                            processor.registerBone(new GeoBone(bone.getAsJsonObject().get("name").getAsString()));
            }
        } catch (Exception ignored) {
            // a missing or malformed geo file just leaves the model without bones
        }
    }
}
