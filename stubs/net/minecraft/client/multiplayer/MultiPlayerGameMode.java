// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode; the player's actions are carried out at once
// on its server twin (the in-process stand-in for the action packets).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType localPlayerMode = GameType.DEFAULT_MODE;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void setLocalMode(GameType mode) { localPlayerMode = mode; }
    public boolean canHurtPlayer() { return localPlayerMode.isSurvival(); }
    public boolean hasInfiniteItems() { return localPlayerMode.isCreative(); }

    private ServerPlayer twin(Player player) { return player instanceof LocalPlayer lp ? lp.serverPlayer() : null; }

    /** Server twin of a client-side entity (client players are mirrors; other entities are copies of the same id). */
    private static Entity serverSide(ServerPlayer sp, Entity target) {
        if (!(target instanceof Player p)) {
            Entity twin = sp.serverLevel().getEntity(target.getId()); // a client copy stands for the server entity of its id
            return twin == null ? target : twin;
        }
        Entity e = sp.serverLevel().getPlayerByUUID(p.getUUID());
        return e == null ? target : e;
    }

    /** A click in the open menu: done on the server's menu, then mirrored back. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        ServerPlayer sp = twin(player);
        if (sp == null || sp.containerMenu.containerId != containerId) return;
        sp.containerMenu.clicked(slotId, button, type, sp);
        sp.containerMenu.broadcastChanges();
        ((LocalPlayer) player).mirror(sp);
    }

    public void attack(Player player, Entity target) {
        ServerPlayer sp = twin(player);
        if (sp != null && localPlayerMode != GameType.SPECTATOR) sp.attack(serverSide(sp, target));
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        ServerPlayer sp = twin(player);
        return sp == null || localPlayerMode == GameType.SPECTATOR ? InteractionResult.PASS : sp.interactOn(serverSide(sp, target), hand);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ServerPlayer sp = twin(player);
        if (sp == null || localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
        return sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = twin(player);
        if (sp == null) return InteractionResult.PASS;
        var event = new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand); // NeoForge posts it on the client too
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        return sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
    }

    /** Creative breaks at once; survival mining progress is not simulated. */
    public boolean startDestroyBlock(BlockPos pos) {
        ServerPlayer sp = twin(minecraft.player);
        return sp != null && localPlayerMode.isCreative() && sp.gameMode.destroyBlock(pos);
    }

    public void releaseUsingItem(Player player) {
        ServerPlayer sp = twin(player);
        if (sp != null) sp.releaseUsingItem();
        player.releaseUsingItem();
    }
}
