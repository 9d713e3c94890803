package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.UiNetwork;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tela de abertura de caixa: roleta.
 * Sobre fundo escuro, raios de luz saem do centro (cor da raridade) e a fita de
 * cartas gira e desacelera sob a seta central, parando na carta sorteada. Depois
 * revela a raridade e o nome do prêmio, com os botões ABRIR OUTRA / OK. Um clique
 * durante o giro pula direto para a revelação.
 */
public class CaixaScreen extends Screen {

    /**
     * RAR and COR share indexes 0..4; every rarity read from the cards is clamped to this range
     * before use.
     */
    private static final String[] RAR = { "COMUM", "INCOMUM", "RARO", "LENDÁRIO", "EXÓTICO" };
    private static final int[] COR = { 0xFFC9D3DD, 0xFF5FD07A, 0xFF4DA3FF, 0xFFA56CFF, 0xFFFFC83D };
    private static final long GIRO_MS = 6000L;
    private static final int CW = 64, CH = 78, GAP = 6;

    private final int raridade;          // raridade da caixa (cor dos raios)
    private final int vence;             // índice sorteado (parada)
    private final int resta;             // caixas restantes p/ "abrir outra"
    private final List<ItemStack> itens = new ArrayList<>();
    private final List<String> nomes = new ArrayList<>();
    private final List<Integer> rars = new ArrayList<>();
    private final String titulo;

    private final long inicio;
    private final float desvio;          // desvio da parada dentro da carta (suspense)
    private boolean revelado;
    private long revelouEm;
    private int ultimaCarta = -1;
    private int[] bOutra, bOk;

    public CaixaScreen(MenuData data) {
        super(Component.literal(data.name));
        // A missing panel acts like an empty one: rarity, winner and remaining count are 0, and
        // there are no cards.
        JsonObject p = data.painel == null ? new JsonObject() : data.painel;
        // Unlike each card's "rar", this value is not clamped, so it must be 0..4 or the COR
        // lookups throw.
        this.raridade = p.has("raridade") ? p.get("raridade").getAsInt() : 0;
        // Must be a valid index into "cartas" whenever cards exist; it is used unchecked in the
        // strip and the reveal.
        this.vence = p.has("vence") ? p.get("vence").getAsInt() : 0;
        this.resta = p.has("resta") ? p.get("resta").getAsInt() : 0;
        this.titulo = data.name.toUpperCase();
        Minecraft mc = Minecraft.getInstance();
        for (JsonElement el : p.has("cartas") ? p.getAsJsonArray("cartas") : new JsonArray()) {
            JsonObject c = el.getAsJsonObject();
            // Without a level an empty stack is still added, so itens, nomes and rars stay aligned
            // by index; itemGrande draws nothing for it.
            itens.add(mc.level == null ? ItemStack.EMPTY : MenuData.decode(mc.level.registryAccess(), c.get("item")));
            nomes.add(c.get("nome").getAsString());
            rars.add(Math.max(0, Math.min(4, c.get("rar").getAsInt())));
        }
        this.inicio = Util.getMillis();
        // Random offset within the winning card so the stop does not always land dead centre;
        // ±0.35 of 64 px is about ±22 px.
        this.desvio = (float) (Math.random() * 0.7 - 0.35); // -0.35..0.35 da carta
        // Drama: clique inicial da abertura + o "grind" da roleta girando
        LauncherBase.som("caixa.abrir", 1f, 0.9f);
        LauncherBase.som("caixa.girar", 0.9f, 0.45f);
        LauncherBase.play(SoundEvents.BEACON_ACTIVATE, 1.4f, 0.5f);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        renderBlurredBackground(pt);
        // fundo escuro translúcido sobre o blur
        g.fill(0, 0, this.width, this.height, 0xE00A0C14);
    }

    /** Desaceleração quártica: rápido no início, lento no fim; tempo 100% via relógio. */
    private float progresso() {
        if (revelado) return 1f;
        // Quartic ease-out. At t = 0.5, 1 - 0.5^4 = 0.9375, so 94% of the travel is covered in the
        // first 3 s.
        float t = Math.min(1f, (Util.getMillis() - inicio) / (float) GIRO_MS);
        return 1f - (float) Math.pow(1f - t, 4);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        int cx = this.width / 2, cx2 = this.height / 2 + 4;
        int cor = COR[raridade];
        float prog = progresso();
        // The reveal comes 250 ms after the strip stops (6250 ms in all), so the resting card is
        // visible briefly. revelar ignores repeat calls, so checking every frame is harmless.
        if (!revelado && Util.getMillis() - inicio >= GIRO_MS + 250) revelar();

        // === Raios de luz saindo do centro (cor da raridade) ===
        raios(g, cx, cx2, revelado ? COR[rars.isEmpty() ? raridade : rars.get(vence)] : cor,
                revelado ? 80 : 40);

        // === Título + moldura ===
        String head = revelado ? "VOCÊ GANHOU!" : titulo;
        int tw = LauncherBase.ttwS(head, 22f, true);
        g.fill(cx - tw / 2 - 16, 16, cx + tw / 2 + 16, 46, 0xE0121522);
        LauncherBase.border(g, cx - tw / 2 - 16, 16, tw + 32, 30, revelado ? cor : 0xFF39405A);
        LauncherBase.ttS(g, head, cx - tw / 2f, 22, 22f, revelado ? cor : 0xFFFFFFFF, true);

        // === Roleta (durante o giro) ===
        if (!revelado) {
            roleta(g, cx, cx2, prog);
        } else {
            revelacao(g, cx, cx2, mx, my);
        }

        String footer = revelado ? "[ESC] Fechar" : "Clique para pular";
        if (footer.startsWith("[")) {
            UiPadrao.rodape(g, java.util.List.of(footer), cx + UiPadrao.larguraRodape(java.util.List.of(footer), 9f) / 2, this.height - 21, 9f, 0xFFFFFFFF);
        } else LauncherBase.btS(g, footer, cx - LauncherBase.btwS(footer, 9f) / 2f, this.height - 16, 9f, 0xFF8A94A6);
    }

