package br.com.lanromex.ui.inv;

import br.com.lanromex.ui.BancadaServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * Server-side RPG armor. Armor pieces get rolled stats, a set id, a class, a weight and a rolled
 * "blind" value once. Each second the equipped pieces become speed modifiers, regen and set
 * effects. All per-player state lives in memory and is keyed by UUID.
 */
public final class ArmaduraServer {
    private static final Logger LOG = LogUtils.getLogger();

    public static final String TAG = "LanromexArmadura";
    /** Atributos: 0-Resistencia (res), 1-Regen, 2-Mobilidade, 3-Forca/carga, 4-Precisao. */
    public static final String[] ATRIBUTOS = {"res", "rec", "mob", "for", "pre"};

    /** Arquetipo = {nome, primario, secundario}. O terciario vem dos atributos sobrando, aleatorio (comum: vai pro primario). */
    public static final String[][] ARQUETIPOS = {
            {"blindado", "res", "rec"},
            {"brutamontes", "for", "res"},
            {"batedor", "mob", "rec"},
            {"atirador", "pre", "mob"},
            {"sobrevivente", "rec", "for"},
            {"mula", "for", "mob"}
    };

    static boolean ativo = true;
    private static int[] totais = {15, 20, 25, 30, 35};
    /** Conjunto (id interno, ex "scout") -> classe (leve/media/pesada). */
    private static final Map<String, String> CLASSE_CONJUNTO = new HashMap<>();
    /** classe -> kg de cada peca (capacete, colete, calca, bota). */
    private static final Map<String, double[]> PESOS = new HashMap<>();

    /** bonus estatico com 2+ pecas do mesmo conjunto -> res/rec/mob/for/pre */
    private static final Map<String, int[]> BONUS_2 = new HashMap<>();
    static {
        BONUS_2.put("atf", new int[]{5, 0, 0, 0, 0});
        BONUS_2.put("atf_vest", new int[]{8, 0, -3, 0, 0});
        BONUS_2.put("fbi", new int[]{0, 0, 0, 0, 5});
        BONUS_2.put("fbi_armed", new int[]{8, 0, -3, 0, 0});
        BONUS_2.put("dea", new int[]{0, 5, 0, 0, 0});
        BONUS_2.put("dea_armed", new int[]{8, 0, -3, 0, 0});
        BONUS_2.put("medical", new int[]{0, 5, 0, 0, 0});
        BONUS_2.put("sniper", new int[]{0, 0, 0, 0, 5});
        BONUS_2.put("scout", new int[]{0, 0, 5, 0, 0});
        BONUS_2.put("armored_chemical", new int[]{5, 0, 0, 0, 0});
        BONUS_2.put("chemical_protective", new int[]{3, 2, 0, 0, 0});
        BONUS_2.put("irs", new int[]{0, 0, 0, 5, 0});
        BONUS_2.put("attacker", new int[]{0, 0, 0, 5, 0});
        BONUS_2.put("defender", new int[]{5, 0, 0, 0, 0});
        BONUS_2.put("joker", new int[]{0, 0, 5, 0, 0});
        BONUS_2.put("joker_armed", new int[]{8, 0, -3, 0, 0});
    }

    /** jogador -> atributos calculados em aplicar (0-4 limitados a 100, 5 peso x10, 6 exoticos excedentes) */
    private static final Map<UUID, int[]> ATUAL = new HashMap<>();
    private static final boolean TACZ = ModList.get().isLoaded("tacz");
    /** conjuntos efetivos do jogador (4+ pecas: scout, sniper, atf...). */
    private static final Map<UUID, Set<String>> C4 = new HashMap<>();
    // ATF: recarga de 60s e efeito de 5s, por jogador (memoria, some no logout).
    private static final Map<UUID, Long> ATF_RECARGA = new HashMap<>();
    private static final Map<UUID, Long> ATF_ATIVO = new HashMap<>();
    // Sniper Set: desde quando o jogador esta parado.
    private static final Map<UUID, Long> PARADO_DESDE = new HashMap<>();
    private static final Map<UUID, Vec3> ULTIMA_POS = new HashMap<>();
    private static final ResourceLocation MOD_CARGA = ResourceLocation.fromNamespaceAndPath("rizomaui", "armadura_carga");
    // Scout Set: agachado = +10% de velocidade, reavaliado a cada ciclo como a carga.
    private static final ResourceLocation MOD_AGACHADO = ResourceLocation.fromNamespaceAndPath("rizomaui", "armadura_scout");
    // Momento do ultimo dano recebido por jogador (regen e absorcao).
    private static final Map<UUID, Long> ULTIMO_DANO = new HashMap<>();
    private static final ResourceLocation MOD_MOB = ResourceLocation.fromNamespaceAndPath("rizomaui", "armadura_mobilidade");

