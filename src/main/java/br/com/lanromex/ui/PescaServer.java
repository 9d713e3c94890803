/*
 * Runs a fishing mini-game on the server. Each tick, tickMordida watches every player's hook, and
 * on a bite it rolls the rewards once through sortearTudo and stores them per player in PENDENTE,
 * keyed to that hook's id. It then tells the client to open a menu at the matching strength. When
 * the client answers, acao pays out the stored roll or lets the fish escape, and it always
 * discards the hook. register wires up the vanilla catch cancel, the bite watcher, the admin-rod
 * speed-up and two operator commands.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.Materiais;
import br.com.lanromex.ui.inv.Pets;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Sistema de pesca com mini-game: ao detectar a mordida, sorteia os prêmios e abre no
 * cliente o GUI com a força correspondente; se o jogador acertar, ganha tudo que foi
 * sorteado, se errar, o peixe escapa. Só vale para clientes com o canal de UI registrado.
 */
final class PescaServer {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Time of each player's last accepted answer in epoch milliseconds, used by acao for a
     * 3-second cooldown.
     */
    private static final Map<UUID, Long> ULTIMA = new HashMap<>();
    private static Field LURED;

    /**
     * The rewards rolled for one bite; hookId stays -1 until tickMordida stores the id of the hook
     * the roll belongs to, and any reward field may be null when it was not rolled.
     */
    static final class Pendente {
        int hookId = -1, nivel; PescaPremios.Sorteio s; ItemStack pet, material, caixa;
    }
    private static final Map<UUID, Pendente> PENDENTE = new HashMap<>();

    private PescaServer() {}

    private static EntityDataAccessor<Boolean> BITING;
    private static boolean procurouBiting;

    /** Se o peixe está mordendo agora, lendo o dado nativo do anzol por reflexão. */
    private static boolean mordendo(FishingHook hook) {
        try {
            if (!procurouBiting) {
                procurouBiting = true;
                Field f = FishingHook.class.getDeclaredField("DATA_BITING");
                f.setAccessible(true);
                BITING = (EntityDataAccessor<Boolean>) f.get(null);
            }
            return BITING != null && hook.getEntityData().get(BITING);
        } catch (Throwable t) { return false; }
    }

    /** Sorteia todos os prêmios possíveis e infere a força correspondente. */
    static Pendente sortearTudo(ServerPlayer p) {
        RandomSource r = p.getRandom();
        PescaPremios.Config cfg = PescaPremios.cfg();
        Pendente pe = new Pendente();
        pe.s = PescaPremios.sortear(r);
        int nivel = pe.s.nivel;
        // One draw picks at most one extra: below 0.005 a pet (0.5%), below 0.08 material 1 ×1–2
        // (7.5%), below 0.30 material 0 or 3 ×1–3 (22%), otherwise none (70%).
        double chance = r.nextDouble();
        if (chance < 0.005) { pe.pet = Pets.criar(r.nextInt(Pets.NOMES.length), raridade(r), r); nivel = Math.max(nivel, cfg.nivelPet); }
        else if (chance < 0.08) { pe.material = Materiais.item(1, 1 + r.nextInt(2)); nivel = Math.max(nivel, cfg.nivelFragmento); }
        else if (chance < 0.30) { pe.material = Materiais.item(r.nextBoolean() ? 0 : 3, 1 + r.nextInt(3)); nivel = Math.max(nivel, cfg.nivelSucata); }
        // The box is rolled separately, so it can come alongside any of the extras above.
        ItemStack box = CaixaServer.sortearPesca(r);
        // The box rarity is clamped to a valid index of nivelCaixa, e.g. rarity 7 with five
        // entries reads index 4, and a negative rarity reads index 0.
        if (!box.isEmpty()) { pe.caixa = box; int tier = Math.max(0, Math.min(cfg.nivelCaixa.length - 1, CaixaServer.raridade(box))); nivel = Math.max(nivel, cfg.nivelCaixa[tier]); }
        // Example: a base level of 3 with a pet at a configured nivelPet of 12 gives 12, stored as
        // 10.
        pe.nivel = Math.max(1, Math.min(10, nivel));
        return pe;
    }

