// Stand-in for Minecraft's Player: inventory, abilities, food, cooldowns, menus, item pickup and dropping;
// tick() posts NeoForge's PlayerTickEvent.Pre/Post.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.ArmorHurtEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final net.minecraft.world.inventory.PlayerEnderChestContainer enderChest = new net.minecraft.world.inventory.PlayerEnderChestContainer();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public net.minecraft.world.entity.projectile.FishingHook fishing;
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.uuid = profile.getId();
        this.gameProfile = profile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public net.minecraft.world.inventory.PlayerEnderChestContainer getEnderChestInventory() { return enderChest; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    /**
     * Taken from abilities.instabuild here; in Minecraft the server and client player subclasses
     * answer this from the game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public boolean isLocalPlayer() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public boolean hasPermissions(int level) { return false; }
    public boolean canUseGameMasterBlocks() { return abilities.instabuild && hasPermissions(2); }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public void onUpdateAbilities() {}
    public void displayClientMessage(Component message, boolean actionBar) {}

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override
    public String getScoreboardName() { return gameProfile.getName(); }
    @Override
    public Component getDisplayName() { return PlayerTeam.formatNameForTeam(getTeam(), getName()); }

    // ---- equipment lives in the inventory
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Stores the stack without the onEquipItem call that Minecraft's Player makes for equip
        // sounds and events.
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {}
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }

    // ---- ticking
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide) {
            if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
            foodData.tick(this);
        }
        cooldowns.tick();
        attackStrengthTicker++;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        // While flying, the movement input is ignored and the current motion just carries on,
        // damped by 0.6 per tick; Minecraft's Player steers flight from the input.
        if (abilities.flying) {
            move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.6));
            resetFallDistance();
        } else {
            super.travel(input);
        }
    }

    @Override
    public void aiStep() {
        inventory.tick();
        super.aiStep();
        if (!level().isClientSide && isAlive() && !isSpectator()) {
            AABB box = getBoundingBox().inflate(1.0, 0.5, 1.0);
            // Only item entities are touched here; Minecraft's Player touches every entity in this
            // box, including experience orbs and arrows.
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, box)) if (!item.isRemoved()) item.playerTouch(this);
        }
    }

    // ---- items
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    /**
     * NeoForge's Player routes this toss through ItemTossEvent; this stub posts no event.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** Throws the stack out as an item entity (added to the level on the server, or to the death drops while dying). */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        if (dropAround) {
            float speed = random.nextFloat() * 0.5F, angle = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
        } else {
            // Thrown straight along the look direction; Minecraft adds a small random scatter to
            // this velocity.
            float pitch = getXRot() * Mth.DEG_TO_RAD, yaw = getYRot() * Mth.DEG_TO_RAD;
            item.setDeltaMovement(-Mth.sin(yaw) * Mth.cos(pitch) * 0.3, -Mth.sin(pitch) * 0.3 + 0.1, Mth.cos(yaw) * Mth.cos(pitch) * 0.3);
        }
        if (!level().isClientSide) {
            if (capturedDrops() != null) capturedDrops().add(item);
            else level().addFreshEntity(item);
        }
        return item;
    }

    @Override
    protected void dropEquipment() {
        // Items cursed with vanishing are not destroyed before the drop, unlike Minecraft.
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    /** Each damageable armour piece loses max(1, amount/4) durability, as NeoForge's ArmorHurtEvent lets listeners change. */
    @Override
    protected void hurtArmor(DamageSource source, float amount) {
        if (amount <= 0) return;
        ArmorHurtEvent event = new ArmorHurtEvent(this);
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = getItemBySlot(slot);
            // Fire-resistant pieces are not spared from fire damage here, unlike Minecraft.
            if (!stack.isEmpty() && stack.isDamageableItem()) event.add(slot, stack, Math.max(1.0F, amount / 4.0F));
        }
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = event.getArmorItemStack(slot);
            if (stack != null) stack.hurtAndBreak((int) (float) event.getNewDamage(slot), this, slot);
        }
    }

    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide) foodData.addExhaustion(exhaustion);
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        // No item-use stat or burp sound, which Minecraft's Player adds when eating.
        foodData.eat(food);
        return super.eat(level, stack, food);
    }

    /** Player right-clicks an entity: NeoForge's EntityInteract first, then the entity's own interaction. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        InteractionResult result = target.interact(this, hand);
        // Minecraft also handles spectators and keeps a creative player's held stack unchanged
        // after use; this stub does neither.
        if (result.consumesAction() || !(target instanceof LivingEntity living)) return result;
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? result : stack.interactLivingEntity(this, living, hand);
    }

    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }
    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** Melee attack with the ATTACK_DAMAGE attribute (held item modifiers included), weakened by a short cooldown. */
    public void attack(Entity target) {
        // No NeoForge attack event, critical hit, sweep, knockback or enchantment bonus here,
        // unlike Minecraft's Player.
        if (target == this || !target.isAlive()) return;
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetAttackStrengthTicker();
        swing(InteractionHand.MAIN_HAND);
        if (target.hurt(damageSources().playerAttack(this), damage)) causeFoodExhaustion(0.1F);
    }

    // ---- menus
    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    // ---- stats
    public void awardStat(Stat<?> stat, int amount) {}
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(ResourceLocation id, int amount) { awardStat(Stats.CUSTOM.get(id), amount); }
    public void awardStat(ResourceLocation id) { awardStat(id, 1); }
    public void awardKillScore(Entity victim) { awardStat(victim instanceof Player ? Stats.PLAYER_KILLS : Stats.MOB_KILLS); }

    // ---- saving
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Ender chest contents and score, which Minecraft's Player also writes, are not saved.
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
