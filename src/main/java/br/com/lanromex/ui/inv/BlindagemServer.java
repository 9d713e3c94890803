package br.com.lanromex.ui.inv;

import br.com.lanromex.coreguard.CoreGuard;
import br.com.lanromex.ui.BancadaServer;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Blindagem — camada de escudo da armadura, acima do HP normal.
 *
 * Cada PEÇA vestida soma a sua blindagem ao total do pote. A armadura
 * VANILLA é amarrada a zero (modificador ADD_MULTIPLIED_TOTAL -1 nos
 * atributos ARMOR e ARMOR_TOUGHNESS do jogador).
 *
 * Cada hit consome primeiro a blindagem e só o excedente vai pro HP.
 * Fora de combate há regen lenta; espera e taxa melhoram com o nível.
 */
public final class BlindagemServer {
    private static final Logger LOG = LogUtils.getLogger();
    private static final String TAG = "lanromex_blindagem";
    /** Saldo legado de materiais crus do forge, guardado na persistent data. */
    private static final String TAG_MAT = "lanromex_materiais";
    /** Bônus de blindagem por nível de forja. */
    public static final float FORJA_BLIND = 0.066F;

    /**
     * BASE da blindagem por PEÇA. Linhas = classe (0 leve, 1 padrão,
     * 2 pesada); colunas = tipo (0 elmo, 1 peito, 2 calça, 3 bota).
     */
    public static final int[][] BASE = {
        {10, 22, 16, 7},
        {14, 30, 22, 10},
        {18, 38, 28, 13},
    };

    /** Blindagem restante por jogador (UUID), espelho da persistent data. */
    private static final Map<UUID, Float> ATUAL = new HashMap<>();
    /** Último estado enviado por jogador, empacotado numa chave. */
    private static final Map<UUID, Long> ENVIADO = new HashMap<>();
    /** O atributo vanilla ARMOR é amarrado a zero (defesa corre por fora). */
    private static final ResourceLocation MOD_ARMOR =
        ResourceLocation.fromNamespaceAndPath("rizomaui", "sem_armadura_vanilla");

    private BlindagemServer() {}

    public static void register(IEventBus bus) {
        bus.addListener(BlindagemServer::onTick);
        bus.addListener(BlindagemServer::onRespawn);
        bus.addListener(BlindagemServer::onClone);
        bus.addListener(BlindagemServer::onLogout);
        // LOWEST runs after the other listeners, so this cap applies to the final wear amounts.
        bus.addListener(EventPriority.LOWEST, BlindagemServer::onArmaduraDesgaste);
    }

    /** Liga com a camada de vida MESTRA — a blindagem vive sobre os HP. */
    static boolean ativo() {
        return VidaServer.ativo() && ArmaduraServer.ativo;
    }

    // ── peça -> blindagem ─────────────────────────────────────────────────

    /** Peça quebrada (último ponto de durabilidade) vale ZERO. */
    public static boolean quebrada(ItemStack puder) {
        // Damage at max-1 already counts as broken. Since onArmaduraDesgaste stops wear at max-1,
        // a worn-out piece stays in the slot but gives zero.
        return puder.isDamageableItem() && puder.getMaxDamage() > 0
            && puder.getDamageValue() >= puder.getMaxDamage() - 1;
    }

    /** Blindagem da PEÇA: base por classe/tipo +10% por raridade, ×forja. */
    public static int peca(ItemStack puder) {
        int base = pecaBase(puder);
        int rar = BancadaServer.nivel(puder);
        // Example: base 30 at forge level 3 gives 30 * 1.198 = 35.94, rounded to 36.
        return rar <= 0 ? base : Math.round(base * (1f + FORJA_BLIND * rar));
    }