    /** Fita de cartas com bordas esvaecidas. */
    private void roleta(GuiGraphics g, int cx, int top, float prog) {
        // Distance from the strip start to the stop point. Example: vence 3 gives 3*70 + 32 = 242,
        // ±22 px from desvio. Card 3 spans 210..274, so the stop stays inside the winning card.
        float alvo = vence * (CW + GAP) + CW / 2f + desvio * CW;
        // The offset scales with progress, so the strip follows the same curve and ends exactly on
        // alvo at prog = 1.
        float pos = alvo * prog;
        int y = top - CH / 2;
        // faixa de fundo da roleta
        g.fill(0, y - 8, this.width, y + CH + 8, 0xC0080A10);
        // cartas (culling horizontal)
        int primeira = Math.max(0, (int) ((pos - this.width / 2f) / (CW + GAP)) - 1);
        for (int i = primeira; i < itens.size(); i++) {
            // The left edge of card i, measured from the arrow at cx; each card takes CW + GAP =
            // 70 px.
            float sx = cx - pos + i * (CW + GAP);
            if (sx > this.width) break;
            if (sx + CW < 0) continue;
            carta(g, Math.round(sx), y, i);
        }
        // tique sonoro quando a seta cruza uma carta — e o PASSO fica lento no fim
        int idx = (int) (pos / (CW + GAP));
        if (idx != ultimaCarta) {
            ultimaCarta = idx;
            LauncherBase.play(SoundEvents.NOTE_BLOCK_HAT.value(), 1.6f + Math.min(0.4f, prog * 0.4f), 0.35f);
        }
        // seta central (gema) + fades nas bordas
        g.fill(cx - 1, y - 14, cx + 2, y + CH + 14, COR[4]);
        g.fill(cx - 6, y - 16, cx + 7, y - 12, COR[4]);
        g.fill(cx - 6, y + CH + 12, cx + 7, y + CH + 16, COR[4]);
        for (int f = 0; f < 60; f++) {
            // The 60 one-pixel columns at each edge fade from alpha 192 at the border to nearly 0
            // inward.
            int a = (int) (192f * (1f - f / 60f));
            g.fill(f, y - 8, f + 1, y + CH + 8, a << 24);
            g.fill(this.width - f - 1, y - 8, this.width - f, y + CH + 8, a << 24);
        }
    }

    /** Uma carta da fita: faixa de raridade + ícone do item ampliado e centralizado. */
    private void carta(GuiGraphics g, int x, int y, int i) {
        int cor = COR[rars.get(i)];
        g.fill(x, y, x + CW, y + CH, 0xFF161A26);
        g.fillGradient(x + 1, y + 1, x + CW - 1, y + CH - 1, 0xFF1C2132, 0x40000000 | (cor & 0xFFFFFF));
        LauncherBase.border(g, x, y, CW, CH, cor);
        g.fill(x, y + CH - 5, x + CW, y + CH, cor);
        itemGrande(g, itens.get(i), x + CW / 2, y + CH / 2 - 6, 2.4f);
    }

