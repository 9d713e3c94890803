package br.com.lanromex.ui.client;

import host.Jogo;
import java.lang.reflect.Field;
import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.*;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.*;

/** Test helpers: the open world, players in it, moves the client follows, armour, damage and healing seen, private fields. */
public final class Aberto {
    /** Each damage: {amount asked, after the incoming-damage listeners (armour stats), reaching health}; each healing: {asked, given}. */
    public static final List<float[]> DANO = new ArrayList<>(), CURA = new ArrayList<>();

    static {
        // HIGHEST priority runs before any other listener, so a new row is opened with the amount
        // as first asked.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (LivingIncomingDamageEvent e) -> DANO.add(new float[]{e.getAmount(), 0, 0}));
        // LOWEST runs after every other listener of the same event, so slot 1 holds what they
        // left. It fills the row the HIGHEST listener just opened.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingIncomingDamageEvent e) -> ultimo(DANO)[1] = e.getAmount());
        // Fills the row of the last incoming damage. A damage that never passed through
        // LivingIncomingDamageEvent would overwrite an older row, or throw on an empty list.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> ultimo(DANO)[2] = e.getNewDamage());
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (LivingHealEvent e) -> CURA.add(new float[]{e.getAmount(), 0}));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHealEvent e) -> ultimo(CURA)[1] = e.getAmount());
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list.
     */
    public static float[] ultimo(List<float[]> l) { return l.get(l.size() - 1); }

    /** Wears set {@code conj} ("x": none), stamped as by the armour stats: {@code pontos} of {@code stat}, {@code kg} and rarities {@code rar}
     *  from the boots up; then a second passes. */
    public static void vestir(ServerPlayer p, String conj, String stat, int pontos, float kg, int... rar) {
        String[] partes = {"boots", "leggings", "chestplate", "helmet"};
        for (int i = 0; i < 4; i++) {
            // "x" wears the scout pieces but still stamps "x" as the set.
            ItemStack s = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("rizomamc:" + (conj.equals("x") ? "scout" : conj) + "_" + partes[i])));
            CompoundTag t = new CompoundTag();
            t.putString("conj", conj);
            t.putInt(stat, pontos);
            t.putFloat("peso", kg);
            t.putInt("raridade", i < rar.length ? rar[i] : 0);
            CustomData.update(DataComponents.CUSTOM_DATA, s, c -> c.put("LanromexArmadura", t));
            // EquipmentSlot order is MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, so 2 + i pairs
            // boots with FEET up to helmet with HEAD, matching partes.
            p.setItemSlot(EquipmentSlot.values()[2 + i], s);
        }
        Jogo.host().tick(20);
    }

    public static void cair(ServerPlayer p, int blocos) {
        p.teleportTo(p.getX(), 64 + blocos, p.getZ());
        // The floor is taken to be at y 64. The loop waits at most 60 ticks for the player to land
        // back on it.
        for (int i = 0; i < 60 && !(p.onGround() && p.getY() < 64.1); i++) Jogo.host().tick(1);
    }

    public static void explosao(ServerPlayer p, double dx, float raio) {
        // No source entity; ExplosionInteraction.NONE breaks no blocks, so only the damage to the
        // player counts.
        p.level().explode(null, p.getX() + dx, p.getY(), p.getZ(), raio, Level.ExplosionInteraction.NONE);
    }

    public static ServerLevel mundo() {
        return Jogo.host().server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:openworld")));
    }

    /** A new survival player at (x, 64, z) of the open world, hungry enough to have no natural regeneration (the shelter keeps hunger full). */
    public static ServerPlayer jogador(String nome, double x, double z) {
        ServerPlayer p = Jogo.host().login(nome);
        p.setGameMode(GameType.SURVIVAL);
        // 10 is below the 18 that vanilla needs for natural regeneration, so healing seen in CURA
        // comes from something else.
        p.getFoodData().setFoodLevel(10);
        p.teleportTo(mundo(), x, 64, z, 0, 0);
        return p;
    }

    /** Moves the player; a new level shows ReceivingLevelScreen until the client draws a frame. */
    public static void ir(ServerPlayer p, ServerLevel nivel, double x, double z, float yaw) {
        p.teleportTo(nivel, x, 64, z, yaw, 0);
        Jogo.host().tick(1);
        // Without a drawn frame the client stays on ReceivingLevelScreen; the last two ticks let
        // it settle in the new level.
        Minecraft.getInstance().renderFrame();
        Jogo.host().tick(2);
    }

    public static boolean disse(ServerPlayer p, String parte) {
        return Jogo.host().messages(p).stream().anyMatch(m -> m.contains(parte));
    }

    @SuppressWarnings("unchecked")
    public static <T> T campo(Object o, String nome) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private Aberto() {}
}
