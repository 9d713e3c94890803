// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode and item use
// (posting NeoForge's PlayerInteractEvent.RightClickItem / RightClickBlock).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        updateAbilities(player.getAbilities(), gameModeForPlayer);
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public GameType getPreviousGameModeForPlayer() { return previousGameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }
    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }

    /**
     * Unlike Minecraft, which also tells every client of the new game mode, this only updates the
     * player's own abilities.
     */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        setGameModeForPlayer(type, gameModeForPlayer);
        player.onUpdateAbilities();
        return true;
    }

    protected void setGameModeForPlayer(GameType type, GameType previous) {
        previousGameModeForPlayer = previous;
        gameModeForPlayer = type;
        updateAbilities(player.getAbilities(), type);
    }

    private static void updateAbilities(Abilities a, GameType type) {
        a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = a.mayfly;
        a.mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        if (!a.mayfly) a.flying = false;
        if (type == GameType.SPECTATOR) a.flying = true;
    }

    /**
     * Empty here, so nothing happens per tick; in Minecraft this tick advances the progress of the
     * block the player is mining.
     */
    public void tick() {}

    /** The player breaks the block (drops only outside creative). */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        // Only these checks are made: NeoForge's BlockEvent.BreakEvent is not posted, and the held
        // tool takes no wear and is not checked for harvesting.
        if (gameModeForPlayer == GameType.SPECTATOR || !player.getAbilities().mayBuild || level.getBlockState(pos).isAir()) return false;
        return level.destroyBlock(pos, !isCreative(), player);
    }

    /** Right-click with an item in the air. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        ItemStack out = result.getObject();
        // Minecraft returns early only when the damage is unchanged and the item has no use
        // duration, and it restores a creative player's stack count; here the early return keys on
        // a non-SUCCESS result instead.
        if (out == stack && out.getCount() == count && result.getResult() != InteractionResult.SUCCESS) return result.getResult();
        if (result.getResult() == InteractionResult.FAIL) return result.getResult();
        if (out != stack) player.setItemInHand(hand, out);
        if (out.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return result.getResult();
    }

    /** Right-click on a block: the event, the block's own use, then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // A spectator always gets PASS here, whereas in Minecraft a spectator clicking a block
        // with a menu, such as a chest, opens it.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand);
        // Only cancellation is read: the event's use-block and use-item settings are ignored, and
        // no onItemUseFirst call comes before the block's use, as it does with NeoForge.
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!bypass) {
            ItemInteractionResult r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }
}