    /** Revelação: item ampliado, raridade em letras grandes, nome, botões. */
    private void revelacao(GuiGraphics g, int cx, int cy, int mx, int my) {
        int r = rars.isEmpty() ? raridade : rars.get(vence);
        int cor = COR[r];
        // Scale eases from 3.2 to 5.4 over 400 ms on a sine quarter. At 200 ms it is about 3.2 +
        // 2.2*0.707 ≈ 4.76.
        float s = 3.2f + 2.2f * (float) Math.sin(Math.min(1f, (Util.getMillis() - revelouEm) / 400f) * (Math.PI / 2));
        float bob = (float) Math.sin(Util.getMillis() / 400.0) * 3f; // o item flutua no ar
        itemGrande(g, itens.isEmpty() ? ItemStack.EMPTY : itens.get(vence), cx, Math.round(cy - 36 + bob), s);
        String rtxt = RAR[r] + "!";
        LauncherBase.ttS(g, rtxt, cx - LauncherBase.ttwS(rtxt, 14f, true) / 2f, cy + 22, 14f, cor, true);
        String nome = nomes.isEmpty() ? "" : nomes.get(vence);
        // Encolhe o nome se for mais largo que a tela
        float ns = Math.min(24f, (float) (this.width - 40) / Math.max(1, LauncherBase.ttwS(nome, 24f, true)) * 24f);
        LauncherBase.ttS(g, nome, cx - LauncherBase.ttwS(nome, ns, true) / 2f, cy + 40, ns, 0xFFFFFFFF, true);
        String add = "Já foi para o seu inventário (ou carteira).";
        LauncherBase.btS(g, add, cx - LauncherBase.btwS(add, 9f) / 2f, cy + 40 + ns + 6, 9f, 0xFFFF7A7A);
        int bw = 130, bh = 22, by = cy + 40 + Math.round(ns) + 24;
        // Rebuilt every frame, so mouseClicked uses the rects from the last drawn frame. With no
        // boxes left, only OK is shown, centred.
        bOutra = resta > 0 ? new int[] { cx - bw - 6, by, bw, bh } : null;
        bOk = new int[] { resta > 0 ? cx + 6 : cx - bw / 2, by, bw, bh };
        if (bOutra != null) botao(g, "ABRIR OUTRA (" + resta + ")", bOutra, mx, my);
        botao(g, "OK", bOk, mx, my);
    }

    private void botao(GuiGraphics g, String txt, int[] r, int mx, int my) {
        boolean hot = mx >= r[0] && my >= r[1] && mx < r[0] + r[2] && my < r[1] + r[3];
        UiPadrao.face(g, r[0], r[1], r[2], r[3], 0xE89A1E, hot, true, false, -1f);
        LauncherBase.ttS(g, txt, r[0] + (r[2] - LauncherBase.ttwS(txt, 11f, true)) / 2f,
                r[1] + 6, 11f, 0xFF2A1A04, true);
    }

    /** Raios de luz saindo do centro com leve rotação. */
    private void raios(GuiGraphics g, int cx, int cy, int cor, int alpha) {
        // One full turn every 24 s, driven by the clock rather than by frames.
        float rot = (Util.getMillis() % 24000L) / 24000f * 360f;
        int len = Math.max(this.width, this.height);
        int n = 16;
        var pose = g.pose();
        for (int i = 0; i < n; i++) {
            pose.pushPose();
            pose.translate(cx, cy, 0);
            pose.mulPose(Axis.ZP.rotationDegrees(rot + i * (360f / n)));
            // raio = faixa vertical com gradiente por alfa (longe do centro, apaga)
            g.fillGradient(-14, 0, 14, len, (alpha << 24) | (cor & 0xFFFFFF), cor & 0xFFFFFF);
            pose.popPose();
        }
    }

    /** Item ampliado centralizado em (cx,cy) na escala s. */
    private void itemGrande(GuiGraphics g, ItemStack is, int cx, int cy, float s) {
        if (is.isEmpty()) return;
        var pose = g.pose();
        pose.pushPose();
        // Items render 16x16 from the origin, so shifting by 8*s puts the scaled item's centre at
        // (cx, cy).
        pose.translate(cx - 8f * s, cy - 8f * s, 0);
        pose.scale(s, s, 1f);
        // Pet/Ovo tem render próprio; os demais itens usam o render padrão
        if (!PetRender.item(g, is, 0, 0)) {
            g.renderItem(is, 0, 0);
        }
        pose.popPose();
    }

    /** Revela o prêmio. Idempotente. */
    private void revelar() {
        // Guard keeps the sounds from playing again when render or a click calls this after the
        // reveal.
        if (revelado) return;
        revelado = true;
        revelouEm = Util.getMillis();
        // chime de revelação sobe conforme a raridade do prêmio
        int rar = rars.isEmpty() ? raridade : rars.get(vence);
        LauncherBase.play(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f + rar * 0.15f, 0.8f);
        // Brilho dourado + stinger por raridade: quanto mais raro, mais deslumbre
        LauncherBase.som("caixa.revelar", 1f, 0.55f);
        if (rar >= 3) LauncherBase.play(SoundEvents.BEACON_POWER_SELECT, rar >= 4 ? 1.5f : 1.3f, 0.55f);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Before the reveal a click only skips ahead. The buttons are null until revelacao has
        // drawn once.
        if (!revelado) { revelar(); return true; } // pular a roleta
        if (bOutra != null && dentro(bOutra, mx, my)) {
            // abre a próxima caixa da mesma raridade
            PacketDistributor.sendToServer(new UiNetwork.MenuAction("caixa:abrir:" + raridade, 0, 0));
            LauncherBase.play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f);
            return true;
        }
        if (bOk != null && dentro(bOk, mx, my)) { onClose(); return true; }
        return super.mouseClicked(mx, my, button);
    }

    private static boolean dentro(int[] r, double mx, double my) {
        return mx >= r[0] && my >= r[1] && mx < r[0] + r[2] && my < r[1] + r[3];
    }

    @Override
    public boolean keyPressed(int k, int s, int m) {
        if (UiPadrao.teclaFechar(this, k, s)) return true;
        return super.keyPressed(k, s, m);
    }

}
