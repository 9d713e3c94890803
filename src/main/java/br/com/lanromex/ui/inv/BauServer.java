package br.com.lanromex.ui.inv;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.RanksServer;
import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Ba&uacute; pessoal persistente (/ba&uacute;).
 *
 * <p>Capacidade inicial de 60 espa&ccedil;os, expans&iacute;vel em blocos de 10 por 150 Cash
 * (teto de 200, mais o b&ocirc;nus de rank at&eacute; 240, ver {@link RanksServer#bau}).
 * Cada ba&uacute; &eacute; um NBT comprimido em
 * {@code world/rizomaui/bau/<uuid>.dat}, carregado sob demanda e mantido em mem&oacute;ria.
 * Persist&ecirc;ncia: a cada 20 ticks salva os sujos; o logout e o desligamento do
 * servidor salvam <b>inline</b>.</p>
 *
 * <p>Economia: comprar espa&ccedil;o consulta o provedor Cash do darkeconomy por
 * <b>reflection</b> &mdash; sem depend&ecirc;ncia em compile-time.</p>
 */
public final class BauServer {
    private static final Logger LOG = LogUtils.getLogger();

    /** Capacidade inicial do ba&uacute;. */
    public static final int INICIAL = 60;
    /** Teto fixo (sem b&ocirc;nus de rank). */
    public static final int MAXIMO = 200;
    /** Espa&ccedil;os ganhos por compra de expans&atilde;o. */
    public static final int PACOTE = 10;
    /** B&ocirc;nus m&aacute;ximo de slots por rank. */
    public static final int BONUS_MAX = 40;
    /** Storage m&aacute;ximo absoluto (teto + b&ocirc;nus). */
    public static final int TOTAL = MAXIMO + BONUS_MAX;
    /** Pre&ccedil;o da expans&atilde;o, em centavos de Cash (15000 = 150 Cash). */
    public static final long PRECO_PACOTE = 15_000L;

    private static final class Bau {
        /**
         * Always sized to TOTAL, whatever the capacity, so every index up to TOTAL - 1 is valid
         * for reads and writes.
         */
        NonNullList<ItemStack> itens = NonNullList.withSize(TOTAL, ItemStack.EMPTY);
        int capacidade = INICIAL;
        /** B&ocirc;nus do rank do dono (atualizado a cada acesso ao ba&uacute;). */
        int bonus;
    }

    /**
     * Capacidade efetiva = capacidade comprada + b&ocirc;nus, limitada ao TOTAL; se houver
     * itens guardados al&eacute;m disso, cresce at&eacute; o &uacute;ltimo slot ocupado.
     */
    private static int cap(Bau b) {
        int base = Math.min(TOTAL, b.capacidade + b.bonus);
        // Slots past the purchased capacity plus rank bonus can still hold items, because
        // guardarSobra fills all TOTAL slots and the bonus can drop. The effective size then
        // stretches to the last occupied slot so those items stay visible and retrievable.
        // Example: capacidade 60, bonus 0 and an item in slot 75 give 76.
        for (int i = TOTAL - 1; i >= base; i--) {
            if (!b.itens.get(i).isEmpty()) return i + 1;
        }
        return base;
    }

    private static final Map<UUID, Bau> CACHE = new HashMap<>();
    private static final Set<UUID> SUJO = new HashSet<>();
    private static final Set<UUID> ABERTO = new HashSet<>();

    private BauServer() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(BauServer::onTick);
        bus.addListener((RegisterCommandsEvent ev) -> {
            // /bau e /baú
            for (var nome : new String[]{"bau", "baú"}) {
                // Registers the same command under both spellings, with and without the accent.
                ev.getDispatcher().register(Commands.literal(nome)
                        .executes(ctx -> {
                            abrir(ctx.getSource().getPlayerOrException());
                            return 1;
                        }));
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent ev) -> {
            if (ev.getEntity() instanceof ServerPlayer p) {
                // salva antes de liberar o cache
                salvar(p.server, p.getUUID());
                // Must come after the save above, since salvar reads from CACHE and does nothing
                // once the entry is gone.
                CACHE.remove(p.getUUID());
                ABERTO.remove(p.getUUID());
            }
        });
        bus.addListener((ServerStoppingEvent ev) -> {
            for (UUID u : new HashSet<>(CACHE.keySet())) salvar(ev.getServer(), u);
        });
    }

    // ===== Persistência =====

    private static Path pasta(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("rizomaui").resolve("bau");
    }

    private static Bau bau(ServerPlayer p) {
        Bau b = CACHE.computeIfAbsent(p.getUUID(), u -> carregar(p.server, u));
        // The rank bonus is never persisted. It is recomputed from the owner's rank on every
        // access and clamped to BONUS_MAX.
        b.bonus = Math.min(BONUS_MAX, RanksServer.bau(p));
        return b;
    }

    /**
     * Guarda uma sobra no ba&uacute;, em qualquer um dos TOTAL slots: empilha num igual
     * com espa&ccedil;o, sen&atilde;o ocupa o primeiro slot livre. Devolve o que N&Atilde;O
     * coube (vazio = guardou tudo).
     */
    public static ItemStack guardarSobra(ServerPlayer p, ItemStack sobra) {
        if (sobra.isEmpty()) return sobra;
        Bau b = bau(p);
        // Unlike guardar and entregar, both passes below run over all TOTAL slots rather than
        // cap(b), so a leftover can land past the purchased capacity.
        ItemStack left = sobra.copy();
        // 1º empilha num item igual com espaço; 2º primeiro slot livre.
        for (int i = 0; i < TOTAL && !left.isEmpty(); i++) {
            ItemStack s = b.itens.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, left)
                    && s.getCount() < s.getMaxStackSize()) {
                int cab = Math.min(left.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(cab);
                left.shrink(cab);
            }
        }
        for (int i = 0; i < TOTAL && !left.isEmpty(); i++) {
            if (b.itens.get(i).isEmpty()) {
                b.itens.set(i, left.copy());
                left = ItemStack.EMPTY;
            }
        }
        // Marked dirty before the inline save, so a failed write is retried by the tick handler.
        SUJO.add(p.getUUID());
        // persiste imediatamente, sem esperar o ciclo periódico ou o logout
        salvar(p.server, p.getUUID());
        if (ABERTO.contains(p.getUUID())) enviar(p, false);
        return left; // o que não coube (baú CHEIO)
    }

    private static Bau carregar(MinecraftServer server, UUID uuid) {
        Bau b = new Bau();
        Path arquivo = pasta(server).resolve(uuid + ".dat");
        // No file yet means a new chest with the starting capacity.
        if (!Files.exists(arquivo)) return b;
        try {
            CompoundTag tag = NbtIo.readCompressed(arquivo, NbtAccounter.unlimitedHeap());
            // A stored capacity outside 60..200 is clamped into that range, including a missing
            // tag read as 0.
            b.capacidade = Math.max(INICIAL, Math.min(MAXIMO, tag.getInt("capacidade")));
            ContainerHelper.loadAllItems(tag, b.itens, server.registryAccess());
        } catch (Exception e) {
            // arquivo ilegível: guarda uma cópia com timestamp antes de seguir
            LOG.error("LanromexUI: não consegui ler o baú {}; o arquivo foi preservado", arquivo, e);
            // The copy matters because the Bau returned below is empty or only partly loaded, and
            // the next save moves it over the original .dat. If the copy itself fails, loading
            // still goes on.
            try {
                Files.copy(arquivo, arquivo.resolveSibling(
                        uuid + ".erro-" + System.currentTimeMillis() + ".dat"));
            } catch (IOException ignorado) {
            }
        }
        return b;
    }

    private static void salvar(MinecraftServer server, UUID uuid) {
        Bau b = CACHE.get(uuid);
        if (b == null) return;
        try {
            Path pasta = pasta(server);
            Files.createDirectories(pasta);
            CompoundTag tag = new CompoundTag();
            // Only the purchased capacity is written; the rank bonus comes back from the rank on
            // the next access.
            tag.putInt("capacidade", b.capacidade);
            ContainerHelper.saveAllItems(tag, b.itens, server.registryAccess());
            // Save ATÔMICO: grava num .tmp e MOVE por cima só se o write completou.
            // Queda no meio do save deixa o .dat anterior íntegro.
            Path tmp = pasta.resolve(uuid + ".dat.tmp");
            NbtIo.writeCompressed(tag, tmp);
            Files.move(tmp, pasta.resolve(uuid + ".dat"),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            // Cleared only after the move succeeds, so a failed save stays pending for the
            // periodic retry.
            SUJO.remove(uuid);
        } catch (Exception e) {
            // em falha o uuid continua em SUJO e é tentado de novo no próximo ciclo
            LOG.error("LanromexUI: falha ao salvar o baú de {}", uuid, e);
        }
    }

    private static void onTick(ServerTickEvent.Post ev) {
        // Runs once every 20 ticks, on ticks 7, 27, 47 and so on, and only while something is
        // pending.
        if (SUJO.isEmpty() || ev.getServer().getTickCount() % 20 != 7) return;
        // Iterates a copy because salvar removes entries from SUJO.
        for (UUID u : new HashSet<>(SUJO)) salvar(ev.getServer(), u);
    }

    /** Trilha mínima de expansões. Best-effort, nunca derruba. */
    private static void auditoria(MinecraftServer server, String linha) {
        try {
            Path log = FMLPaths.CONFIGDIR.get().resolve("rizomaui/bau-auditoria.log");
            Files.createDirectories(log.getParent());
            Files.writeString(log, LocalDateTime.now().withNano(0) + " " + linha
                            + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND);
        } catch (IOException ignorado) {
        }
    }

    // ===== Abertura e sincronização =====

    public static void abrir(ServerPlayer p) {
        if (!InvServer.ativo || !p.connection.hasChannel(UiNetwork.BauProprio.TYPE)) return;
        // Verificação no SERVIDOR (nunca confiar no cliente): fora da overworld não abre.
        if (!podeAbrir(p)) {
            InvServer.aviso(p, "🔒 O baú só abre no abrigo.");
            return;
        }
        // Closes whatever menu the player has open before marking the chest as open.
        p.closeContainer();
        // acao ignores players not in ABERTO, and guardarSobra resends the view only to them.
        ABERTO.add(p.getUUID());
        enviar(p, true);
    }

    /**
     * PORTÃO DO BAÚ — só na overworld. Roda também nas AÇÕES: o jogador pode mudar
     * de dimensão com o baú já aberto.
     */
    public static boolean podeAbrir(ServerPlayer p) {
        return p.level().dimension() == Level.OVERWORLD;
    }

    private static void enviar(ServerPlayer p, boolean abrir) {
        Bau b = bau(p);
        JsonObject j = new JsonObject();
        j.addProperty("abrir", abrir);
        j.addProperty("capacidade", cap(b));
        // The ceiling shown includes the current bonus, while the capacity sent can exceed it when
        // items sit past the limit.
        j.addProperty("maximo", MAXIMO + b.bonus);
        j.addProperty("pacote", PACOTE);
        // Sent in whole Cash: 15000 / 100 = 150.
        j.addProperty("preco", PRECO_PACOTE / 100);
        JsonArray itens = new JsonArray();
        // Only occupied slots are sent, each with its index, so the client gets a sparse list.
        for (int i = 0; i < cap(b); i++) {
            ItemStack s = b.itens.get(i);
            if (s.isEmpty()) continue;
            JsonObject slot = new JsonObject();
            slot.addProperty("i", i);
            slot.add("s", MenuData.encode(p.registryAccess(), s));
            itens.add(slot);
        }
        j.add("itens", itens);
        PacketDistributor.sendToPlayer(p, new UiNetwork.BauProprio(j.toString()));
    }

    // ===== Ações =====

    public static void acao(ServerPlayer p, String acao, int a, int b) {
        if (!InvServer.ativo || !p.isAlive() || !ABERTO.contains(p.getUUID())) return;
        // Handled before the dimension gate so closing always works.
        if (acao.equals("bau:fechar")) {
            ABERTO.remove(p.getUUID());
            return;
        }
        // portão também nas AÇÕES (mudança de dimensão com o baú já aberto): fecha em silêncio
        if (!podeAbrir(p)) {
            ABERTO.remove(p.getUUID());
            return;
        }
        Bau bau = bau(p);
        switch (acao) {
            case "bau:pegar" -> pegar(p, bau, a);
            case "bau:guardar" -> guardar(p, bau, a, true);
            case "bau:guardartudo" -> {
                // se o baú encher no meio, o resto FICA no inventário (nada some);
                // o aviso de cada slot fica silencioso, só se avisa que encheu.
                int livres = livres(bau);
                // Covers main inventory slots 9 to 35 and leaves the hotbar, 0 to 8, alone.
                for (int m = 9; m < 36; m++) {
                    if (p.getInventory().items.get(m).isEmpty()) continue;
                    guardar(p, bau, 200 + m, false);
                }
                // Warns only on the change to full. Three free slots before and none after warns;
                // a chest already full before the loop stays silent.
                if (livres > 0 && livres(bau) == 0) {
                    InvServer.aviso(p, "⚠ O baú encheu.");
                }
            }
            case "bau:retirartudo" -> {
                for (int i = 0; i < cap(bau); i++) if (!bau.itens.get(i).isEmpty()) pegar(p, bau, i);
            }
            case "bau:expandir" -> expandir(p, bau);
            case "bau:ordenar" -> ordenar(bau);
            // Unknown actions return before the chest is marked dirty or resent.
            default -> {
                return;
            }
        }
        // Marked dirty here rather than saved inline; the tick handler writes it within 20 ticks.
        SUJO.add(p.getUUID());
        InvServer.DIRTY.add(p.getUUID()); // peso/full do inventário podem ter mudado
        p.inventoryMenu.broadcastChanges();
        enviar(p, false);
        InvServer.avisoAgora(p);
    }

    /**
     * Entrega no baú de um dono, online ou não: usa o cache ou carrega do disco.
     * Mesma empilhagem da ação de guardar; devolve o que não couber.
     * Persiste imediatamente e libera o cache se o dono não estiver online.
     */
    public static ItemStack entregar(MinecraftServer server, UUID dono, ItemStack oferta) {
        // The rank bonus is not refreshed here. A freshly loaded chest has bonus 0, and a cached
        // one keeps the value from its owner's last access.
        Bau b = CACHE.computeIfAbsent(dono, u -> carregar(server, u));
        ItemStack left = oferta.copy();
        for (int i = 0; i < cap(b) && !left.isEmpty(); i++) {
            ItemStack s = b.itens.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, left)
                    && s.getCount() < s.getMaxStackSize()) {
                int cab = Math.min(left.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(cab);
                left.shrink(cab);
            }
        }
        for (int i = 0; i < cap(b) && !left.isEmpty(); i++) {
            // The leftover is split into chunks of at most one full stack, so an offer of 100 with
            // stack size 64 fills two empty slots with 64 and 36.
            if (b.itens.get(i).isEmpty()) b.itens.set(i, left.split(Math.min(left.getCount(), left.getMaxStackSize())));
        }
        salvar(server, dono);
        // An online owner's chest stays cached for their session; an offline owner's is dropped
        // once saved.
        if (server.getPlayerList().getPlayer(dono) == null) CACHE.remove(dono); // libera o cache de quem está offline
        return left;
    }

    private static int livres(Bau b) {
        int n = 0;
        for (int i = 0; i < cap(b); i++) if (b.itens.get(i).isEmpty()) n++;
        return n;
    }

    private static void pegar(ServerPlayer p, Bau b, int slot) {
        // Slots past cap(b) are rejected even though the list is longer.
        if (slot < 0 || slot >= cap(b)) return;
        ItemStack s = b.itens.get(slot);
        if (s.isEmpty()) return;
        // Cleared before routing and refilled with whatever route could not place, so the item is
        // not held by both the chest and the inventory.
        b.itens.set(slot, ItemStack.EMPTY);
        ItemStack sobra = InvServer.route(p, s);
        if (!sobra.isEmpty()) {
            b.itens.set(slot, sobra);
            InvServer.aviso(p, "⚠ Sem espaço no inventário para esse item.");
        }
    }

    private static void guardar(ServerPlayer p, Bau b, int slot, boolean avisar) {
        ItemStack s = InvServer.get(p, slot);
        if (s.isEmpty()) return;
        ItemStack left = s.copy();
        // 1º empilha em itens iguais; 2º usa o primeiro slot livre.
        for (int i = 0; i < cap(b) && !left.isEmpty(); i++) {
            ItemStack alvo = b.itens.get(i);
            if (!alvo.isEmpty() && ItemStack.isSameItemSameComponents(alvo, left)
                    && alvo.getCount() < alvo.getMaxStackSize()) {
                int cab = Math.min(left.getCount(), alvo.getMaxStackSize() - alvo.getCount());
                alvo.grow(cab);
                left.shrink(cab);
            }
        }
        for (int i = 0; i < cap(b) && !left.isEmpty(); i++) {
            if (b.itens.get(i).isEmpty()) b.itens.set(i, left.split(Math.min(left.getCount(), left.getMaxStackSize())));
        }
        // Whatever did not fit goes back into the original inventory slot.
        InvServer.set(p, slot, left.isEmpty() ? ItemStack.EMPTY : left);
        if (!left.isEmpty() && avisar) InvServer.aviso(p, "⚠ O baú está cheio. Expanda na aba do baú.");
    }

    private static void ordenar(Bau b) {
        List<ItemStack> lista = new ArrayList<>();
        for (int i = 0; i < cap(b); i++) if (!b.itens.get(i).isEmpty()) lista.add(b.itens.get(i));
        // Orders by category first, with negative categories sorted last as 99, then by higher
        // rarity first, then by display name.
        lista.sort(Comparator
                .<ItemStack>comparingInt(s -> { int c = InvCats.cat(s); return c < 0 ? 99 : c; })
                .thenComparing(s -> -InvCats.raridade(s)) // raridade mais alta primeiro
                .thenComparing(s -> s.getHoverName().getString()));
        // The sorted stacks are packed from slot 0, and the rest of the range up to cap(b) is
        // cleared.
        for (int i = 0; i < cap(b); i++) b.itens.set(i, i < lista.size() ? lista.get(i) : ItemStack.EMPTY);
    }

    /** Compra PACOTE espaços por 150 Cash, via reflection no provedor do darkeconomy. */
    private static void expandir(ServerPlayer p, Bau b) {
        // O servidor não confia no cliente: ignora a ação se já está no teto.
        if (b.capacidade >= MAXIMO) {
            // Only purchased capacity is compared here; the rank bonus does not count toward this
            // limit.
            InvServer.aviso(p, "⚠ Seu baú já está no tamanho máximo (" + MAXIMO + ").");
            return;
        }
        try {
            // darkeconomy is reached by reflection. A missing class or method, or an empty economy
            // Optional, ends in the catch below with a generic warning.
            Class<?> api = Class.forName("br.com.gabirubs.darkeconomy.api.DarkEconomyAPI");
            Object opt = api.getMethod("economy").invoke(null);
            @SuppressWarnings("unchecked")
            Object economia = ((Optional<Object>) opt)
                    .orElseThrow(() -> new IllegalStateException("economia indisponível"));
            Class<?> prov = Class.forName("br.com.gabirubs.darkeconomy.api.EconomyProvider");
            long cash = (long) prov.getMethod("getCash", UUID.class).invoke(economia, p.getUUID());
            // Cash is in cents: 15000 is 150 Cash, and the balance shown is truncated to whole
            // Cash.
            if (cash < PRECO_PACOTE) {
                InvServer.aviso(p, "⚠ Cash insuficiente: +" + PACOTE + " espaços custam "
                        + (PRECO_PACOTE / 100) + " Cash e você tem " + (cash / 100) + ".");
                return;
            }
            Object transacao = prov.getMethod("withdrawCash", UUID.class, String.class, long.class)
                    .invoke(economia, p.getUUID(), p.getGameProfile().getName(), PRECO_PACOTE);
            boolean ok = (boolean) transacao.getClass().getMethod("success").invoke(transacao);
            if (!ok) {
                // sem confirmação do pagamento não se entrega a expansão
                InvServer.aviso(p, "⚠ Não consegui confirmar o pagamento. Nada foi cobrado.");
                auditoria(p.server, "EXPANDIR FALHOU jogador=" + p.getGameProfile().getName()
                        + " uuid=" + p.getUUID() + " resultado=" + transacao);
                return;
            }
            int antes = b.capacidade;
            // Clamped, so a loaded capacity of 195 becomes 200 rather than 205 after a full
            // payment.
            b.capacidade = Math.min(MAXIMO, b.capacidade + PACOTE);
            salvar(p.server, p.getUUID()); // persiste antes de avisar o jogador
            auditoria(p.server, "EXPANDIR jogador=" + p.getGameProfile().getName()
                    + " uuid=" + p.getUUID() + " espacos=" + antes + "->" + b.capacidade
                    + " cash=" + (PRECO_PACOTE / 100));
            p.displayClientMessage(Component.literal("§a✔ §fBaú expandido para §e"
                    + b.capacidade + " espaços§f."), false);
            InvServer.enviarSaldo(p, true);
        } catch (Throwable e) {
            LOG.error("LanromexUI: falha ao expandir o baú de {}", p.getGameProfile().getName(), e);
            InvServer.aviso(p, "⚠ Não foi possível expandir agora.");
        }
    }
}
