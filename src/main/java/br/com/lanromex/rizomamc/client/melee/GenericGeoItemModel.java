/*
 * Serves GeckoLib resources for melee weapons and shields by asking the item for its model id and
 * texture path, while every item shares one static animation file. After the default animation
 * step, it hides attachment bones that should not show. Shields lose their spike bone, and the two
 * bat models each lose a fixed list. Any other animatable falls back to placeholder "missing"
 * resources.
 */
package br.com.lanromex.rizomamc.client.melee;

import br.com.lanromex.rizomamc.LanromexMC;
import br.com.lanromex.rizomamc.item.GeoMeleeWeaponItem;
import br.com.lanromex.rizomamc.item.GeoShieldItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/** Modelo generico para armas corpo a corpo e escudos. */
public final class GenericGeoItemModel<T extends GeoAnimatable> extends GeoModel<T> {
    /**
     * For example, model id "baseball_bat" resolves to geo/item/baseball_bat.geo.json in the mod
     * namespace.
     */
    @Override public ResourceLocation getModelResource(T item) { return LanromexMC.id("geo/item/" + modelId(item) + ".geo.json"); }
    /**
     * Unlike the model path, the texture path is taken whole from the item, so it must already
     * hold the folder and file name.
     */
    @Override public ResourceLocation getTextureResource(T item) { return LanromexMC.id(texturePath(item)); }
    @Override public ResourceLocation getAnimationResource(T item) { return LanromexMC.id("animations/item/static.animation.json"); }

    @Override
    public void setCustomAnimations(T item, long instanceId, AnimationState<T> animationState) {
        super.setCustomAnimations(item, instanceId, animationState);
        // The null check lets shield geometry without an attach_spike bone render without failing.
        if (item instanceof GeoShieldItem) {
            GeoBone spikeAttachment = getAnimationProcessor().getBone("attach_spike");
            if (spikeAttachment != null) spikeAttachment.setHidden(true);
        }
        if (item instanceof GeoMeleeWeaponItem weapon) {
            hideUnusedWeaponAttachments(weapon.modelId());
        }
    }

    private void hideUnusedWeaponAttachments(String modelId) {
        // Bones to hide are chosen by model id, and any id other than the two bats hides nothing
        // here.
        String[] bones = switch (modelId) {
            case "baseball_bat" -> new String[]{
                "attach_head_saw", "attach_grip_tape",
                "attach_wrap_reinforced", "attach_wrap_barbed",
                "attach_core_electric",
                "attach_core_electric_fx_0", "attach_core_electric_fx_1",
                "attach_core_electric_fx_2", "attach_core_electric_fx_3",
                "attach_core_electric_fx_4", "attach_core_electric_fx_5",
                "attach_core_electric_fx_6", "attach_core_electric_fx_7"
            };
            case "aluminum_baseball_bat" -> new String[]{
                "attach_grip_tape", "attach_machetes_head", "attach_spiked"
            };
            default -> new String[0];
        };
        // A listed bone that is absent from the loaded geometry is skipped.
        for (String attachment : bones) {
            GeoBone bone = getAnimationProcessor().getBone(attachment);
            if (bone != null) bone.setHidden(true);
        }
    }

    /**
     * Any other animatable type yields "missing", which gives geo/item/missing.geo.json.
     */
    private static String modelId(GeoAnimatable item) {
        if (item instanceof GeoMeleeWeaponItem weapon) return weapon.modelId();
        if (item instanceof GeoShieldItem shield) return shield.modelId();
        return "missing";
    }

    private static String texturePath(GeoAnimatable item) {
        if (item instanceof GeoMeleeWeaponItem weapon) return weapon.texturePath();
        if (item instanceof GeoShieldItem shield) return shield.texturePath();
        return "textures/item/missing.png";
    }
}
