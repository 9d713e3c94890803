// Stand-in for Minecraft's Options: the key bindings and options the mods read.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * Holds a subset of the game's key bindings and three options with fixed defaults. Unlike
 * Minecraft's Options, the constructor reads no options file, and keyMappings lists only the
 * nineteen bindings made here (ten named ones plus nine hotbar slots) rather than every vanilla
 * binding.
 */
public class Options {
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", 70, "key.categories.inventory");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, "key.categories.inventory");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
    public final KeyMapping keyCommand = new KeyMapping("key.command", 47, "key.categories.multiplayer");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /** All bindings shown in the controls list; RegisterKeyMappingsEvent appends the mods' ones. */
    public KeyMapping[] keyMappings;
    public boolean hideGui;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>("options.chat.visibility", ChatVisiblity.FULL);
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>("options.operatorItemsTab", false);

    public Options() {
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
        keyMappings = java.util.stream.Stream.concat(java.util.stream.Stream.of(keyAttack, keyUse, keyJump, keyShift, keyDrop, keyInventory,
                keySwapOffhand, keyChat, keyPlayerList, keyCommand), java.util.Arrays.stream(keyHotbarSlots)).toArray(KeyMapping[]::new);
    }

    public OptionInstance<Integer> fov() { return fov; }
    public OptionInstance<ChatVisiblity> chatVisibility() { return chatVisibility; }
    public OptionInstance<Boolean> operatorItemsTab() { return operatorItemsTab; }
}
