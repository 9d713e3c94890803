package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Catálogo de kits — grade de cards à direita, preview 3D do NPC à esquerda.
 * "Segurar para resgatar": mantém o clique 1,5s num card, com barra preenchendo,
 * e então o pedido vai ao servidor.
 */
public class KitScreen extends Screen {
    private static final long HOLD_MS = 1500L;
    private static final int MUTED = 0xFFA9B6C3, LINE = 0x38A9C3DD, COLS = 4;

    private MenuData data;
    private final List<ItemStack> icons = new ArrayList<>();
    private final List<List<ItemStack>> slots = new ArrayList<>(); // itens do conteúdo, decodificados
    private final List<String> tabs = new ArrayList<>();
    private int tab, selected, scroll;
    private boolean opened;

    // Layout (calculado no render para hit-testing dos mesmos números):
    private int colX, colW, gridY, cardW, gap = 6, visibleRows;
    private int tileH = 60; // altura dos cards; o render recalcula conforme a tela
    private final List<int[]> tabBoxes = new ArrayList<>(); // x,w,index

    private int holdIndex = -1, flashIndex = -1;
    private boolean holding;
    private long holdStart, flashStart;
    private int lastTickSound;

    public KitScreen(MenuData data) {
        super(Component.literal(data.name));
        update(data);
    }

    boolean sameMenu(MenuData d) {
        return data != null && data.key.equals(d.key);
    }

    void update(MenuData d) {
        // Remember the tab by name, since indices change when tabs are rebuilt. The bounds check
        // covers a stale index or the first call.
        String abaAnterior = tab < tabs.size() ? tabs.get(tab) : null;
        this.data = d;
        icons.clear();
        slots.clear();
        Minecraft mc = Minecraft.getInstance();
        LinkedHashSet<String> tt = new LinkedHashSet<>();
        for (MenuData.Entry e : d.entries) {
            // With no level loaded, icons are empty stacks, which keeps icons index-aligned with
            // entries.
            icons.add(mc.level == null ? ItemStack.EMPTY : MenuData.decode(mc.level.registryAccess(), e.icon));
            // Slots que não decodificam (ex.: item de mod ausente) ficam vazios e são pulados;
            // a lista fica só com o que decodificou.
            List<ItemStack> decoded = new ArrayList<>();
            for (JsonElement italic : e.slots) {
                ItemStack is = mc.level == null
                        ? ItemStack.EMPTY : MenuData.decode(mc.level.registryAccess(), italic);
                if (!is.isEmpty()) decoded.add(is);
            }
            // One list is added per entry, even if empty, so slots.get(i) stays aligned with
            // data.entries.
            slots.add(decoded);
            // An empty rarity groups under "KITS". The LinkedHashSet drops duplicates and keeps
            // first-appearance order. shown() must map rarity the same way.
            tt.add(e.rarity.isEmpty() ? "KITS" : e.rarity);
        }
        tabs.clear();
        tabs.addAll(tt);
        tab = abaAnterior != null && tabs.contains(abaAnterior) ? tabs.indexOf(abaAnterior) : 0;
        List<Integer> shown = shown();
        // If the selection is not in the current tab, it moves to the first visible entry, or to 0
        // when the tab is empty.
        if (!shown.contains(selected)) selected = shown.isEmpty() ? 0 : shown.get(0);
    }

