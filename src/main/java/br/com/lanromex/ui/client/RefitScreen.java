package br.com.lanromex.ui.client;

import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Acessórios da arma na partida, no lugar da GunRefitScreen do TaCZ: mira, boca, laser,
 * empunhadura e coronha. Ao abrir pede ao servidor o que está liberado na Carreira
 * (refit:abrir → RefitData {todos, liberados[]}); cada escolha vai como
 * refit:&lt;TIPO&gt;:&lt;acessório&gt; (vazio = tirar). O servidor confere e monta.
 */
public class RefitScreen extends Screen {

    private static final AttachmentType[] TIPOS = {AttachmentType.SCOPE, AttachmentType.MUZZLE,
            AttachmentType.LASER, AttachmentType.GRIP, AttachmentType.STOCK};
    private static final String[] NOMES = {"MIRA", "BOCA", "LASER", "EMPUNHADURA", "CORONHA"};
    private static final int TEXT = 0xFFE6ECF2, MUTED = 0xFFA9B6C3, ACCENT = 0xFFFF5A1F, TILE = 40;

    /** Liberados na Carreira (do servidor); todos = tudo liberado. */
    private static boolean todos;
    private static final Set<String> LIBERADOS = new HashSet<>();

    private int tipo;
    private final List<int[]> boxes = new ArrayList<>(); // x, y, w, h, 0 = aba / 1 = acessório, índice
    private final List<String> lista = new ArrayList<>(); // acessórios do tipo aberto ("" = nenhum)
    private String listaDe = "";
    private String aviso = "";

    public RefitScreen() {
        super(Component.literal("Acessórios"));
    }

