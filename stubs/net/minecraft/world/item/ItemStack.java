// Stand-in for Minecraft's ItemStack: an item, a count and a patch over the item's default data components.
package net.minecraft.world.item;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::toPlain, ItemStack::fromPlain);
    private static final int MAX_NET_TEXT = 1 << 20;
    /**
     * Minecraft sends count, item and component patch in binary; this stub sends one JSON string
     * of the saved form, empty for an empty stack, capped at MAX_NET_TEXT characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, s) -> buf.writeUtf(s.isEmpty() ? "" : JsonOps.INSTANCE.create(toPlain(s)).toString(), MAX_NET_TEXT),
            buf -> {
                String json = buf.readUtf(MAX_NET_TEXT);
                return json.isEmpty() ? EMPTY : fromPlain(JsonOps.INSTANCE.plain(JsonParser.parseString(json)));
            });
    /**
     * Encoding an empty stack throws as in Minecraft, but decoding here returns EMPTY for an empty
     * string where Minecraft fails.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> {
                if (s.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, s);
            }, OPTIONAL_STREAM_CODEC::decode);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // ---- item and count ----
    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { if (this != EMPTY) this.count = count; }
    public void grow(int n) { setCount(getCount() + n); }
    public void shrink(int n) { setCount(getCount() - n); }
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }
    public boolean is(Item other) { return getItem() == other; }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.patch.putAll(patch);
        return c;
    }

    public ItemStack copyAndClear() {
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    // ---- components ----
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> v = patch.get(type);
        if (v != null) return (T) v.orElse(null);
        return isEmpty() ? null : getItem().components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> anyType, T value) {
        DataComponentType<T> type = (DataComponentType<T>) anyType;
        if (value == null) return remove(type);
        T old = get(type);
        if (this == EMPTY) return old;
        if (Objects.equals(value, getItem().components().get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> f) { return set(type, f.apply(getOrDefault(type, fallback))); }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this == EMPTY) return old;
        if (getItem().components().has(type)) patch.put(type, Optional.empty()); else patch.remove(type);
        return old;
    }

    public DataComponentPatch getComponentsPatch() { return new DataComponentPatch(patch); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch p) {
        p.entries().forEach((type, v) -> {
            if (v.isPresent()) set((DataComponentType) type, v.get()); else remove(type);
        });
    }

    /**
     * Only the stack's attribute modifier component is read; Minecraft also passes modifiers from
     * the stack's enchantments to the action.
     */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, action);
    }

    // ---- damage ----
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    /** Damages the stack (not for creative players); at its max damage one item breaks. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Unlike Minecraft, this runs on the client side too, takes the full amount with no
        // enchantment reduction and tells the entity nothing when the item breaks.
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player p && p.getAbilities().instabuild) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    // ---- names and tooltip ----
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }
    public boolean hasFoil() { return getOrDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, getItem().isFoil(this)); }
    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /**
     * Minecraft also gives this name a hover event that shows the item; this stub adds none.
     */
    public Component getDisplayName() {
        MutableComponent name = Component.empty().append(getHoverName());
        if (has(DataComponents.CUSTOM_NAME)) name.withStyle(ChatFormatting.ITALIC);
        return Component.literal("[").append(name).append("]").withStyle(getRarity().color());
    }

    /**
     * Fewer lines than Minecraft, which also lists enchantments and attribute modifiers and, with
     * advanced tooltips, the component count.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.empty().append(getHoverName()).withStyle(getRarity().color());
        if (has(DataComponents.CUSTOM_NAME)) name.withStyle(ChatFormatting.ITALIC);
        lines.add(name);
        getItem().appendHoverText(this, context, lines, flag);
        lines.addAll(getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        // Shown whenever the component is present; Minecraft hides it when the component's
        // showInTooltip is false.
        if (has(DataComponents.UNBREAKABLE)) lines.add(Component.translatable("item.unbreakable").withStyle(ChatFormatting.BLUE));
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    // ---- use ----
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }
    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }
    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }
    public boolean useOnRelease() { return getItem().useOnRelease(this); }
    public UseAnim getUseAnimation() { return getItem().getUseAnimation(this); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { getItem().inventoryTick(this, level, entity, slot, selected); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) { return getItem().interactLivingEntity(this, player, target, hand); }

    // ---- comparing ----
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    // ---- saving: {id, count, components{"ns:type": value, "!ns:type": {}}} ----
    private static Object toPlain(ItemStack s) {
        if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack cannot be encoded");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", BuiltInRegistries.ITEM.getKey(s.item).toString());
        m.put("count", s.count);
        Map<String, Object> comps = new LinkedHashMap<>();
        s.patch.forEach((type, v) -> {
            @SuppressWarnings("unchecked") Codec<Object> codec = (Codec<Object>) type.codec();
            if (codec == null) return;
            String key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
            if (v.isPresent()) comps.put(key, codec.write(v.get())); else comps.put("!" + key, new LinkedHashMap<>());
        });
        if (!comps.isEmpty()) m.put("components", comps);
        return m;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack fromPlain(Object o) {
        Map<?, ?> m = (Map<?, ?>) o;
        ResourceLocation id = ResourceLocation.parse((String) m.get("id"));
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + id);
        // Count defaults to 1 as in Minecraft, but any number passes, where Minecraft's codec
        // accepts only 1 to 99.
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(id), m.get("count") instanceof Number n ? n.intValue() : 1);
        if (m.get("components") instanceof Map<?, ?> comps) comps.forEach((k, v) -> {
            String key = (String) k;
            boolean removed = key.startsWith("!");
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(removed ? key.substring(1) : key));
            if (type == null || type.codec() == null) return;
            if (removed) s.remove(type); else s.set(type, type.codec().read(v));
        });
        return s;
    }

    /**
     * The registries argument is ignored here, unlike Minecraft, which encodes through a
     * serialization context built from it.
     */
    public Tag save(HolderLookup.Provider registries) { return NbtOps.INSTANCE.create(toPlain(this)); }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        CompoundTag out = prefix instanceof CompoundTag c ? c : new CompoundTag();
        return out.merge((CompoundTag) save(registries));
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // Errors are dropped silently; Minecraft logs an invalid item before returning the partial
        // or empty result.
        return CODEC.parse(NbtOps.INSTANCE, tag).resultOrPartial(e -> {});
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
