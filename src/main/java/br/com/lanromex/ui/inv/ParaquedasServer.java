package br.com.lanromex.ui.inv;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * Paraquedas no servidor: soltar durante a queda, reabrir sozinho perto do chao,
 * sem dano de queda enquanto cai, e desvio para terra ao entrar no mapa sobre agua.
 * Fala com o LanromexRules por reflexao.
 */
public final class ParaquedasServer {

    private static final Logger L = LogUtils.getLogger();

    // classes do LanromexRules ligadas por NOME.
    private static final String ER = "br.com.lanromex.rules.ExtractionRules";
    /**
     * The class and member names are strings. If they change in LanromexRules, every call below
     * fails inside a catch and the parachute quietly stops opening or closing.
     */
    private static final String XS = "br.com.lanromex.rules.ExplorationSystem";

    /** Em queda apos soltar. */
    private static final Set<UUID> QUEDA = new HashSet<>();
    /** Ja reabriu nesta queda. */
    private static final Set<UUID> REABERTO = new HashSet<>();

    /** Dimensao de destino onde a chegada sobre agua e desviada para terra. */
    private static String mapaQueCai = "minecraft:openworld";

    private static Object xs;
    /**
     * The flag is set before searching, so a failed lookup is not retried. xs stays null for the
     * rest of the run.
     */
    private static boolean xsBuscado;

    private ParaquedasServer() {}

    public static void register(IEventBus bus) {
        bus.addListener(ParaquedasServer::onTick);
        bus.addListener(ParaquedasServer::onDano);
        bus.addListener(ParaquedasServer::onMundo);
    }

    /** Instancia do ExplorationSystem (ou null), usada pelo MarcadoresServer. */
    static Object exploracao() { return xs(); }

    /** Varre os mapas do barramento de eventos atras da instancia do ExplorationSystem. Cacheado. */
    static Object xs() {
        if (xsBuscado) return xs;
        xsBuscado = true;
        try {
            Class<?> sys = Class.forName(XS);
            Class<?> bus = NeoForge.EVENT_BUS.getClass();
            // Walks the bus class and its superclasses, reading every Map field. The first map key
            // that is an ExplorationSystem instance is taken.
            for (Class<?> c = bus; c != null && xs == null; c = c.getSuperclass()) {
                for (var f : c.getDeclaredFields()) {
                    if (!Map.class.isAssignableFrom(f.getType())) continue;
                    f.setAccessible(true);
                    if (f.get(NeoForge.EVENT_BUS) instanceof Map<?, ?> m)
                        for (Object k : m.keySet())
                            if (sys.isInstance(k)) { xs = k; break; }
                    if (xs != null) break;
                }
            }
        } catch (Throwable t) {
            L.warn("LanromexUI: não achei o sistema de exploração do LanromexRules ({})", t.toString());
        }
        return xs;
    }