    /** Entradas da aba atual, preservando o índice original (que é o que vai ao servidor). */
    private List<Integer> shown() {
        List<Integer> out = new ArrayList<>();
        // Mapped rarities are never empty, so with no tabs the empty string matches nothing and
        // the list is empty.
        String t = tab < tabs.size() ? tabs.get(tab) : "";
        for (int i = 0; i < data.entries.size(); i++)
            if ((data.entries.get(i).rarity.isEmpty() ? "KITS" : data.entries.get(i).rarity).equals(t))
                out.add(i);
        return out;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize. The flag keeps the config read and the opening sound to
        // once per screen instance.
        if (!opened) {
            opened = true;
            lerCapaConfig();
            play(SoundEvents.UI_TOAST_IN, 1.2f, 0.5f);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBlurredBackground(partialTick);
        graphics.fillGradient(0, 0, this.width, this.height, 0xC8101C2C, 0xF0060A12);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);

        // A coluna de cards ocupa cerca de metade da tela, encostada à direita, com limites;
        // o NPC fica na área à esquerda.
        colW = Mth.clamp((int) (width * 0.50), 260, 400);
        colX = width - colW - 20;
        boolean wide = colX > 200; // sobra área de NPC?
        if (!wide) colX = (width - colW) / 2; // tela estreita: centraliza a coluna
        if (wide) renderNpc(graphics, mouseX, mouseY);
        if (wide) renderName(graphics, Math.min(colX - 30, 260));
        // Saldos no topo da área da tabela.
        LauncherBase.saldos(graphics, data.stats, width - 20, 8, 13f);

        // Subtítulo do catálogo à direita, acima das abas.
        if (!data.gridSubtitle.isEmpty()) {
            graphics.drawString(font, data.gridSubtitle,
                width - 20 - font.width(data.gridSubtitle), 24, MUTED, false);
        }

        // Abas (texto, com sublinhado na ativa).
        int ax = colX, ay = 40;
        tabBoxes.clear();
        for (int i = 0; i < tabs.size(); i++) {
            MutableComponent t = Component.literal(tabs.get(i)).withStyle(ChatFormatting.BOLD);
            int w = font.width(t);
            boolean active = i == tab;
            boolean hov = mouseX >= ax && mouseX < ax + w && mouseY >= ay - 2 && mouseY < ay + 12;
            graphics.drawString(font, t, ax, ay, active ? 0xFF000000 | data.accent : hov ? 0xFFFFFFFF : MUTED, false);
            if (active) graphics.fill(ax, ay + 11, ax + w, ay + 13, 0xFF000000 | data.accent);
            tabBoxes.add(new int[]{ax, w, i});
            ax += w + 16;
        }
        graphics.fill(colX, ay + 13, colX + colW, ay + 14, LINE);

        // Grade de cards: 4 por linha, cartões de mesmo tamanho, com rolagem.
        List<Integer> shown = shown();
        gridY = ay + 20;
        // Example: colW 320 gives cardW (320-18)/4 = 75 and tileH clamp(60, 56, 76) = 60.
        cardW = (colW - gap * 3) / 4; // 4 colunas em qualquer largura
        // Ceiling division: 5 entries need 2 rows.
        int rows = (shown.size() + 3) / 4;
        // Altura do card acompanha a largura, com limites.
        tileH = Mth.clamp((int) (cardW * 0.80f), 56, 76);
        // O bloco de informações só aparece se sobrar espaço para ao menos duas linhas de cards;
        // senão a grade desce até o rodapé.
        int infoH = infoHeight(colW);
        int infoYPreview = height - 30 - 8 - infoH;
        // The info block is drawn only if at least two rows of cards still fit above it. Otherwise
        // the grid runs down to the footer.
        boolean inParSpace = infoH > 0 && (infoYPreview - 10 - gridY) >= tileH * 2 + gap;
        int gridEnd = inParSpace ? infoYPreview - 10 : height - 30 - 4;
        if (inParSpace) renderInfo(graphics, colX, infoYPreview, colW, infoH);
        // At least one row is shown even when the space is smaller than a card, and never more
        // rows than exist.
        visibleRows = Math.min(rows, Math.max(1, (gridEnd - gridY) / (tileH + gap)));
        // Scroll is clamped only here, so mouseScrolled and tab switches may leave it out of range
        // until the next frame.
        scroll = Mth.clamp(scroll, 0, Math.max(0, rows - visibleRows));

        // Card sob o mouse, calculado uma vez por quadro.
        int hovered = cardAt(mouseX, mouseY);
        // n is the position within the tab and i the real entry index. Only rows from scroll to
        // scroll+visibleRows are drawn.
        for (int n = scroll * 4; n < Math.min(shown.size(), (scroll + visibleRows) * 4); n++) {
            int i = shown.get(n);
            int row = n / 4 - scroll, col = n % 4;
            renderCard(graphics, i, colX + col * (cardW + gap), gridY + row * (tileH + gap), i == hovered);
        }
        if (rows > visibleRows) { // barra de rolagem
            int track = visibleRows * (tileH + gap) - gap;
            // The thumb is proportional with a 10px minimum. Example: tileH 60, gap 6, 3 of 6 rows
            // gives track 192 and thumb 96, and scroll 3 puts off at 96.
            int thumb = Math.max(10, track * visibleRows / rows);
            int off = (track - thumb) * scroll / Math.max(1, rows - visibleRows);
            graphics.fill(colX + colW + 3, gridY, colX + colW + 4, gridY + track, LINE);
            graphics.fill(colX + colW + 3, gridY + off, colX + colW + 4, gridY + off + thumb, 0xFF000000 | data.accent);
        }

        UiPadrao.rodapeTela(graphics, data.hints, width, height);
        // The hold advances per frame from render, after the layout fields are updated, so cardAt
        // sees the current grid and scroll.
        tickHold(mouseX, mouseY);

        // Card em hover por último, em Z=400, por cima do resto.
        if (hovered >= 0) renderHoverCard(graphics, hovered, mouseX, mouseY);
    }

