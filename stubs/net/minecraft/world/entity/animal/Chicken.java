// Stand-in for Minecraft's Chicken: lays an egg when eggTime runs out.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public int eggTime;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        eggTime = random.nextInt(6000) + 6000;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Unlike Minecraft, chicken jockeys still lay eggs here and no laying sound plays.
        if (!level().isClientSide && isAlive() && !isBaby() && --eggTime <= 0) {
            spawnAtLocation(new ItemStack(Items.EGG));
            eggTime = random.nextInt(6000) + 6000;
        }
    }
}
