// Stand-in for TaCZ's IGunOperator: a living entity's gun state (last computed gun properties) and its server-side shot.
package com.tacz.guns.api.entity;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.init.ModDamageTypes;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;

public interface IGunOperator {
    Map<LivingEntity, IGunOperator> OPERATORS = new WeakHashMap<>();

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        synchronized (OPERATORS) {
            return OPERATORS.computeIfAbsent(entity, Operator::new);
        }
    }

    /** Creative players shoot without ammo. */
    boolean needCheckAmmo();

    AttachmentCacheProperty getCacheProperty();

    void updateCacheProperty(AttachmentCacheProperty cacheProperty);

    /** Server-side shot with the main-hand gun; returns whether a round was fired. */
    boolean shoot();

    final class Operator implements IGunOperator {
        private static final double RANGE = 128;
        private final LivingEntity entity;
        private AttachmentCacheProperty cacheProperty;

        private Operator(LivingEntity entity) { this.entity = entity; }

        @Override public boolean needCheckAmmo() { return !(entity instanceof Player p && p.isCreative()); }
        @Override public AttachmentCacheProperty getCacheProperty() { return cacheProperty; }
        @Override public void updateCacheProperty(AttachmentCacheProperty cacheProperty) { this.cacheProperty = cacheProperty; }

        /** Fires (GunFireEvent), spends a round, and hits the nearest living entity on the line of sight:
         *  EntityHurtByGunEvent.Pre (base damage from the gun data, headshot above the eyes), tacz:bullet damage, Post. */
        @Override
        public boolean shoot() {
            // TaCZ fires a bullet entity that travels through the world, while this stub traces an
            // instant straight line of at most 128 blocks from the eyes and hits the nearest
            // living entity whose bounding box it crosses.
            ItemStack stack = entity.getMainHandItem();
            IGun gun = IGun.getIGunOrNull(stack);
            if (entity.level().isClientSide || gun == null) return false;
            boolean check = needCheckAmmo();
            if (check && gun.getCurrentAmmoCount(stack) <= 0) return false;
            if (NeoForge.EVENT_BUS.post(new GunFireEvent(entity, stack, LogicalSide.SERVER)).isCanceled()) return false;
            if (check) gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) - 1);
            Vec3 from = entity.getEyePosition(), to = from.add(entity.getLookAngle().scale(RANGE));
            LivingEntity target = null;
            Vec3 hit = null;
            for (Entity e : entity.level().getAllEntities()) {
                if (e == entity || !(e instanceof LivingEntity living) || !living.isAlive()) continue;
                Vec3 h = e.getBoundingBox().clip(from, to).orElse(null);
                if (h != null && (hit == null || from.distanceToSqr(h) < from.distanceToSqr(hit))) {
                    target = living;
                    hit = h;
                }
            }
            if (target == null) return true;
            GunData data = gun.gunData(stack);
            boolean head = hit.y >= target.getEyeY() - 0.25;
            float mult = data == null ? 1f : data.getHeadShotMultiplier();
            var pre = new EntityHurtByGunEvent.Pre(target, data == null ? 0f : data.getDamage(), head, mult, LogicalSide.SERVER);
            if (NeoForge.EVENT_BUS.post(pre).isCanceled()) return true;
            float amount = pre.getBaseAmount() * (head ? mult : 1f);
            target.invulnerableTime = 0; // bullets ignore the hurt cooldown
            target.hurt(entity.damageSources().source(ModDamageTypes.BULLET, entity), amount);
            NeoForge.EVENT_BUS.post(new EntityHurtByGunEvent.Post(target, amount, head, mult, LogicalSide.SERVER));
            return true;
        }
    }
}
