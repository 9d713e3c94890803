/*
 * Draws a client-side map with two tabs, one for the shelter crop and one for the open-world crop,
 * and lists the same markers in a panel to the right. It projects world block coordinates onto the
 * map image. Each render recomputes the map rectangle, the tab boxes, the list rows and the card's
 * button box, and mouseClicked hit-tests against the values from the last frame. Hovering a row or
 * icon picks a target that the card describes. Clicking an NPC asks the server to teleport,
 * clicking an extraction toggles its compass pin, and clicking a landing point selects it.
 * Boarding needs the card button held for 1.5 s while inside the shelter; segurando keeps the hold
 * start until release or until the cursor leaves the button.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.UiNetwork;
import br.com.lanromex.ui.client.MarcadoresCliente.Ext;
import br.com.lanromex.ui.client.MarcadoresCliente.Marca;
import br.com.lanromex.ui.client.MarcadoresCliente.Pouso;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Mapa com duas abas: ABRIGO (os NPCs do abrigo) e MUNDO ABERTO (as extrações e os pontos de pouso).
 */
public class MapaScreen extends Screen {

    private static final ResourceLocation TEX_ABERTO =
            ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/mapas/openworld.png");
    private static final ResourceLocation TEX_ABRIGO =
            ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/mapas/abrigo.png");
    private static final ResourceLocation ICONE =
            ResourceLocation.parse("rizomaui:textures/font/tab_caveira.png");

    /** Recorte de mundo (bloco) de cada imagem: {x0, z0, x1, z1}. */
    private static final int[] AREA_ABERTO = {-2176, -2176, 2176, 2176};
    /**
     * Both crops keep the texture's aspect. The open crop is 4352 blocks square over a 1088-pixel
     * image, so 4 blocks per pixel. The shelter crop is 144 by 192 blocks, a 0.75 ratio like its
     * 576x768 image.
     */
    private static final int[] AREA_ABRIGO = {-24, 104, 120, 296};

    private static final int TEXT = 0xFFE8EDF2, MUTED = 0xFF9AA7B4, ACC = 0xFF6FD3FF, ROXO = 0xFFC59BFF;
    /**
     * Colours are ARGB; PAINEL's 0xC0 alpha makes the side panel translucent.
     */
    private static final int OURO = 0xFFFFC83D, PAINEL = 0xC00D1116;

    private boolean aberto; // mundo aberto?
    /**
     * Recomputed at every render; tela() and the click handlers depend on them, so they are zero
     * until the first frame.
     */
    private int mx0, my0, mw, mh; // retângulo do mapa na tela
    /**
     * Cleared whenever the tab changes.
     */
    private Pouso pousoSel; // pouso escolhido, esperando a confirmação do embarque
    /**
     * Millisecond timestamp of when the boarding button hold began; 0 means no hold is running.
     */
    private long segurando;
    /**
     * True from a press on the boarding button until any mouse release.
     */
    private boolean apertado;
    /**
     * Written by cartao() only while a landing-point card is shown; the height stays at 20.
     */
    private int bx, by, bw, bh = 20;
    /**
     * Tab boxes as {x, y, w, h}, refreshed each render for mouseClicked.
     */
    private final int[] aba1 = new int[4], aba2 = new int[4];
    /**
     * Rebuilt every frame; the stored y lets mouseClicked find the clicked row without recomputing
     * the layout.
     */
    private final java.util.List<Object[]> linhas = new java.util.ArrayList<>(); // {"ext"|"pouso"|"npc", obj, y}
    private int px, pw;

    public MapaScreen() {
        super(Component.literal("Mapa"));
        // No abrigo abre nele mesmo; fora dele já mostra o mundo aberto.
        this.aberto = !"abrigo".equals(MarcadoresCliente.mapa);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the map instead of pausing it.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        this.renderBlurredBackground(pt);
        g.fillGradient(0, 0, this.width, this.height, 0xD00A0E13, 0xF0060A0F);
    }

    // Mapeamento mundo (x/z) -> tela, pelo recorte da aba.

    private int[] area() {
        return aberto ? AREA_ABERTO : AREA_ABRIGO;
    }

