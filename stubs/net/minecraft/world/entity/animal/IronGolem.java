// Stand-in for Minecraft's IronGolem: strong golem that can hold out a flower for a while.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    private int offerFlowerTick;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        // KNOCKBACK_RESISTANCE is left out, unlike Minecraft's iron golem attributes.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 100.0).add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ATTACK_DAMAGE, 15.0);
    }

    public void offerFlower(boolean offer) { offerFlowerTick = offer ? 400 : 0; }
    public int getOfferFlowerTick() { return offerFlowerTick; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (offerFlowerTick > 0) offerFlowerTick--;
    }
}