    /** Tick: ao detectar a mordida (dado nativo do anzol), sorteia os prêmios e abre o GUI de nível. */
    private static void tickMordida(MinecraftServer server) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            FishingHook hook = p.fishing;
            // Reeling in or losing the hook drops any pending roll, so a stale roll cannot be paid
            // for a later cast.
            if (hook == null) { PENDENTE.remove(p.getUUID()); continue; }
            if (!p.connection.hasChannel(UiNetwork.OpenMenu.TYPE) || !mordendo(hook)) continue;
            Pendente pe = PENDENTE.get(p.getUUID());
            // The hook id check keeps the roll from being redone on every tick while the same hook
            // keeps biting.
            if (pe != null && pe.hookId == hook.getId()) continue;
            // Nova mordida: sorteio novo
            pe = sortearTudo(p);
            pe.hookId = hook.getId();
            PENDENTE.put(p.getUUID(), pe);
            MenuData data = new MenuData();
            data.layout = "pesca_nivel";
            data.key = "pesca";
            // The rolled strength goes to the client as the menu's selected value.
            data.selected = pe.nivel;
            PacketDistributor.sendToPlayer(p, new UiNetwork.OpenMenu(MenuData.GSON.toJson(data)));
        }
    }

    /** Se o item é uma vara de pesca marcada como vara admin. */
    static boolean admin(ItemStack vara) {
        // Both checks are needed: the item must be a fishing rod and its custom data must carry
        // the LanromexVaraAdmin flag set to true.
        CustomData cd = vara.get(DataComponents.CUSTOM_DATA);
        return vara.getItem() instanceof FishingRodItem && cd != null && cd.copyTag().getBoolean("LanromexVaraAdmin");
    }

    static void register() {
        // Com o canal de UI, a pesca vanilla é cancelada: os prêmios vêm do mini-game.
        NeoForge.EVENT_BUS.addListener((ItemFishedEvent e) -> {
            // The vanilla catch is cancelled only for clients that have the UI action channel, and
            // those players get their rewards only through acao.
            if (e.getEntity() instanceof ServerPlayer sp && sp.connection.hasChannel(UiNetwork.MenuAction.TYPE)) e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> tickMordida(e.getServer()));
        // Vara admin: encurta o tempo até a mordida
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            // Runs every 5th server tick to limit the reflection work.
            if (e.getServer().getTickCount() % 5 != 0) return;
            for (ServerPlayer p : e.getServer().getPlayerList().getPlayers()) {
                FishingHook hook = p.fishing;
                if (hook == null) continue;
                if (!admin(p.getMainHandItem()) && !admin(p.getOffhandItem())) continue;
                try {
                    if (LURED == null) { LURED = FishingHook.class.getDeclaredField("timeUntilLured"); LURED.setAccessible(true); }
                    // Any wait above 25 ticks is cut to 20–29 ticks (about 1–1.5 s), and shorter
                    // waits are left alone. On a reflection error it logs a warning and skips the
                    // rest of this tick's players.
                    if (LURED.getInt(hook) > 25) LURED.setInt(hook, 20 + p.getRandom().nextInt(10));
                } catch (Throwable t) { LOG.warn("LanromexUI: vara admin não conseguiu acelerar a mordida", t); return; }
            }
        });
        // Needs permission level 2. The success message is broadcast to operators as well.
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(
                net.minecraft.commands.Commands.literal("pesca").requires(s -> s.hasPermission(2))
                        // Recarrega a tabela de prêmios sem reiniciar o server.
                        .then(net.minecraft.commands.Commands.literal("recarregar").executes(ctx -> {
                            String msg = PescaPremios.carregar();
                            ctx.getSource().sendSuccess(() -> Component.literal("§a✔ Pesca recarregada: " + msg), true);
                            return 1;
                        }))));
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(
                net.minecraft.commands.Commands.literal("varaadmin").requires(s -> s.hasPermission(2)).executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ItemStack vara = new ItemStack(Items.FISHING_ROD);
                    CompoundTag tg = new CompoundTag(); tg.putBoolean("LanromexVaraAdmin", true);
                    vara.set(DataComponents.CUSTOM_DATA, CustomData.of(tg));
                    vara.set(DataComponents.CUSTOM_NAME, Component.literal("Vara de pesca (admin)")
                            .withStyle(net.minecraft.network.chat.Style.EMPTY.withItalic(false).withColor(0xFF5555)));
                    vara.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
                    InvServer.receber(p, vara);
                    p.displayClientMessage(Component.literal("§a✔ Vara de pesca (admin): o peixe morde em 1–2 s."), false);
                    return 1;
                })));
    }

    /**
     * Handles the client's answer to the mini-game. name must be exactly "pesca:ok" for a win, and
     * any other value counts as a miss.
     */
    static void acao(ServerPlayer p, String name) {
        FishingHook hook = p.fishing;
        long agora = System.currentTimeMillis();
        // Answers within 3000 ms of the last accepted one are ignored. The timestamp is written
        // before the checks below, so a rejected or lost attempt still starts the cooldown.
        if (hook == null || (agora - ULTIMA.getOrDefault(p.getUUID(), 0L)) < 3000L) return;
        ULTIMA.put(p.getUUID(), agora);
        // Prefers the main hand when it holds a rod, otherwise it checks the off hand.
        ItemStack vara = p.getMainHandItem().getItem() instanceof FishingRodItem ? p.getMainHandItem() : p.getOffhandItem();
        // With no rod in either hand, or a hook more than 40 blocks away, the hook is removed and
        // nothing is paid.
        if (!(vara.getItem() instanceof FishingRodItem) || hook.distanceTo(p) > 40f) { hook.discard(); return; }
        if (!"pesca:ok".equals(name)) {
            PENDENTE.remove(p.getUUID()); hook.discard();
            p.displayClientMessage(Component.literal("§c✖ O peixe escapou."), true);
            return;
        }
        ServerLevel sl = p.serverLevel();
        // Usa o que foi sorteado na hora da mordida; sem estado correspondente ao
        // anzol atual, não há prêmio.
        Pendente pe = PENDENTE.remove(p.getUUID());
        if (pe == null || pe.hookId != hook.getId()) return;
        StringBuilder resumo = new StringBuilder();
        // Copies are given so the stored stacks are not handed out directly.
        for (ItemStack later : pe.s.itens) { InvServer.receber(p, later.copy()); }
        // Munição: entregue via comando do rizomaammo
        if (!pe.s.ammo.isEmpty() && pe.s.ammoQtd > 0) {
            // The ammo is given through a server command with suppressed output, using the
            // player's profile name, the ammo kind and the quantity.
            p.server.getCommands().performPrefixedCommand(
                    p.server.createCommandSourceStack().withSuppressedOutput(),
                    "rizomaammo add " + p.getGameProfile().getName() + " " + pe.s.ammo + " " + pe.s.ammoQtd);
            String ammoNome = switch (pe.s.ammo) {
                case "light" -> "munição leve";
                case "heavy" -> "munição pesada";
                default -> "munição especial";
            };
            p.displayClientMessage(Component.literal("§a✔ Você pescou §f" + pe.s.ammoQtd + " de " + ammoNome + "§a!"), true);
            resumo.append(" ammo ").append(pe.s.ammo).append("x").append(pe.s.ammoQtd);
        }
        if (pe.pet != null) {
            InvServer.receber(p, pe.pet.copy());
            mostrarPet(p, pe.pet);
            resumo.append(" pet ").append(pe.pet.getHoverName().getString());
            // A pet catch is also announced to every player on the server.
            p.server.getPlayerList().broadcastSystemMessage(Component.literal(
                    "§d✦ " + p.getGameProfile().getName() + " §fpescou um pet: §d" + pe.pet.getHoverName().getString() + "§f!"), false);
        }
        if (pe.material != null) { InvServer.receber(p, pe.material.copy()); resumo.append(" ").append(pe.material.getHoverName().getString()); }
        if (pe.caixa != null && !pe.caixa.isEmpty()) {
            InvServer.receber(p, pe.caixa.copy());
            p.displayClientMessage(Component.literal("§6✦ Você pescou uma ").append(pe.caixa.getHoverName()).append(Component.literal("§6! §7Segure o botão direito para abrir.")), false);
            resumo.append(" caixa");
        }
        // Damages whichever hand the rod was taken from; the admin rod's Unbreakable component
        // keeps it from taking damage.
        vara.hurtAndBreak(1, p, vara == p.getMainHandItem() ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        sl.playSound(null, p.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 1f, 1f);
        p.awardStat(Stats.FISH_CAUGHT, 1);
        hook.discard();
        LOG.info("LanromexUI: {} pescou ({} força {}){}", p.getGameProfile().getName(), pe.s.categoria, pe.nivel, resumo);
    }

  /**
   * Shows a card for the pet just caught. It does nothing for clients without the menu channel,
   * and the item goes to the client encoded with the player's registry access.
   */
  static void mostrarPet(ServerPlayer p, ItemStack drop) {
    if (!p.connection.hasChannel(UiNetwork.OpenMenu.TYPE)) return;
    MenuData data = new MenuData();
    data.layout = "petcard";
    data.key = "petcard";
    data.name = drop.getHoverName().getString();
    data.reward = MenuData.encode(p.registryAccess(), drop);
    PacketDistributor.sendToPlayer(p, new UiNetwork.OpenMenu(MenuData.GSON.toJson(data).toString()));
  }

  /**
   * Maps one draw to a rarity tier: 0 at 50%, 1 at 28%, 2 at 15%, 3 at 6% and 4 at 1%; e.g. 0.95
   * falls in [0.93, 0.99) and gives 3.
   */
  static int raridade(RandomSource r) {
    double v = r.nextDouble();
    if (v < 0.50) return 0;
    if (v < 0.78) return 1;
    if (v < 0.93) return 2;
    if (v < 0.99) return 3;
    return 4;
  }
  
}
