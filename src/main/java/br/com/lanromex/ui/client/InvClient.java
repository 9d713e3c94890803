package br.com.lanromex.ui.client;

import br.com.lanromex.ui.UiNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Inventario do SERVIDOR (DayZ): estado (reserva/bau), acoes, sede, RPG e
 * municao vindos do servidor por rede, e a troca das telas vanilla pela propria.
 */
public final class InvClient {

    /** Inventario de sobrevivencia ligado nesse servidor (vindo do servidor). */
    static boolean ativo;
    /** Itens da reserva, vindos do servidor (completada ate 82 posicoes). */
    static final List<ItemStack> RES = new ArrayList<>();
    /** Deixa passar uma unica abertura do inventario criativo. */
    static boolean liberarCriativo;

    private InvClient() {}

    public static void init() {
        var bus = NeoForge.EVENT_BUS;
        // Com o inventario proprio ligado (e fora de partida), as telas de
        // inventario vanilla viram o InvScreen: criativo no modo 2, normal no modo 0.
        bus.addListener((ScreenEvent.Opening toque) -> {
            if (!ativo || ClientUi.inMatch) return;
            // A null new screen means a screen is closing, so there is nothing to replace.
            if (toque.getNewScreen() == null) return;
            if (toque.getNewScreen() instanceof CreativeModeInventoryScreen) {
                // The flag is used up by the first creative screen that opens. Each time it is
                // set, exactly one vanilla creative screen gets through, and the next one is
                // replaced again.
                if (liberarCriativo) liberarCriativo = false;
                else toque.setNewScreen(new InvScreen(2));
            }
            else if (toque.getNewScreen() instanceof InventoryScreen) // criativo: o InventoryScreen viraria o criativo no init
                toque.setNewScreen(new InvScreen(Minecraft.getInstance().gameMode.hasInfiniteItems() ? 2 : 0));
        });

        // com o InvScreen aberto o HUD nao e desenhado
        bus.addListener(EventPriority.HIGHEST,
                (RenderGuiEvent.Pre esconde) -> {
                    // This runs at HIGHEST and cancels the whole GUI pass, so no layer draws while
                    // InvScreen is open, not even the survival hotbar.
                    if (net.minecraft.client.Minecraft.getInstance().screen instanceof InvScreen)
                        esconde.setCanceled(true);
                 });
        // a hotbar vanilla e trocada pelo HUD de sobrevivencia
        bus.addListener(EventPriority.LOW,
                (RenderGuiLayerEvent.Pre pre) -> {
                    if (!ativo || ClientUi.inMatch) return;
                    if (!pre.getName().equals(VanillaGuiLayers.HOTBAR)) return;
                    var m = net.minecraft.client.Minecraft.getInstance();
                    if (m.player == null || m.player.isSpectator() || m.options.hideGui) return;
                    // Only the HOTBAR layer is canceled, so the other vanilla layers still draw
                    // and the survival HUD takes the hotbar's place.
                    pre.setCanceled(true);
                    SurvivalHud.render(pre.getGuiGraphics(), m);
                });
        // The true flag makes esconderVanilla also receive events that other listeners have
        // already canceled.
        bus.addListener(EventPriority.HIGH, true, SurvivalHud::esconderVanilla);

        // ao desconectar limpa o estado client-side da sessao
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut out) -> {
            // This reset keeps a new session from showing the previous server's reserve, ammo,
            // thirst or armour before that server sends its own values.
            ativo = false;
            RES.clear();
            java.util.Arrays.fill(MUNICAO, 0);
            SEDE = -1;
            BLIND = -1;
            BLIND_MAX = -1;
            java.util.Arrays.fill(MATERIAIS, 0);
        });
    }

    /** Moldura retangular de espessura {@code esp}. */
    private static void caixa(GuiGraphics g, int x, int y, int w, int h, int cor, int esp) {
        g.fill(x, y, x + w, y + esp, cor);
        g.fill(x, y + h - esp, x + w, y + h, cor);
        g.fill(x, y + esp, x + esp, y + h - esp, cor);
        g.fill(x + w - esp, y + esp, x + w, y + h - esp, cor);
    }

    /** Texto em meia escala, por cima dos itens. */
    private static void pequeno(GuiGraphics g, net.minecraft.client.Minecraft mc,
                                 String txt, float x, float y, int cor) {
        g.pose().pushPose();
        g.pose().translate(x, y, 300);
        g.pose().scale(0.5f, 0.5f, 1f);
        g.drawString(mc.font, txt, 0, 0, cor, true);
        g.pose().popPose();
    }

    // a mesma paleta de raridade do InvScreen
    private static final int[] RAR = InvScreen.RAR;

    static void hotbar(GuiGraphics g, net.minecraft.client.Minecraft mc) {
        Inventory inv = mc.player.getInventory();
        int cada = 21, folga = 6;
        // The bar is 9 slots of 21 px, minus the trailing 1 px gap, plus the 6 px middle gap:
        // 9*21-1+6 = 194. So x0 sits 97 px left of the centre.
        int x0 = g.guiWidth() / 2 - (9 * cada - 1 + folga) / 2;
        int y = g.guiHeight() - 22;
        for (int i = 0; i < 9; i++) {
            // Slots 4 to 8 shift right by folga, so slot 3 ends at x0+83 and slot 4 starts at
            // x0+90.
            int x = x0 + i * cada + (i >= 4 ? folga : 0); // espacinho no meio da barra
            ItemStack item = inv.items.get(i);
            boolean sel = inv.selected == i;
            g.fill(x, y, x + 20, y + 20, item.isEmpty() ? 0x8C_101216 : 0xCC_000000 | RAR[InvScreen.raridade(item)]);
            caixa(g, x, y, 20, 20, sel ? 0xFF_FFFFFF : item.isEmpty() ? 0x59_FFFFFF : 0xB3_FFFFFF, sel ? 2 : 1);
            if (!item.isEmpty() && !PetRender.item(g, item, x + 2, y + 2)) {
                g.renderItem(item, x + 2, y + 2);
                g.renderItemDecorations(mc.font, item, x + 2, y + 2);
            }
            String n = String.valueOf(i + 1);
            // The digit is drawn at half scale, so its width is halved to right-align it against
            // x+19.
            pequeno(g, mc, n, x + 19 - mc.font.width(n) * 0.5f, y + 1.5f, 0xE6_FFFFFF);
            if (i < 4) { // quantos dos 9 espacos da reserva deste slot estao ocupados
                int usados = 0;
                // Hotbar slot i owns reserve indices i*9 to i*9+8; for example, slot 2 counts
                // indices 18 to 26. res() returns EMPTY for any index past the end of the list.
                for (int j = 0; j < 9; j++) if (!res(i * 9 + j).isEmpty()) usados++;
                pequeno(g, mc, usados + "/9", x + 1.5f, y + 14.5f, usados >= 9 ? 0xFF_FF8A8A : 0xE6_FFFFFF);
            }
        }
        // separador no espacinho entre o 4o e o 5o slot
        int sep = x0 + 4 * cada - 1 + folga / 2;
        // sep = x0 + 84 - 1 + 3 = x0 + 86, which falls inside the gap between x0+83 and x0+90.
        g.fill(sep, y + 3, sep + 1, y + 17, 0x80_FFFFFF);
        // offhand na ponta, separada
        ItemStack off = mc.player.getOffhandItem();
        if (!off.isEmpty()) {
            // The offhand box ends at x0-6, leaving a 6 px gap before slot 0. It is drawn only
            // when the offhand holds something.
            int ox = x0 - 26;
            g.fill(ox, y, ox + 20, y + 20, 0x8C_101216);
            caixa(g, ox, y, 20, 20, 0x59_FFFFFF, 1);
            g.renderItem(off, ox + 2, y + 2);
            g.renderItemDecorations(mc.font, off, ox + 2, y + 2);
        }
    }

    // ===== estado vindo do servidor =====

    /** Estado do inventario mandado pelo servidor; o aviso vai para o InvScreen aberto. */
    public static void sync(UiNetwork.InvSync s) {
        ativo = s.ativo();
        RES.clear();
        RES.addAll(s.reserva());
        while (RES.size() < 82) RES.add(ItemStack.EMPTY);
        // The warning is shown only if InvScreen is open at this moment; otherwise it is dropped.
        if (!s.aviso().isEmpty() && Minecraft.getInstance().screen instanceof InvScreen tela)
            tela.aviso(s.aviso());
    }

    /** Sede atual ({@code -1} = desconhecida). */
    static int SEDE = -1;

    public static void sede(int valor) {
        SEDE = valor;
    }

    /** Blindagem atual e maxima ({@code -1} = desconhecida). */
    static int BLIND = -1;
    static int BLIND_MAX = -1;
    /** Materiais: sucata, fragmento, nucleo. */
    static final int[] MATERIAIS = {0, -1, 0};

    public static void rpg(UiNetwork.InvRpg r) {
        BLIND = r.blindagem();
        BLIND_MAX = r.maxima();
        MATERIAIS[0] = r.sucata();
        MATERIAIS[1] = r.fragmento();
        MATERIAIS[2] = r.nucleo();
    }

    /** Municao: leve, pesada, especial. */
    static final int[] MUNICAO = new int[3];

    public static void municao(UiNetwork.InvMunicao m) {
        MUNICAO[0] = m.leve();
        MUNICAO[1] = m.pesada();
        MUNICAO[2] = m.especial();
    }

    /** Municao por arma, vinda do servidor. */
    static final Map<String, Integer> MUN_ARMAS = new HashMap<>();
    /** Momento ({@code Util.getMillis()}) do ultimo saldo recebido do servidor. */
    public static long saldoServidorEm;

    /** Saldo do servidor: {@code coins;cash[;rank;bonusXp;bonusVp;bonusCoins]}. */
    public static void saldo(String s) {
        String[] partes = s.split(";");
        // A message with fewer than two fields is ignored entirely, and the timestamp is not
        // updated either.
        if (partes.length < 2) return;
        LauncherConfig cfg = LauncherConfig.get();
        cfg.coins = partes[0];
        cfg.cash = partes[1];
        // Rank and bonuses are read only when all six fields are present.
        if (partes.length >= 6) {
            cfg.rankId = partes[2];
            try {
                // Parsing stops at the first bad number. Bonuses parsed before it keep their new
                // values, later ones keep their old values, and rankId has already been set.
                cfg.bonusXp = Integer.parseInt(partes[3]);
                cfg.bonusVp = Integer.parseInt(partes[4]);
                cfg.bonusCoins = Integer.parseInt(partes[5]);
            } catch (NumberFormatException ignorado) {}
        }
        // Only the in-memory config fields change; nothing is written to disk here.
        saldoServidorEm = Util.getMillis();
    }

    /** Municao por arma: {@code arma=quantidade;...}; entradas invalidas sao ignoradas. */
    public static void munArmas(String s) {
        // The map is cleared first, so it holds only the latest message, and an empty string
        // leaves it empty.
        MUN_ARMAS.clear();
        for (String par : s.split(";")) {
            int igual = par.indexOf('=');
            // igual > 0 skips entries with no '=' and entries with an empty name such as "=5".
            if (igual > 0) {
                try {
                    MUN_ARMAS.put(par.substring(0, igual), Integer.parseInt(par.substring(igual + 1)));
                } catch (NumberFormatException ignorado) {}
            }
        }
    }

    /** Item da reserva no indice (vazio fora do alcance). */
    static ItemStack res(int slot) {
        return (slot >= 0 && slot < RES.size()) ? RES.get(slot) : ItemStack.EMPTY;
    }

    /**
     * O servidor abriu um bau: se a tela de container aberta for a pedida,
     * ela vira o modo 1 do InvScreen, com o mesmo titulo.
     */
    public static void bau(int idContainer) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (!(mc.screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> aberta)) return;
        if (aberta.getMenu().containerId != idContainer) return; // so' o container pedido
        mc.setScreen(new InvScreen(1, aberta.getTitle()));
    }

    /** Envia uma acao de inventario ao servidor. */
    static void acao(String tipo, int a, int b) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
            new br.com.lanromex.ui.UiNetwork.MenuAction(tipo, a, b));
    }

}
