// Stand-in for Minecraft's LocalPlayer: the client's own player. It mirrors its server twin each client tick
// (mirror) and carries its actions (swing, drop, close menu) to that twin at once, standing in for the packets.
package net.minecraft.client.player;

import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class LocalPlayer extends AbstractClientPlayer {
    /** Stand-in hook: called with (player, "kind: text") for every line the client itself shows (not sent by the server). */
    public static BiConsumer<LocalPlayer, String> onMessage;
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public Input input = new Input();
    private ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** Stand-in: the server player this client player mirrors. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override public boolean isLocalPlayer() { return true; }

    @Override
    public boolean hasPermissions(int level) { return serverPlayer != null && serverPlayer.hasPermissions(level); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (onMessage != null) onMessage.accept(this, (actionBar ? "actionbar: " : "system: ") + message.getString());
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }

    /** Sounds the player makes are played on this client only. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) minecraft.getSoundManager().play(new SimpleSoundInstance(sound.getLocation(), getSoundSource(), volume, pitch,
                getRandom(), false, 0, SoundInstance.Attenuation.LINEAR, getX(), getY(), getZ(), false));
    }

    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
        if (serverPlayer != null) serverPlayer.swing(hand);
    }

    /** The drop key: the server drops one item (or the stack) from the selected slot. */
    public boolean drop(boolean fullStack) {
        if (serverPlayer == null) return false;
        Inventory inv = serverPlayer.getInventory();
        var dropped = inv.removeItem(inv.selected, fullStack ? inv.getSelected().getCount() : 1);
        if (!dropped.isEmpty()) serverPlayer.drop(dropped, false, true);
        mirror(serverPlayer);
        return !dropped.isEmpty();
    }

    @Override
    public void closeContainer() {
        if (serverPlayer != null && serverPlayer.containerMenu != serverPlayer.inventoryMenu) serverPlayer.closeContainer();
        clientSideCloseContainer();
    }

    /** The respawn button: the server makes the new player, which the client then follows. */
    public void respawn() {
        if (serverPlayer != null && serverPlayer.isDeadOrDying()) serverPlayer.server.getPlayerList().respawn(serverPlayer, false);
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }

    /** Stand-in for the server's update packets: copies the server twin's state (see AbstractClientPlayer.mirror). */
    public void mirror(ServerPlayer sp) {
        serverPlayer = sp;
        super.mirror((Player) sp);
        Inventory inv = getInventory(), from = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            int slot = i;
            copyIfChanged(from.getItem(i), inv.getItem(i), s -> inv.setItem(slot, s));
        }
        getFoodData().setFoodLevel(sp.getFoodData().getFoodLevel());
        getFoodData().setSaturation(sp.getFoodData().getSaturationLevel());
        experienceLevel = sp.experienceLevel;
        experienceProgress = sp.experienceProgress;
        totalExperience = sp.totalExperience;
        getAbilities().copyFrom(sp.getAbilities());
        if (minecraft.gameMode != null) minecraft.gameMode.setLocalMode(sp.gameMode.getGameModeForPlayer());
        mirrorMenu(sp);
    }

    /** Opens (MenuScreens.create sets containerMenu and the screen) or closes the client menu like the server's packets, then copies slots and carried item. */
    private void mirrorMenu(ServerPlayer sp) {
        AbstractContainerMenu from = sp.containerMenu;
        if (from == sp.inventoryMenu) {
            if (containerMenu != inventoryMenu) clientSideCloseContainer();
        } else if (containerMenu == inventoryMenu || containerMenu.containerId != from.containerId) {
            MenuScreens.create(from.getType(), minecraft, from.containerId, sp.containerTitle);
        }
        AbstractContainerMenu to = containerMenu;
        if (to != inventoryMenu) {
            for (int i = 0; i < Math.min(to.slots.size(), from.slots.size()); i++) {
                var slot = to.slots.get(i);
                copyIfChanged(from.slots.get(i).getItem(), slot.getItem(), slot::set);
            }
        }
        copyIfChanged(from.getCarried(), to.getCarried(), to::setCarried);
    }
}
