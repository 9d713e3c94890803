// Stand-in for Minecraft's AttributeMap: the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        supplier.values().keySet().forEach(this::getInstance);
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        if (inst == null && supplier.hasAttribute(attribute)) {
            inst = new AttributeInstance(attribute);
            inst.setBaseValue(supplier.getBaseValue(attribute));
            instances.put(attribute, inst);
        }
        return inst;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return supplier.hasAttribute(attribute); }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null && inst.hasModifier(id);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        // An attribute the supplier lacks yields its default value here, where Minecraft's
        // AttributeMap throws IllegalArgumentException.
        return inst != null ? inst.getValue() : attribute.value().getDefaultValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        return inst != null ? inst.getBaseValue() : attribute.value().getDefaultValue();
    }

    public Collection<AttributeInstance> getInstances() { return instances.values(); }

    /** Base values and permanent modifiers, keyed by attribute id. */
    public CompoundTag save() {
        // This saves a compound keyed by attribute id, where Minecraft's AttributeMap.save returns
        // a list of per-attribute tags, so the two formats do not match.
        CompoundTag out = new CompoundTag();
        instances.forEach((attribute, inst) -> attribute.unwrapKey().ifPresent(key -> {
            CompoundTag a = new CompoundTag();
            a.putDouble("base", inst.getBaseValue());
            CompoundTag mods = new CompoundTag();
            for (AttributeModifier m : inst.permanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.putDouble("amount", m.amount());
                mt.putString("operation", m.operation().name());
                mods.put(m.id().toString(), mt);
            }
            a.put("modifiers", mods);
            out.put(key.location().toString(), a);
        }));
        return out;
    }

    public void load(CompoundTag tag) {
        for (String id : tag.getAllKeys()) {
            BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(id)).map(this::getInstance).ifPresent(inst -> {
                CompoundTag a = tag.getCompound(id);
                inst.setBaseValue(a.getDouble("base"));
                CompoundTag mods = a.getCompound("modifiers");
                for (String mid : mods.getAllKeys()) {
                    CompoundTag mt = mods.getCompound(mid);
                    inst.removeModifier(ResourceLocation.parse(mid));
                    inst.addPermanentModifier(new AttributeModifier(ResourceLocation.parse(mid), mt.getDouble("amount"),
                            AttributeModifier.Operation.valueOf(mt.getString("operation"))));
                }
            });
        }
    }

    public void assignAllValues(AttributeMap other) {
        other.instances.forEach((attribute, inst) -> {
            AttributeInstance mine = getInstance(attribute);
            if (mine != null) mine.replaceFrom(inst);
        });
    }
}
