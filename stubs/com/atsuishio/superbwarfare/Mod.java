// Stand-in for SuperbWarfare's mod entry: its items, a vehicle entity, and the kill feed (kill -> PreKillEvent -> feed).
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.api.event.PreKillEvent;
import com.atsuishio.superbwarfare.client.overlay.KillMessageOverlay;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.item.gun.handgun.Glock17Item;
import com.atsuishio.superbwarfare.item.gun.rifle.AK47Item;
import com.atsuishio.superbwarfare.tools.LivingKillRecord;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@net.neoforged.fml.common.Mod(Mod.MODID)
public class Mod {
    public static final String MODID = "superbwarfare";
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);

    static {
        for (String id : new String[] {"medical_kit", "armor_plate", "data_chip_substrate", "common_blueprint_data_chip",
                "rare_blueprint_data_chip", "epic_blueprint_data_chip", "legendary_blueprint_data_chip"})
            ITEMS.register(id, () -> new Item(new Item.Properties()));
        ITEMS.register("ak_47", AK47Item::new);
        ITEMS.register("glock_17", Glock17Item::new);
        ENTITY_TYPES.register("vehicle", () -> EntityType.Builder.<VehicleEntity>of(VehicleEntity::new, MobCategory.MISC)
                .sized(2f, 1.5f).build(MODID + ":vehicle"));
    }

    public Mod(IEventBus modBus) {
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        NeoForge.EVENT_BUS.addListener(Mod::onDeath);
        if (FMLEnvironment.dist == Dist.CLIENT)
            modBus.addListener((RegisterGuiLayersEvent e) ->
                    e.registerAboveAll(ResourceLocation.fromNamespaceAndPath(MODID, "kill_message"), new KillMessageOverlay()));
    }

    /** A kill by a living entity is announced unless a listener cancels PreKillEvent.SendKillMessage. */
    private static void onDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (NeoForge.EVENT_BUS.post(new PreKillEvent.SendKillMessage(target)).isCanceled()) return;
        KillMessageOverlay.QUEUE.add(new LivingKillRecord(attacker, target)); // in-process "packet" to the client feed
    }
}
