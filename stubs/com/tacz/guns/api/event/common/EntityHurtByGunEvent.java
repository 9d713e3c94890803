// Stand-in for TaCZ's EntityHurtByGunEvent: a bullet hit; Pre (cancellable, base damage editable) and Post.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/**
 * Unlike TaCZ's event, this one carries no bullet entity, attacker or gun id, so listeners cannot
 * tell who fired or with which gun.
 */
public abstract class EntityHurtByGunEvent extends Event {
    protected final Entity hurtEntity;
    protected float baseAmount;
    protected final boolean isHeadShot;
    protected final float headshotMultiplier;
    protected final LogicalSide logicalSide;

    protected EntityHurtByGunEvent(Entity hurtEntity, float baseAmount,
            boolean isHeadShot, float headshotMultiplier, LogicalSide side) {
        this.hurtEntity = hurtEntity;
        this.baseAmount = baseAmount;
        this.isHeadShot = isHeadShot;
        this.headshotMultiplier = headshotMultiplier;
        this.logicalSide = side;
    }

    public Entity getHurtEntity() { return hurtEntity; }
    public float getBaseAmount() { return baseAmount; }
    public boolean isHeadShot() { return isHeadShot; }
    public float getHeadshotMultiplier() { return headshotMultiplier; }
    public LogicalSide getLogicalSide() { return logicalSide; }

    public static class Pre extends EntityHurtByGunEvent implements ICancellableEvent {
        public Pre(Entity hurtEntity, float baseAmount, boolean isHeadShot, float headshotMultiplier, LogicalSide side) {
            super(hurtEntity, baseAmount, isHeadShot, headshotMultiplier, side);
        }

        public void setBaseAmount(float baseAmount) { this.baseAmount = baseAmount; }
    }

    public static class Post extends EntityHurtByGunEvent {
        public Post(Entity hurtEntity, float amount, boolean isHeadShot, float headshotMultiplier, LogicalSide side) {
            super(hurtEntity, amount, isHeadShot, headshotMultiplier, side);
        }
    }
}
