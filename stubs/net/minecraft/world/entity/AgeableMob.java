// Stand-in for Minecraft's AgeableMob: a mob with an age (negative = baby) that grows up over time.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Steps age toward zero each server aiStep, halving size while negative; Minecraft steps only
 * living mobs.
 */
public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; refreshDimensions(); }
    public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }
    @Override
    public boolean isBaby() { return age < 0; }

    @Override
    public EntityDimensions getDimensions() { return isBaby() ? super.getDimensions().scale(0.5F) : super.getDimensions(); }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide && age != 0) setAge(age < 0 ? age + 1 : age - 1);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Age", age); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); setAge(tag.getInt("Age")); }
}
