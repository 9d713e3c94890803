/*
 * Registers the air-drop entity type in the "rizomamc" namespace, and the type is built lazily
 * from its supplier when the register fires.
 */
package br.com.lanromex.rizomamc.registry;

import br.com.lanromex.rizomamc.LanromexMC;
import br.com.lanromex.rizomamc.world.LanromexAirDropEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LanromexEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "rizomamc");

    /**
     * The hitbox is 2 wide and 2.5 tall, with a client tracking range of 128 and an update
     * interval of 3 ticks. The build id is the string form of LanromexMC.id("air_drop").
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LanromexAirDropEntity>> AIR_DROP =
        ENTITY_TYPES.register("air_drop", () -> EntityType.Builder.of(LanromexAirDropEntity::new, MobCategory.MISC)
            .sized(2.0F, 2.5F).clientTrackingRange(128).updateInterval(3)
            .build(LanromexMC.id("air_drop").toString()));

    private LanromexEntities() {
    }
}