    /**
     * Linear interpolation inside the current crop. On the open tab, wx = 0 gives (0 + 2176) /
     * 4352 = 0.5, the horizontal centre of the map. Results are not clamped, so points outside the
     * crop land outside the rectangle.
     */
    private float[] tela(int wx, int wz) {
        int[] a = area();
        return new float[] {
            mx0 + (float) (wx - a[0]) / (a[2] - a[0]) * mw,
            my0 + (float) (wz - a[1]) / (a[3] - a[1]) * mh};
    }

    /**
     * Reflects where the player is, independent of which tab is showing.
     */
    private boolean noAbrigo() {
        return "abrigo".equals(MarcadoresCliente.mapa);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        this.renderBackground(g, mx, my, pt);
        // Título + as duas abas.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        g.blit(ICONE, 14, 6, 26, 26, 0, 0, 64, 64, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        // Each tab is its label width plus 40 px; both tabs are centred with a 4 px gap between
        // them.
        int l1 = this.font.width("ABRIGO") + 40, l2 = this.font.width("MUNDO ABERTO") + 40;
        int ax = (this.width - l1 - l2 - 4) / 2;
        set(aba1, ax, 9, l1, 20);
        set(aba2, ax + l1 + 4, 9, l2, 20);
        UiPadrao.aba(g, this.font, aba1[0], aba1[1], aba1[2], aba1[3], ACC, "ABRIGO", !aberto,
                dentro(mx, my, aba1[0], aba1[1], aba1[2], aba1[3]));
        UiPadrao.aba(g, this.font, aba2[0], aba2[1], aba2[2], aba2[3], ACC, "MUNDO ABERTO", aberto,
                dentro(mx, my, aba2[0], aba2[1], aba2[2], aba2[3]));
        String onde = noAbrigo() ? "Você está no abrigo" : "Você está no mundo aberto";
        g.drawString(this.font, onde, this.width - 16 - this.font.width(onde), 15, MUTED, false);

        // Mapa (proporção do recorte) + painel à direita.
        int[] ar = area();
        // Width/height ratio of the crop: 1.0 for the open world, 144/192 = 0.75 for the shelter.
        float ra = (float) (ar[2] - ar[0]) / (ar[3] - ar[1]);
        int margTop = 40, margBot = 34, painelW = Mth.clamp((int) (this.width * 0.28), 170, 280);
        // Takes the smaller of the height left between the margins and the height the leftover
        // width allows. Example: a 800x480 screen on the shelter tab gets a 224 px panel. Width
        // then allows (800-32-224-14)/0.75 = 706, height allows 406, so mh = 406 and mw = 304.
        mh = Math.min(this.height - margTop - margBot, (int) ((this.width - 32 - painelW - 14) / ra));
        mw = (int) (mh * ra);
        int totalW = mw + 14 + painelW;
        // Centres the map plus gap plus panel as one block.
        mx0 = (this.width - totalW) / 2;
        my0 = margTop;

        // Two nested fills leave a 1 px dark frame and a 1 px translucent accent line around the
        // map.
        g.fill(mx0 - 2, my0 - 2, mx0 + mw + 2, my0 + mh + 2, 0xFF1B2733);
        g.fill(mx0 - 1, my0 - 1, mx0 + mw + 1, my0 + mh + 1, 0x806FD3FF);
        if (aberto) {
            g.blit(TEX_ABERTO, mx0, my0, mw, mh, 0, 0, 1088, 1088, 1088, 1088);
        } else {
            g.blit(TEX_ABRIGO, mx0, my0, mw, mh, 0, 0, 576, 768, 576, 768);
        }

        // Painel à direita: lista e cartão.
        px = mx0 + mw + 14;
        pw = painelW;
        // Later rows and icons overwrite earlier ones, so the last hovered item drawn wins.
        Object alvo = null; // item sob o cursor (Ext, Pouso ou Marca)
        linhas.clear();
        int py = my0;
        g.fill(px, my0, px + pw, my0 + mh, PAINEL);
        int tx = px + 8, tw = pw - 16;
        py += 8;

        if (aberto) {
            titulo(g, "EXTRAÇÕES", tx, py, ROXO);
            // Discovered extractions out of the known total.
            String cont = MarcadoresCliente.EXTRACOES.size() + " de " + MarcadoresCliente.totalExtracoes;
            g.drawString(this.font, cont, tx + tw - this.font.width(cont), py, MUTED, false);
            py += 13;
            for (Ext e : MarcadoresCliente.EXTRACOES) {
                // A throwaway Marca just to draw the icon and measure distance; red when the
                // extraction is active, purple otherwise.
                Marca lm = new Marca("ext", e.nome(), "extracao", e.x(), 0, e.z(),
                        e.ativa() ? 0xFF4D4D : 0xC59BFF);
                if (linha(g, tx, py, tw, lm, e.nome(),
                        MarcadoresCliente.metros(MarcadoresCliente.distancia(lm)), mx, my)) alvo = e;
                // The row's y is saved so a click can be matched to it on the next event.
                linhas.add(new Object[] {"ext", e, py});
                py += 20;
            }
            if (MarcadoresCliente.EXTRACOES.isEmpty()) {
                g.drawString(this.font, "Nenhuma descoberta ainda.", tx, py, MUTED, false);
                py += 14;
            }
            py += 6;
            titulo(g, "PONTOS DE POUSO", tx, py, OURO);
            py += 13;
            for (Pouso pz : MarcadoresCliente.POUSOS) {
                Marca pm = new Marca("pouso", pz.nome(), "pouso", pz.x(), 0, pz.z(), 0xFFC83D);
                if (pz == pousoSel) {
                    g.fill(tx - 4, py - 2, tx + tw + 4, py + 18, 0x30FFC83D);
                }
                // Landing rows show the price on the right instead of a distance.
                if (linha(g, tx, py, tw, pm, pz.nome(), moeda(pz.preco()), mx, my)) alvo = pz;
                linhas.add(new Object[] {"pouso", pz, py});
                py += 20;
            }
            if (MarcadoresCliente.POUSOS.isEmpty()) {
                g.drawString(this.font, "Nenhum ponto de pouso.", tx, py, MUTED, false);
            }
        } else {
            titulo(g, "NPCS DO ABRIGO", tx, py, ACC);
            py += 14;
            for (Marca cm : MarcadoresCliente.MARCAS) {
                // Only ids with the "npc:" prefix are NPCs; escolher() strips those 4 characters
                // before sending.
                if (!cm.id().startsWith("npc:")) continue;
                if (linha(g, tx, py, tw, cm, cm.nome(),
                        MarcadoresCliente.metros(MarcadoresCliente.distancia(cm)), mx, my)) alvo = cm;
                linhas.add(new Object[] {"npc", cm, py});
                py += 20;
            }
        }

        // Marcadores no mapa.
        net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
        // Labels are kept inside the map, inset by 2 px.
        UiPadrao.Rotulos rot = new UiPadrao.Rotulos(mx0 + 2, my0 + 2, mx0 + mw - 2, my0 + mh - 2);
        // Reserva o espaço dos ícones antes de colocar os rótulos.
        if (aberto) {
            for (Ext e : MarcadoresCliente.EXTRACOES) {
                float[] t = tela(e.x(), e.z());
                // Every icon is reserved before any label is placed, so labels avoid icons drawn
                // later too.
                rot.reservar((int) t[0] - 7, (int) t[1] - 7, 14, 14);
            }
            for (Pouso pp : MarcadoresCliente.POUSOS) {
                float[] t = tela(pp.x(), pp.z());
                rot.reservar((int) t[0] - 7, (int) t[1] - 7, 14, 14);
            }
            for (Ext e : MarcadoresCliente.EXTRACOES) {
                float[] t = tela(e.x(), e.z());
                // A hovered list row also enlarges its icon, and the cursor within 8 px of the
                // icon makes it the target.
                boolean herda = alvo == e || perto(mx, my, t, 8);
                if (herda) alvo = e;
                MarcadoresCliente.icone(g, new Marca("ext", e.nome(), "extracao", e.x(), 0, e.z(),
                        e.ativa() ? 0xFF4D4D : 0xC59BFF), t[0], t[1], herda ? 18 : 14, 1f);
                rot.colocar(g, font, Math.round(t[0]), Math.round(t[1]), e.nome(),
                        e.ativa() ? 0xFFFF4D4D : ROXO, herda);
            }
            for (Pouso pp : MarcadoresCliente.POUSOS) {
                float[] t = tela(pp.x(), pp.z());
                // Raio do pouso convertido para a escala do mapa.
                float pr = (float) pp.raio() / (ar[2] - ar[0]) * mw;
                circulo(g, t[0], t[1], Math.max(4, pr), pp == pousoSel ? 0xC0FFC83D : 0x60FFC83D);
                if (pp == pousoSel) AbrigoScreen.pulso(g, Math.round(t[0]), Math.round(t[1]), 0xFFC83D);
                boolean su = alvo == pp || perto(mx, my, t, 8);
                if (su) alvo = pp;
                MarcadoresCliente.icone(g, new Marca("pouso", pp.nome(), "pouso", pp.x(), 0, pp.z(), 0xFFC83D),
                        t[0], t[1], su ? 18 : 14, 1f);
                rot.colocar(g, font, Math.round(t[0]), Math.round(t[1]), pp.nome(),
                        OURO, su || pp == pousoSel);
            }
        } else {
            for (Marca m : MarcadoresCliente.MARCAS) {
                if (!m.id().startsWith("npc:")) continue;
                float[] t = tela(m.x(), m.z());
                boolean su = alvo == m || perto(mx, my, t, 8);
                if (su) alvo = m;
                MarcadoresCliente.icone(g, m, t[0], t[1], su ? 18 : 13, 1f);
                // NPC names are labelled only while hovered, to keep the small shelter map
                // readable.
                if (su) rot.colocar(g, font, Math.round(t[0]), Math.round(t[1]), m.nome(), 0xFFFFFF, true);
            }
        }
        // Você. Só marca onde já faz sentido (abrigo no mapa do abrigo, aberto no do aberto).
        if (p != null && aberto == !noAbrigo()) {
            float[] t = tela(p.getBlockX(), p.getBlockZ());
            // Needed because tela() does not clamp positions beyond the crop.
            if (t[0] >= mx0 && t[0] <= mx0 + mw && t[1] >= my0 && t[1] <= my0 + mh) {
                g.fill((int) t[0] - 3, (int) t[1] - 3, (int) t[0] + 4, (int) t[1] + 4, 0xFFFFFFFF);
                g.fill((int) t[0] - 2, (int) t[1] - 2, (int) t[0] + 3, (int) t[1] + 3, 0xFFFF6A2B);
                g.drawString(this.font, "Você", (int) t[0] + 6, (int) t[1] - 4, 0xFFFF9A6B, true);
            }
        }

        // Drawn after the markers so the card covers them, and it uses the target picked above.
        cartao(g, alvo, mx, my);

        // Rodapé.
        String tecla = MarcadoresCliente.FIXAR.getTranslatedKeyMessage().getString();
        String dica0 = aberto ? "Clique numa extração para fixar o marcador dela na bússola."
                : "Clique num NPC (no mapa ou na lista) para ir até ele.";
        String dica1 = "No jogo, olhe para um ponto e aperte [" + tecla + "] para fixar ou soltar o marcador (até 3).";
        g.drawString(this.font, dica0, (this.width - font.width(dica0)) / 2, this.height - 26, 0xFF7E8A96, false);
        g.drawString(this.font, dica1, (this.width - font.width(dica1)) / 2, this.height - 14, 0xFF7E8A96, false);
        UiPadrao.rodape(g, java.util.List.of("[ESC] Fechar"), this.width - 16, 22, 8, 0xFFFFFFFF);

        // Cancels a hold when the mouse was released or the cursor left the button, with 2 px of
        // slack above and 4 px below.
        if (segurando > 0 && (!apertado || !dentro(mx, my, bx, by - 2, bw, bh + 6))) segurando = 0;
    }

