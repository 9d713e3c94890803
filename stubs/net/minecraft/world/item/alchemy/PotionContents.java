// Stand-in for Minecraft's PotionContents: the potion (and extra effects) in a bottle.
package net.minecraft.world.item.alchemy;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());
    /**
     * Only the potion id is read and written, so customColor and customEffects are lost on a round
     * trip; Minecraft's codec keeps them.
     */
    public static final Codec<PotionContents> CODEC = Codec.STRING.xmap(
            id -> new PotionContents(BuiltInRegistries.POTION.getHolder(ResourceLocation.parse(id)).map(h -> (Holder<Potion>) h)),
            c -> c.potion.map(Holder::getRegisteredName).orElse("minecraft:empty"));

    public PotionContents(Holder<Potion> potion) { this(Optional.of(potion)); }

    private PotionContents(Optional<Holder<Potion>> potion) { this(potion, Optional.empty(), List.of()); }

    public boolean is(Holder<Potion> other) { return potion.isPresent() && potion.get().value() == other.value(); }

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(p -> p.value().getEffects().forEach(e -> all.add(new MobEffectInstance(e))));
        customEffects.forEach(e -> all.add(new MobEffectInstance(e)));
        return all;
    }
}
