// Stand-in for Minecraft's ItemEntity: a dropped stack with gravity, pickup delay, lifespan and player pickup
// (posting NeoForge's ItemEntityPickupEvent.Pre).
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767, INFINITE_LIFETIME = -32768;
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay;
    private UUID thrower, target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
        setYRot(random.nextFloat() * 360.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public ItemStack getItem() { return item; }
    /**
     * The stack is kept in a plain field rather than in synched entity data as in Minecraft, so
     * clients are not sent it.
     */
    public void setItem(ItemStack stack) { item = stack; }
    public int getAge() { return age; }
    public void setThrower(Entity entity) { thrower = entity == null ? null : entity.getUUID(); }
    public void setTarget(UUID target) { this.target = target; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setNeverPickUp() { pickupDelay = INFINITE_PICKUP_DELAY; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setExtendedLifetime() { age = -6000; }
    public void setUnlimitedLifetime() { age = INFINITE_LIFETIME; }

    @Override
    public boolean isPickable() { return false; }

    @Override
    public void tick() {
        if (item.isEmpty()) { discard(); return; }
        // Nearby item entities never merge here, unlike Minecraft's tick.
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed at 0.6 times 0.98, where Minecraft uses the friction of the
        // block below, so items slide on ice there but not here.
        double f = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * f, m.y * 0.98, m.z * f);
        if (onGround() && m.y < 0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide && age >= lifespan) discard();
    }

    /** A player standing on the item picks it up (server side). */
    public void playerTouch(Player player) {
        if (level().isClientSide || isRemoved()) return;
        ItemEntityPickupEvent.Pre pre = new ItemEntityPickupEvent.Pre(player, this);
        NeoForge.EVENT_BUS.post(pre);
        TriState can = pre.canPickup();
        if (can == TriState.FALSE) return;
        int count = item.getCount();
        boolean allowed = can == TriState.TRUE || pickupDelay == 0 && (target == null || target.equals(player.getUUID()));
        if (allowed && player.getInventory().add(item)) {
            player.take(this, count - item.getCount());
            if (item.isEmpty()) discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess(), new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Lifespan")) lifespan = tag.getInt("Lifespan");
        item = tag.contains("Item") ? ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
        if (item.isEmpty()) discard();
    }
}
