package br.com.lanromex.ui.inv;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * VIDA 100 do LanromexDayZ: aplica a vida máxima configurável (padrão 100, em cima do
 * vanilla de 20) por um atributo com modificador PRÓPRIO do LanromexUI. A proporção de
 * vida é preservada ao mudar a vida máxima.
 *
 * <p>O config/rizomaui/vida.json NASCE no primeiro start, com "ativo" copiado do
 * estado do inventário. Com o sistema desligado não existe modificador nem efeito
 * nenhum.</p>
 */
public final class VidaServer {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Removal is by this id, so only this mod's modifier is touched. Other max-health modifiers
     * stay as they are.
     */
    private static final ResourceLocation MOD = ResourceLocation.fromNamespaceAndPath("rizomaui", "vida_dayz");

    private static boolean ativo = false;
    private static double vidaMaxima = 100;
    // Multiplicadores de dano por FONTE, aplicados ao dano que o jogador recebe, depois da
    // armadura: tiro (TACZ e superbwarfare), corpo a corpo de jogador, explosão e o resto.
    private static float multTiro = 2.5f;
    private static float multCorpoACorpo = 3.0f;
    private static float multExplosao = 4.0f;
    private static float multOutros = 5.0f;
    // Teto de dano por tiro (corpo e cabeça), aplicado pelo TetoTiro; 0 desliga.
    static float tetoCorpo = 70;
    static float tetoCabeca = 95;

    // Multiplicador de cura: regeneração, poções e perks de cura.
    private static float multCura = 5.0f;

    private VidaServer() {}

    /** Multiplicador de dano de tiro. */
    static float multTiro() { return multTiro; }

    /** Sistema de vida ligado? */
    static boolean ativo() { return ativo; }

    public static void register(IEventBus bus) {
        // Low priority makes this run after normal-priority ServerStarted listeners. The "ativo"
        // default comes from InvServer.ativo.
        bus.addListener(EventPriority.LOW, VidaServer::onStarted);
        bus.addListener(VidaServer::onTick);
        bus.addListener(VidaServer::onRespawn);
        // Low priority means the multiplier applies to the damage as already changed by
        // normal-priority listeners.
        bus.addListener(EventPriority.LOW, VidaServer::onDano);
        bus.addListener(VidaServer::onCura);
        // Teto por tiro: em modpack sem TACZ a classe NUNCA é tocada, então não carrega
        // referência ao mod de armas.
        if (ModList.get().isLoaded("tacz")) TetoTiro.register(bus);
    }

    private static void onStarted(ServerStartedEvent ev) {
        Path arq = FMLPaths.CONFIGDIR.get().resolve("rizomaui/vida.json");
        try {
            if (!Files.exists(arq)) {
                Files.createDirectories(arq.getParent());
                // The file is only created, never rewritten. Keys missing from an existing file
                // keep the field defaults above.
                Files.writeString(arq, """
                        {
                          "_comentario": "Vida do DayZ. vidaMaxima: vida do jogador (o Minecraft usa 20). Os multiplicadores valem para o dano que o jogador recebe, depois da armadura. Com 100 de vida, ×5 deixa igual ao antigo; tiro ×2,5 faz a troca de tiros durar o dobro. multCura: regeneração, poções e perks de cura.",
                          "ativo": %s,
                          "vidaMaxima": 100,
                          "multTiro": 2.5,
                          "multCorpoACorpo": 3.0,
                          "multExplosao": 4.0,
                          "multOutros": 5.0,
                          "multCura": 5.0,
                          "tetoTiroCorpo": 70,
                          "tetoTiroCabeca": 95
                        }
                        """.formatted(InvServer.ativo), StandardCharsets.UTF_8);
            }
            var root = JsonParser.parseString(Files.readString(arq, StandardCharsets.UTF_8)).getAsJsonObject();
            ativo = root.has("ativo") ? root.get("ativo").getAsBoolean() : InvServer.ativo;
            // Clamped to 1..1024. For example, 0 becomes 1 and 2000 becomes 1024. The multipliers
            // and caps below are not clamped.
            if (root.has("vidaMaxima")) vidaMaxima = Math.max(1, Math.min(1024, root.get("vidaMaxima").getAsDouble()));
            if (root.has("multTiro")) multTiro = root.get("multTiro").getAsFloat();
            if (root.has("multCorpoACorpo")) multCorpoACorpo = root.get("multCorpoACorpo").getAsFloat();
            if (root.has("multExplosao")) multExplosao = root.get("multExplosao").getAsFloat();
            if (root.has("multOutros")) multOutros = root.get("multOutros").getAsFloat();
            if (root.has("multCura")) multCura = root.get("multCura").getAsFloat();
            // Teto por tiro: 0 desliga.
            if (root.has("tetoTiroCorpo")) tetoCorpo = root.get("tetoTiroCorpo").getAsFloat();
            if (root.has("tetoTiroCabeca")) tetoCabeca = root.get("tetoTiroCabeca").getAsFloat();
        } catch (Exception e) {
            LOG.warn("LanromexUI: não foi possível ler {}; vida 100 desligada", arq, e);
            // Fields read before the error keep their new values. Only "ativo" is forced off.
            ativo = false;
        }
        LOG.info("LanromexUI: vida {} (máx. {}, tiro ×{}, corpo a corpo ×{}, explosão ×{}, outros ×{})",
                ativo ? "100 LIGADA" : "padrão", vidaMaxima, multTiro, multCorpoACorpo, multExplosao, multOutros);
        LOG.info("LanromexUI: teto por tiro {} no corpo e {} na cabeça", tetoCorpo, tetoCabeca);
    }