    /** Só o BASE — sem forja. Usa o campo {@code blind} do stack, se houver. */
    public static int pecaBase(ItemStack puder) {
        if (puder.isEmpty() || !(puder.getItem() instanceof ArmorItem ai)) return 0;
        if (quebrada(puder)) return 0;
        CustomData cd = puder.get(DataComponents.CUSTOM_DATA);
        CompoundTag root = (cd == null ? new CompoundTag() : cd.copyTag()).getCompound("LanromexArmadura");
        // An explicit blind value skips class and rarity, but peca still applies the forge bonus
        // on top. Broken pieces return 0 before this check.
        if (root.contains("blind")) return root.getInt("blind");
        int lin = switch (root.getString("classe")) {
            case "leve" -> 0; case "pesada" -> 2; default -> 1;
        };
        int col = switch (ai.getType()) {
            case HELMET -> 0; case CHESTPLATE -> 1; case LEGGINGS -> 2; default -> 3;
        };
        int rar = Math.max(0, Math.min(4, root.getInt("raridade")));
        // Rarity is clamped to 0..4. Example: heavy chestplate at rarity 4 gives 38 * 1.4 = 53.2,
        // rounded to 53.
        return Math.round(BASE[lin][col] * (1f + 0.10F * rar));
    }

    /** Soma da blindagem das peças vestidas (o teto da barra). */
    public static int maxima(Iterable<ItemStack> partes) {
        int s = 0;
        for (ItemStack p : partes) s += peca(p);
        return s;
    }

    /** Regen: depois de X seg fora de combate, repõe por/s (nível: -0.15s/ponto, +0.06/ponto). */
    public static float espera(int nivelBlind) { return (30f - nivelBlind * 0.15f) * 1000f; }
    public static float taxa(int nivelBlind) { return 2f + nivelBlind * 0.06f; }

    // ── estado + absorção de dano ─────────────────────────────────────────

    public static float atual(ServerPlayer p) {
        // First read per session: uses the saved value, or starts at full blindagem if none was
        // saved.
        return ATUAL.computeIfAbsent(p.getUUID(), u -> {
            CompoundTag t = p.getPersistentData();
            return t.contains(TAG) ? t.getFloat(TAG) : (float) maxima(p.getInventory().armor);
        });
    }

    private static void definir(ServerPlayer p, float v) {
        ATUAL.put(p.getUUID(), v);
        p.getPersistentData().putFloat(TAG, v);
    }

    /**
     * Hit na blindagem: o que a blindagem aguenta fica, o excedente vai pro
     * HP. Retorna o dano que ATRAVESSA (0 se a blindagem engoliu tudo).
     * Ignora dano que atravessa armadura. Sem blindagem (estado 0) o dano
     * passa intacto.
     */
    static float absorver(ServerPlayer p, DamageSource src, float dano) {
        // Returns the damage unchanged when the layer is off, the damage is non-positive, or the
        // source bypasses armor.
        if (!ativo() || dano <= 0f || src.is(DamageTypeTags.BYPASSES_ARMOR)) return dano;
        float atual = atual(p);
        if (atual <= 0f) return dano; // sem blindagem, sem rede
        float engole = Math.min(atual, dano);
        // Persisted immediately, so a hit counts even if the player logs out before the next tick.
        definir(p, atual - engole);
        if (atual - engole <= 0f) {
            p.level().playSound(null, p.blockPosition(), SoundEvents.SHIELD_BREAK,
                SoundSource.PLAYERS, 0.9F, 0.8F);
            p.displayClientMessage(Component.literal("§c⚠ BLINDAGEM QUEBRADA"), true);
        }
        enviar(p, false); // a barra azul atualiza AO VIVO, não no próximo heartbeat
        return dano - engole;
    }

