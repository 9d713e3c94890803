// Stand-in for Minecraft's LivingEntity: health, absorption, attributes, effects, equipment, damage/death and item use,
// posting NeoForge's living events where the real game does.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health, absorptionAmount, lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, hurtDuration, deathTime, swingTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    protected boolean jumping, dead;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected Player lastHurtByPlayer;
    private Collection<ItemEntity> capturedDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION).add(Attributes.SCALE);
    }

    /**
     * Empty in this stub, because health and the other living state are plain fields. Minecraft
     * keeps health, living flags and effect particles in synched data that clients see.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // ---- attributes
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }
    public float getScale() { return attributes == null ? 1.0F : (float) getAttributeValue(Attributes.SCALE); }

    @Override
    public EntityDimensions getDimensions() { return super.getDimensions().scale(getScale()); }

    // ---- health
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }
    @Override
    public boolean isPickable() { return !isRemoved(); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { absorptionAmount = Mth.clamp(amount, 0.0F, getMaxAbsorption()); }
    public float getMaxAbsorption() { return (float) getAttributeValue(Attributes.MAX_ABSORPTION); }
    public boolean isBaby() { return false; }
    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }

    public void heal(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        amount = event.getAmount();
        if (amount > 0 && health > 0) setHealth(health + amount);
    }

    // ---- effects
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /**
     * Unlike Minecraft, this stub has no canBeAffected check and no cancellable
     * MobEffectEvent.Applicable, so the server accepts any effect. Only the Added event is posted.
     */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (level() != null && level().isClientSide) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect));
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            effect.onEffectStarted(this);
            return true;
        }
        if (old.update(effect)) {
            old.getEffect().value().removeAttributeModifiers(attributes);
            old.getEffect().value().addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance inst = activeEffects.get(effect);
        if (inst == null || NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, inst)).isCanceled()) return false;
        activeEffects.remove(effect);
        onEffectRemoved(inst);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = false;
        for (Holder<MobEffect> e : new ArrayList<>(activeEffects.keySet())) any |= removeEffect(e);
        return any;
    }

    protected void onEffectRemoved(MobEffectInstance inst) {
        inst.getEffect().value().removeAttributeModifiers(attributes);
        if (absorptionAmount > getMaxAbsorption()) setAbsorptionAmount(absorptionAmount);
    }

    protected void tickEffects() {
        List<MobEffectInstance> expired = new ArrayList<>();
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!inst.tick(this, () -> {})) expired.add(inst);
        }
        for (MobEffectInstance inst : expired) {
            if (activeEffects.get(inst.getEffect()) != inst || NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst)).isCanceled()) continue;
            activeEffects.remove(inst.getEffect());
            onEffectRemoved(inst);
        }
    }

    // ---- equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(slotOf(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(slotOf(hand), stack); }
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }
    public boolean isHolding(net.minecraft.world.item.Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }
    private static EquipmentSlot slotOf(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }

    /** Applies the attribute modifiers of equipment that changed since the last tick. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) continue;
            last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance inst = attributes.getInstance(attribute);
                if (inst != null) inst.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance inst = attributes.getInstance(attribute);
                if (inst != null) { inst.removeModifier(modifier.id()); inst.addTransientModifier(modifier); }
            });
            lastEquipment.put(slot, now.copy());
        }
        if (health > getMaxHealth()) setHealth(health);
    }

    /** Pickup animation only. */
    public void take(Entity entity, int amount) {}

    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // ---- ticking
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) detectEquipmentUpdates();
        updatingUsingItem();
        aiStep();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        if (isDeadOrDying()) tickDeath();
        else if (!level().isClientSide) tickEffects();
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
    }

    public void aiStep() {
        if (isEffectiveAi()) serverAiStep();
        travel(new Vec3(xxa, yya, zza));
    }

    protected boolean isEffectiveAi() { return !level().isClientSide; }
    protected void serverAiStep() {}

    /**
     * The input vector is ignored, so xxa, yya and zza never push the entity. Minecraft applies it
     * through moveRelative and also handles fluids, gliding and per-block friction. Only the
     * friction of ordinary blocks is kept here: 0.6 × 0.91 = 0.546.
     */
    public void travel(Vec3 input) {
        if (level().isClientSide && !(this instanceof Player)) return;
        Vec3 motion = getDeltaMovement();
        double gravity = isNoGravity() ? 0.0 : hasEffect(MobEffects.SLOW_FALLING) && motion.y <= 0 ? 0.01 : 0.08;
        MobEffectInstance lev = getEffect(MobEffects.LEVITATION);
        double dy = lev != null ? motion.y + (0.05 * (lev.getAmplifier() + 1) - motion.y) * 0.2 : motion.y - gravity;
        setDeltaMovement(motion.x, dy, motion.z);
        if (jumping && onGround()) jumpFromGround();
        move(MoverType.SELF, getDeltaMovement());
        double friction = onGround() ? 0.546 : 0.91;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * friction, m.y * 0.98, m.z * friction);
    }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    /** Leaves the ground with the jump speed (0.42, more with Jump Boost; a sprint jump also pushes forward). */
    public void jumpFromGround() {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        Vec3 m = getDeltaMovement();
        double dy = 0.42 + (jump != null ? 0.1 * (jump.getAmplifier() + 1) : 0.0);
        double dx = 0, dz = 0;
        if (isSprinting()) {
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            dx = -Mth.sin(yaw) * 0.2;
            dz = Mth.cos(yaw) * 0.2;
        }
        setDeltaMovement(m.x + dx, Math.max(dy, m.y), m.z + dz);
        setOnGround(false);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        float reduce = 3.0F + (jump != null ? jump.getAmplifier() + 1 : 0);
        int damage = (int) Math.ceil((event.getDistance() - reduce) * event.getDamageMultiplier());
        if (damage <= 0 || hasEffect(MobEffects.SLOW_FALLING)) return false;
        hurt(source, damage);
        return true;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved() && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    // ---- damage
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (this instanceof Player p && p.getAbilities().invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = Math.max(0.0F, container.getNewDamage());
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            container.setNewDamage(amount - lastHurt);
            actuallyHurt(source, container);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, container);
            hurtDuration = 10;
            hurtTime = 10;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player p) lastHurtByPlayer = p;
        hurtMarked = true;
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, DamageContainer container) {
        float amount = getDamageAfterArmorAbsorb(source, container.getNewDamage());
        amount = getDamageAfterMagicAbsorb(source, amount);
        container.setNewDamage(amount);
        LivingDamageEvent.Pre pre = new LivingDamageEvent.Pre(this, container);
        NeoForge.EVENT_BUS.post(pre);
        float damage = Math.max(0.0F, container.getNewDamage());
        float absorbed = Math.min(damage, absorptionAmount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        damage -= absorbed;
        container.setNewDamage(damage);
        if (damage != 0.0F) setHealth(health - damage);
        if (this instanceof Player p) p.causeFoodExhaustion(source.getFoodExhaustion());
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        hurtArmor(source, amount);
        float armor = getArmorValue(), tough = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + tough / 4.0F;
        float eff = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        return amount * (1.0F - eff / 25.0F);
    }

    /** Wears the armour down (players only). */
    protected void hurtArmor(DamageSource source, float amount) {}

    /**
     * Only Resistance is applied. For example, amplifier 1 turns 10 damage into 10 × (25 − 2 × 5)
     * / 25 = 6. Minecraft also applies protection enchantments and honours the bypasses_effects,
     * bypasses_resistance and bypasses_enchantments tags.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res == null) return amount;
        return Math.max(amount * (25 - (res.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /**
     * Minecraft also sets the dying pose and rechecks the combat tracker here. This stub only
     * awards kill score and drops items.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (health <= 0) setHealth(1.0F);
            return;
        }
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof Player p && p != this) p.awardKillScore(this);
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
    }

    /**
     * Only dropEquipment feeds the captured drops. Minecraft also rolls the loot table, adds
     * custom death loot and drops experience before posting LivingDropsEvent.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        capturedDrops = new ArrayList<>();
        dropEquipment();
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled())
            for (ItemEntity item : drops) level.addFreshEntity(item);
    }

    protected void dropEquipment() {}

    /** Spawns (or, while dying, captures for LivingDropsEvent) an item entity at this entity. */
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level().isClientSide) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) capturedDrops.add(item);
        else level().addFreshEntity(item);
        return item;
    }

    protected Collection<ItemEntity> capturedDrops() { return capturedDrops; }

    // ---- item use
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    /**
     * No LivingEntityUseItemEvent.Start is posted, so listeners cannot cancel the use or change
     * its duration as NeoForge allows. A duration of zero or less is simply refused.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        int duration = stack.getUseDuration(this);
        if (duration <= 0) return;
        useItem = stack;
        useItemRemaining = duration;
        usedHand = hand;
    }

    /**
     * Unlike NeoForge, no LivingEntityUseItemEvent.Tick is posted on each use tick.
     */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack inHand = getItemInHand(usedHand);
        if (!ItemStack.isSameItem(inHand, useItem)) { stopUsingItem(); return; }
        useItem = inHand;
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide && !useItem.useOnRelease()) completeUsingItem();
    }

    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        InteractionHand hand = usedHand;
        ItemStack copy = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, result);
        NeoForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    /**
     * Unlike NeoForge, no LivingEntityUseItemEvent.Stop is posted before releaseUsing.
     */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public ItemStack eat(Level level, ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? eat(level, stack, food) : stack;
    }

    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        playSound(SoundEvents.GENERIC_EAT, 1.0F, 1.0F);
        if (!level.isClientSide)
            for (FoodProperties.PossibleEffect e : food.effects()) if (random.nextFloat() < e.probability()) addEffect(e.effect());
        if (!(this instanceof Player p && p.getAbilities().instabuild)) stack.shrink(1);
        return stack;
    }

    // ---- saving
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("attributes", attributes.save());
        CompoundTag effects = new CompoundTag();
        for (MobEffectInstance e : activeEffects.values()) e.getEffect().unwrapKey().ifPresent(k -> {
            CompoundTag t = new CompoundTag();
            t.putInt("duration", e.getDuration());
            t.putInt("amplifier", e.getAmplifier());
            t.putBoolean("ambient", e.isAmbient());
            t.putBoolean("visible", e.isVisible());
            t.putBoolean("icon", e.showIcon());
            effects.put(k.location().toString(), t);
        });
        tag.put("active_effects", effects);
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes")) attributes.load(tag.getCompound("attributes"));
        CompoundTag effects = tag.getCompound("active_effects");
        for (String id : effects.getAllKeys()) {
            CompoundTag t = effects.getCompound(id);
            BuiltInRegistries.MOB_EFFECT.getHolder(net.minecraft.resources.ResourceLocation.parse(id)).ifPresent(h -> {
                MobEffectInstance e = new MobEffectInstance(h, t.getInt("duration"), t.getInt("amplifier"), t.getBoolean("ambient"), t.getBoolean("visible"), t.getBoolean("icon"));
                activeEffects.put(h, e);
                h.value().addAttributeModifiers(attributes, e.getAmplifier());
            });
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        absorptionAmount = tag.getFloat("AbsorptionAmount");
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
