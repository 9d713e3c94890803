// Stand-in for Minecraft's AbstractClientPlayer: a player in the client level, mirroring its server player's visible state.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/**
 * Game mode and skin are read from the connection's player list; mirror has no counterpart in
 * Minecraft's class, which receives this state through packets.
 */
public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Starts at BlockPos.ZERO, angle 0, where Minecraft uses the level's shared spawn position
        // and angle.
        super(level, BlockPos.ZERO, 0f, profile);
        this.clientLevel = level;
    }

    /**
     * No cache and null without a connection, whereas Minecraft caches the entry once found.
     */
    protected PlayerInfo getPlayerInfo() {
        var connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    @Override
    public boolean isSpectator() {
        PlayerInfo info = getPlayerInfo();
        return info != null && info.getGameMode() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        PlayerInfo info = getPlayerInfo();
        return info != null && info.getGameMode() == GameType.CREATIVE;
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }

    /** Stand-in: copies what the client sees of a player from its server-side twin (same entity id). */
    public void mirror(Player src) {
        setId(src.getId());
        xo = src.xo; yo = src.yo; zo = src.zo;
        xOld = src.xOld; yOld = src.yOld; zOld = src.zOld;
        setPos(src.getX(), src.getY(), src.getZ());
        yRotO = src.yRotO; xRotO = src.xRotO;
        setYRot(src.getYRot());
        setXRot(src.getXRot());
        yHeadRot = src.yHeadRot; yHeadRotO = src.yHeadRotO; yBodyRot = src.yBodyRot; yBodyRotO = src.yBodyRotO;
        setDeltaMovement(src.getDeltaMovement());
        setOnGround(src.onGround());
        tickCount = src.tickCount;
        hurtTime = src.hurtTime;
        deathTime = src.deathTime;
        setShiftKeyDown(src.isShiftKeyDown());
        setSprinting(src.isSprinting());
        setInvisible(src.isInvisible());
        setGlowingTag(src.hasGlowingTag());
        getAttributes().assignAllValues(src.getAttributes());
        setHealth(src.getHealth());
        setAbsorptionAmount(src.getAbsorptionAmount());
        setAirSupply(src.getAirSupply());
        fishing = src.fishing; // the client shows the server's hook entity itself
        var effects = getActiveEffectsMap();
        effects.clear();
        src.getActiveEffectsMap().forEach((k, v) -> effects.put(k, new MobEffectInstance(v)));
        getInventory().selected = src.getInventory().selected;
        for (EquipmentSlot slot : EquipmentSlot.values()) copyIfChanged(src.getItemBySlot(slot), getItemBySlot(slot), s -> setItemSlot(slot, s));
    }

    /** Replaces the client copy only when the stack really differs, so client-side identity stays stable. */
    protected static void copyIfChanged(ItemStack from, ItemStack current, java.util.function.Consumer<ItemStack> set) {
        if (!ItemStack.matches(from, current)) set.accept(from.copy());
    }
}