    /** Zera o atributo vanilla (defesa corre por fora) ou devolve (sem blindagem). */
    private static void zerarVanilla(ServerPlayer p, boolean ligar) {
        for (Holder<Attribute> attr : new Holder[]{Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS}) {
            AttributeInstance ai = p.getAttribute(attr);
            if (ai == null) continue;
            boolean tem = ai.getModifier(MOD_ARMOR) != null;
            // The presence check keeps the same modifier id from being added again on each pass. A
            // -1 ADD_MULTIPLIED_TOTAL scales the final value to zero.
            if (ligar && !tem) ai.addTransientModifier(new AttributeModifier(MOD_ARMOR, -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            else if (!ligar && tem) ai.removeModifier(MOD_ARMOR);
        }
    }

    // ── materiais avulsos do forge (saldo na persistent data) ─────────────

    /** Saldo de materiais crus forjáveis: [sucata, fragmento, núcleo]. */
    public static int[] materiais(ServerPlayer p) {
        CompoundTag t = p.getPersistentData().getCompound(TAG_MAT);
        return new int[]{t.getInt("sucata"), t.getInt("fragmento"), t.getInt("nucleo")};
    }

    /** Soma (neg = consome) no saldo de materiais crus. */
    public static void darMateriais(ServerPlayer p, int[] d) {
        int[] a = materiais(p);
        CompoundTag t = new CompoundTag();
        // Each balance floors at zero, so consuming more than is held leaves 0, not a debt.
        t.putInt("sucata", Math.max(0, a[0] + d[0]));
        t.putInt("fragmento", Math.max(0, a[1] + d[1]));
        t.putInt("nucleo", Math.max(0, a[2] + d[2]));
        p.getPersistentData().put(TAG_MAT, t);
        enviar(p, true);
    }

    // ── desmontagem (peça -> materiais) ───────────────────────────────────

    public static void desmontarPublico(ServerPlayer p, ItemStack pe) { desmontar(p, pe); }
    static void desmontar(ServerPlayer p, ItemStack pe) {
        // Clamped so the rarity always indexes a valid DESMONTAR row.
        int r = Math.max(0, Math.min(4, Materiais.raridade(pe)));
        int[] rende = Materiais.DESMONTAR[r];
        boolean arm = Materiais.armadura(pe);
        if (rende[0] > 0) InvServer.receber(p, Materiais.item(arm ? 3 : 0, rende[0])); // variante de armadura ou sucata
        if (rende[1] > 0) InvServer.receber(p, Materiais.item(1, rende[1]));           // fragmento
        if (rende[2] > 0) InvServer.receber(p, Materiais.item(arm ? 4 : 2, rende[2])); // variante de armadura ou núcleo
        p.displayClientMessage(Component.literal("§a✔ " + pe.getHoverName().getString().replace('_', ' ')
            + " desmontado: §f" + Materiais.rende(pe)), true);
        p.level().playSound(null, p.blockPosition(), SoundEvents.ANVIL_DESTROY,
            SoundSource.PLAYERS, 0.6F, 1.3F);
        LOG.info("LanromexUI: {} desmontou {} ({}) → {}",
            p.getGameProfile().getName(), pe.getItem(), r, Materiais.rende(pe));
    }

    // ── rede ──────────────────────────────────────────────────────────────

    /** Leitura dos fragmentos do Kit via CoreGuard, isolada numa classe
     *  própria para que a falta de dependências estoure só aqui. */
    private static final class Kit {
        static int fragmentos(ServerPlayer p) {
            // A missing placeholder counts as zero. Text that is not a number makes parseInt
            // throw, and fragmentosKit turns that into -1.
            String s = CoreGuard.kitTokenPlaceholders(p).getOrDefault("%kit_tokens%", "0").trim();
            return Integer.parseInt(s);
        }
    }

    private static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 10 != 4) return;
        // Migração única: o saldo antigo de materiais vira itens no inventário,
        // só depois dos primeiros ticks do jogador.
        if (p.tickCount > 60 && p.getPersistentData().contains(TAG_MAT)) {
            int[] m = materiais(p);
            p.getPersistentData().remove(TAG_MAT);
            if (m[0] > 0) InvServer.receber(p, Materiais.item(0, m[0]));
            if (m[1] > 0) InvServer.receber(p, Materiais.item(1, m[1]));
            if (m[2] > 0) InvServer.receber(p, Materiais.item(2, m[2]));
            if (m[0] + m[1] + m[2] > 0) {
                LOG.info("LanromexUI: materiais de {} viraram itens: sucata={} fragmentos={} nucleos={}",
                    p.getGameProfile().getName(), m[0], m[1], m[2]);
                p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§a✔ §fSeus materiais de forja agora são itens e foram para o inventário."), false);
            }
        }
        boolean on = ativo();
        zerarVanilla(p, on);
        if (on && p.isAlive()) {
            int total = maxima(p.getInventory().armor);
            // The stored value may exceed the new total after armor is taken off. This clamp is
            // written back below.
            float a = Math.min(atual(p), total);
            // This handler only runs when tickCount % 10 == 4, so this branch runs on every other
            // pass, once per second.
            if (a < total && p.tickCount % 20 == 4) { // repõe ~1×/s conforme a taxa
                int[] arm = ArmaduraServer.atual(p.getUUID());
                int nv = arm == null ? 0 : arm[1];
                long fora = System.currentTimeMillis() - ArmaduraServer.ultimoDano(p.getUUID());
                // Example: level 40 waits (30 - 6) * 1000 = 24000 ms, then restores 2 + 2.4 = 4.4
                // per second. From level 200 up the wait is zero or negative, so regen never
                // waits.
                if (fora >= espera(nv)) a = Math.min(total, a + taxa(nv));
            }
            // Writes only on change, so the persistent data is not rewritten every 10 ticks.
            if (a != atual(p)) definir(p, a);
        }
        enviar(p, false);
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // A respawn always refills to the total of the armor currently worn.
            definir(p, maxima(p.getInventory().armor)); // renasce com a barra cheia
            enviar(p, true);
        }
    }

    /** Copia o saldo de materiais para o clone do jogador. */
    private static void onClone(net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone e) {
        CompoundTag t = e.getOriginal().getPersistentData().getCompound(TAG_MAT);
        // Copies the tag so the original and the clone do not share one compound.
        if (!t.isEmpty()) e.getEntity().getPersistentData().put(TAG_MAT, t.copy());
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Both caches are dropped. On the next login the value reloads from persistent data, and
        // the first send is not skipped.
        ATUAL.remove(e.getEntity().getUUID());
        ENVIADO.remove(e.getEntity().getUUID());
    }

    /**
     * Limita o desgaste da armadura: no MÁXIMO até restar 1 ponto de
     * durabilidade, para que a peça nunca quebre por acidente.
     * Prioridade LOWEST: roda depois dos demais ouvintes.
     */
    private static void onArmaduraDesgaste(net.neoforged.neoforge.event.entity.living.ArmorHurtEvent e) {
        if (!ativo() || !(e.getEntity() instanceof ServerPlayer)) return;
        for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
            net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
            net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
            ItemStack puder = e.getArmorItemStack(slot);
            Float novoVal = e.getNewDamage(slot);
            if (puder == null || puder.isEmpty() || novoVal == null
                    || !puder.isDamageableItem()) continue;
            // Durabilidade que ainda pode ser gasta deixando 1 ponto.
            int maxLeft = puder.getMaxDamage() - 1 - puder.getDamageValue();
            float novo = novoVal;
            if (novo > maxLeft) e.setNewDamage(slot, Math.max(0, maxLeft));
        }
    }

    /** Manda o estado (atual + total + materiais) ao cliente; sem
     *  {@code forcar}, só quando a chave empacotada muda. */
    private static void enviar(ServerPlayer p, boolean forcar) {
        // Without the channel nothing is sent and ENVIADO is not updated, so the first send after
        // the channel exists is never skipped.
        if (!p.connection.hasChannel(br.com.lanromex.ui.UiNetwork.InvRpg.TYPE)) return;
        // Sem a camada ativa, atual e total vão como -1.
        int blinTotal = ativo() ? maxima(p.getInventory().armor) : -1;
        // Rounds up so a remainder like 0.3 still shows as 1, and the bar reads empty only at
        // exactly 0. The min caps the value at the current total after a piece is removed.
        int blinAtual = ativo() ? (int) Math.ceil(Math.min(atual(p), blinTotal)) : -1;
        int[] mat = materiais(p);
        int[] g = {mat[0], fragmentosKit(p), mat[2]};
        // Packs the state into one long for change detection. Atual and total are masked to 16
        // bits, so -1 becomes 0xffff. Materials sit at shifts 20, 8 and 0. Example: atual 12,
        // total 47 puts 12 in bits 48 to 63 and 47 in bits 32 to 47.
        long key = ((long) (blinAtual & 0xffff) << 48)
                ^ ((long) (blinTotal & 0xffff) << 32)
                ^ ((long) g[0] << 20) ^ ((long) g[1] << 8) ^ (long) g[2];
        Long done = ENVIADO.put(p.getUUID(), key);
        // Skips the packet only when the key is unchanged and this is not a forced send. The first
        // send for a UUID always goes out.
        if (!forcar && done != null && done == key) return;
        PacketDistributor.sendToPlayer(p, new br.com.lanromex.ui.UiNetwork.InvRpg(
                blinAtual, blinTotal, g[0], g[1], g[2]));
    }

    /** Fragmentos do Kit do jogador, ou -1 se a leitura falhar
     *  (Throwable cobre também a classe ausente). */
    private static int fragmentosKit(ServerPlayer p) {
        try {
            return Kit.fragmentos(p);
        } catch (Throwable ignorado) {
            return -1;
        }
    }
}
