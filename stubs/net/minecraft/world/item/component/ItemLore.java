// Stand-in for Minecraft's ItemLore: extra tooltip lines of a stack.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());
    /**
     * No 256-line limit here, unlike Minecraft's codec.
     */
    public static final Codec<ItemLore> CODEC = ComponentSerialization.FLAT_CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);

    public ItemLore(List<Component> lines) { this.lines = List.copyOf(lines); }
}