    /** Linhas do corpo de um bloco de informações (a primeira entrada é o título, fica de fora). */
    private List<FormattedCharSequence> infoLines(List<String> messages, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Starts at 1 because entry 0 is the title.
        for (int m = 1; m < messages.size(); m++) out.addAll(font.split(Component.literal(messages.get(m)), width));
        return out;
    }

    private int infoHeight(int contentW) {
        if (data.infoA.isEmpty() && data.infoB.isEmpty()) return 0;
        // textW must match the colWidth-16 that renderInfo wraps at, or the measured height and
        // the drawn lines disagree.
        int colWidth = (contentW - gap) / 2, textW = colWidth - 16;
        int body = Math.max(infoLines(data.infoA, textW).size(),
            infoLines(data.infoB, textW).size());
        // 22 for the title band plus 10 per body line plus 6 padding, matching renderInfo's start
        // at y+22 with 10px steps. Example: 3 lines give 58.
        return 22 + body * 10 + 6;
    }

    private void renderInfo(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y - 6, x + w, y - 5, LINE);
        int colWidth = (w - gap) / 2;
        // An empty column is skipped but keeps its position, so infoB stays on the right.
        List<String>[] cols = new List[]{data.infoA, data.infoB};
        for (int c = 0; c < 2; c++) {
            List<String> messages = cols[c];
            if (messages.isEmpty()) continue;
            int cx = x + c * (colWidth + gap);
            graphics.fill(cx, y, cx + colWidth, y + h, 0xB00E1319);
            border(graphics, cx, y, colWidth, h, LINE);
            // Faixa da cor de destaque na margem esquerda.
            graphics.fill(cx, y, cx + 2, y + h, 0xFF000000 | data.accent);
            graphics.drawString(font, Component.literal(messages.get(0)).withStyle(ChatFormatting.BOLD), cx + 8, y + 7, 0xFF000000 | data.accent, false);
            int ly = y + 22;
            // Corpo em texto claro.
            for (FormattedCharSequence line : infoLines(messages, colWidth - 16)) {
                graphics.drawString(font, line, cx + 8, ly, 0xFFC9D0D6, false);
                ly += 10;
            }
        }
    }

    /** Largura da área onde o NPC é desenhado — guardada pelo render, lida pelo nome. */
    private int npcAreaW = 200;

    /** Preview 3D do NPC: busca a entidade por id e desenha com a câmera de inventário. */
    private void renderNpc(GuiGraphics graphics, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        // A negative id means the menu has no NPC.
        if (data.npcEntityId < 0 || mc.level == null) return;
        if (!(mc.level.getEntity(data.npcEntityId) instanceof LivingEntity npc)) return;
        // O NPC ocupa toda a área livre à esquerda da grade.
        int nw = colX - 20;
        // renderName reads this later in the same frame. When no NPC is found, the early returns
        // leave the previous value, initially 200.
        npcAreaW = nw;
        int cx = nw / 2, scale = (int) (height * 0.26); // escala do modelo
        int size = (int) (height * 0.30);
        int[] mx = LanromexMenuScreen.softLook(mouseX, mouseY, cx, (int) (height * 0.46), size);
        // Esconde o HUD enquanto o NPC é desenhado.
        boolean hide = mc.options.hideGui;
        mc.options.hideGui = true;
        ClientUi.renderingNpc = true;
        try {
            InventoryScreen
                .renderEntityInInventoryFollowsMouse(graphics, 0, 0, nw, (int) (height * 0.80), scale,
                    0.0625F, mx[0], mx[1], npc);
        } finally {
            mc.options.hideGui = hide;
            ClientUi.renderingNpc = false;
        }
    }

    /** Nome do NPC sobre a área do modelo, à esquerda (mesma função do abrigo: AbrigoScreen.nomeNpc). */
    private void renderName(GuiGraphics graphics, int maxWidth) {
        // A área do nome é a mesma npcAreaW que o preview 3D usou (ver renderNpc).
        AbrigoScreen.nomeNpc(graphics, font, data, npcAreaW, height, Math.min(maxWidth, 230));
    }

    private void renderCard(GuiGraphics graphics, int i, int x, int y, boolean hovered) {
        MenuData.Entry entry = data.entries.get(i);
        // Tremida de recusa: balanço curto e decrescente, ~450ms.
        x += failShake(i);
        int color = entry.color & 0xFFFFFF;
        // Painel colorido no topo; título e venda ficam na faixa de baixo, fora da cor.
        int artH = tileH - 24; // altura do painel colorido
        graphics.fill(x, y, x + cardW, y + tileH, hovered ? 0xD0161D26 : 0xC00E1319);
        graphics.fill(x + 2, y + 2, x + cardW - 2, y + artH,
            ((entry.dimmed ? 0x50 : (hovered ? 0xD8 : 0xB0)) << 24) | color); // tom base (apagado se recarga/resgatado)
        // Sombra na base do painel colorido.
        graphics.fillGradient(x + 2, y + artH - 10, x + cardW - 2, y + artH, 0, 0x50000000);
        ItemStack stack = icons.get(i);
        // Arte 2D do kit (splash), se houver.
        boolean plano = Splash.draw(graphics, entry.splash, x + 8, y + 6, cardW - 16, artH - 10);
        // Arma do TACZ: modelo 3D; se falhar, cai no ícone 2D.
        if (!plano && !stack.isEmpty() && "tacz".equals(
                BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace())
            && renderArma3d(graphics, stack, x, y, cardW, artH, hovered)) {
            // arma já desenhada em 3D
        } else if (!plano && !stack.isEmpty()) { // nem 3D nem splash: ícone 2D
            PoseStack ps = graphics.pose();
            ps.pushPose();
            // Example: tileH 60 gives artH 36 and s = 30/16 = 1.875. The cap of 2.1 applies once
            // artH reaches about 40.
            float s = Math.min(2.1f, (artH - 6) / 16f); // ícone de 16px ampliado
            // centraliza o ícone na área da arte
            ps.translate(x + cardW / 2f - 8f * s, y + 2 + (artH - 2) / 2f - 8f * s, 0);
            ps.scale(s, s, 1);
            graphics.renderItem(stack, 0, 0);
            ps.popPose();
        }
        // Flash branco que esvai ao resgatar.
        if (i == flashIndex && flashStart > 0) {
            // The flash fades from alpha 0xA0 to 0 over 500ms. Zeroing flashStart afterwards stops
            // the check.
            float f = (Util.getMillis() - flashStart) / 500f;
            if (f < 1) graphics.fill(x, y, x + cardW, y + tileH, ((int) (0xA0 * (1 - f))) << 24 | 0xFFFFFF);
            else flashStart = 0;
        }
        // Barra de "segurar": véu branco que cresce sobre a arte e barra na base.
        if (i == holdIndex && holding) {
            float p = Math.min(1f, (Util.getMillis() - holdStart) / (float) HOLD_MS);
            graphics.fill(x + 2, y + 2, x + cardW - 2, y + artH, ((int) (0x70 * p)) << 24 | 0xFFFFFF);
            graphics.fill(x, y + tileH - 2, x + (int) (cardW * p), y + tileH, 0xFFFFFFFF);
        }
        // Borda fina do card; em foco, na cor de destaque.
        border(graphics, x, y, cardW, tileH, hovered ? 0xFF000000 | data.accent : LINE);
        // Recusa em Z=260, por cima da arma 3D (Z=150).
        graphics.pose().pushPose();
        // Z 260 puts the refusal overlay above the 3D weapon drawn at Z 150.
        graphics.pose().translate(0, 0, 260f);
        renderFail(graphics, i, x, y, cardW, tileH); // recusa = vermelho + tremedeira
        graphics.pose().popPose();
        // Título e venda na faixa inferior; título cortado pela largura do card.
        int tc = entry.dimmed ? 0xFF7D8894 : 0xFFFFFFFF;
        int ty = y + artH;
        // The title is cut to the card width minus the 4px margins.
        String nome = font.plainSubstrByWidth(entry.title.toUpperCase(), cardW - 8);
        graphics.drawString(font, Component.literal(nome).withStyle(ChatFormatting.BOLD), x + 4, ty + 3, tc, false);
        drawScaled(graphics, entry.right, x + 4, ty + 14, 0.70f, 0xFF000000 | entry.rightColor); // venda menor
    }

    // Pose da arma 3D na capa do kit, lida de config/rizomaui/capa-kits.json ao abrir a tela;
    // o arquivo é criado com os valores padrão se não existir.
    static float ARMA_ESCALA = 0.45f, ARMA_INCLINA = 12f, ARMA_GIRO = -18f, ARMA_DX = 0, ARMA_DY = 0;
    /**
     * These are static fields shared by every KitScreen. Keys absent from the file keep their
     * current values, and the generated file writes the current scale, tilt and turn with offsets
     * of 0.
     */
    static void lerCapaConfig() {
        Path p = FMLPaths.CONFIGDIR.get().resolve("rizomaui/capa-kits.json");
        try {
            if (!Files.exists(p)) {
                Files.createDirectories(p.getParent());
                Files.writeString(p, "{\n  \"_comentario\": \"Arma 3D na capa dos kits. Feche e abra o menu do Saint-14 para ver a mudan\u00e7a.\",\n  \"escala\": " + ARMA_ESCALA
                    + ",\n  \"inclinacao\": " + ARMA_INCLINA + ",\n  \"giro\": " + ARMA_GIRO + ",\n  \"deslocX\": 0,\n  \"deslocY\": 0\n}\n", StandardCharsets.UTF_8);
            }
            // A root that is not an object, unreadable JSON or an IO error all end in the catch.
            // Fields already assigned before the failure stay assigned.
            JsonObject j = JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
            if (j.has("escala")) ARMA_ESCALA = j.get("escala").getAsFloat();
            if (j.has("inclinacao")) ARMA_INCLINA = j.get("inclinacao").getAsFloat();
            if (j.has("giro")) ARMA_GIRO = j.get("giro").getAsFloat();
            if (j.has("deslocX")) ARMA_DX = j.get("deslocX").getAsFloat();
            if (j.has("deslocY")) ARMA_DY = j.get("deslocY").getAsFloat();
        } catch (Exception ignored) {
            /* config ruim não derruba a tela de kit */ }
    }

    private boolean renderArma3d(GuiGraphics gui, ItemStack stack, int x, int y, int w, int h, boolean hovered) {
        Minecraft mc = Minecraft.getInstance();
        PoseStack p = gui.pose();
        // Clips to the inner art area of the card, so a large model cannot draw over neighbouring
        // cards.
        gui.enableScissor(x + 2, y + 2, x + w - 2, y + h); // arma 3D não sangra pro vizinho
        p.pushPose();
        try {
            float s = h * ARMA_ESCALA;
            p.translate(x + w / 2f + ARMA_DX, y + 2 + (h - 2) / 2f + ARMA_DY, 150f); // à frente do card
            // Y is negated because GUI y grows downward while the item model's y grows upward.
            p.scale(s, -s, s);
            // Em foco, a arma balança de um lado a outro.
            float mouseOver = hovered ? (float) Math.sin(Util.getMillis() / 600.0) * 25f : 0f;
            p.mulPose(Axis.XP.rotationDegrees(ARMA_INCLINA));
            p.mulPose(Axis.YP.rotationDegrees(mouseOver + ARMA_GIRO));
            Lighting.setupFor3DItems();
            mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.FIXED,
                net.minecraft.client.renderer.LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                p, gui.bufferSource(), mc.level, 0);
            // Flush while the scissor is still active. Otherwise the buffered item could be drawn
            // after clipping is disabled.
            gui.flush();
            return true;
        } catch (Throwable t) {
            return false; // item sem modelo 3d: a chamada cai no 2D.
        } finally {
            p.popPose();
            gui.disableScissor();
        }
    }

    /** Detalhes num card flutuante que segue o hover, em Z=400: fica por cima do preview 3D
     *  e do resto da tela. */
    private void renderHoverCard(GuiGraphics g, int i, int mx, int my) {
        MenuData.Entry entry = data.entries.get(i);
        int pw = 190, pad = 7;
        List<FormattedCharSequence> desc = new ArrayList<>();
        for (String d : entry.detailLines) desc.addAll(font.split(Component.literal(d), pw - pad * 2));
        if (desc.size() > 3) desc = desc.subList(0, 3);
        List<ItemStack> items = slots.get(i);
        // per = (190-14)/18 = 9 items per row, so at most 27 are shown. Any remainder is counted
        // in the "(+n)" label.
        int per = (pw - pad * 2) / 18, shownItems = Math.min(items.size(), per * 3);
        int conRows = (shownItems + per - 1) / per;
        // 30 for the header, 10 per description line, 12+18·rows+2 for the contents and 16 for the
        // footer. Example: 2 lines and 10 items give 116.
        int ph = 30 + desc.size() * 10
            + (shownItems > 0 ? 12 + conRows * 18 + 2 : 0) + 16;
        int x = mx + 14, y = my - 10;
        // Flips to the left of the cursor when the card would pass the right edge.
        if (x + pw > width - 6) x = mx - pw - 14; // sem espaço à direita: vai pra esquerda
        y = Mth.clamp(y, 6, height - ph - 6);
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.translate(0, 0, 400f);
        // Fundo escuro translúcido com faixa de cabeçalho.
        int accent = entry.color & 0xFFFFFF;
        g.fill(x, y, x + pw, y + ph, 0xF00A0E13); // fundo escurecido
        g.fill(x, y, x + pw, y + 26, 0xFF000000 | darken(accent)); // faixa = variante escura da cor do kit
        border(g, x, y, pw, ph, 0xFF000000 | accent); // borda na cor do kit
        g.drawString(font, Component.literal(entry.title.toUpperCase()).withStyle(ChatFormatting.BOLD), x + pad, y + 5, 0xFFFFFFFF, false);
        drawScaled(g, (entry.rarity.isEmpty() ? "KIT" : entry.rarity) + " • " + entry.subtitle.toUpperCase(), x + pad, y + 16, 0.75f, 0xFFD8DEE4);
        int ty = y + 31;
        for (FormattedCharSequence line : desc) { g.drawString(font, line, x + pad, ty, 0xFFB8C4D0, false); ty += 10; }
        // Conteúdo do kit: mostra os itens (máx 3 linhas).
        if (shownItems > 0) {
            ty += 2;
            drawScaled(g, "CONTEÚDO" + (items.size() > shownItems ? "  (+" + (items.size() - shownItems) + ")" : ""),
                x + pad, ty, 0.75f, MUTED);
            ty += 10;
            for (int j = 0; j < shownItems; j++) {
                int cx = x + pad + (j % per) * 18, cy = ty + (j / per) * 18;
                g.fill(cx, cy, cx + 17, cy + 17, 0x18FFFFFF); // quadradinho do slot
                g.renderItem(items.get(j), cx, cy);
                g.renderItemDecorations(font, items.get(j), cx, cy);
            }
            ty += conRows * 18 + 2;
        }
        // Título do detalhe à esquerda; o estado do kit à direita.
        g.drawString(font, entry.detailTitle, x + pad, ty + 2, 0xFFC59BFF, false);
        // The refusal text lasts 1500ms, longer than the 600ms red flash and the 450ms shake.
        boolean failing = i == failIndex && Util.getMillis() - failStart < 1500;
        String msg = entry.dimmed ? (entry.right.startsWith("Já") ? "Já resgatado" : "Em recarga")
            : failing ? "Fragmentos insuficientes" : "";
        if (!msg.isEmpty()) {
            int color = failing ? 0xFFFF6B6B : 0xFF7D8894; // recusa = vermelho, resto = apagado
            g.drawString(font, msg, x + pw - pad - font.width(msg), ty + 2, color, false);
        }
        // Barra de hold no rodapé do card flutuante.
        if (holding && holdIndex == i) {
            g.fill(x, y + ph - 3, x + (int) (pw * Math.min(1f, (Util.getMillis() - holdStart) / (float) HOLD_MS)), y + ph, 0xFF000000 | (entry.color & 0xFFFFFF));
        }
        ps.popPose();
    }

    /**
     * Scales each channel by 0.6 with integer division. Example: 0xFF8040 becomes 0x994C26.
     */
    private static int darken(int rgb) {
        return (((rgb >> 16) & 0xFF) * 6 / 10) << 16 | (((rgb >> 8) & 0xFF) * 6 / 10) << 8 | ((rgb & 0xFF) * 6 / 10);
    }

    /** Recusa: tremedeira curta + flash vermelho que esvai, no card rejeitado. */
    private int failIndex = -1;
    private long failStart;

    private void fail(int i) {
        failIndex = i;
        failStart = Util.getMillis();
        play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f, 0.9f);
        play(SoundEvents.FIRE_EXTINGUISH, 1.6f, 0.35f); // chiado sob o bass
    }

    /** Deslocamento horizontal da tremida (~450ms, decaindo). */
    private int failShake(int i) {
        if (i != failIndex) return 0;
        float p = (Util.getMillis() - failStart) / 450f;
        if (p >= 1) return 0;
        // Four full sine cycles over 450ms, with a 4px amplitude decaying linearly to 0.
        return (int) Math.round(Math.sin(p * Math.PI * 8) * 4 * (1 - p));
    }

    /** Desenhado DEPOIS da arte: vermelho que esvai + traço da borda. */
    private void renderFail(GuiGraphics g, int i, int x, int y, int w, int h) {
        if (i != failIndex) return;
        // The red overlay fades over 600ms, outlasting the shake.
        float p = (Util.getMillis() - failStart) / 600f;
        if (p >= 1) return;
        g.fill(x, y, x + w, y + h, ((int) (0x90 * (1 - p))) << 24 | 0xD03030);
        border(g, x, y, w, h, 0xFFFF5050);
    }

    private void tickHold(int mx, int my) {
        if (!holding) return;
        // cardAt depends on scroll, so scrolling the grid under a held cursor also cancels the
        // hold.
        if (cardAt(mx, my) != holdIndex) { // saiu do card: cancela o hold
            holding = false;
            return;
        }
        long t = Util.getMillis() - holdStart;
        // Tique a cada 250ms: só o tom sobe, o volume fica constante.
        int tick = (int) (t / 250);
        if (tick > lastTickSound) {
            lastTickSound = tick;
            play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.80f + tick * 0.12f, 0.6f);
        }
        // Apagado (já resgatado/recarga) ou bloqueado: ao fim do hold, recusa com tremedeira
        // em vez de enviar.
        if (t >= HOLD_MS && (data.entries.get(holdIndex).dimmed || data.entries.get(holdIndex).blocked)) {
            holding = false;
            fail(holdIndex);
            return;
        }
        // Clearing holding before sending makes this branch run exactly once per hold, even though
        // render keeps calling tickHold.
        if (t >= HOLD_MS) { // completou: libera o clique e avisa o servidor
            holding = false;
            flashStart = Util.getMillis();
            flashIndex = holdIndex; // flash no MESMO card segurado
            PacketDistributor.sendToServer(new UiNetwork.MenuAction(data.key, holdIndex, 0));
            play(SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 1.0f, 0.8f);
        }
    }

    private int cardAt(double mx, double my) {
        // Reads the layout fields left by the latest render, so hit-testing matches what was
        // drawn. Before the first render colW is 0, so every point misses and this returns -1.
        if (mx < colX || mx >= colX + colW || my < gridY) return -1;
        int col = (int) ((mx - colX) / (cardW + gap));
        int row = (int) ((my - gridY) / (tileH + gap));
        if (col >= 4 || row >= visibleRows) return -1;
        if ((mx - colX - col * (cardW + gap)) >= cardW || (my - gridY - row * (tileH + gap)) >= tileH) return -1;
        int idx = (row + scroll) * 4 + col;
        List<Integer> shown = shown();
        // Translates the on-screen position into the real entry index, which is what goes to the
        // server and indexes icons and slots.
        return idx < shown.size() ? shown.get(idx) : -1; // índice REAL da entrada
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            for (int[] tb : tabBoxes)
                if (mx >= tb[0] && mx < tb[0] + tb[1] && my >= 38 && my < 54 && tb[2] != tab) {
                    tab = tb[2];
                    // Scroll restarts at the top of the new tab.
                    scroll = 0;
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.4f);
                    return true;
                }
        }
        int card = cardAt(mx, my);
        if (card >= 0 && button == 0) { // começa o hold no card
            holding = true;
            holdIndex = card;
            holdStart = Util.getMillis();
            lastTickSound = 0;
            play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 0.6f);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Any left release cancels. After a completed hold, holding is already false.
        if (button == 0) holding = false; // soltou antes das 1,5s: cancela
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (mx >= colX) {
            // One row per wheel notch regardless of magnitude. Only positions right of colX scroll
            // the grid.
            scroll -= (int) Math.signum(scrollY);
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    private static boolean inside(int[] r, double mx, double my) {
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    private static void play(SoundEvent event, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(event, pitch, volume));
    }

    /**
     * Sides exclude the corner pixels, so translucent colors are not drawn twice at the corners.
     */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    private void drawScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        PoseStack p = g.pose();
        p.pushPose();
        p.translate(x, y, 0);
        p.scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, color, false);
        p.popPose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (UiPadrao.teclaFechar(this, keyCode, scanCode)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
