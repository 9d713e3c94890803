// Stand-in for Minecraft's Entity: plain state (position, motion, rotation, flags, tags, data) and simple movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Holds an entity's position, motion, rotation, flags, tags, riding links and saved fields, and
 * moves it through the level with a block-cell collision sweep.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.containing(0, 0, 0);
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision, hurtMarked, noPhysics;
    public float fallDistance;
    public int tickCount, invulnerableTime;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible, invulnerable, noGravity, invisible, glowing, silent, shiftKeyDown, sprinting;
    private int remainingFireTicks, airSupply = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }
    public void sendSystemMessage(Component message) {}
    public void playerTouch(Player player) {}
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // ---- names / teams
    public Component getName() { return customName != null ? customName : getTypeName(); }
    public Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return PlayerTeam.formatNameForTeam(getTeam(), getName()); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public String getScoreboardName() { return getStringUUID(); }
    public PlayerTeam getTeam() { return level == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public boolean isAlliedTo(Entity other) { return getTeam() != null && getTeam() == other.getTeam(); }
    public int getTeamColor() {
        PlayerTeam team = getTeam();
        return team != null && team.getColor().getColor() != null ? team.getColor().getColor() : 0xFFFFFF;
    }

    // ---- position and rotation
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public BlockPos blockPosition() { return blockPosition; }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getEyeHeight(), Mth.lerp(partialTick, zo, getZ()));
    }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    /**
     * The partial tick is ignored, unlike Minecraft, which interpolates the old and current
     * rotation.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    /**
     * Every pitch set here is clamped to -90..90, whereas Minecraft's setXRot keeps any finite
     * value and clamps only in moveTo and absMoveTo.
     */
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot); }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float rot) {}
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Direction getHorizontalDirection() { return getDirection(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot % 360.0F); setXRot(xRot);
        setPos(x, y, z); setOldPosAndRot();
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z); setYRot(yRot); setXRot(xRot); setOldPosAndRot();
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); resetFallDistance(); }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 add) { setDeltaMovement(deltaMovement.add(add)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    /** The size this entity should have now (overridden for scale/babies); refreshDimensions applies it. */
    public EntityDimensions getDimensions() { return type.getDimensions(); }
    public void refreshDimensions() { dimensions = getDimensions(); setPos(getX(), getY(), getZ()); }
    public float getPickRadius() { return 0.0F; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ---- ticking and movement
    public void tick() { baseTick(); }

    public void baseTick() {
        if (!getDimensions().equals(dimensions)) refreshDimensions();
        setOldPosAndRot();
        tickCount++;
        // Fire only counts down here; Minecraft also hurts a burning entity each 20 ticks and
        // takes 4 ticks at a time off a fire-immune one.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0; }

    /** Moves by delta, stopping at blocks with a collision shape (axis by axis). */
    public void move(MoverType moverType, Vec3 delta) {
        if (noPhysics || level == null) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        // Any block with a collision shape stops the box as a full cube, and X is always clipped
        // before Z; Minecraft clips against the real shapes and takes the larger horizontal axis
        // first.
        AABB box = getBoundingBox();
        double dy = clip(box, 1, delta.y);
        box = box.move(0, dy, 0);
        double dx = clip(box, 0, delta.x);
        box = box.move(dx, 0, 0);
        double dz = clip(box, 2, delta.z);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        horizontalCollision = dx != delta.x || dz != delta.z;
        verticalCollision = dy != delta.y;
        onGround = verticalCollision && delta.y < 0;
        if (horizontalCollision) setDeltaMovement(dx != delta.x ? 0 : deltaMovement.x, deltaMovement.y, dz != delta.z ? 0 : deltaMovement.z);
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0) {
            fallDistance -= (float) dy;
        }
    }

    private double clip(AABB box, int axis, double d) {
        if (d == 0) return 0;
        AABB to = box.move(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        AABB sweep = box.minmax(to);
        for (int x = Mth.floor(sweep.minX); x <= Mth.floor(sweep.maxX - 1.0E-7); x++)
            for (int y = Mth.floor(sweep.minY); y <= Mth.floor(sweep.maxY - 1.0E-7); y++)
                for (int z = Mth.floor(sweep.minZ); z <= Mth.floor(sweep.maxZ - 1.0E-7); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()) continue;
                    AABB cell = new AABB(x, y, z, x + 1, y + 1, z + 1);
                    if (cell.intersects(box)) continue;
                    double lo = axis == 0 ? x : axis == 1 ? y : z;
                    double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
                    double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
                    d = d > 0 ? Math.min(d, lo - boxMax) : Math.max(d, lo + 1 - boxMin);
                }
        return Math.abs(d) < 1.0E-7 ? 0 : d;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    // ---- removal
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Passengers stay mounted and stopRiding runs for every reason; Minecraft dismounts all
     * passengers and leaves its vehicle only for reasons that destroy the entity.
     */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; stopRiding(); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    /**
     * Any removal reason stops saving here, though Minecraft still saves an entity unloaded to its
     * chunk and never saves a passenger on its own.
     */
    public boolean shouldBeSaved() { return removalReason == null && type.canSerialize(); }

    // ---- flags
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also makes fire-immune entities immune to fire damage and fall-damage-immune
        // types immune to falls; neither rule is kept here.
        return isRemoved() || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer();
    }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean hasGlowingTag() { return glowing; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }
    public boolean isCurrentlyGlowing() { return glowing; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }
    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }
    public void clearFire() { remainingFireTicks = 0; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    /**
     * Any non-empty fluid at the feet block counts as water here, where Minecraft counts only
     * water reaching into the bounding box.
     */
    public boolean isInWater() { return level != null && isWater(level.getFluidState(blockPosition)); }
    public boolean isEyeInFluid(TagKey<Fluid> tag) {
        FluidState fluid = level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ()));
        return !fluid.isEmpty() && fluid.is(tag);
    }
    private static boolean isWater(FluidState fluid) { return !fluid.isEmpty(); }

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    /**
     * A fixed 128-block radius, where Minecraft scales 64 blocks by the bounding box size and the
     * view distance scale.
     */
    public boolean shouldRenderAtSqrDistance(double distSq) { return distSq < 64 * 64 * 4; }

    public boolean hurt(DamageSource source, float amount) { return false; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent && level != null) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    // ---- riding
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return passengers; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean startRiding(Entity target) {
        // A rider already on a vehicle is refused, where Minecraft first dismounts it; riding
        // one's own passenger chain, or a vehicle that rejects the rider, is not refused as in
        // Minecraft.
        if (target == this || vehicle != null) return false;
        vehicle = target; target.passengers.add(this);
        return true;
    }
    public void stopRiding() {
        if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; }
    }

    // ---- saving
    public boolean save(CompoundTag tag) {
        if (!shouldBeSaved()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    /**
     * Flat keys and plain strings are written; Minecraft stores Pos, Motion and Rotation lists, an
     * int-array UUID, a JSON CustomName and a Tags list, so the two formats differ.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("PosX", getX()); tag.putDouble("PosY", getY()); tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", yRot); tag.putFloat("XRot", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putString("UUID", uuid.toString());
        tag.putInt("Air", airSupply);
        tag.putInt("Fire", remainingFireTicks);
        if (customName != null) tag.putString("CustomName", customName.getString());
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Glowing", glowing);
        tag.putBoolean("Silent", silent);
        tag.putBoolean("Invisible", invisible);
        if (!tags.isEmpty()) tag.putString("Tags", String.join("\n", tags));
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        moveTo(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"), tag.getFloat("YRot"), tag.getFloat("XRot"));
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        if (tag.contains("UUID")) uuid = UUID.fromString(tag.getString("UUID"));
        airSupply = tag.contains("Air") ? tag.getInt("Air") : 300;
        remainingFireTicks = tag.getInt("Fire");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        invulnerable = tag.getBoolean("Invulnerable");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        silent = tag.getBoolean("Silent");
        invisible = tag.getBoolean("Invisible");
        tags.clear();
        if (!tag.getString("Tags").isEmpty()) tags.addAll(List.of(tag.getString("Tags").split("\n")));
        persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy, save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
