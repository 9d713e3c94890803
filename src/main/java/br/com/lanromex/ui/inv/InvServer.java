package br.com.lanromex.ui.inv;

import br.com.lanromex.ui.RanksServer;
import br.com.lanromex.ui.TyraMenu;
import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Inventário por categorias — lado do servidor. Desligado por padrão; liga via {@code
 * config/rizomaui/inventario.json}. Ligado, roteia os itens para reservas por categoria e
 * sincroniza o painel do cliente a cada mudança.
 *
 * <p>A reserva (82 slots) fica na memória durante o jogo e é gravada na NBT persistente do
 * jogador ({@code lanromex_inv}) a cada save; no clone ela é copiada para a entidade nova.
 */
public final class InvServer {
    private static final Logger LOG = LogUtils.getLogger();
    private static final String TAG = "lanromex_inv";

    /** Desligado por padrão. Ligue em config/rizomaui/inventario.json. */
    public static boolean ativo = false;

    private InvServer() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(InvServer::onStarted);
        bus.addListener(InvServer::onLogin);
        bus.addListener(InvServer::onLogout);
        bus.addListener(InvServer::onRespawn);
        bus.addListener(InvServer::aoFechar);
        bus.addListener(InvServer::onClone);
        bus.addListener(InvServer::onTick);
        bus.addListener(InvServer::onPickup);
        bus.addListener(InvServer::onOpen);
        // Death is handled at LOWEST so it runs after the other death listeners. Drops run at HIGH
        // so the reserve items are in the drop list before lower-priority listeners see it.
        bus.addListener(EventPriority.LOWEST, InvServer::onDeath);
        bus.addListener(EventPriority.HIGH, InvServer::onDrops);
    }

    // ---- configuração ------------------------------------------------------------------------

    private static void onStarted(ServerStartedEvent e) {
        Path cfg = FMLPaths.CONFIGDIR.get().resolve("rizomaui/inventario.json");
        try {
            // The first run writes a default file with ativo false, so the feature starts off.
            if (!Files.exists(cfg)) {
                Files.createDirectories(cfg.getParent());
                Files.writeString(cfg,
                        "{\n  \"_comentario\": \"Inventário por categorias (teste). "
                                + "Deixe false no servidor oficial.\",\n  \"ativo\": false\n}\n",
                        StandardCharsets.UTF_8);
            }
            JsonObject o = JsonParser.parseString(Files.readString(cfg, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // A missing "ativo" key means off.
            ativo = o.has("ativo") && o.get("ativo").getAsBoolean();
            // A list is replaced only when its key is present. Otherwise the built-in EXTRAS and
            // an empty IGNORAR remain.
            if (o.has("bausCustomizados")) {
                EXTRAS.clear();
                o.getAsJsonArray("bausCustomizados").forEach(el -> EXTRAS.add(el.getAsString()));
            }
            if (o.has("ignorar")) {
                IGNORAR.clear();
                o.getAsJsonArray("ignorar").forEach(el -> IGNORAR.add(el.getAsString()));
            }
        } catch (Exception ex) {
            LOG.warn("LanromexUI: não foi possível ler {}", cfg, ex);
            // Any read or parse error turns the feature off.
            ativo = false;
        }
        LOG.info("LanromexUI: inventário por categorias {}",
                ativo ? "LIGADO (teste)" : "desligado");
    }

    // ---- reserva -----------------------------------------------------------------------------

    /** uuid → 82 slots da reserva, só na memória até o próximo save. */
    private static final Map<UUID, NonNullList<ItemStack>> RES = new HashMap<>();

    /**
     * The reserve is loaded from persistent data on first use and then kept in memory until it is
     * removed.
     */
    static NonNullList<ItemStack> res(ServerPlayer p) {
        return RES.computeIfAbsent(p.getUUID(), k -> load(p));
    }

    private static NonNullList<ItemStack> load(ServerPlayer p) {
        // Always 82 slots, so slots the saved list is missing stay empty.
        NonNullList<ItemStack> r = NonNullList.withSize(82, ItemStack.EMPTY);
        CompoundTag root = p.getPersistentData().getCompound(TAG);
        ListTag list = root.getList("res", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // The slot index is stored as a signed byte, so masking with 0xFF reads it back as
            // 0..255 and it never goes negative. Any index at or past the 82 reserve slots is
            // skipped rather than thrown.
            int s = t.getByte("Slot") & 0xFF;
            if (s < r.size()) r.set(s, ItemStack.parseOptional(p.registryAccess(), t));
        }
        compactar(r);
        return r;
    }

    /** Compacta os itens para o começo de cada reserva, tirando os buracos. */
    private static void compactar(NonNullList<ItemStack> r) {
        for (int cat = 0; cat <= 8; cat++) {
            int outro = InvCats.base(cat);
            // outro is the write position inside the category's nine slots. Items shift left in
            // order: [A, empty, B] becomes [A, B, empty].
            for (int i = InvCats.base(cat); i < InvCats.base(cat) + 9; i++) {
                ItemStack it = r.get(i);
                if (it.isEmpty()) continue;
                if (i != outro) {
                    r.set(outro, it);
                    r.set(i, ItemStack.EMPTY);
                }
                outro++;
            }
        }
    }

    static void save(ServerPlayer p) {
        ListTag list = new ListTag();
        NonNullList<ItemStack> r = res(p);
        // Compaction before writing means the saved indices never have gaps within a category.
        compactar(r);
        for (int i = 0; i < r.size(); i++) {
            ItemStack it = r.get(i);
            if (it.isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) i);
            list.add(it.save(p.registryAccess(), t));
        }
        CompoundTag root = new CompoundTag();
        root.put("res", list);
        p.getPersistentData().put(TAG, root);
        // Every save marks the player for a panel sync on the next tick.
        DIRTY.add(p.getUUID());
    }

    // ---- equipados ---------------------------------------------------------------------------

    /** Equipado por categoria: armas no inventário vanilla, o pet na reserva, o resto no slot de armadura. */
    static ItemStack eq(ServerPlayer p, int cat) {
        // Category 8 is the pet at reserve index 72, not a player slot.
        if (cat == 8) return res(p).get(72);
        return InvCats.arma(cat) ? p.getInventory().items.get(cat)
                : p.getItemBySlot(InvCats.armadura(cat));
    }

    static void setEq(ServerPlayer p, int cat, ItemStack it) {
        if (cat == 8) {
            res(p).set(72, it);
            // The pet lives only in the reserve, so without this save the change would wait for
            // the next save.
            save(p); // o pet mora na reserva: persiste na hora
        } else if (InvCats.arma(cat)) {
            p.getInventory().items.set(cat, it);
        } else {
            p.setItemSlot(InvCats.armadura(cat), it);
        }
    }

    /** Categoria do item, com o mascote na categoria 8. */
    static int catDe(ItemStack it) {
        return Pets.eh(it) ? 8 : InvCats.cat(it);
    }

    // ---- colocar dentro ----------------------------------------------------------------------

    /**
     * Entrega um item roteando pra reserva/mochila; com o inventário ligado a sobra vai pro baú
     * pessoal, e o que ainda sobrar cai no chão.
     */
    public static void receber(ServerPlayer p, ItemStack it) {
        // When on, route works on its own copy. When off, the copy goes to the vanilla inventory,
        // whose add shrinks it to whatever did not fit.
        ItemStack resto = ativo ? route(p, it) : it.copy();
        if (!ativo) p.getInventory().add(resto); // desligado: inventário vanilla
        if (!resto.isEmpty() && ativo) {
            String nome = resto.getHoverName().getString();
            int qt = resto.getCount();
            resto = BauServer.guardarSobra(p, resto); // inventário cheio → vai pro baú pessoal
            // Name and count are read before the chest call replaces resto. The message appears
            // only when the whole leftover went into the chest.
            if (resto.isEmpty()) p.sendSystemMessage(Component.literal(
                    "§e⚠ §fInventário cheio: §e" + (qt > 1 ? qt + "× " : "") + nome + " §ffoi para o seu baú."));
        }
        // Whatever neither the inventory nor the chest took is dropped at the player.
        if (!resto.isEmpty()) p.drop(resto, false);
        DIRTY.add(p.getUUID());
    }

    /** O mascote equipado da reserva, ou vazio. */
    public static ItemStack pet(ServerPlayer p) {
        return ativo ? res(p).get(72) : ItemStack.EMPTY;
    }

    // ---- acesso por índice virtual -----------------------------------------------------------

    /** 0..81 reserva (exceto 72, o pet), 100..108 equipado, 204..235 inventário vanilla 4..35. */
    public static ItemStack get(ServerPlayer p, int idx) {
        if (idx >= 0 && idx < 82 && idx != 72) return res(p).get(idx);
        // Index 108 reaches the pet: eq(p, 8) reads reserve 72, which is why 72 is excluded above.
        if (idx >= 100 && idx <= 108) return eq(p, idx - 100);
        if (idx >= 204 && idx < 236)
            return p.getInventory().items.get(idx - 200);
        return ItemStack.EMPTY;
    }

    public static void set(ServerPlayer p, int idx, ItemStack it) {
        if (idx >= 0 && idx < 82 && idx != 72) {
            res(p).set(idx, it);
            save(p);
        } else if (idx >= 100 && idx <= 108) {
            setEq(p, idx - 100, it);
        } else if (idx >= 204 && idx < 236) {
            p.getInventory().items.set(idx - 200, it);
        }
    }

    // ---- onde um item que entra se encaixa ---------------------------------------------------

    /** Funde o cursor no destino (soma limitada ao empilhamento); retorna se mudou algo. */
    private static boolean merge(ItemStack dst, ItemStack cur) {
        if (dst.isEmpty() || cur.isEmpty() || !ItemStack.isSameItemSameComponents(dst, cur)) return false;
        // room is capped by both the cursor count and the free space. A destination at 60/64 with
        // a cursor of 10 moves 4 and leaves 6.
        int room = Math.min(cur.getCount(), dst.getMaxStackSize() - dst.getCount());
        if (room <= 0) return false;
        dst.grow(room);
        cur.shrink(room);
        return true;
    }

    /**
     * Roteia o item: primeiro o equipado da categoria, depois a reserva (mesclando antes de ocupar
     * slot vazio). Consumível que sobra e item sem categoria vão pra mochila vanilla. Devolve a sobra.
     */
    static ItemStack route(ServerPlayer p, ItemStack in) {
        // The caller's stack is never changed. All work happens on a copy, and the leftover copy
        // is returned.
        ItemStack it = in.copy();
        // Quality and armor marks are applied before catDe, so the category is computed on the
        // marked stack.
        QualidadeServer.qualificar(it);
        if (ArmaduraServer.ativo) ArmaduraServer.marcar(it, p);
        int cat = catDe(it);
        if (cat >= 0) {
            ItemStack equipado = eq(p, cat);
            if (equipado.isEmpty()) {
                // Equipping takes at most one max stack. The rest continues into the reserve.
                setEq(p, cat, it.split(Math.min(it.getCount(), it.getMaxStackSize())));
            } else {
                merge(equipado, it); // completa o equipado antes de mandar pra reserva
            }
            if (it.isEmpty()) return it;
            NonNullList<ItemStack> r = res(p);
            boolean changed = false;
            // Merging into existing stacks comes first, so partial stacks fill before an empty
            // slot is used.
            for (int i = 0; i < 9 && !it.isEmpty(); i++)
                changed |= merge(r.get(InvCats.base(cat) + i), it);
            for (int i = 0; i < 9 && !it.isEmpty(); i++) {
                if (r.get(InvCats.base(cat) + i).isEmpty()) {
                    r.set(InvCats.base(cat) + i, it.split(Math.min(it.getCount(), it.getMaxStackSize())));
                    changed = true;
                }
            }
            // Saved only when the reserve changed. Equipping the pet saves inside setEq.
            if (changed) save(p);
            // Consumível que não coube na reserva tenta a mochila vanilla.
            if (cat == 3 && !it.isEmpty()) it = livre(p, it);
            return it;
        }
        // Sem categoria: vai pra mochila vanilla livre (slots 4-35).
        return livre(p, it);
    }

    /** Roteia um loot pra reserva como no pickup; desligado, no dev ou vazio devolve o próprio item. */
    public static ItemStack receberLoot(ServerPlayer p, ItemStack it) {
        if (!ativo || DevServer.dev(p) || it.isEmpty()) return it;
        ItemStack resto = route(p, it);
        DIRTY.add(p.getUUID());
        return resto;
    }

    /** Mochila vanilla livre: slots 4-35, empilha com o que já tem, depois primeiro vazio. Sem compactar. */
    private static ItemStack livre(ServerPlayer p, ItemStack in) {
        Inventory inv = p.getInventory();
        // Slots 0..3 are left out because they hold the category items. Equal stacks are merged
        // first, then empty slots are filled.
        for (int i = 4; i < 36 && !in.isEmpty(); i++) merge(inv.items.get(i), in);
        for (int i = 4; i < 36 && !in.isEmpty(); i++) {
            if (inv.items.get(i).isEmpty())
                inv.items.set(i, in.split(Math.min(in.getCount(), in.getMaxStackSize())));
        }
        return in;
    }

    /** Mensagem curta acima da hotbar, com throttle pra não spammar enquanto segura o pickup. */
    private static final Map<UUID, Long> AVISO_AT = new HashMap<>();

    public static void aviso(ServerPlayer p, String msg) {
        long now = System.currentTimeMillis();
        Long last = AVISO_AT.get(p.getUUID());
        // Messages within 1500 ms of the last shown one are dropped completely, including the copy
        // kept for the panel.
        if (last != null && now - last < 1500) return;
        AVISO_AT.put(p.getUUID(), now);
        p.displayClientMessage(Component.literal("§c" + msg), true);
        // Guarda a mensagem pro próximo InvSync e marca o jogador pra sync.
        AVISO.put(p.getUUID(), msg);
        DIRTY.add(p.getUUID());
    }

    /** Última mensagem de {@link #aviso} ainda não mandada no InvSync. */
    private static final Map<UUID, String> AVISO = new HashMap<>();

    /** Aviso de reserva cheia com o item deixado no chão. */
    private static void cheia(ServerPlayer p, int cat) {
        aviso(p, "⚠ Reserva de " + InvCats.NOMES_MIN[cat] + " cheia (9/9). O item ficou no chão.");
    }

    // ---- sync pro client ---------------------------------------------------------------------

    /** Jogadores com sync pendente no próximo tick. */
    static final Set<UUID> DIRTY = new HashSet<>();

    /** Força um resync na hora. */
    public static void sincronizar(ServerPlayer p) {
        sync(p);
    }

    /** Resync na hora, só se houver aviso pendente. */
    public static void avisoAgora(ServerPlayer p) {
        if (AVISO.containsKey(p.getUUID())) sync(p);
    }

    private static void sync(ServerPlayer p) {
        // Só envia pra cliente que tem o canal do painel.
        if (!p.connection.hasChannel(UiNetwork.InvSync.TYPE)) return;
        List<ItemStack> slots = new ArrayList<>(82);
        // No dev o painel recebe a reserva vazia.
        boolean nosso = ativo && !DevServer.dev(p);
        // The stacks are copied so the packet does not hold the live reserve stacks. In dev the
        // list stays empty.
        if (nosso) for (ItemStack s : res(p)) slots.add(s.copy());
        String aviso = AVISO.remove(p.getUUID());
        PacketDistributor.sendToPlayer(p, new UiNetwork.InvSync(nosso, slots,
                aviso == null ? "" : aviso));
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Dropping the cache forces the next access to reload from persistent data.
        RES.remove(p.getUUID()); // recarrega da persistent data (evita estado velho em re-login)
        sync(p);
        if (p.connection.hasChannel(UiNetwork.InvMunArmas.TYPE)) {
            PacketDistributor.sendToPlayer(p, new UiNetwork.InvMunArmas(munArmas()));
        }
    }

    /** Lista {@code arma=cat} do manifesto do LanromexAmmo, separada por ';'. */
    private static String munArmas() {
        Path m = FMLPaths.CONFIGDIR.get().resolve("rizomaammo/manifest.json");
        StringBuilder sb = new StringBuilder();
        try {
            if (Files.exists(m)) for (JsonElement el : JsonParser
                    .parseString(Files.readString(m, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                if (!o.has("gun") || !o.has("category")) continue;
                int cat = switch (o.get("category").getAsString()) {
                    // "light" and "primary" both map to 0, "heavy" to 1 and "special" to 2. Any
                    // other category or entry without gun or category is skipped.
                    case "special" -> 2; case "heavy" -> 1; case "light", "primary" -> 0; default -> -1;
                };
                if (cat < 0) continue;
                if (sb.length() > 0) sb.append(';');
                sb.append(o.get("gun").getAsString()).append('=').append(cat);
            }
        } catch (Exception ex) {
            LOG.warn("LanromexUI: não foi possível ler {}", m, ex);
        }
        // The result is capped at 30,000 characters. The cut is by length, not at a ';'.
        return sb.length() > 30000 ? sb.substring(0, 30000) : sb.toString();
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // The reserve is saved only if it was loaded, so logout never loads a reserve just to
        // write it back.
        if (ativo && RES.containsKey(p.getUUID())) save(p); // garante a persistência
        RES.remove(p.getUUID());
        AMMO_ENVIADO.remove(p.getUUID());
        DIRTY.remove(p.getUUID());
        EXO_ARMA.remove(p.getUUID());
        EXO_ARMADURA.remove(p.getUUID());
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // The new entity reloads the reserve from the tag that onClone copied.
        RES.remove(p.getUUID()); // recarrega a reserva da entidade nova
        sync(p);
    }

    /** Copia a reserva pra entidade nova e, após a morte, devolve os equipados guardados. */
    private static void onClone(PlayerEvent.Clone e) {
        if (!(e.getEntity() instanceof ServerPlayer n)) return;
        CompoundTag tag = e.getOriginal().getPersistentData().getCompound(TAG);
        // The tag is copied so the old and new entities never share one CompoundTag.
        if (!tag.isEmpty()) n.getPersistentData().put(TAG, tag.copy());
        RES.remove(n.getUUID());
        // The stash is consumed only on a death clone. Other clones copy the tag and leave STASH
        // alone.
        ItemStack[] stash = e.isWasDeath() ? STASH.remove(n.getUUID()) : null;
        if (stash == null) return;
        // Only categories 0..7 are restored here. The pet at reserve 72 comes back with the copied
        // tag.
        for (int cat = 0; cat < 8; cat++) {
            if (stash[cat] == null || stash[cat].isEmpty()) continue;
            if (eq(n, cat).isEmpty()) setEq(n, cat, stash[cat]);
            else {
                // When the slot is already taken, the stashed item is routed like a pickup, and
                // anything that still does not fit is dropped at the new entity.
                ItemStack resto = route(n, stash[cat]);
                if (!resto.isEmpty()) n.drop(resto, false);
            }
        }
    }

    /** Com keepInventory o vanilla mantém tudo que está nos slots dele — inclusive os equipados. */
    private static boolean keepInv(ServerPlayer p) {
        return p.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
    }

    // ---- morte: equipados guardados pro clone do respawn, reserva cai no chão -----------------

    private static final Map<UUID, ItemStack[]> STASH = new HashMap<>();

    /** Guarda os equipados que estão na própria categoria, pra devolver no clone. */
    private static void onDeath(LivingDeathEvent e) {
        // With keepInventory on, vanilla keeps all slots, so nothing is stashed or dropped here.
        if (!ativo || !(e.getEntity() instanceof ServerPlayer p) || keepInv(p)) return;
        ItemStack[] stash = new ItemStack[8];
        for (int cat = 0; cat < 8; cat++) {
            ItemStack eq = eq(p, cat);
            // Item fora da sua categoria fica onde está e segue o vanilla.
            if (eq.isEmpty() || InvCats.cat(eq) != cat) continue;
            stash[cat] = eq.copy();
            // The equipped slot is cleared so vanilla does not also drop the stashed item. It
            // comes back through STASH in onClone.
            setEq(p, cat, ItemStack.EMPTY);
        }
        STASH.put(p.getUUID(), stash);
    }

    /** Põe a reserva (sem o pet) nos drops da morte. */
    private static void onDrops(LivingDropsEvent e) {
        if (!ativo || !(e.getEntity() instanceof ServerPlayer p) || keepInv(p)) return;
        NonNullList<ItemStack> r = res(p);
        boolean any = false;
        // Only indices 0..71 are dropped. The pet at 72 and indices 73..81 stay in the reserve and
        // carry over through onClone.
        for (int i = 0; i < 72; i++) {
            ItemStack it = r.get(i);
            if (it.isEmpty()) continue;
            // The copy spawns at the player's position with the normal pickup delay.
            ItemEntity ie = new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), it.copy());
            ie.setDefaultPickUpDelay();
            e.getDrops().add(ie);
            r.set(i, ItemStack.EMPTY);
            any = true;
        }
        // Saving writes the emptied reserve into this entity's persistent data, which onClone
        // copies to the new entity. Without it the dropped items would also come back on respawn.
        if (any) save(p);
    }

    // ---- pickup: encaminha pra reserva e cancela ---------------------------------------------

    private static void onPickup(ItemEntityPickupEvent.Pre e) {
        if (!ativo || !(e.getPlayer() instanceof ServerPlayer p) || p.isSpectator()) return;
        if (DevServer.dev(p)) return; // no dev, item cai no vanilla direto
        ItemEntity ie = e.getItemEntity();
        // Items still under a pickup delay are left for vanilla to handle.
        if (ie.hasPickUpDelay()) return;
        ItemStack stack = ie.getItem();
        int cat = catDe(stack);
        // Uncategorized items take the vanilla pickup path.
        if (cat < 0) return; // sem categoria: o vanilla pega
        int before = stack.getCount();
        ItemStack resto = route(p, stack);
        // The vanilla pickup is refused even when nothing fitted, so the item stays on the ground.
        e.setCanPickup(TriState.FALSE); // o pickup vanilla não roda
        int taken = before - resto.getCount();
        if (taken > 0) {
            // take plays the pickup animation for the amount routed. The entity is then removed or
            // left with the remainder.
            p.take(ie, taken); // animação + stat, como o vanilla faz
            if (resto.isEmpty()) ie.discard();
            else ie.setItem(resto);
        }
        if (!resto.isEmpty()) {
            if (cat == 3) aviso(p, "⚠ Consumíveis e mochila cheios. O item ficou no chão.");
            else cheia(p, cat);
        }
    }

    // ---- painel de saldo ---------------------------------------------------------------------

    /** Último texto de saldo mandado por jogador. */
    private static final Map<UUID, String> SALDO_ENVIADO = new ConcurrentHashMap<>();

    /** Manda saldo e rank pro painel; sem {@code forcar}, só se o texto mudou. */
    public static void enviarSaldo(ServerPlayer p, boolean forcar) {
        if (!p.connection.hasChannel(UiNetwork.InvSaldo.TYPE)) return;
        long[] sd = TyraMenu.balances(p);
        if (sd == null) return;
        DecimalFormat fmt = new DecimalFormat("#,##0",
                DecimalFormatSymbols.getInstance(new Locale("pt", "BR")));
        RanksServer.Rank rank = RanksServer.rank(p);
        // The integer division by 100 drops the fraction before formatting. A balance of 1234567
        // shows as "12.345" with pt-BR grouping.
        String texto = fmt.format(sd[0] / 100) + ";" + fmt.format(sd[1] / 100) + ";"
                + (rank == null ? "" : rank.id) + ";"
                + (rank == null ? 0 : rank.bonusXpCoins) + ";"
                + (rank == null ? 0 : rank.bonusVp) + ";"
                + (rank == null ? 0 : rank.bonusXpCoins);
        // Without forcar, identical text is not resent. The last sent text is kept per player.
        if (!forcar && texto.equals(SALDO_ENVIADO.get(p.getUUID()))) return;
        SALDO_ENVIADO.put(p.getUUID(), texto);
        PacketDistributor.sendToPlayer(p, new UiNetwork.InvSaldo(texto));
    }

    // ---- arrumação a cada 5 ticks + sync só quando algo mudou --------------------------------

    /**
     * A cada 5 ticks arruma o inventário vanilla; manda o sync pendente, a munição a cada 10 ticks
     * e o saldo a cada 40.
     */
    private static void onTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Tidying runs every 5 ticks, and never for dead, spectating or dev players.
        if (ativo && !DevServer.dev(p) && p.isAlive() && !p.isSpectator() && p.tickCount % 5 == 0) arrumar(p);
        if (DIRTY.remove(p.getUUID())) sync(p);
        if (ativo && p.tickCount % 10 == 0) municao(p);
        // The remainder 7 keeps this off the ticks that are multiples of 5 or 10. It runs on ticks
        // 7, 47, 87, and so on, never alongside arrumar or municao.
        if (p.tickCount % 40 == 7) enviarSaldo(p, false);
    }

    private static final Map<UUID, Long> AMMO_ENVIADO = new ConcurrentHashMap<>();

    /** Dados de munição do LanromexAmmo, lidos por reflexão. */
    private static Map<?, ?> AMMO_DATA;
    private static Field AMMO_L, AMMO_H, AMMO_S;
    private static boolean ammoTentou;

    private static void municao(ServerPlayer p) {
        if (!p.connection.hasChannel(UiNetwork.InvMunicao.TYPE)) return;
        // Reflection is attempted only once per server run. After a failure AMMO_DATA stays null
        // and every later call sends zeros.
        if (!ammoTentou) {
            ammoTentou = true;
            try {
                Field f = Class.forName("br.com.lanromex.ammo.LanromexAmmoServer")
                        .getDeclaredField("PLAYER_DATA");
                f.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<?, ?> m = (Map<?, ?>) f.get(null);
                AMMO_DATA = m;
                Class<?> pa = Class.forName("br.com.lanromex.ammo.LanromexAmmoServer$PlayerAmmo");
                (AMMO_L = pa.getDeclaredField("light")).setAccessible(true);
                (AMMO_H = pa.getDeclaredField("heavy")).setAccessible(true);
                (AMMO_S = pa.getDeclaredField("special")).setAccessible(true);
            } catch (Throwable t) {
                AMMO_DATA = null;
                LOG.warn("LanromexUI: não deu para ler a munição do LanromexAmmo ({}); o painel mostra 0.", t.toString());
            }
        }
        int leve = 0, pesada = 0, expl = 0;
        // A failed field read leaves the counts at 0 instead of stopping the tick.
        if (AMMO_DATA != null) try {
            Object d = AMMO_DATA.get(p.getUUID());
            if (d != null) {
                leve = AMMO_L.getInt(d);
                pesada = AMMO_H.getInt(d);
                expl = AMMO_S.getInt(d);
            }
        } catch (Throwable ignored) {
        }
        // Três contadores de 20 bits num long: só manda quando algum muda.
        long h = ((long) (leve & 0xFFFFF) << 40) | ((long) (pesada & 0xFFFFF) << 20) | (expl & 0xFFFFF);
        // put returns the previous hash. A send happens only on the first call or when the packed
        // value changes. With counts 1, 2, 3 the hash is (1<<40)|(2<<20)|3. Each count only packs
        // distinctly within 0..1,048,575.
        Long prev = AMMO_ENVIADO.put(p.getUUID(), h);
        if (prev != null && prev == h) return;
        PacketDistributor.sendToPlayer(p, new UiNetwork.InvMunicao(leve, pesada, expl));
    }

    private static void arrumar(ServerPlayer p) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack s = inv.items.get(i);
            if (s.isEmpty()) continue;
            int cat = catDe(s);
            // An item stays put when it is in hotbar slot 0..3 and its category equals the slot
            // number, or when it is in slots 4..35 and has no category or is category 3.
            // Everything else is pulled out and rerouted.
            if (i < 4 ? cat == i : (cat < 0 || cat == 3)) continue; // slot 0-3 da cat certa | livre fora da barra
            // The slot is emptied before routing, so route and livre can put part of the stack
            // back into this same slot.
            inv.items.set(i, ItemStack.EMPTY);
            ItemStack resto = route(p, s);
            // Sobra de consumível no slot 3 volta pra ele.
            if (i == 3 && !resto.isEmpty()) {
                // The leftover consumable goes back into slot 3 instead of being dropped.
                inv.items.set(i, resto);
                continue;
            }
            // Sem categoria ou pet: tenta a mochila vanilla; o resto cai no chão.
            if (!resto.isEmpty() && (cat < 0 || cat == 8)) resto = livre(p, resto);
            if (!resto.isEmpty()) {
                if (cat >= 0) cheia(p, cat); else aviso(p, "⚠ Mochila cheia. O item ficou no chão.");
                p.drop(resto, false);
            }
        }
        // Exótico: no máximo 1 equipado por tipo.
        exoticos(p, 0, 3, EXO_ARMA, "arma");
        // Armor covers categories 4..7, and the upper bound is exclusive.
        exoticos(p, 4, 8, EXO_ARMADURA, "armadura");
    }

    /** Exótico que fica equipado, por jogador, entre as armas e entre as armaduras. */
    private static final Map<UUID, Integer> EXO_ARMA = new HashMap<>();
    private static final Map<UUID, Integer> EXO_ARMADURA = new HashMap<>();

    /**
     * Exótico = {@code LanromexQuality.rarity} "exotic" ou {@code LanromexArmadura.raridade} 4.
     */
    public static boolean exotico(ItemStack s) {
        if (s.isEmpty()) return false;
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return false;
        // Missing compounds read as empty, so absent keys compare false or 0.
        CompoundTag tag = cd.copyTag();
        return "exotic".equals(tag.getCompound("LanromexQuality").getString("rarity"))
                || tag.getCompound("LanromexArmadura").getInt("raridade") == 4;
    }

    /** Máx. 1 exótico equipado nas cats {@code from..to-1}: o excedente volta à reserva ou cai no chão. */
    private static void exoticos(ServerPlayer p, int from, int to,
            Map<UUID, Integer> eleito, String tipo) {
        List<Integer> slots = new ArrayList<>();
        for (int c = from; c < to; c++) if (exotico(eq(p, c))) slots.add(c);
        if (slots.size() <= 1) {
            if (slots.isEmpty()) eleito.remove(p.getUUID());
            else eleito.put(p.getUUID(), slots.get(0));
            return;
        }
        // The previously elected exotic keeps its slot if it is still equipped. Otherwise the
        // first one found wins.
        int won = eleito.getOrDefault(p.getUUID(), slots.get(0));
        if (!slots.contains(won)) won = slots.get(0);
        eleito.put(p.getUUID(), won);
        for (int c : slots) {
            if (c == won) continue;
            ItemStack dup = eq(p, c);
            setEq(p, c, ItemStack.EMPTY);
            NonNullList<ItemStack> r = res(p);
            boolean saved = false;
            for (int i = 0; i < 9 && !saved; i++) {
                // The duplicate goes to the first empty slot among the nine starting at c * 9. If
                // none is free it is dropped.
                if (r.get(c * 9 + i).isEmpty()) {
                    r.set(c * 9 + i, dup);
                    saved = true;
                }
            }
            if (saved) save(p); else p.drop(dup, false);
            aviso(p, "✖ Só 1 " + tipo + " exótica equipada por vez. "
                    + dup.getHoverName().getString().replace('_', ' ')
                    + (saved ? " voltou para a reserva." : " caiu no chão (reserva cheia)."));
        }
    }

    // ---- reconhecimento de baús (tipos nativos + lista de extras) ----------------------------

    /** Baús além dos tipos nativos — {@code bausCustomizados} na config, por nome de classe. */
    private static final List<String> EXTRAS = new ArrayList<>(List.of(
            "$VaultContainer", "$GraveContainer"));

    /** Menus/containers a ignorar — {@code ignorar} na config, por nome de classe. */
    private static final List<String> IGNORAR = new ArrayList<>();

    private static void onOpen(PlayerContainerEvent.Open e) {
        if (!ativo || !(e.getEntity() instanceof ServerPlayer p)) return;
        if (!p.connection.hasChannel(UiNetwork.InvBau.TYPE) || DevServer.dev(p)) return;
        AbstractContainerMenu menu = e.getContainer();
        if (!(menu instanceof ChestMenu) && !(menu instanceof ShulkerBoxMenu)) return;
        // O container do baú é o do primeiro slot fora do inventário do jogador.
        Container box = null;
        for (Slot s : menu.slots) {
            // The chest's container is taken from the first slot that is not the player's
            // Inventory. Menus whose slots all belong to the player are ignored.
            if (s.container instanceof Inventory) continue;
            box = s.container;
            break;
        }
        if (box == null) return;
        // Both the menu class and the container class are checked against the ignore list.
        if (ignorado(menu) || ignorado(box)) return;
        if (bauReal(box)) PacketDistributor.sendToPlayer(p, new UiNetwork.InvBau(menu.containerId));
    }

    /** Casa o nome da classe com {@code IGNORAR}, inteiro ou pelo sufixo. */
    private static boolean ignorado(Object alvo) {
        String nome = alvo.getClass().getName();
        for (String s : IGNORAR) {
            // An empty entry is skipped because every name ends with "", which would match
            // everything.
            if (s.isEmpty()) continue;
            if (nome.equals(s) || nome.endsWith(s)) return true;
        }
        return false;
    }

    /**
     * Baú de verdade: block entity, baú duplo, ender chest ou entidade-container; o resto casa pelo
     * nome de classe em {@code EXTRAS}.
     */
    private static boolean bauReal(Container c) {
        // Block entities, double chests, ender chests and container entities count directly. Any
        // other container must match EXTRAS.
        if (c instanceof BlockEntity || c instanceof CompoundContainer
                || c instanceof PlayerEnderChestContainer || c instanceof ContainerEntity) return true;
        String nome = c.getClass().getName();
        for (String s : EXTRAS) {
            if (s.isEmpty()) continue;
            // Names match exactly or by suffix, so "$VaultContainer" matches that nested class in
            // any package.
            if (nome.equals(s) || nome.endsWith(s)) return true;
        }
        return false;
    }

    // ---- ações do menu -----------------------------------------------------------------------

    public static void acao(ServerPlayer p, String cmd, int idx, int qtd) {
        if (!ativo || !p.isAlive() || DevServer.dev(p)) return;
        // Admin means creative mode or permission level 2. Only admins may delete, clear or spawn
        // items.
        boolean adm = p.isCreative() || p.hasPermissions(2);
        try {
            switch (cmd) {
                case "inv:usar" -> usar(p, idx);
                case "inv:largar" -> {
                    ItemStack s = get(p, idx);
                    if (s.isEmpty()) return;
                    set(p, idx, ItemStack.EMPTY);
                    p.drop(s, false, true);
                }
                case "inv:pegar" -> pegar(p, idx);
                case "inv:por" -> por(p, idx);
                case "inv:pormochila" -> {
                    // Only backpack slots 9..35 are sent to the chest. Slots 4..8 stay.
                    for (int i = 9; i < 36; i++)
                        if (!p.getInventory().items.get(i).isEmpty()) por(p, 200 + i);
                }
                case "inv:retirartudo" -> {
                    AbstractContainerMenu menu = p.containerMenu;
                    if (menu != p.inventoryMenu) {
                        // Retira do baú tudo que houver, slot a slot.
                        for (Slot s : menu.slots) {
                            if (!doBau(p, s) || !s.hasItem()) continue;
                            pegar(p, s.index);
                        }
                    }
                }
                case "inv:apagar" -> {
                    if (adm) set(p, idx, ItemStack.EMPTY);
                }
                case "inv:limpar" -> {
                    if (!adm) return;
                    p.getInventory().clearContent();
                    res(p).replaceAll(s -> ItemStack.EMPTY);
                    save(p);
                }
                case "inv:cursor" -> {
                    // Esquerdo = inteiro, direito = metade (padrão vanilla).
                    cursor(p, idx, qtd);
                }
                case "inv:desmontar" -> {
                    ItemStack s = get(p, idx);
                    if (!Materiais.desmontavel(s)) return;
                    set(p, idx, ItemStack.EMPTY);
                    BlindagemServer.desmontar(p, s);
                }
                case "inv:soltarpq" -> ParaquedasServer.soltar(p);
                // Bebe direto pelo botão do painel.
                case "sede:beber" -> SedeServer.beberDireto(p);
                default -> {
                    // The prefixes "inv:dar:" and "inv:mun:" are 8 characters and "inv:arma:" is
                    // 9, so substring leaves the id. qtd 1 means a full stack.
                    if (adm && cmd.startsWith("inv:dar:")) dar(p, cmd.substring(8), qtd == 1);
                    else if (adm && cmd.startsWith("inv:arma:")) arma(p, cmd.substring(9));
                    else if (adm && cmd.startsWith("inv:mun:")) municao(p, cmd.substring(8), qtd == 1);
                }
            }
        } catch (Throwable t) {
            // Any failure is logged and swallowed, so the broadcasts and the DIRTY mark below
            // still run.
            LOG.error("LanromexUI: falha na ação do inventário {}", cmd, t);
        }
        p.inventoryMenu.broadcastChanges();
        if (p.containerMenu != p.inventoryMenu) {
            p.containerMenu.broadcastChanges();
            // Com um menu aberto, reenvia armadura e mão secundária ao cliente.
            List<Pair<EquipmentSlot, ItemStack>> is = new ArrayList<>();
            for (EquipmentSlot s : new EquipmentSlot[]{
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET,
                    EquipmentSlot.OFFHAND})
                is.add(Pair.of(s, p.getItemBySlot(s).copy()));
            p.connection.send(new ClientboundSetEquipmentPacket(p.getId(), is));
        }
        DIRTY.add(p.getUUID());
    }

    /** Ao fechar um menu, reenvia o inventário do jogador na próxima tarefa do servidor. */
    static void aoFechar(PlayerContainerEvent.Close e) {
        // Deferred to the next server task so the full inventory resend happens after the close
        // has been processed.
        if (ativo && e.getEntity() instanceof ServerPlayer p) p.server.execute(p.inventoryMenu::sendAllDataToRemote);
    }

    // ---- cursor -> slot virtual --------------------------------------------------------------

    /**
     * Clique numa slot virtual da reserva (0-71, pet) ou do equipado (104-108): cursor vazio pega
     * (inteiro ou metade); slot vazia recebe o cursor; mesmo item soma; item diferente troca.
     * Equipado aceita no máximo 1.
     */
    private static void cursor(ServerPlayer p, int slot, int parte) {
        boolean reserva = (slot >= 0 && slot < 72) || InvCats.reservaPet(slot);
        boolean equip = slot >= 104 && slot <= 108;
        if (!reserva && !equip) return;
        // A reserve slot maps to category slot / 9 (slot 13 is category 1). An equip slot maps to
        // slot - 100 (slot 104 is category 4).
        int cat = InvCats.reservaPet(slot) ? 8
                : reserva ? slot / 9 : slot - 100;
        AbstractContainerMenu menu = p.containerMenu;
        ItemStack cur = menu.getCarried();
        ItemStack slotIt = get(p, slot).copy();
        // Equipped slots hold at most 1 item, reserve slots at most 64. The item's own max stack
        // size can lower either limit.
        int max = equip ? 1 : 64;
        if (cur.isEmpty()) {
            // Cursor vazio → pega (parte=0 inteiro, parte=1 metade).
            if (slotIt.isEmpty()) return;
            // A right click takes half, rounded up. A stack of 5 gives 3 to the cursor and leaves
            // 2 in the slot.
            ItemStack tk = slotIt.split(parte == 1 ? (slotIt.getCount() + 1) / 2 : slotIt.getCount());
            set(p, slot, slotIt.isEmpty() ? ItemStack.EMPTY : slotIt);
            menu.setCarried(tk);
            return;
        }
        // A mismatched category is refused, except that category 3 accepts any item that is not a
        // pet. For example, a category 1 item can go into the category 3 reserve, but a pet
        // cannot.
        if (catDe(cur) != cat && (cat != 3 || Pets.eh(cur))) {
            aviso(p, "⚠ Esse item não vai em " + InvCats.NOMES_MIN[cat] + ".");
            return;
        }
        ItemStack cta = cur.copy();
        if (slotIt.isEmpty()) {
            // Slot vazio → põe (esquerdo todo até o limite da slot; direito 1).
            set(p, slot, cta.split(Math.min(parte == 1 ? 1 : cta.getCount(),
                    Math.min(max, cta.getMaxStackSize()))));
            menu.setCarried(cta.isEmpty() ? ItemStack.EMPTY : cta);
        } else if (ItemStack.isSameItemSameComponents(slotIt, cta)) {
            // Mesmo item → soma o que couber (esquerdo todo; direito 1) até o limite.
            int room = Math.min(max, slotIt.getMaxStackSize()) - slotIt.getCount();
            int take = Math.min(parte == 1 ? 1 : cta.getCount(), room);
            if (take <= 0) return;
            slotIt.grow(take);
            cta.shrink(take);
            set(p, slot, slotIt);
            menu.setCarried(cta.isEmpty() ? ItemStack.EMPTY : cta);
        } else {
            // Item diferente → troca, se o do cursor couber no limite da slot.
            if (cta.getCount() > Math.min(max, cta.getMaxStackSize())) return;
            set(p, slot, cta);
            menu.setCarried(slotIt);
        }
    }

    // ---- equipar/desequipar ------------------------------------------------------------------

    private static void usar(ServerPlayer p, int idx) {
        // && binds before ||, so this means a reserve slot 0..71 or the pet's reserve slot.
        if (idx >= 0 && idx < 72 || InvCats.reservaPet(idx)) {
            int cat = InvCats.reservaPet(idx) ? 8 : idx / 9;
            ItemStack novo = res(p).get(idx);
            if (novo.isEmpty()) return;
            ItemStack velho = eq(p, cat);
            // The previously equipped item, possibly empty, takes the freed reserve slot, so it is
            // a swap.
            res(p).set(idx, velho); // anterior entra no lugar da reserva
            setEq(p, cat, novo);
            save(p);
        } else if (idx >= 100 && idx <= 108) {
            int cat = idx - 100;
            ItemStack velho = eq(p, cat);
            if (velho.isEmpty()) return;
            NonNullList<ItemStack> r = res(p);
            for (int i = 0; i < 9; i++) {
                if (r.get(InvCats.base(cat) + i).isEmpty()) {
                    r.set(InvCats.base(cat) + i, velho); // guarda no primeiro vazio
                    setEq(p, cat, ItemStack.EMPTY);
                    save(p);
                    return;
                }
            }
            aviso(p, "⚠ Reserva de " + InvCats.NOMES_MIN[cat] + " cheia (9/9).");
        } else if (idx >= 204 && idx < 236) {
            int armazem = idx - 200; // índice vanilla 4..35
            Inventory inv = p.getInventory();
            ItemStack s = inv.items.get(armazem);
            if (s.isEmpty()) return;
            // Hotbar slots 4..8 move to the backpack 9..35, and backpack slots move to hotbar
            // 4..8. The first empty slot is used.
            int from = armazem < 9 ? 9 : 4;
            int to = armazem < 9 ? 36 : 9;
            for (int i = from; i < to; i++) { // barra → mochila, mochila → barra
                if (inv.items.get(i).isEmpty()) {
                    inv.items.set(i, s);
                    inv.items.set(armazem, ItemStack.EMPTY);
                    return;
                }
            }
            aviso(p, armazem < 9 ? "⚠ Mochila cheia." : "⚠ Barra 5–9 cheia.");
        }
    }

    // ---- baú / carrinho ----------------------------------------------------------------------

    private static int itensNoBau(ServerPlayer p, AbstractContainerMenu menu) {
        int t = 0;
        for (Slot s : menu.slots) if (doBau(p, s)) t += s.getItem().getCount();
        return t;
    }

    /** Slot que NÃO é do inventário do jogador = o baú/carrinho aberto. */
    private static boolean doBau(ServerPlayer p, Slot s) {
        return !(s.container instanceof Inventory);
    }

    /** Baú → categoria certa; o que não cabe volta pro baú. */
    private static void pegar(ServerPlayer p, int idx) {
        AbstractContainerMenu menu = p.containerMenu;
        if (menu == p.inventoryMenu || idx < 0 || idx >= menu.slots.size()) return;
        // A carried stack would merge or swap on the click below, so the action only runs with an
        // empty cursor.
        if (!menu.getCarried().isEmpty()) return;
        Slot slot = menu.getSlot(idx);
        if (!doBau(p, slot) || !slot.hasItem()) return;
        // A retirada passa pelo próprio menu, como um clique.
        menu.clicked(idx, 0, ClickType.PICKUP, p); // slot -> cursor
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) return; // baú rejeitou a remoção: nada pra entregar
        int qtd = carried.getCount();
        int cat = catDe(carried);
        ItemStack resto = route(p, carried.copy());
        menu.setCarried(ItemStack.EMPTY);
        if (!resto.isEmpty()) {
            // O que não coube volta pro mesmo slot do baú pelo clique.
            menu.setCarried(resto);
            // The remainder is clicked back into the same chest slot. Whatever the slot refuses
            // goes to the player's inventory so the cursor ends up empty.
            menu.clicked(idx, 0, ClickType.PICKUP, p);
            if (!menu.getCarried().isEmpty()) {
                p.getInventory().placeItemBackInInventory(menu.getCarried()); // último recurso
                menu.setCarried(ItemStack.EMPTY);
            }
            // The warning shows only when nothing at all was placed. A partial fit stays silent.
            if (resto.getCount() == qtd) { // nem 1 coube
                if (cat >= 0) aviso(p, "⚠ Reserva de " + InvCats.NOMES_MIN[cat] + " cheia (9/9).");
                else aviso(p, "⚠ Mochila cheia.");
            }
        }
        menu.broadcastChanges();
    }

    /**
     * Inventário/reserva/equipado → baú aberto (junta com o igual e preenche slot vazio). O que não
     * cabe volta pro lugar; se nada entrou, avisa.
     */
    private static void por(ServerPlayer p, int idx) {
        AbstractContainerMenu menu = p.containerMenu;
        if (menu == p.inventoryMenu) return;
        if (!menu.getCarried().isEmpty()) return;
        ItemStack item = get(p, idx);
        if (item.isEmpty()) return;
        // The chest total is taken before moving so a no-op can be detected afterwards.
        int base = itensNoBau(p, menu);
        if (idx >= 100 && idx < 104 || idx >= 204 && idx < 236) {
            // Slot do inventário vanilla: usa o quick-move do próprio menu.
            int alvo = idx >= 204 ? idx - 200
                    : idx - 100;
            for (Slot s : menu.slots) {
                if (s.container instanceof Inventory && s.getContainerSlot() == alvo) {
                    menu.clicked(s.index, 0, ClickType.QUICK_MOVE, p);
                    break;
                }
            }
        } else {
            // Reserva/equipado: leva pelo cursor, juntando com o igual e depois nos vazios.
            set(p, idx, ItemStack.EMPTY);
            menu.setCarried(item.copy());
            for (Slot s : menu.slots) {
                if (menu.getCarried().isEmpty()) break;
                if (doBau(p, s) && s.hasItem() && ItemStack.isSameItemSameComponents(s.getItem(), menu.getCarried()))
                    menu.clicked(s.index, 0, ClickType.PICKUP, p);
            }
            for (Slot s : menu.slots) {
                if (menu.getCarried().isEmpty()) break;
                if (doBau(p, s) && !s.hasItem()) menu.clicked(s.index, 0, ClickType.PICKUP, p);
            }
            ItemStack res = menu.getCarried();
            menu.setCarried(ItemStack.EMPTY);
            // If the original slot was filled meanwhile, the remainder is routed, and anything
            // left is dropped.
            if (!res.isEmpty()) { // o que não coube volta pro lugar, ou pra reserva se ele foi ocupado
                if (get(p, idx).isEmpty()) set(p, idx, res);
                else {
                    ItemStack sobra = route(p, res);
                    if (!sobra.isEmpty()) p.drop(sobra, false);
                }
            }
        }
        // The warning fires whenever the chest item total is unchanged, including when nothing
        // could be placed.
        if (itensNoBau(p, menu) == base) {
            aviso(p, "⚠ O baú está cheio.");
        }
        menu.broadcastChanges();
    }

    // ---- dar (GM) ----------------------------------------------------------------------------

    /** Entrega roteando pra categoria; avisa se sobrou. */
    private static void entregar(ServerPlayer p, ItemStack item) {
        int cat = catDe(item);
        ItemStack resto = route(p, item);
        if (!resto.isEmpty()) {
            if (cat >= 0) aviso(p, "⚠ Reserva de " + InvCats.NOMES_MIN[cat] + " cheia (9/9).");
            else aviso(p, "⚠ Mochila cheia.");
        }
    }

    private static void dar(ServerPlayer p, String id, boolean stack) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // Unknown or malformed ids are ignored.
        if (rl == null || !BuiltInRegistries.ITEM.containsKey(rl)) return;
        Item it = BuiltInRegistries.ITEM.get(rl);
        ItemStack s = new ItemStack(it);
        // A full stack is used only when requested. Otherwise the count is 1.
        if (stack) s.setCount(s.getMaxStackSize());
        entregar(p, s);
    }

    private static void arma(ServerPlayer p, String id) {
        // Guns and ammo are built only when the tacz mod is loaded.
        if (!ModList.get().isLoaded("tacz")) return;
        ResourceLocation gun = ResourceLocation.tryParse(id);
        if (gun == null || TimelessAPI.getCommonGunIndex(gun).isEmpty()) return;
        entregar(p, GunItemBuilder.create().setId(gun).build(p.registryAccess()));
    }

    private static void municao(ServerPlayer p, String id, boolean stack) {
        if (!ModList.get().isLoaded("tacz")) return;
        ResourceLocation ammo = ResourceLocation.tryParse(id);
        if (ammo == null || TimelessAPI.getCommonAmmoIndex(ammo).isEmpty()) return;
        // setCount(1) is overwritten by the amount chosen below.
        ItemStack s = AmmoItemBuilder.create().setId(ammo).setCount(1).build();
        // Without the stack flag the amount is 30, or less if the max stack size is lower.
        int qtd = stack ? s.getMaxStackSize() : Math.min(30, s.getMaxStackSize());
        s.setCount(qtd);
        entregar(p, s);
    }
}