    /** Cartão do item sob o cursor: ícone/cor, o que é, para que serve e a ação. */
    private void cartao(GuiGraphics g, Object alvo, int mx, int my) {
        // With nothing hovered, the selected landing point's card stays visible.
        if (alvo == null && pousoSel != null) alvo = pousoSel;
        String nome, tag;
        int cor;
        // Local list that shadows the row field; each entry is text plus "t" for main or "m" for
        // muted colour.
        java.util.List<String[]> linhas = new java.util.ArrayList<>(); // {texto, 't'itulo|'m'uted}
        if (alvo instanceof Marca m) {
            nome = m.nome();
            tag = "NPC";
            cor = ACC;
            String f = funcao(m);
            if (!f.isEmpty()) linhas.add(new String[] {f, "t"});
            linhas.add(new String[] {"A " + MarcadoresCliente.metros(MarcadoresCliente.distancia(m))
                    + " de você.", "m"});
            linhas.add(new String[] {"Clique para ir até ele.", "m"});
        } else if (alvo instanceof Ext e) {
            nome = e.nome();
            tag = "EXTRAÇÃO";
            cor = ROXO;
            linhas.add(new String[] {"Fique 180 s no raio de 15 blocos para voltar ao abrigo"
                    + " com o que carrega.", "t"});
            linhas.add(new String[] {"Quem está perto vê o alerta: cuidado com emboscada.", "m"});
            linhas.add(new String[] {"Clique para fixar o marcador.", "m"});
        } else if (alvo instanceof Pouso po) {
            nome = po.nome();
            tag = "PONTO DE POUSO";
            cor = OURO;
            linhas.add(new String[] {"A nave te deixa num lugar aleatório num raio de " + po.raio()
                    + " blocos.", "t"});
            linhas.add(new String[] {"Custa " + moeda(po.preco()) + " Coins. O pouso aleatório pelo"
                    + " Andarilho é grátis.", "m"});
        } else {
            nome = "LEGENDA";
            tag = "";
            cor = TEXT;
        }
        // Wrap width leaves 10 px padding on each side inside the card.
        int maxW = pw - 20;
        java.util.List<Object[]> wraps = new java.util.ArrayList<>(); // {FormattedCharSequence, cor}
        for (String[] l : linhas) {
            for (net.minecraft.util.FormattedCharSequence fs : font.split(Component.literal(l[0]), maxW)) {
                wraps.add(new Object[] {fs, l[1]});
            }
        }
        // Only landing-point cards have an action button.
        boolean temAcao = alvo instanceof Pouso;
        boolean ehLegenda = nome.equals("LEGENDA");
        // The legend uses 14 px rows (3 items on the open tab, 2 on the shelter); other cards use
        // 10 px per wrapped line.
        int alturaWraps = ehLegenda ? (aberto ? 3 : 2) * 14 : wraps.size() * 10;
        // Header 26 plus body plus 30 for the button plus 6 padding. A landing card whose text
        // wraps to 3 lines is 26 + 30 + 30 + 6 = 92 px tall.
        int h = 26 + alturaWraps + (temAcao ? 30 : 0) + 6;
        // Anchored to the bottom of the panel, 6 px above its edge.
        int x = px + 6, y = my0 + mh - 6 - h, w = pw - 12;
        g.fill(x, y, x + w, y + h, 0xE0151B22);
        g.fill(x, y, x + 2, y + h, cor);
        if (!tag.isEmpty()) {
            g.drawString(this.font, Component.literal(tag).withStyle(ChatFormatting.BOLD), x + 10, y + 6, cor, false);
        }
        g.drawString(this.font, Component.literal(nome).withStyle(ChatFormatting.BOLD), x + 10,
                y + (tag.isEmpty() ? 6 : 16), 0xFFFFFFFF, false);
        int lp = y + (tag.isEmpty() ? 20 : 28);
        // The legend draws its own rows and returns before any wrapped text or button.
        if (nome.equals("LEGENDA")) {
            leg(g, x + 10, lp, "voce", 0xFF6A2B, "Você");
            if (aberto) {
                leg(g, x + 10, lp + 14, "extracao", 0xC59BFF, "Extração (volta ao abrigo)");
                leg(g, x + 10, lp + 28, "pouso", 0xFFC83D, "Ponto de pouso (pago)");
            } else {
                leg(g, x + 10, lp + 14, "nave", 0x6FD3FF, "NPC (passe o mouse para ver o que faz)");
            }
            return;
        }
        for (Object[] wp : wraps) {
            g.drawString(this.font, (net.minecraft.util.FormattedCharSequence) wp[0], x + 10, lp,
                    wp[1].equals("t") ? TEXT : MUTED, false);
            lp += 10;
        }
        if (temAcao) {
            boolean noAbrigo = noAbrigo();
            // The button box is stored for mouseClicked and for the hold check at the end of
            // render.
            bx = x + 10;
            by = lp + 4;
            bw = w - 20;
            // Hold progress over 1500 ms, capped at 1; 750 ms held gives 0.5. -1 tells the button
            // there is no hold.
            float prog = segurando > 0 ? Math.min(1f, (Util.getMillis() - segurando) / 1500f) : -1;
            // Enabled only inside the shelter; outside, the label says boarding requires leaving
            // it.
            UiPadrao.botao(g, this.font, bx, by, bw, bh, OURO,
                    noAbrigo ? "SEGURE • PAGAR E EMBARCAR" : "SÓ SAINDO DO ABRIGO",
                    dentro(mx, my, bx, by, bw, bh), noAbrigo, segurando > 0, prog);
            // segurando is cleared first so the request is sent once. The request carries the
            // selected landing point's id, then the screen closes.
            if (segurando > 0 && prog >= 1f) {
                segurando = 0;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new UiNetwork.MenuAction("mapa:pouso:" + pousoSel.id(), 0, 0));
                onClose();
            }
        }
    }

    private void leg(GuiGraphics g, int x, int y, String icone, int cor, String t) {
        // O jogador é desenhado como no mapa: ponto branco com centro vermelho.
        if (icone.equals("voce")) {
            g.fill(x + 1, y + 1, x + 8, y + 8, 0xFFFFFFFF);
            g.fill(x + 2, y + 2, x + 7, y + 7, 0xFFFF6A2B);
        } else {
            // Centres the 11 px icon in the first 9 px cell, where the player square is drawn.
            MarcadoresCliente.icone(g, new Marca("leg", t, icone, 0, 0, 0, cor), x + 4.5f, y + 4.5f, 11, 1f);
        }
        g.drawString(this.font, t, x + 14, y + 1, MUTED, false);
    }

    /** Uma linha da lista, clicável. Devolve se o cursor está em cima dela. */
    private boolean linha(GuiGraphics g, int x, int y, int w, Marca m, String nome, String direita, int mx, int my) {
        // The hit box reaches 4 px past each side and is 20 px tall; mouseClicked tests the same
        // box (px + 4, width pw - 8).
        boolean sobre = dentro(mx, my, x - 4, y - 2, w + 8, 20);
        if (sobre) g.fill(x - 4, y - 2, x + w + 4, y + 18, 0x286FD3FF);
        MarcadoresCliente.icone(g, m, x + 7, y + 7, 14, 1f);
        // The name is cut to leave 70 px for the right-hand distance or price.
        g.drawString(this.font, Component.literal(font.plainSubstrByWidth(nome, w - 70))
                .withStyle(ChatFormatting.BOLD), x + 20, y + 3, sobre ? 0xFFFFFFFF : TEXT, false);
        g.drawString(this.font, direita, x + w - font.width(direita), y + 3, MUTED, false);
        return sobre;
    }

    private void titulo(GuiGraphics g, String s, int x, int y, int cor) {
        g.drawString(this.font, Component.literal(s).withStyle(ChatFormatting.BOLD), x, y, cor, false);
    }

    private static void set(int[] a, int x, int y, int w, int h) {
        a[0] = x;
        a[1] = y;
        a[2] = w;
        a[3] = h;
    }

    /**
     * Fills solid accent when active, a lighter tint on hover, and adds an outline when inactive.
     */
    private void aba(GuiGraphics g, int[] r, String txt, boolean ativa, int mx, int my) {
        boolean sobre = dentro(mx, my, r[0], r[1], r[2], r[3]);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], ativa ? ACC : sobre ? 0x506FD3FF : 0x286FD3FF);
        if (!ativa) g.renderOutline(r[0], r[1], r[2], r[3], 0x606FD3FF);
        net.minecraft.network.chat.MutableComponent mt = Component.literal(txt).withStyle(ChatFormatting.BOLD);
        g.drawString(this.font, mt, r[0] + (r[2] - font.width(mt)) / 2, r[1] + 6,
                ativa ? 0xFF0A0E13 : TEXT, false);
    }

    /** Para que serve o NPC, pelo ícone do marcador ou pelo nome. */
    private static String funcao(Marca m) {
        // Picks a line by the marker icon, falling back to substrings of the lower-cased name; an
        // empty result means the card shows no purpose line.
        return switch (m.icone()) {
            case "bau" -> "Seus baús pessoais: guarde e pegue itens.";
            case "cacador" -> "Caçadas: ponha preço na cabeça de alguém.";
            case "nave" -> "Viagens para o mundo aberto.";
            case "kits" -> "Kits de equipamento.";
            case "engrama" -> "Abre engramas e entrega recompensas.";
            default -> {
                String n = m.nome().toLowerCase(Locale.ROOT);
                if (n.contains("eido")) yield "Forja: melhorar, reparar e desmontar.";
                if (n.contains("tess")) yield "Mercado entre jogadores.";
                yield "";
            }
        };
    }

    private static String moeda(long n) {
        // Brazilian grouping, so 12500 becomes "12.500".
        return String.format(Locale.forLanguageTag("pt-BR"), "%,d", n);
    }

    private static boolean perto(int mx, int my, float[] p, int tol) {
        // A square test, not a circle: tol 8 accepts a 17x17 px box around the point.
        return Math.abs(mx - p[0]) <= tol && Math.abs(my - p[1]) <= tol;
    }

    private static boolean dentro(double mx, double my, int x, int y, int w, int h) {
        // Half-open on the right and bottom edges, so adjacent boxes never both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static void circulo(GuiGraphics g, float cx, float cy, float r, int cor) {
        UiPadrao.anelFino(g, cx, cy, r, cor);
    }

    private void clique() {
        // Plays the UI click at pitch 1.2 and volume 0.4.
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Tabs react to any mouse button; the clicked box decides the tab and drops any landing
        // selection.
        if (dentro(mx, my, aba1[0], aba1[1], aba1[2], aba1[3]) || dentro(mx, my, aba2[0], aba2[1], aba2[2], aba2[3])) {
            aberto = dentro(mx, my, aba2[0], aba2[1], aba2[2], aba2[3]);
            pousoSel = null;
            clique();
            return true;
        }
        // Only the left button picks items; others go to the default handling.
        if (btn != 0) return super.mouseClicked(mx, my, btn);
        // Starts the hold only with a selected landing point, a press inside its button, and the
        // player in the shelter.
        if (pousoSel != null && dentro(mx, my, bx, by, bw, bh) && noAbrigo()) {
            segurando = Util.getMillis();
            apertado = true;
            return true;
        }
        // Lista.
        for (Object[] l : linhas) {
            // List rows are tested before map icons, using positions from the last render.
            if (dentro(mx, my, px + 4, (int) l[2] - 2, pw - 8, 20)) return escolher(l[1]);
        }
        // Mapa.
        if (aberto) {
            // Landing points are tested before extractions, so an overlapping click picks the
            // landing point.
            for (Pouso pz : MarcadoresCliente.POUSOS) {
                if (perto((int) mx, (int) my, tela(pz.x(), pz.z()), 8)) return escolher(pz);
            }
            for (Ext e : MarcadoresCliente.EXTRACOES) {
                if (perto((int) mx, (int) my, tela(e.x(), e.z()), 8)) return escolher(e);
            }
        } else {
            for (Marca m : MarcadoresCliente.MARCAS) {
                if (m.id().startsWith("npc:") && perto((int) mx, (int) my, tela(m.x(), m.z()), 8)) return escolher(m);
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    /** Clicou num item: NPC vai até ele, extração fixa/solta o marcador, pouso arma a escolha. */
    private boolean escolher(Object o) {
        clique();
        // For an id "npc:7" this sends "mapa:tp:7" and closes the map.
        if (o instanceof Marca m) {
            // "Clique num NPC no mapa ou na lista para ir até ele": fecha e vai.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new UiNetwork.MenuAction("mapa:tp:" + m.id().substring(4), 0, 0));
            onClose();
            return true;
        }
        if (o instanceof Pouso po) {
            // Inside the shelter this only arms the boarding button; outside it also toggles the
            // pin whose id is "pouso:" plus this id.
            pousoSel = po;
            // Fora do abrigo, fixa/solta o marcador do pouso escolhido.
            if (!noAbrigo()) fixar("pouso:" + po.id());
            return true;
        }
        if (o instanceof Ext e) {
            // Finds the extraction's pin by its name and the "extracao" icon; every match is
            // toggled, and nothing happens if none exists.
            for (Marca m : MarcadoresCliente.MARCAS) {
                if (m.nome().equals(e.nome()) && m.icone().equals("extracao")) {
                    MarcadoresCliente.alternarFixo(m);
                }
            }
            return true;
        }
        // Any other object still counts as handled.
        return true;
    }

    private static void fixar(String id) {
        for (Marca m : MarcadoresCliente.MARCAS) {
            // Toggles every marker whose id matches, not just the first.
            if (m.id().equals(id)) MarcadoresCliente.alternarFixo(m);
        }
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // Any release ends the hold, so a boarding request fires only while the button stays
        // pressed.
        segurando = 0;
        apertado = false;
        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The shared close-key check runs first so the key closes the map.
        if (br.com.lanromex.ui.client.UiPadrao.teclaFechar(this, key, scan)) return true;
        return super.keyPressed(key, scan, mods);
    }
}