    /** Resposta do servidor ao refit:abrir. */
    public static void dados(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            todos = o.has("todos") && o.get("todos").getAsBoolean();
            LIBERADOS.clear();
            if (o.has("liberados")) o.getAsJsonArray("liberados").forEach(e -> LIBERADOS.add(e.getAsString()));
        } catch (Exception ignored) {}
    }

    /** Ícone de um acessório do TaCZ (o item dele, escalado para size). */
    static void icone(GuiGraphics g, ResourceLocation id, int x, int y, int size, float alpha) {
        ItemStack st = AttachmentItemBuilder.create().setId(id).build();
        g.setColor(1f, 1f, 1f, alpha);
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(size / 16f, size / 16f, 1f);
        g.renderItem(st, 0, 0);
        g.pose().popPose();
        g.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    protected void init() {
        super.init();
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("refit:abrir", 0, 0));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    private static boolean liberado(String id) { return id.isEmpty() || todos || LIBERADOS.contains(id); }

    /** Acessórios do catálogo do tipo aberto que a arma aceita; refeito quando a arma ou o tipo mudam. */
    private void atualizarLista(ItemStack arma, IGun gun) {
        String chave = gun.getGunId(arma) + "/" + tipo;
        if (chave.equals(listaDe)) return;
        listaDe = chave;
        lista.clear();
        lista.add("");
        for (Catalogo.Item it : Catalogo.doTipo(TIPOS[tipo].name())) {
            ResourceLocation rl = ResourceLocation.tryParse(it.id());
            if (rl != null && gun.allowAttachment(arma, AttachmentItemBuilder.create().setId(rl).build())) lista.add(it.id());
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        g.fillGradient(0, 0, width, height, 0xC8101C2C, 0xF0060A12);
        boxes.clear();
        Minecraft mc = Minecraft.getInstance();
        ItemStack arma = mc.player == null ? ItemStack.EMPTY : mc.player.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(arma);
        int x = Math.max(10, width / 2 - 190), y = 18;
        g.drawString(font, Component.literal("ACESSÓRIOS").withStyle(ChatFormatting.BOLD), x, y, ACCENT, false);
        if (gun == null) {
            g.drawString(font, "Segure uma arma para trocar os acessórios.", x, y + 16, MUTED, false);
            return;
        }
        g.drawString(font, Component.literal(arma.getHoverName().getString()).withStyle(ChatFormatting.BOLD), x, y + 12, TEXT, false);
        y += 30;
        // abas: um tipo por linha, com o acessório montado
        for (int i = 0; i < TIPOS.length; i++) {
            boolean pode = gun.allowAttachmentType(arma, TIPOS[i]) && !gun.hasAttachmentLock(arma);
            int by = y + i * 30;
            boxes.add(new int[]{x, by, 120, 26, 0, i});
            g.fill(x, by, x + 120, by + 26, i == tipo ? 0xE62A160A : 0xB80E1319);
            if (i == tipo) g.fill(x, by, x + 2, by + 26, ACCENT);
            g.drawString(font, NOMES[i], x + 30, by + 4, pode ? TEXT : 0xFF5F6D7C, false);
            ResourceLocation atual = gun.getAttachmentId(arma, TIPOS[i]);
            boolean vazio = DefaultAssets.isEmptyAttachmentId(atual);
            g.drawString(font, font.plainSubstrByWidth(vazio ? (pode ? "Nenhum" : "Não aceita") : Catalogo.nome(atual.toString()), 86),
                    x + 30, by + 15, MUTED, false);
            if (!vazio) Catalogo.icone(g, atual.toString(), x + 5, by + 4, 18, 1f);
        }
        // grade do tipo aberto
        atualizarLista(arma, gun);
        String montado = gun.getAttachmentId(arma, TIPOS[tipo]).toString();
        int gx = x + 132, cols = Math.max(1, Math.min(6, (width - gx - 10) / (TILE + 4))), hover = -1;
        for (int i = 0; i < lista.size(); i++) {
            String id = lista.get(i);
            int tx = gx + i % cols * (TILE + 4), ty = y + i / cols * (TILE + 4);
            boolean sel = id.isEmpty() ? DefaultAssets.isEmptyAttachmentId(gun.getAttachmentId(arma, TIPOS[tipo])) : id.equals(montado);
            boxes.add(new int[]{tx, ty, TILE, TILE, 1, i});
            boolean hov = mx >= tx && mx < tx + TILE && my >= ty && my < ty + TILE;
            if (hov) hover = i;
            g.fill(tx, ty, tx + TILE, ty + TILE, hov ? 0xC8161D26 : 0xB80E1319);
            g.renderOutline(tx, ty, TILE, TILE, sel ? ACCENT : id.isEmpty() ? 0x38A9C3DD : Catalogo.cor(id));
            if (id.isEmpty()) g.drawString(font, "✖", tx + (TILE - font.width("✖")) / 2, ty + 16, MUTED, false);
            else Catalogo.icone(g, id, tx + 6, ty + 6, TILE - 12, liberado(id) ? 1f : 0.35f);
            if (!liberado(id)) g.drawString(font, "🔒", tx + TILE - 10, ty + 2, 0xFFFFC629, false);
        }
        if (hover >= 0) {
            String id = lista.get(hover);
            String nome = id.isEmpty() ? "Sem acessório" : Catalogo.nome(id) + " • " + Catalogo.NOME_RAR[Math.max(0, Math.min(3, Catalogo.raridade(id)))];
            g.renderTooltip(font, Component.literal(liberado(id) ? nome : nome + " • Libere na Carreira"), mx, my);
        }
        if (!aviso.isEmpty()) g.drawString(font, aviso, gx, height - 34, 0xFFFF8A80, false);
        UiPadrao.rodapeTela(g, List.of("[Clique] Montar", "[ESC] Voltar"), width, height);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        for (int[] b : boxes) {
            if (mx < b[0] || mx >= b[0] + b[2] || my < b[1] || my >= b[1] + b[3]) continue;
            LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.4f);
            aviso = "";
            if (b[4] == 0) { tipo = b[5]; return true; }
            String id = lista.get(b[5]);
            if (!liberado(id)) { aviso = "🔒 Libere este acessório na Carreira."; return true; }
            PacketDistributor.sendToServer(new UiNetwork.MenuAction("refit:" + TIPOS[tipo].name() + ":" + id, 0, 0));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (UiPadrao.teclaFechar(this, keyCode, scanCode)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