    /** Aplica/ajusta o modificador de vida máxima (ou remove, com o sistema desligado).
     *  @param cheio true no respawn: vida cheia. */
    private static void ajustar(ServerPlayer player, boolean cheio) {
        AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) return;
        AttributeModifier atual = attr.getModifier(MOD);
        // ADD_VALUE on top of the vanilla 20. For example, vidaMaxima 100 gives +80. Off means no
        // bonus.
        double alvoBonus = ativo ? vidaMaxima - 20.0 : 0.0;
        // Exact double comparison. A matching modifier skips the rescale and only refills health
        // on respawn.
        if (atual != null && atual.amount() == alvoBonus) {
            if (cheio) player.setHealth(player.getMaxHealth());
            return;
        }
        float maxAtual = player.getMaxHealth();
        // Taken before the modifier changes. For example, 50/100 is 0.5, which becomes 75 when the
        // max moves to 150.
        float proporcao = maxAtual > 0 ? player.getHealth() / maxAtual : 1.0f;
        attr.removeModifier(MOD);
        if (alvoBonus != 0.0) {
            attr.addPermanentModifier(new AttributeModifier(MOD, alvoBonus, AttributeModifier.Operation.ADD_VALUE));
        }
        if (player.isAlive()) {
            if (cheio) player.setHealth(player.getMaxHealth());
            else player.setHealth(Math.max(1.0f, proporcao * player.getMaxHealth()));
        }
    }

    private static void onTick(PlayerTickEvent.Post ev) {
        // Checked every 20 ticks, about once a second, and only for living players.
        if (ev.getEntity() instanceof ServerPlayer p && p.tickCount % 20 == 0 && p.isAlive()) {
            ajustar(p, false); // confere o modificador a cada segundo
        }
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer p) ajustar(p, true);
    }

    /** Fonte de dano BALÍSTICA: qualquer tipo de dano do TACZ, ou do superbwarfare que
     *  não seja explosão. */
    private static boolean tiro(DamageSource src) {
        var tipo = src.typeHolder().unwrapKey();
        if (tipo.isEmpty()) return false;
        String ns = tipo.get().location().getNamespace();
        // All TACZ damage counts as a shot. A superbwarfare explosion falls through to the
        // explosion multiplier instead.
        return "tacz".equals(ns) || ("superbwarfare".equals(ns) && !src.is(DamageTypeTags.IS_EXPLOSION));
    }

    /** Multiplica o dano recebido pelo jogador conforme a fonte, em prioridade baixa, e
     *  passa o resultado pela blindagem. */
    private static void onDano(LivingDamageEvent.Pre ev) {
        if (!ativo || !(ev.getEntity() instanceof ServerPlayer p)) return;
        var src = ev.getSource();
        // Dano que ignora invulnerabilidade (void, /kill) fica como está
        if (src.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        float mult;
        if (tiro(src)) {
            mult = multTiro;
        } else if (src.is(DamageTypeTags.IS_EXPLOSION)) {
            mult = multExplosao;
        } else if (src.getDirectEntity() instanceof Player
                && src.getEntity() == src.getDirectEntity()) {
            mult = multCorpoACorpo; // golpe direto de jogador, sem projétil no meio
        } else {
            mult = multOutros; // zumbi, armadilha vanilla, queda, fogo...
        }
        // absorver receives the multiplied amount, not the raw amount.
        ev.setNewDamage(BlindagemServer.absorver(p, src, ev.getNewDamage() * mult));
    }

    /** Multiplica toda cura recebida pelo jogador por multCura. */
    private static void onCura(LivingHealEvent ev) {
        if (!ativo || !(ev.getEntity() instanceof ServerPlayer)) return;
        // This applies to every heal of a server player, whatever its source.
        ev.setAmount(ev.getAmount() * multCura);
    }
}