    /**
     * getDeclaredMethod only finds methods declared on that exact class, not inherited ones.
     * Exceptions propagate to the caller.
     */
    private static Object chamarEstatico(String cls, String meth, Class<?>[] tipos, Object... args) throws Exception {
        Method m = Class.forName(cls).getDeclaredMethod(meth, tipos);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private static ItemStack paraquedas(ServerPlayer p) throws Exception {
        return (ItemStack) chamarEstatico(ER, "ensureParachute", new Class[]{ServerPlayer.class}, p);
    }

    /** Encerra o voo nas duas tabelas do LanromexRules. True se havia algum. */
    private static boolean encerrarVoo(ServerPlayer p) {
        // Each table is tried separately, so a failure on the first does not skip the second. The
        // result is true if either removed an entry.
        boolean any = false;
        // 1) a tabela estatica do ExtractionRules
        try {
            Field f = Class.forName(ER).getDeclaredField("FLIGHTS");
            f.setAccessible(true);
            any |= ((Map<?, ?>) f.get(null)).remove(p.getUUID()) != null;
        } catch (Throwable ex) {}
        // 2) o activeFlights do ExplorationSystem
        try {
            Object x = xs();
            if (x != null) {
                Field f = x.getClass().getDeclaredField("activeFlights");
                f.setAccessible(true);
                any |= ((Map<?, ?>) f.get(x)).remove(p.getUUID()) != null;
            }
        } catch (Throwable ex) {}
        return any;
    }

    /** Solta o paraquedas aberto: encerra o voo, fecha o paraquedas e deixa cair. */
    public static void soltar(ServerPlayer p) {
        // Does nothing on the ground, in water, or when already falling after a release, so a
        // repeated request cannot reset the reopen state.
        if (p.onGround() || p.isInWater() || QUEDA.contains(p.getUUID())) return;
        // so solta quem esta com o paraquedas aberto
        if (!p.hasEffect(MobEffects.SLOW_FALLING)) return;
        boolean voou = encerrarVoo(p);
        try { chamarEstatico(ER, "close", new Class[]{ItemStack.class}, paraquedas(p)); }
        catch (Throwable t) {}
        p.removeEffect(MobEffects.SLOW_FALLING);
        // garante uma velocidade de queda minima
        Vec3 v = p.getDeltaMovement();
        // Upward or slow descent is forced to -0.9. A faster fall such as -1.5 is kept.
        p.setDeltaMovement(v.x, Math.min(v.y, -0.9), v.z);
        p.hurtMarked = true; // envia o movimento ao cliente
        p.resetFallDistance();
        // Clearing REABERTO lets the parachute reopen once during this new fall.
        QUEDA.add(p.getUUID());
        REABERTO.remove(p.getUUID());
        p.displayClientMessage(Component.literal(
                "§e✈ Paraquedas solto! §7Ele reabre sozinho perto do chão."), true);
        if (!voou)
            L.debug("LanromexUI: {} soltou o paraquedas fora de um voo do LanromexRules",
                    p.getGameProfile().getName());
    }

    private static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !QUEDA.contains(p.getUUID())) return;
        // Death, landing, water or mounting ends the release state. Both sets are cleared so the
        // next release starts fresh.
        if (!p.isAlive() || p.onGround() || p.isInWater() || p.isPassenger()) {
            QUEDA.remove(p.getUUID());
            REABERTO.remove(p.getUUID());
            // pouso: tira o slow-falling e fecha o paraquedas
            p.removeEffect(MobEffects.SLOW_FALLING);
            try { chamarEstatico(ER, "close", new Class[]{ItemStack.class}, paraquedas(p)); } catch (Throwable ignored) {}
            p.resetFallDistance();
            return;
        }
        BlockPos at = p.blockPosition();
        if (!p.level().hasChunkAt(at)) return; // chunk nao carregado: espera
        // This heightmap ignores leaves, so tree canopies do not count as ground for the reopen
        // distance.
        int ground = p.level().getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                at.getX(), at.getZ());
        // Reopens at most once per fall. Example: with ground at 64, Y 84 reopens but Y 85 waits.
        if (REABERTO.contains(p.getUUID()) || p.getY() - ground > 20) return;
        // reabre a ate 20 blocos do chao
        REABERTO.add(p.getUUID());
        // 400 ticks is 20 seconds, with no particles and the icon shown. The landing branch
        // removes the effect early.
        p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0, false, false, true));
        try {
            chamarEstatico(ER, "open", new Class[]{ServerPlayer.class, ItemStack.class}, p, paraquedas(p));
        } catch (Throwable t) {}
    }

    /** Sem dano de queda enquanto cai depois de soltar. */
    private static void onDano(LivingIncomingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !QUEDA.contains(p.getUUID())) return;
        // Only fall damage is cancelled. Other damage still applies during the free fall.
        if (!e.getSource().is(DamageTypeTags.IS_FALL)) return;
        e.setCanceled(true);
        p.resetFallDistance();
    }

    /** Ao ir do overworld para o mapa, quem chegaria sobre agua e levado para terra. */
    private static void onMundo(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (e.getFrom() != Level.OVERWORLD) return;
        // Only a move from the overworld into the dimension whose id equals mapaQueCai triggers
        // the detour.
        if (!e.getTo().location().toString().equals(mapaQueCai)) return;
        ServerLevel lvl = p.serverLevel();
        if (!agua(lvl, p.getBlockX(), p.getBlockZ())) return;
        // procura terra em aneis crescentes
        int ox = p.getBlockX(), oz = p.getBlockZ();
        // That gives 15 rings from 24 to 360 blocks. Points per ring run from 8 up to 60 at r =
        // 360, about 38 blocks apart, for at most 484 probes.
        final int RAIO_MAX = 360, PASSO = 24;
        for (int r = PASSO; r <= RAIO_MAX; r += PASSO) {
            int n = Math.max(8, r / 6); // pontos por anel
            for (int i = 0; i < n; i++) {
                double ang = 2 * Math.PI * i / n;
                int tx = ox + (int) Math.round(Math.cos(ang) * r);
                int tz = oz + (int) Math.round(Math.sin(ang) * r);
                // so dentro de 2100 blocos da origem
                if (Math.abs(tx) > 2100 || Math.abs(tz) > 2100) continue;
                if (agua(lvl, tx, tz)) continue;
                // Only X and Z change, to the block centre, and Y is kept. If no land is found,
                // the player stays where they arrived.
                p.teleportTo(tx + 0.5, p.getY(), tz + 0.5);
                L.info("LanromexUI: {} ia cair na água em ({}, {}); levado para terra em ({}, {})",
                        p.getGameProfile().getName(), ox, oz, tx, tz);
                return;
            }
        }
    }

    /** True se a coluna e agua: bioma de oceano/rio, ou fluido no topo de um chunk ja carregado. */
    private static boolean agua(ServerLevel lvl, int x, int z) {
        // The biome is sampled at Y 62.
        BlockPos probe = new BlockPos(x, 62, z);
        Holder<net.minecraft.world.level.biome.Biome> b = lvl.getBiome(probe);
        if (b.is(BiomeTags.IS_OCEAN)
                || b.is(BiomeTags.IS_DEEP_OCEAN)
                || b.is(BiomeTags.IS_RIVER)) return true;
        // usa o heightmap so com o chunk carregado, para nao carregar/gerar so pra sondar
        if (!lvl.hasChunkAt(probe)) return false;
        int topo = lvl.getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // topo is the first free Y, so topo - 1 is the top block. Any fluid counts, including lava
        // and waterlogged blocks.
        return !lvl.getBlockState(new BlockPos(x, topo - 1, z))
                .getFluidState().isEmpty();
    }

}