    private ArmaduraServer() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(ArmaduraServer::onStarted);
        bus.addListener(ArmaduraServer::onTick);
        bus.addListener(ArmaduraServer::onOpen);
        bus.addListener(ArmaduraServer::onDano);
        bus.addListener(ArmaduraServer::onMorte);
        bus.addListener(ArmaduraServer::onLogout);
        bus.addListener(ArmaduraServer::onCura);
    }

    /**
     * Atributos do equipamento vestido, **limitados a 0-100**, ja com o fator de durabilidade.
     * {@code aplicarPenalidade} = true desconta os percentuais de qualidade gravados na peca.
     */
    public static int[] somar(Iterable<ItemStack> itens, boolean aplicarPenalidade) {
        // Layout: 0-4 res/rec/mob/for/pre, 5 weight in kg x10, 6 extra exotics that count for
        // nothing.
        int[] t = new int[7]; // 5 stats + peso (kg x10) + exoticos excedentes (raridade 4 alem do primeiro)
        Map<String, Integer> contagemConjuntos = new HashMap<>();
        // Pieces are counted in iteration order, so the "first" exotic is simply the earliest
        // slot. conjuntos4 must walk the same iterable in the same order to pick the same piece.
        boolean exoticoConta = false; // regra "so 1 exotico vale": 1a peca com raridade 4 vale, o resto conta em t[6]
        for (ItemStack s : itens) {
            CustomData cd = s.get(DataComponents.CUSTOM_DATA);
            if (cd == null || !cd.contains(TAG)) continue;
            CompoundTag raiz = cd.copyTag();
            CompoundTag tag = raiz.getCompound(TAG);
            // Weight is added before the exotic check, so an ignored second exotic still weighs on
            // the player. For example, 2.5 kg becomes 25.
            t[5] += Math.round(tag.getFloat("peso") * 10f); // kg x10 (pesos com 1 casa decimal)
            if (tag.getInt("raridade") == 4) {
                // Ignored exotics add no stats and do not count toward any set.
                if (exoticoConta) { t[6]++; continue; }
                exoticoConta = true;
            }
            float f = durabilidadeFator(s);
            for (int i = 0; i < 5; i++) t[i] += Math.round(tag.getInt(ATRIBUTOS[i]) * f);
            if (aplicarPenalidade) {
                // Percentuais de qualidade descontados do que foi gerado na peca.
                CompoundTag qa = raiz.getCompound("LanromexQuality").getCompound("attributes");
                // The same 0.5x conversion gerar added to "res"/"mob", rounded first and then
                // scaled by durability. For example, 10% protection and 6% toughness give 8, and
                // at factor 0.75 that becomes 6. The clamp below keeps the result from going
                // negative.
                t[0] -= Math.round(Math.round(qa.getDouble("protectionPercent") * 0.5
                        + qa.getDouble("toughnessPercent") * 0.5) * f);
                t[2] -= Math.round(Math.round(qa.getDouble("mobilityPercent") * 0.5) * f);
            }
            String conj = tag.getString("conj");
            if (!conj.isEmpty()) contagemConjuntos.merge(conj, 1, Integer::sum);
        }
        contagemConjuntos.forEach((conj, n) -> {
            int[] bonus = BONUS_2.get(conj);
            // Set bonuses are flat and not scaled by durability. They are added before the 0-100
            // clamp, so a -3 mobility bonus can never push mob below 0.
            if (n >= 2 && bonus != null) for (int i = 0; i < 5; i++) t[i] += bonus[i];
        });
        for (int i = 0; i < 5; i++) t[i] = Math.max(0, Math.min(100, t[i]));
        return t;
    }

    /** Com 50%+ de durabilidade vale inteiro; abaixo de 50% rende 75%; abaixo de 30%, 50%. */
    public static float durabilidadeFator(ItemStack s) {
        if (!s.isDamageableItem() || s.getMaxDamage() <= 0) return 1f;
        float restante = 1f - (float) s.getDamageValue() / s.getMaxDamage();
        // For example, max damage 100 with 60 taken leaves 0.40, which gives factor 0.75. Items
        // that cannot be damaged, or have max damage 0, always count in full.
        return restante >= 0.50f ? 1f : restante >= 0.30f ? 0.75f : 0.50f;
    }

    /** Conjuntos com 4+ pecas equipadas; so o primeiro exotico conta, como em {@link #somar}. */
    public static Set<String> conjuntos4(Iterable<ItemStack> itens) {
        Map<String, Integer> cont = new HashMap<>();
        boolean exoticoConta = false; // ver somar() - mesma regra, mesma ordem de iteracao
        for (ItemStack s : itens) {
            CustomData cd = s.get(DataComponents.CUSTOM_DATA);
            if (cd == null || !cd.contains(TAG)) continue;
            CompoundTag tag = cd.copyTag().getCompound(TAG);
            if (tag.getInt("raridade") == 4) {
                if (exoticoConta) continue;
                exoticoConta = true;
            }
            if (!tag.getString("conj").isEmpty()) cont.merge(tag.getString("conj"), 1, Integer::sum);
        }
        Set<String> ativos = new java.util.HashSet<>();
        // Only sets with 4 or more counted pieces are returned. The 2-piece static bonus is
        // handled only in somar.
        cont.forEach((conj, n) -> { if (n >= 4) ativos.add(conj); });
        return ativos;
    }

    // ---- Carga ----

    /** Soma do peso das armas TACZ nos itens (sem tacz = 0). */
    public static float pesoArmas(Iterable<ItemStack> mochilas) {
        float kg = 0f;
        // Checked on every call, separately from the TACZ flag, so callers without the mod always
        // get 0. A throw from the TACZ API for any single stack counts that stack as 0 kg.
        if (!ModList.get().isLoaded("tacz")) return 0f;
        for (ItemStack s : mochilas) {
            try {
                var gun = IGun.getIGunOrNull(s);
                if (gun == null) continue;
                kg += TimelessAPI.getCommonGunIndex(gun.getGunId(s))
                        .map(idx -> idx.getGunData().getWeight()).orElse(0f);
            } catch (Throwable ignored) {
            }
        }
        return kg;
    }

    /** Limite de carga em kg: 20 + 0,2 por ponto de forca, +5 com o conjunto irs. */
    public static float limiteCarga(int statCarga, Set<String> conj4) {
        // For example, strength 50 gives 20 + 10 = 30 kg, or 35 kg with the irs set.
        return 20f + statCarga * 0.2f + (conj4.contains("irs") ? 5f : 0f);
    }

    /** Velocidade perdida por kg acima do limite: 2% cada, teto 40%. */
    public static float perdaCarga(float peso, float limite) {
        // For example, 35 kg against a 30 kg limit loses 10% speed. From 20 kg over the limit the
        // loss stays at 40%.
        return Math.min(0.4f, Math.max(0f, peso - limite) * 0.02f);
    }

    /** Stat Precisao do jogador (cache do aplicar quando houver), 0-100. */
    public static int precisao(LivingEntity ent) {
        if (!(ent instanceof Player p)) return 0;
        if (ent instanceof ServerPlayer sp) {
            int[] a = ATUAL.get(sp.getUUID());
            // The cache already includes the pet bonus and the quality penalty. The fallback below
            // has neither and is used only before the first aplicar or off the server.
            if (a != null) return Math.max(0, Math.min(100, a[4])); // so o cache, sem varrer o inventario de novo
        }
        return Math.max(0, Math.min(100, somar(p.getInventory().armor, false)[4]));
    }

    // ---- Leituras ----

    static int[] atual(UUID uuid) {
        return ATUAL.get(uuid);
    }

    static long ultimoDano(UUID uuid) {
        return ULTIMO_DANO.getOrDefault(uuid, 0L);
    }

    // ---- Efeitos ----

    private static void modificador(ServerPlayer sp, ResourceLocation id, double amount) {
        AttributeInstance at = sp.getAttribute(Attributes.MOVEMENT_SPEED);
        if (at == null) return;
        AttributeModifier atual = at.getModifier(id);
        // Skipping an unchanged amount avoids removing and re-adding the modifier every cycle. An
        // amount of 0 just removes it.
        if (atual != null && atual.amount() == amount) return; // ja aplicado
        at.removeModifier(id);
        if (amount != 0) {
            at.addTransientModifier(new AttributeModifier(id, amount,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /**
     * Runs every 20 ticks. It rebuilds the ATUAL and C4 caches that onDano, onCura, onMorte and
     * precisao read between cycles.
     */
    private static void aplicar(ServerPlayer sp) {
        NonNullList<ItemStack> slots = sp.getInventory().armor;
        // Bonus do pet vinculado entra na soma: o cache ATUAL ja nasce com ele.
        int[] s = somar(slots, true);
        int[] pet = Pets.atributos(InvServer.pet(sp));
        // The pet bonus is added after somar's clamp, so only the upper bound of 100 is re-applied
        // here.
        for (int i = 0; i < 5; i++) s[i] = Math.min(100, s[i] + pet[i]);
        Set<String> c4 = conjuntos4(slots);
        ATUAL.put(sp.getUUID(), s);
        C4.put(sp.getUUID(), c4);

        // Perk armor_leveza_tatica: +2% de velocidade por peca, somado a Mobilidade (0,1% por ponto)
        int pivos = 0;
        for (ItemStack ps : slots) {
            CustomData cd = ps.get(DataComponents.CUSTOM_DATA);
            if (cd != null && "armor_leveza_tatica".equals(cd.copyTag().getCompound("LanromexQuality").getString("perk"))) pivos++;
        }
        // For example, mobility 50 with two armor_leveza_tatica pieces gives 0.05 + 0.04 = +9%
        // base speed.
        modificador(sp, MOD_MOB, s[2] * 0.001 + pivos * 0.02);

        // Carga: armaduras + armas (Precisao alivia ate 30% do peso das armas)
        float peso = s[5] / 10f + pesoArmas(sp.getInventory().items) * (1f - 0.3f * Math.min(100, s[4]) / 100f);
        float limite = limiteCarga(Math.min(100, somar(slots, false)[3] + pet[3]), c4);
        modificador(sp, MOD_CARGA, -perdaCarga(peso, limite));
        // aplicar runs only when tickCount % 20 == 3, so this window matches once every 200 ticks.
        // The warning shows about every 10 s.
        if (peso > limite && sp.tickCount % 200 < 20)
            sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    String.format(java.util.Locale.ROOT, "§c⚠ Pesado demais: %.1f / %.0f kg", peso, limite).replace('.', ',')), true);

        if (TACZ) {
            try { PrecisaoTacz.atualizar(sp); } catch (Throwable ignored) {} // mesma protecao do pesoArmas: sem a classe TACZ, so no-op
        }

        // Exotico: so 1 por vez, e o 2o nao conta nada (so aviso a cada 10s)
        if (s[6] > 0 && sp.tickCount % 200 < 20)
            sp.displayClientMessage(net.minecraft.network.chat.Component
                    .literal("§6⚠ Só 1 exótico vale por vez: o outro está sem efeito"), true);

        // Scout Set: agachado = Move Speed +10%
        modificador(sp, MOD_AGACHADO, c4.contains("scout") && sp.isShiftKeyDown() ? 0.1 : 0);
        // ATF Vest / FBI armado: 2 de absorcao apos 30s sem tomar dano
        if ((c4.contains("atf_vest") || c4.contains("fbi_armed")) && sp.getAbsorptionAmount() < 2f
                && System.currentTimeMillis() - ULTIMO_DANO.getOrDefault(sp.getUUID(), 0L) > 30_000)
            sp.setAbsorptionAmount(2f);
        // Chemical Protective / Armored Chemical: imunes a poison/wither/hunger
        if (c4.contains("chemical_protective") || c4.contains("armored_chemical")) {
            sp.removeEffect(MobEffects.POISON);
            sp.removeEffect(MobEffects.WITHER);
            sp.removeEffect(MobEffects.HUNGER);
        }
        // Sniper: reinicia o tempo parado quando o jogador se move
        Vec3 posNow = sp.position();
        Vec3 posPrev = ULTIMA_POS.put(sp.getUUID(), posNow);
        // A squared distance of 0.01 means moving more than 0.1 block per cycle resets the
        // still-standing timer.
        if (posPrev == null || posPrev.distanceToSqr(posNow) > 0.01)
            PARADO_DESDE.put(sp.getUUID(), System.currentTimeMillis());
        // Regen: apos um tempo sem dano, cura a cada ciclo proporcional ao stat
        if (s[1] > 0 && sp.isAlive() && sp.getHealth() < sp.getMaxHealth() && sp.getFoodData().getFoodLevel() >= 6) {
            // For example, rec 20 waits 9 s and rec 100 waits 5 s. Healing is rec/200 per cycle,
            // 0.5 at rec 100, and it passes through onCura, where the medical set adds 25%.
            long esperaMs = Math.round((10 - s[1] * 0.05) * 1000); // ~10s .. 5s
            if (System.currentTimeMillis() - ULTIMO_DANO.getOrDefault(sp.getUUID(), 0L) >= esperaMs)
                sp.heal(s[1] / 100f * 0.5f);
        }
    }

    // ---- Dano recebido e causado por jogadores ----
    private static void onDano(LivingIncomingDamageEvent evento) {
        if (!ativo) return;
        DamageSource fonte = evento.getSource();
        long agora = System.currentTimeMillis();
        if (evento.getEntity() instanceof ServerPlayer sp) {
            ULTIMO_DANO.put(sp.getUUID(), agora);
            int[] a = ATUAL.get(sp.getUUID());
            Set<String> c4 = C4.getOrDefault(sp.getUUID(), Set.of());
            float mult = 1f;
            // All reductions multiply together. For example, res 100 halves damage, and with ATF
            // active and the 20-level cap it becomes 0.5 x 0.8 x 0.8 = 0.32.
            if (a != null && a[0] > 0) mult *= 1f - Math.min(100, a[0]) * 0.005f;
            // ATF: abaixo de 30% de vida, -20% de dano recebido por 5s, no maximo 1x por minuto.
            if (c4.contains("atf")) {
                // The 60 s cooldown starts at activation, not when the 5 s window ends. Hits
                // inside the window take the reduction without re-triggering it.
                if (agora < ATF_ATIVO.getOrDefault(sp.getUUID(), 0L)) mult *= 0.80f;
                else if (sp.getHealth() / sp.getMaxHealth() < 0.30f
                        && agora > ATF_RECARGA.getOrDefault(sp.getUUID(), 0L)) {
                    ATF_ATIVO.put(sp.getUUID(), agora + 5_000L);
                    ATF_RECARGA.put(sp.getUUID(), agora + 60_000L);
                    sp.displayClientMessage(net.minecraft.network.chat.Component
                            .literal("§b✦ Conjunto ATF: −20% de dano por 5 s"), true);
                    mult *= 0.80f;
                }
            }
            // Scout Set: -50% de dano de queda
            if (c4.contains("scout") && fonte.is(DamageTypeTags.IS_FALL)) mult *= 0.50f;
            // Armored Chemical: -15% de explosao
            if (c4.contains("armored_chemical") && fonte.is(DamageTypeTags.IS_EXPLOSION)) mult *= 0.85f;
            // Defender Set: -15% no dano vindo de tras
            if (c4.contains("defender") && fonte.getSourcePosition() != null) {
                Vec3 olha = sp.getLookAngle();
                Vec3 vem = fonte.getSourcePosition().subtract(sp.position()).normalize();
                // This is a horizontal dot product only. Below -0.3 the source lies behind the
                // player, roughly more than 107 degrees from the facing direction when looking
                // level.
                if (olha.x * vem.x + olha.z * vem.z < -0.3) mult *= 0.85f;
            }
            // Armadura aprimorada na Bancada: -1% por nivel, ate 20%
            int nivelArmor = 0;
            for (ItemStack has : sp.getInventory().armor) nivelArmor += BancadaServer.nivel(has);
            // For example, 20 combined levels across the armor slots give the maximum 20%
            // reduction. More levels add nothing.
            if (nivelArmor > 0) mult *= 1f - Math.min(20, nivelArmor) * 0.01f;
            if (mult != 1f) evento.setAmount(evento.getAmount() * mult);
        }
        if (fonte.getEntity() instanceof ServerPlayer att) {
            int[] a = ATUAL.get(att.getUUID());
            Set<String> c4 = C4.getOrDefault(att.getUUID(), Set.of());
            // Projectiles have a different direct entity, so they count as indirect damage here.
            boolean directo = fonte.getDirectEntity() == att; // ataque corpo a corpo
            // Arma aprimorada na Bancada: +3% por nivel
            float mult = 1f + 0.03f * BancadaServer.nivel(att.getMainHandItem());
            if (directo) {
                // Forca: +0,3%/ponto no corpo a corpo
                if (a != null && a[3] > 0) mult *= 1f + a[3] * 0.003f;
                if (c4.contains("attacker")) { // +15% no dano corpo a corpo + lentidao no alvo
                    mult *= 1.15f;
                    evento.getEntity().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
                }
            } else if (c4.contains("fbi")) mult *= 1.05f; // FBI Set: +5% no dano indireto
            // Sniper Set: +10% no dano indireto agachado e parado ha 2s
            if (!directo && c4.contains("sniper")
                    && att.isShiftKeyDown()
                    && agora - PARADO_DESDE.getOrDefault(att.getUUID(), agora) >= 2_000) mult *= 1.10f;
            if (mult != 1f) evento.setAmount(evento.getAmount() * mult);
        }
    }

    // ---- Cura recebida: Medical +25% ----
    private static void onCura(LivingHealEvent evento) {
        if (ativo && evento.getEntity() instanceof ServerPlayer sp
                && C4.getOrDefault(sp.getUUID(), Set.of()).contains("medical")) {
            evento.setAmount(evento.getAmount() * 1.25f);
        }
    }

    private static void onMorte(LivingDeathEvent evento) {
        if (ativo && evento.getEntity() instanceof ServerPlayer mortoSp
                && evento.getSource().getEntity() instanceof ServerPlayer sp && sp != mortoSp) {
            Set<String> c4 = C4.getOrDefault(sp.getUUID(), Set.of());
            // DEA: cura 3 de vida ao matar outro jogador
            if (c4.contains("dea")) sp.heal(3f);
            // 60 ticks is 3 s, and amplifier 1 is level II of Resistance.
            if (c4.contains("dea_armed")) sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 1)); // 3s de duracao
            if (c4.contains("joker") || c4.contains("joker_armed")) sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, 0)); // 4s de duracao
        }
    }

    /**
     * This ignores ativo, so per-player state is always dropped on logout, even with the system
     * switched off.
     */
    private static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent evento) {
        UUID id = evento.getEntity().getUUID();
        ATUAL.remove(id);
        ULTIMO_DANO.remove(id);
        C4.remove(id);
        ATF_ATIVO.remove(id);
        ATF_RECARGA.remove(id);
        PARADO_DESDE.remove(id);
        ULTIMA_POS.remove(id);
    }

    // ---- Config ----

    private static void padroes() {
        CLASSE_CONJUNTO.clear();
        for (String id : new String[]{"scout", "sniper", "medical", "joker", "fbi"}) CLASSE_CONJUNTO.put(id, "leve");
        for (String id : new String[]{"atf", "dea", "irs", "attacker", "defender", "chemical_protective"}) CLASSE_CONJUNTO.put(id, "media");
        for (String id : new String[]{"atf_vest", "fbi_armed", "dea_armed", "joker_armed", "armored_chemical"}) CLASSE_CONJUNTO.put(id, "pesada");
        PESOS.clear();
        PESOS.put("leve", new double[]{0.8, 2.5, 1.0, 0.8});
        PESOS.put("media", new double[]{1.4, 5.0, 1.8, 1.2});
        PESOS.put("pesada", new double[]{2.2, 8.0, 2.8, 1.8});
    }

    private static void onStarted(ServerStartedEvent evento) {
        // Defaults are loaded first. "classes" in the file replaces them entirely, while "pesos"
        // entries are added over the defaults class by class.
        padroes();
        Path arq = FMLPaths.CONFIGDIR.get().resolve("rizomaui/armaduras.json");
        try {
            if (!Files.exists(arq)) {
                Files.createDirectories(arq.getParent());
                Files.writeString(arq, """
                        {
                          "_comentario": "Armaduras RPG (fase 1: só grava arquétipo, atributos, conjunto e peso nas peças). totaisPorRaridade: pontos por peça em Comum, Incomum, Raro, Lendário, Exótico. classes: conjunto (id do item sem _helmet/_chestplate/_leggings/_boots) = leve, media ou pesada. pesos: kg de capacete, colete, calça e botas por classe.",
                          "ativo": %s,
                          "totaisPorRaridade": [15, 20, 25, 30, 35],
                          "classes": {
                            "scout": "leve", "sniper": "leve", "medical": "leve", "joker": "leve", "fbi": "leve",
                            "atf": "media", "dea": "media", "irs": "media", "attacker": "media", "defender": "media", "chemical_protective": "media",
                            "atf_vest": "pesada", "fbi_armed": "pesada", "dea_armed": "pesada", "joker_armed": "pesada", "armored_chemical": "pesada"
                          },
                          "pesos": {
                            "leve": [0.8, 2.5, 1.0, 0.8],
                            "media": [1.4, 5.0, 1.8, 1.2],
                            "pesada": [2.2, 8.0, 2.8, 1.8]
                          }
                        }
                        """.formatted(InvServer.ativo), StandardCharsets.UTF_8);
            }
            JsonObject raiz = JsonParser.parseString(Files.readString(arq, StandardCharsets.UTF_8)).getAsJsonObject();
            // Without the key, the switch follows InvServer.ativo, the same value written into a
            // newly created file.
            ativo = raiz.has("ativo") ? raiz.get("ativo").getAsBoolean() : InvServer.ativo;
            if (raiz.has("totaisPorRaridade")) {
                JsonArray a = raiz.getAsJsonArray("totaisPorRaridade");
                // Each total has a floor of 3. Entries missing from a short array keep their
                // current values, since padroes does not reset totais.
                for (int i = 0; i < Math.min(5, a.size()); i++) totais[i] = Math.max(3, a.get(i).getAsInt());
            }
            if (raiz.has("classes")) {
                CLASSE_CONJUNTO.clear();
                raiz.getAsJsonObject("classes").entrySet().forEach(e -> CLASSE_CONJUNTO.put(e.getKey(), e.getValue().getAsString()));
            }
            if (raiz.has("pesos")) {
                raiz.getAsJsonObject("pesos").entrySet().forEach(e -> {
                    JsonArray a = e.getValue().getAsJsonArray();
                    double[] p = new double[4];
                    // Missing positions stay at 0 kg.
                    for (int i = 0; i < 4 && i < a.size(); i++) p[i] = a.get(i).getAsDouble();
                    PESOS.put(e.getKey(), p);
                });
            }
        } catch (Exception e) {
            LOG.warn("LanromexUI: não foi possível ler {}; usando os valores padrão", arq, e);
            // Only classes and weights go back to defaults here. ativo and totais keep whatever
            // was read before the exception.
            padroes();
        }
        LOG.info("LanromexUI: armaduras RPG {} ({} conjuntos)", ativo ? "LIGADAS" : "desligadas", CLASSE_CONJUNTO.size());
    }

    // ---- Tick: marca itens novos e aplica os efeitos ----

    private static void onTick(PlayerTickEvent.Post evento) {
        if (!ativo || !(evento.getEntity() instanceof ServerPlayer sp)) return;
        // Marking runs every 40 ticks and effects every 20. Offsets 7 and 3 never land on the same
        // tick.
        if (sp.tickCount % 40 == 7) {
            Inventory inv = sp.getInventory();
            for (NonNullList<ItemStack> lista : List.of(inv.items, inv.armor, inv.offhand))
                for (ItemStack s : lista) marcar(s, sp);
            if (InvServer.ativo) {
                boolean novas = false;
                for (ItemStack s : InvServer.res(sp)) novas |= marcar(s, sp);
                // The virtual inventory is saved only when at least one new piece was marked.
                if (novas) InvServer.save(sp); // salva o inventario virtual se algo foi marcado
            }
        }
        if (sp.tickCount % 20 == 3) aplicar(sp);
    }

    private static void onOpen(PlayerContainerEvent.Open evento) {
        if (!ativo) return;
        // A null player leads to blindagem -1, which always rolls the minimum.
        ServerPlayer sp = evento.getEntity() instanceof ServerPlayer s2 ? s2 : null; // sem jogador de servidor, sorteia sem referencia de blindagem
        for (Slot slot : evento.getContainer().slots) marcar(slot.getItem(), sp);
    }

    public static boolean marcar(ItemStack s) { return marcar(s, (ServerPlayer) null); }

    /** Usa a blindagem equipada pelo jogador como referencia do sorteio (-1 sem jogador). */
    public static boolean marcar(ItemStack s, ServerPlayer sp) { return marcar(s, sp == null ? -1 : nivelBlindagem(sp)); }

    /** Soma a blindagem base das pecas equipadas pelo jogador. */
    public static int nivelBlindagem(ServerPlayer sp) {
        int nivel = 0;
        for (ItemStack peça : sp.getInventory().armor) nivel += BlindagemServer.pecaBase(peça);
        return nivel;
    }

    // Faixas de blindagem do conjunto inteiro, por raridade.
    private static final int[] BLIND_MIN = {45, 55, 68, 85, 110};
    private static final int[] BLIND_MAX = {60, 72, 88, 130, 150};
    private static final float[] BLIND_PARTE = {0.18f, 0.39f, 0.29f, 0.14f}; // capacete/colete/calça/bota
    private static final float BLIND_ACIMA = 1.08f; // o sorteio vai ate 8% acima da blindagem atual

    /**
     * Blindagem sorteada (NBT "blind"): faixa da raridade x parte da peca x classe (leve/media/pesada).
     * Com referencia ({@code atual} >= 0) o teto do sorteio acompanha a blindagem atual; a partir de 100000 vale o maximo.
     */
    private static int sortearBlindagem(int raridade, String classe, int parte, int atual) {
        float f = "leve".equals(classe) ? 0.6f : "pesada".equals(classe) ? 1f : 0.8f;
        int min = Math.max(1, Math.round(BLIND_MIN[raridade] * BLIND_PARTE[parte] * f));
        int max = Math.max(min, Math.round(BLIND_MAX[raridade] * BLIND_PARTE[parte] * f));
        // For example, a common chestplate of the pesada class has min round(45 x 0.39) = 18 and
        // max round(60 x 0.39) = 23.
        if (atual >= 100_000) return max;
        // With current armor 50, the target is round(50 x 1.08 x 0.39) + 1 = 22, so the roll is
        // uniform over 18-22. Without a reference it is always 18.
        int alvo = atual < 0 ? min : Math.min(max, Math.max(min, Math.round(atual * BLIND_ACIMA * BLIND_PARTE[parte]) + 1));
        return min + ThreadLocalRandom.current().nextInt(alvo - min + 1);
    }

    /**
     * Marks a stack once. Anything already carrying TAG, or any item that is not armor, returns
     * false and is left untouched.
     */
    public static boolean marcar(ItemStack s, int blindagem) {
        if (s.isEmpty() || !(s.getItem() instanceof ArmorItem arm)) return false;
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        if (cd != null && cd.contains(TAG)) return false;
        CompoundTag raiz = cd == null ? new CompoundTag() : cd.copyTag();
        CompoundTag tag = gerar(s, arm, raiz);
        int parte = switch (arm.getType()) {
            case HELMET -> 0; case CHESTPLATE -> 1; case LEGGINGS -> 2; default -> 3;
        };
        tag.putInt("blind", sortearBlindagem(tag.getInt("raridade"), tag.getString("classe"), parte, blindagem));
        // Only the TAG entry is written, so other custom data such as LanromexQuality stays on the
        // stack.
        CustomData.update(DataComponents.CUSTOM_DATA, s, t -> t.put(TAG, tag));
        return true;
    }

    /**
     * Builds the TAG compound. Rarity comes from LanromexQuality, with unknown or missing values
     * counting as common (0).
     */
    private static CompoundTag gerar(ItemStack s, ArmorItem arm, CompoundTag raiz) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        CompoundTag mochi = raiz.getCompound("LanromexQuality");
        int raridade = switch (mochi.getString("rarity")) {
            case "uncommon" -> 1; case "rare" -> 2; case "legendary" -> 3; case "exotic" -> 4; default -> 0;
        };

        String[] arq = ARQUETIPOS[rnd.nextInt(ARQUETIPOS.length)];
        int total = totais[raridade];
        // For example, total 15 gives 7/5/3, and total 35 gives 16/11/8. Math.round rounds .5 up.
        int p1 = Math.round(total * 0.45f), p2 = Math.round(total * 0.30f), p3 = total - p1 - p2;
        Map<String, Integer> v = new HashMap<>();
        for (String a : ATRIBUTOS) v.put(a, 0);
        // nextInt(-2, 3) adds between -2 and +2. The primary and secondary never drop below 1.
        v.merge(arq[1], Math.max(1, p1 + rnd.nextInt(-2, 3)), Integer::sum);
        v.merge(arq[2], Math.max(1, p2 + rnd.nextInt(-2, 3)), Integer::sum);
        List<String> sobras = new ArrayList<>();
        for (String a : ATRIBUTOS) if (!a.equals(arq[1]) && !a.equals(arq[2])) sobras.add(a);
        String terc = sobras.get(rnd.nextInt(sobras.size()));
        // On common pieces the tertiary share goes to the primary without variation, so the stat
        // total stays exactly at the rarity total.
        if (raridade > 0) v.merge(terc, Math.max(1, p3 + rnd.nextInt(-2, 3)), Integer::sum);
        else v.merge(arq[1], p3, Integer::sum);

        // Qualidade vira stat: percentuais de protecao/resistencia e mobilidade convertidos a 0,5x.
        CompoundTag qa = mochi.getCompound("attributes");
        // Quality is added to the stats here, and somar(..., true) subtracts the same amount
        // again, scaled by durability.
        int resQ = (int) Math.round(qa.getDouble("protectionPercent") * 0.5 + qa.getDouble("toughnessPercent") * 0.5);
        int mobQ = (int) Math.round(qa.getDouble("mobilityPercent") * 0.5);
        v.merge("res", resQ, Integer::sum);
        v.merge("mob", mobQ, Integer::sum);

        String path = BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
        // For example, "scout_helmet" gives "scout". A path without one of these suffixes gets no
        // set ("").
        String conj = path.replaceAll("_(helmet|chestplate|leggings|boots)$", "");
        if (conj.equals(path)) conj = "";
        int parte = switch (arm.getType()) {
            case HELMET -> 0; case CHESTPLATE -> 1; case LEGGINGS -> 2; default -> 3;
        };
        String classe = CLASSE_CONJUNTO.get(conj);
        if (classe == null) { // conjunto desconhecido: heuristica pela protecao vanilla
            double esperado = new double[]{3, 8, 6, 3}[parte];
            // For example, a helmet with defense 3 gives r = 1 (pesada), defense 1 gives about
            // 0.33 (leve), and a chestplate with 5 gives 0.625 (media).
            double r = arm.getDefense() / esperado;
            classe = r < 0.5 ? "leve" : r < 0.85 ? "media" : "pesada";
        }
        // A class name with no weights entry falls back to the media weights.
        double[] peso = PESOS.getOrDefault(classe, PESOS.get("media"));

        CompoundTag res = new CompoundTag();
        res.putInt("v", 1);
        res.putString("arq", arq[0]);
        res.putString("conj", conj);
        res.putString("classe", classe);
        res.putFloat("peso", (float) peso[parte]);
        res.putInt("raridade", raridade);
        res.putInt("forja", 0);
        for (String a : ATRIBUTOS) res.putInt(a, v.get(a));
        return res;
    }
}
