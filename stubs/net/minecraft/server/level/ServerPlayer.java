// Stand-in for Minecraft's ServerPlayer: the server side of a player. Every message sent to it ends in
// receive(kind, component) (kinds: chat, system, actionbar, title, subtitle, disconnect), recorded in `messages`
// passed to the static hook `onMessage` and handed to the mirroring client (ClientPacketListener.deliver).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
    /** Stand-in hook: called with (player, "kind: text") for every message the player receives. */
    public static BiConsumer<ServerPlayer, String> onMessage;
    /** Stand-in record of everything the player received, as "kind: text". */
    public final List<String> messages = new ArrayList<>();
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private ServerStatsCounter stats = new ServerStatsCounter();
    /** Stand-in: title of the open menu (MenuProvider.getDisplayName()), read by the client mirror. */
    public Component containerTitle;
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    /** Stand-in sink of every message sent to this player. */
    public void receive(String kind, Component message) {
        String line = kind + ": " + message.getString();
        messages.add(line);
        if (onMessage != null) onMessage.accept(this, line);
        net.minecraft.client.multiplayer.ClientPacketListener.deliver(this, kind, message);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ServerStatsCounter getStats() { return stats; }
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; stopRiding(); }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), server.getProfilePermissions(getGameProfile()),
                getName().getString(), getDisplayName(), server, this);
    }

    // ---- messages
    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) { receive(overlay ? "actionbar" : "system", message); }
    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }
    @Override
    public boolean acceptsSuccess() { return true; }
    @Override
    public boolean acceptsFailure() { return true; }
    @Override
    public boolean shouldInformAdmins() { return true; }

    /** A sound only this player hears: nothing to play in the stand-in. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- stats
    @Override
    public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }

    // ---- death
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        // After this point only the death message to every player and the deaths stat remain;
        // Minecraft's team-limited death messages, kill credit and scoreboard updates do not
        // happen here.
        if (wasDead || !dead) return;
        if (serverLevel().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES))
            server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        awardStat(Stats.DEATHS);
    }

    // ---- menus
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // A null menu returns empty without the message that Minecraft shows a spectator in this
        // case.
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        containerTitle = provider.getDisplayName();
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        menu.removed(this);
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
        containerMenu = inventoryMenu;
    }

    // ---- movement between levels
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (from != level) {
            ResourceKey<Level> fromKey = from.dimension();
            from.removeEntity(this);
            setLevel(level);
            level.addDuringTeleport(this);
            moveTo(x, y, z, yRot, xRot);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.dimension()));
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        resetFallDistance();
    }

    /** Copies what survives a respawn (all of it when keepEverything, e.g. leaving the End); posts NeoForge's PlayerEvent.Clone. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.setGameModeForPlayer(that.gameMode.getGameModeForPlayer(), that.gameMode.getPreviousGameModeForPlayer());
        getAttributes().assignAllValues(that.getAttributes());
        // Minecraft also keeps the inventory and experience of a player who was a spectator, and
        // always carries over the ender chest; neither happens here.
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            getInventory().replaceWith(that.getInventory());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        if (keepEverything) {
            setHealth(that.getHealth());
            foodData = that.foodData;
            setAbsorptionAmount(that.getAbsorptionAmount());
        }
        stats = that.stats;
        CompoundTag old = that.getPersistentData();
        if (old.contains(PERSISTED_NBT_TAG)) getPersistentData().put(PERSISTED_NBT_TAG, old.get(PERSISTED_NBT_TAG).copy());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        tag.putString("Dimension", level().dimension().location().toString());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The previous game mode is neither saved nor read here, so it is null after a load,
        // whereas Minecraft stores it under previousPlayerGameType.
        if (tag.contains("playerGameType")) gameMode.setGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")), null);
    }
}
