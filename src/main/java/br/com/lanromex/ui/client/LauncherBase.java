/*
 * Builds the shared base for the launcher menus: a Screen that maps everything into a virtual
 * space scaled so 640×360 fits the window, plus drawing helpers used by its subclasses. Each
 * frame, render paints the backdrop in real GUI units, calls measure, pushes the scale s and hands
 * the subclass draw mouse coordinates already divided by s, then overlays the maintenance banner
 * and the toast. The mouse overrides re-measure and convert coordinates the same way before
 * calling the click, release, scroll and drag hooks. measure also sets the static scaleNow, which
 * border, outline and flowButton read to snap to physical pixels, so those helpers belong inside
 * draw after measure has run. Text helpers pick their scale divisor from LauncherConfig.fonteNova
 * through newFont, so each drawing method and its width method must agree on that divisor.
 */
package br.com.lanromex.ui.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base dos menus do launcher: mede a tela uma vez por frame, aplica uma escala
 * única desenhando tudo no espaço virtual (640×360 como referência), ou seja
 * resolução mais alta = texto mais nítido, não maior. Também traz os desenhos
 * compartilhados entre todas as telas (cards, botões, toasts, moeda, setas).
 */
abstract class LauncherBase extends Screen {
    /**
     * ACCENT, ACCENT2, COINS and CASH are 24-bit RGB with a zero top byte, while MUTED through
     * BAD_TEXT carry an explicit 0xFF or 0xDB alpha byte.
     */
    static final int ACCENT = 0xFF5A1F; // laranja fogo
    static final int ACCENT2 = 0xFF7A45;
    static final int MUTED = 0xFF93A1B0; // cinza apagado
    static final int DIM = 0xFF5F6D7C;
    static final int TEXT = 0xFFE8EDF2;
    static final int LINE = 0xFF2A313A;
    static final int PANEL = 0xDB111D29;
    static final int COINS = 0xFFC629;
    static final int CASH = 0x5CC8F0;
    static final int GOOD = 0xFF3FBF7A;
    static final int BAD = 0xFFB3363A;
    static final int BAD_TEXT = 0xFFD0565A;

    /**
     * Virtual-to-GUI factor set by measure, never below 0.5; virtual coordinates times s give
     * unscaled GUI coordinates.
     */
    protected float s = 1f;
    /**
     * Static, so it is shared by every instance and holds whatever the last measure call computed.
     */
    static float scaleNow = 1f; // fator escala-da-gui × escala de design (p/ as bordas nítidas)
    /**
     * Only meaningful after measure; until the first frame they keep the 640×360 reference size.
     */
    protected int vw = 640, vh = 360; // tamanho no espaço virtual
    /**
     * An empty string means no toast; render tests isEmpty before checking the age.
     */
    private String toast = "";
    private long toastAt;

    protected LauncherBase() {
        super(Component.literal("BlockCaos"));
    }

    private void measure() {
        // Takes the tighter of the two axis ratios so the whole 640×360 reference fits. Example: a
        // 1280×720 GUI area gives min(2, 2) = 2 and vw×vh = 640×360; a 1000×360 area gives
        // min(1.5625, 1) = 1, so vw grows to 1000 while vh stays 360.
        s = Math.max(0.5f, Math.min(this.width / 640f, this.height / 360f));
        // this.width is already in GUI-scaled units, so multiplying by the window GUI scale yields
        // physical pixels per virtual unit; s = 2 with GUI scale 2 gives scaleNow = 4.
        scaleNow = s * (float) Minecraft.getInstance().getWindow().getGuiScale();
        // Integer truncation can leave vw and vh a unit short of width/s.
        vw = (int) (this.width / s);
        vh = (int) (this.height / s);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        // Drawn before the scale is pushed, so it covers the full unscaled screen.
        g.fillGradient(0, 0, this.width, this.height, 0xB8080D14, 0xF0080D14);
    }

    @Override
    public final void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        // Runs every frame so a window resize takes effect on the next render without a resize
        // hook.
        measure();
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.scale(s, s, 1f);
        // Mouse positions are truncated after division, so hit tests in draw use whole virtual
        // units.
        draw(g, (int) (mx / s), (int) (my / s), pt);
        // avisos globais
        AccountApi.refreshStatus(); // puxa o estado ao vivo
        // The banner is skipped only for LauncherLoginScreen instances, tested by type.
        if (AccountApi.maintenance && !(this instanceof LauncherLoginScreen)) {
            // faixa de manutenção (fora da tela de login)
            String titulo = "⚠ SERVIDOR EM MANUTENÇÃO";
            // mensagem com o motivo + a contagem regressiva até o servidor liberar
            String msgTxt = (AccountApi.maintenanceReason.isEmpty() ? "Voltamos já!" : AccountApi.maintenanceReason)
                    + (AccountApi.maintenanceEnd > 0 ? "  •  Volta em " + countdown(AccountApi.maintenanceEnd) : "");
            // Banner width is the wider of the two lines plus 30 units of padding, and it is
            // centred horizontally in virtual space.
            int w = Math.max(width(titulo, 0.9f, true), width(msgTxt, 0.75f, false)) + 30;
            int x = (vw - w) / 2, y = 32;
            g.fill(x, y, x + w, y + 26, 0xEE2A0E0E);
            border(g, x, y, w, 26, 0xFFFF6B6B);
            text(g, titulo, (vw - width(titulo, 0.9f, true)) / 2f, y + 4, 0.9f, 0xFFFF8A8A, true, false);
            text(g, msgTxt, (vw - width(msgTxt, 0.75f, false)) / 2f, y + 15, 0.75f, 0xFFFFE0E0, false, false);
        }
        // The toast stays visible for 3000 ms after the last toast() call, measured with the same
        // Util.getMillis clock.
        if (!toast.isEmpty() && Util.getMillis() - toastAt < 3000) {
            pose.pushPose(); // sobe na hierarquia de z: o toast sempre ganha de ícones/texto
            // A z offset of 900 keeps the toast above items and text that subclasses drew at lower
            // depths.
            pose.translate(0, 0, 900);
            // Measured with the plain font at scale 1, matching the unscaled drawString below.
            int w = font.width(toast) + 20;
            int x = (vw - w) / 2, y = vh - 60;
            g.fill(x, y, x + w, y + 18, 0xEE0A0E13);
            border(g, x, y, w, 18, 0xFFFF5A1F);
            g.drawString(font, toast, x + 10, y + 5, 0xFFFFFFFF, false); // sempre branco no toast
            pose.popPose();
        }
        // Closes the scale pushed before draw; the toast block pops its own nested pose first.
        pose.popPose();
    }

    /**
     * Called with the pose already scaled by s; every coordinate a subclass uses here is in the
     * vw×vh virtual space.
     */
    protected abstract void draw(GuiGraphics g, int mx, int my, float pt);

    /** coordenadas do mouse no espaço virtual */
    protected boolean click(int vx, int vy, int btn) {
        return false;
    }

    protected boolean release(int vx, int vy, int btn) {
        return false;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Re-measures because an input event can arrive after a resize and before the next render
        // updates s.
        measure();
        if (click((int) (mx / s), (int) (my / s), btn)) return true;
        return super.mouseClicked(mx, my, btn);
    }

    protected boolean scroll(int vx, int vy, double dy) {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        measure();
        if (scroll((int) (mx / s), (int) (my / s), dy)) return true;
        return super.mouseScrolled(mx, my, dx, dy);
    }

    protected boolean drag(int vx, int vy, int btn) {
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        measure();
        if (drag((int) (mx / s), (int) (my / s), btn)) return true;
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        measure();
        if (release((int) (mx / s), (int) (my / s), btn)) return true;
        return super.mouseReleased(mx, my, btn);
    }

    /**
     * The parameter shadows the scale field s; calling again replaces the text and restarts the
     * 3-second window.
     */
    protected void toast(String s) {
        toast = s;
        toastAt = Util.getMillis();
    }

    // ------------------------------------------------------------- avisos

    /** "02d 14:33:09" / "14:33:09" até um instante em ms, a partir de agora */
    static String countdown(long end) {
        // Remaining time in whole seconds, clamped to zero once end has passed. Example: 90061 s
        // left gives d = 1, h = 25 % 24 = 1, m = 1501 % 60 = 1, sec = 1, so "1d 01:00:01"; days
        // are not zero-padded.
        long s = Math.max(0, (end - System.currentTimeMillis()) / 1000);
        long d = s / 86400, h = s / 3600 % 24, m = s / 60 % 60, sec = s % 60;
        return (d > 0 ? d + "d " : "") + String.format("%02d:%02d:%02d", h, m, sec);
    }

    /** epoch millis → "29/02 • 23:59" (fuso local) */
    static String dateTime(long millis) {
        // Uses the JVM default time zone and builds a new formatter on each call.
        return java.time.format.DateTimeFormatter.ofPattern("dd/MM • HH:mm")
                .format(java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()));
    }

    /**
     * Cartão de aviso padrão: fundo escuro, borda e selo com cor, título, subtítulo,
     * texto (até duas linhas) e rodapé cinza. Quando {@code timerEnd > 0} mostra a
     * contagem regressiva em blocos à direita até o instante (epoch millis).
     */
    void notice(GuiGraphics g, int x, int y, int w, int h, int color, String badge, String title,
                String body, String footer, long timerEnd) {
        // Darkened background: each RGB channel divided by 5 under alpha 0xE6. Example: 0xFF5A1F
        // gives 255/5 = 0x33, 90/5 = 0x12, 31/5 = 0x06, so 0xE6331206.
        int dark = 0xE6000000 | ((((color >> 16) & 0xFF) / 5) << 16) | ((((color >> 8) & 0xFF) / 5) << 8) | (((color & 0xFF) / 5));
        g.fill(x, y, x + w, y + h, dark);
        // The border and the 2-unit left strip force full alpha, so callers can pass a 24-bit
        // color.
        border(g, x, y, w, h, 0xFF000000 | color);
        g.fill(x, y, x + 2, y + h, 0xFF000000 | color);
        // The badge circle is centred 20 units in from the left edge and vertically in the card,
        // radius 11.
        int cx = x + 20, cy = y + h / 2, raio = 11;
        for (int dy = -raio; dy <= raio; dy++) { // selo: círculo da cor do aviso com o ícone
            // Half-width of each 1-unit row from the circle equation; dy = 0 gives dx = 11 and dy
            // = ±11 gives 0, an empty row.
            int dx = (int) Math.sqrt(raio * raio - dy * dy);
            g.fill(cx - dx, cy + dy, cx + dx, cy + dy + 1, 0xFF000000 | color);
        }
        // Badge text reuses the darkened tone at full alpha so it contrasts with the filled
        // circle.
        text(g, badge, cx - width(badge, 1.2f, true) / 2f, cy - 5, 1.2f, dark | 0xFF000000, true,
                false);

        int tx = x + 38;
        // 96 units hold three 26-wide blocks on a 30-unit pitch plus a right margin; without a
        // timer the text takes that width.
        int timerW = timerEnd > 0 ? 96 : 0;
        int textW = w - (tx - x) - timerW - 8;
        text(g, title, tx, y + 6, 0.8f, 0xFF000000 | color, true, false);
        // Wrap width is divided by 0.75 because lines are drawn at 0.75 scale; textW 150 allows
        // 200 font units per line.
        var lines = font.split(Component.literal(body), (int) (textW / 0.75f));
        int ly = y + 17;
        // Shows at most two wrapped lines; any further lines are not drawn.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            PoseStack ps = g.pose();
            ps.pushPose();
            ps.translate(tx, ly, 0);
            ps.scale(0.75f, 0.75f, 1f);
            g.drawString(font, lines.get(i), 0, 0, 0xFFE6ECF2, false);
            ps.popPose();
            ly += 8;
        }
        // An empty footer draws nothing.
        if (!footer.isEmpty())
            text(g, footer, tx, y + h - 10, 0.65f, MUTED, false, false);

        if (timerEnd > 0) { // blocos de tempo (HORAS / MIN / SEG), atualizam por segundo
            // Hours are not reduced modulo 24, and each block is capped at 99 when shown, so five
            // days left displays 99 hours.
            long s = Math.max(0, (timerEnd - System.currentTimeMillis()) / 1000);
            long[] parts = {s / 3600, s / 60 % 60, s % 60};
            String[] labels = {"HORAS", "MIN", "SEG"};
            // Blocks start 96 units from the right edge and are 30 tall, centred vertically in the
            // card.
            int bx = x + w - timerW, by = y + (h - 30) / 2;
            for (int i = 0; i < 3; i++, bx += 30) {
                g.fill(bx, by, bx + 26, by + 30, 0x80000000);
                border(g, bx, by, 26, 30, 0x60000000 | color);
                String num = String.format("%02d", Math.min(99, parts[i]));
                text(g, num, bx + (26 - width(num, 1.3f, true)) / 2f, by + 5, 1.3f, 0xFFFFFFFF,
                        true, false);
                text(g, labels[i], bx + (26 - width(labels[i], 0.5f, false)) / 2f, by + 22, 0.5f,
                        MUTED, false, false);
            }
        }
    }

    // ---------------------------------------------------------- componentes

    static void card(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, PANEL);
        border(g, x, y, w, h, LINE);
    }

    static void dot(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y + 1, x + 4, y + 3, color);
        g.fill(x + 1, y, x + 3, y + 4, color);
    }

    /** pílula de filtro/seleção */
    int[] chip(GuiGraphics g, String label, int x, int y, boolean sel, int mx, int my) {
        int w = width(label, 0.8f, true) + 14;
        int[] box = {x, y, w, 16};
        if (sel) {
            g.fill(x, y, x + w, y + 16, 0xFFFF5A1F);
        } else {
            g.fill(x, y, x + w, y + 16, inside(box, mx, my) ? 0x30111D29 : 0x99111D29);
            border(g, x, y, w, 16, inside(box, mx, my) ? 0x80FF5A1F : LINE);
        }
        text(g, label, x + 7, y + 5, 0.8f, sel ? 0xFFFFFFFF : MUTED, true, false);
        return box;
    }

    /** botão sólido centralizado com cor própria */
    int[] solid(GuiGraphics g, String label, int x, int y, int w, int h, int color, int textCol, float textScale, int mx, int my) {
        int[] box = {x, y, w, h};
        // Hover lightens the given color through brighten, which keeps its alpha.
        g.fill(x, y, x + w, y + h, inside(box, mx, my) ? brighten(color) : color);
        // Vertical centring assumes a glyph height of 7 units times the text scale.
        text(g, label, x + (w - width(label, textScale, true)) / 2f, y + (h - 7 * textScale) / 2f, textScale, textCol, true, false);
        return box;
    }

    /** botão fantasma (borda, hover na cor de destaque) */
    int[] ghost(GuiGraphics g, String label, int x, int y, int w, int h, float textScale, int mx, int my) {
        int[] box = {x, y, w, h};
        boolean on = inside(box, mx, my);
        g.fill(x, y, x + w, y + h, on ? 0x30FFFFFF : 0x66080D14);
        border(g, x, y, w, h, on ? 0xFFFF5A1F : LINE);
        text(g, label, x + (w - width(label, textScale, true)) / 2f, y + (h - 7 * textScale) / 2f, textScale, TEXT, true, false);
        return box;
    }

    /**
     * Adds 30 to each RGB channel, clamped at 255, and keeps alpha; 0xFFFF5A1F becomes 0xFFFF783D.
     */
    static int brighten(int rgb) {
        return (rgb & 0xFF000000) | (Math.min(255, ((rgb >> 16) & 0xFF) + 30) << 16)
                | (Math.min(255, ((rgb >> 8) & 0xFF) + 30) << 8) | Math.min(255, (rgb & 0xFF) + 30);
    }

    /** texto maior que a caixa desliza em pêndulo no hover; senão é cortado com "..." */
    void marquee(GuiGraphics g, String text, int x, int y, float scale, boolean bold, int color, int boxW, boolean hover) {
        int tw = width(text, scale, bold);
        if (tw <= boxW || !hover) {
            text(g, fit(text, scale, bold, boxW), x, y, scale, color, bold, false);
            return;
        }
        int over = tw - boxW;
        // Cycle: 900 ms still at the start, travel ms sliding left, 900 ms still at the far end,
        // travel ms back. Example: 40 units of overflow gives travel = max(800, 1400) = 1400 and a
        // 4600 ms cycle.
        long in = 900, travel = Math.max(800, over * 35L);
        long cycle = in + travel + in + travel;
        long t = Util.getMillis() % cycle;
        // Piecewise offset: 0 during the first pause, linear up to over, held at over, then linear
        // back to 0.
        float off = t < in ? 0 : t < in + travel ? (float) (t - in) / travel * over
                : t < in + travel + in ? over : over * (1f - (float) (t - in - travel - in) / travel);
        int h = (int) Math.ceil(9 * scale) + 2; // altura do texto + folga
        // Virtual coordinates are multiplied by s to get GUI coordinates; the far edges are
        // rounded up so the visible box is not shrunk by truncation.
        g.enableScissor((int) (x * this.s), (int) ((y - 1) * this.s),
                (int) Math.ceil((x + boxW) * this.s), (int) Math.ceil((y + h) * this.s)); // recorta fixo nas bordas
        text(g, text, x - off, y, scale, color, bold, false);
        g.disableScissor();
    }

    /** Recorte (scissor) de uma caixa {x, y, w, h} em coordenadas virtuais; quem chama desliga com disableScissor. */
    void clip(GuiGraphics g, int[] b) {
        // Same virtual-to-GUI conversion as in marquee; the caller must call disableScissor after
        // drawing.
        g.enableScissor((int) (b[0] * this.s), (int) (b[1] * this.s),
                (int) Math.ceil((b[0] + b[2]) * this.s), (int) Math.ceil((b[1] + b[3]) * this.s));
    }

    String fit(String s, float scale, boolean bold, int maxW) {
        // Text that already fits is returned unchanged, without an ellipsis.
        if (width(s, scale, bold) <= maxW) return s;
        String out = s;
        while (out.length() > 1 && width(out + "...", scale, bold) > maxW) out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    /** ícone pelo nome na pasta icones (false = arquivo ausente) */
    static boolean icon(GuiGraphics g, String nome, int x, int y, int size) {
        // Returns false when Splash.file gives null or drawCover reports failure, which lets
        // callers draw a fallback.
        String path = Splash.file("icones", nome);
        return path != null && Splash.drawCover(g, path, x, y, size, size);
    }

    /** seta de "abrir"; fallback "›" quando falta o .png */
    void arrow(GuiGraphics g, int x, int y, int size, int color) {
        // The fallback glyph scales with the icon size (size/8) and is shifted a quarter of the
        // size to the right.
        if (!icon(g, "seta-direita", x, y, size)) text(g, "›", x + size / 4f, y, size / 8f, color, false, false);
    }

    /** barra de progresso fininha */
    static void bar(GuiGraphics g, int x, int y, int w, float pct, int color) {
        g.fill(x, y, x + w, y + 2, 0x14FFFFFF);
        // pct is clamped to 0..1, so overflow or negative progress cannot draw outside the 2-unit
        // track.
        g.fill(x, y, x + (int) (w * Math.max(0, Math.min(1, pct))), y + 2, color);
    }

    static boolean inside(int[] box, int mx, int my) {
        // Half-open test: the right and bottom edges are outside, and a null box is never hit.
        return box != null && mx >= box[0] && mx < box[0] + box[2] && my >= box[1] && my < box[1] + box[3];
    }

    /**
     * Borda fina de 1px com cantinhos cortados, desenhada na grade FÍSICA de pixels
     * (compensa a escala da GUI): todos os lados saem com a mesma espessura e os
     * cantos ficam nítidos.
     */
    static void border(GuiGraphics g, int x, int y, int w, int h, int c) {
        // Undoes the full physical scale, so with only the virtual scale s on the pose the net
        // result is one physical pixel per unit; calling it under an extra nested scale would
        // misplace the edges.
        float s = scaleNow;
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.scale(1f / s, 1f / s, 1f);
        // Example: x = 10 with scaleNow 3 starts at physical pixel 30; rounding both edges keeps
        // opposite sides exactly 1 pixel thick.
        int l = Math.round(x * s), t = Math.round(y * s);
        int r = Math.round((x + w) * s), b = Math.round((y + h) * s);
        int cut = 2;
        // Sides stop 2 pixels short of each corner, and single diagonal pixels at one pixel in
        // close the gap, giving a clipped corner.
        g.fill(l + cut, t, r - cut, t + 1, c); // topo
        g.fill(l + cut, b - 1, r - cut, b, c); // base
        g.fill(l, t + cut, l + 1, b - cut, c); // esquerda
        g.fill(r - 1, t + cut, r, b - cut, c); // direita
        g.fill(l + 1, t + 1, l + 2, t + 2, c); // diagonais cortando os cantos
        g.fill(r - 2, t + 1, r - 1, t + 2, c);
        g.fill(l + 1, b - 2, l + 2, b - 1, c);
        g.fill(r - 2, b - 2, r - 1, b - 1, c);
        ps.popPose();
    }

    static void outline(GuiGraphics g, int x, int y, int w, int h, int c, int t) {
        // Same physical-pixel snapping as border, but the corners are square and the thickness t
        // is in physical pixels, not virtual units.
        float s = scaleNow;
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.scale(1f / s, 1f / s, 1f);
        int l = Math.round(x * s), top = Math.round(y * s);
        int r = Math.round((x + w) * s), b = Math.round((y + h) * s);
        g.fill(l, top, r, top + t, c);
        g.fill(l, b - t, r, b, c);
        g.fill(l, top + t, l + t, b - t, c);
        g.fill(r - t, top + t, r, b - t, c);
        ps.popPose();
    }

    void text(GuiGraphics g, String s, float x, float y, float scale, int color, boolean bold, boolean shadow) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translate before scale so x, y stay virtual positions while only the glyphs shrink or
        // grow.
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        Component c = bold ? Component.literal(s).withStyle(ChatFormatting.BOLD) : Component.literal(s);
        g.drawString(font, c, 0, 0, color, shadow);
        pose.popPose();
    }

    int width(String s, float scale, boolean bold) {
        Component c = bold ? Component.literal(s).withStyle(ChatFormatting.BOLD) : Component.literal(s);
        // Rounded up so layout never underestimates; bold glyphs are wider, so the flag must match
        // the one passed to text.
        return (int) Math.ceil(font.width(c) * scale);
    }

    /** botão sólido (preenchido) ou primário (tonalidade) */
    int[] button(GuiGraphics g, String label, int x, int y, int w, int h, boolean accent, int mx, int my) {
        int[] box = {x, y, w, h};
        boolean hover = inside(box, mx, my);
        if (accent) {
            g.fill(x, y, x + w, y + h, hover ? 0xFFFF7A45 : 0xFFFF5A1F);
        } else {
            g.fill(x, y, x + w, y + h, hover ? 0x30FFFFFF : 0x8C080B0F);
            border(g, x, y, w, h, hover ? 0xFFFF5A1F : LINE);
        }
        // Labels are fixed at scale 1 and centred assuming an 8-unit line height.
        float s = 1f;
        text(g, label, x + (w - width(label, s, true)) / 2f, y + (h - 8) / 2f, s, accent ? 0xFFFFFFFF : 0xFFE6ECF2, true, false);
        return box;
    }

    // -------------------------------------------- fontes + textos ricos (tema)

    private static final net.minecraft.resources.ResourceLocation F_TITLE =
            rl("titulo"), F_TITLE_BOLD = rl("titulo_bold"), F_TEXT = rl("texto");

    static net.minecraft.resources.ResourceLocation rl(String path) {
        // All custom fonts, textures and sounds here resolve in the rizomaui namespace.
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rizomaui", path);
    }

    /** global: fonte nova ligada (LauncherConfig.fonteNova) */
    static boolean newFont() {
        // Reads the config on every call, so toggling the option changes text rendering on the
        // next frame.
        return LauncherConfig.get().fonteNova;
    }

    /** texto dos menus (fonte de texto) para Components */
    static net.minecraft.network.chat.Component textoMenu(String s) {
        return styled(s, F_TEXT, false);
    }

    private static net.minecraft.network.chat.Component styled(
            String s, net.minecraft.resources.ResourceLocation font, boolean force) {
        // With the new font off, force swaps the custom title font for vanilla bold; with it on,
        // force is ignored and only the font is changed.
        if (!newFont())
            return force ? Component.literal(s).withStyle(ChatFormatting.BOLD) : Component.literal(s);
        return Component.literal(s).withStyle(net.minecraft.network.chat.Style.EMPTY.withFont(font));
    }

    /** Saldos da direita para a esquerda com ícone (moeda/cash/fragmento/engrama). */
    static int saldos(GuiGraphics g, List<br.com.lanromex.ui.MenuData.Stat> stats, int right, int cy, float fs) {
        int x = right;
        // Icon size is 1.05 times the base size fs, rounded to whole units.
        int is = Math.round(fs * 1.05f);
        for (int i = stats.size() - 1; i >= 0; i--) {
            String raw = stats.get(i).text.trim();
            String tipo = "";
            for (String suf : new String[] {"Coins", "Cash", "Fragmentos", "Fragmento", "Engramas", "Engrama"})
                if (raw.endsWith(" " + suf)) {
                    tipo = suf.startsWith("Frag") ? "frag" : suf.startsWith("Engr") ? "engr" : suf.toLowerCase();
                    raw = raw.substring(0, raw.length() - suf.length()).trim();
                    break;
                }
            // Numbers draw at 0.72 of fs, centred vertically against the full fs height.
            float size = fs * 0.72f;
            int tw = btwS(raw, size);
            btS(g, raw, x - tw, cy + (fs - size) / 2f, size, -1);
            x -= tw;
            if (!tipo.isEmpty()) {
                // Moves left past the icon plus a gap of 0.35 fs.
                x -= is + Math.round(fs * 0.35f);
                int iy = cy + Math.round((fs - is) / 2f) - 1;
                switch (tipo) {
                    case "coins" -> ico(g, "moeda-coins", x, iy, is);
                    case "cash" -> ico(g, "moeda-cash", x, iy, is);
                    case "frag" -> {
                        var ps = g.pose();
                        ps.pushPose();
                        ps.translate(x, iy, 0);
                        // Items render 16 units wide, so scaling by is/16 fits the amethyst shard
                        // into the icon box.
                        ps.scale(is / 16f, is / 16f, 1f);
                        g.renderItem(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.AMETHYST_SHARD), 0, 0);
                        ps.popPose();
                    }
                    // Only the "engr" kind reaches this branch, since an empty tipo skips the
                    // switch.
                    default -> { // engrama, tingido de roxo
                        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(0.78f, 0.6f, 1.0f, 1f);
                        g.blit(rl("textures/marcadores/engrama.png"), x, iy, is, is, 0, 0, 128, 128, 128, 128);
                        // Resets the shader color so the purple tint does not leak into later
                        // draws.
                        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
                        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
                    }
                }
            }
            // Gap of 1.1 fs between consecutive stats.
            x -= Math.round(fs * 1.1f);
        }
        return x;
    }

    /** título (versão estática) */
    static void ttS(GuiGraphics g, String s, float x, float y, float scale, int color, boolean bold) {
        // The divisor makes scale behave like a pixel height: 11 for the custom title font, 9.5
        // for vanilla. With the new font, scale 11 gives k = 1.
        float k = newFont() ? scale / 11f : scale / 9.5f;
        PoseStack p = g.pose();
        p.pushPose();
        p.translate(x, y, 0);
        p.scale(k, k, 1f);
        g.drawString(net.minecraft.client.Minecraft.getInstance().font,
                styled(s, bold ? F_TITLE_BOLD : F_TITLE, true), 0, 0, color, false);
        p.popPose();
    }

    static int ttwS(String s, float scale, boolean bold) {
        // Must use the same divisor and styling as ttS, or measured widths drift from what is
        // drawn.
        float k = newFont() ? scale / 11f : scale / 9.5f;
        return (int) Math.ceil(net.minecraft.client.Minecraft.getInstance().font
                .width(styled(s, bold ? F_TITLE_BOLD : F_TITLE, true)) * k);
    }

    /** texto de corpo (versão estática) */
    static void btS(GuiGraphics g, String s, float x, float y, float scale, int color) {
        // Body text uses 9 with the custom font and 9.5 with vanilla.
        float k = newFont() ? scale / 9f : scale / 9.5f;
        PoseStack p = g.pose();
        p.pushPose();
        p.translate(x, y, 0);
        p.scale(k, k, 1f);
        g.drawString(net.minecraft.client.Minecraft.getInstance().font, styled(s, F_TEXT, false), 0, 0, color, false);
        p.popPose();
    }

    /** título com sombra, desenhado acima dos demais (z 200) */
    static void ttSombra(GuiGraphics g, String s, float x, float y, float scale, int color, boolean bold) {
        float k = newFont() ? scale / 11f : scale / 9.5f;
        PoseStack p = g.pose();
        p.pushPose();
        // The z offset of 200 lifts this title above elements drawn at z 0, and the true flag
        // draws it with the font's drop shadow.
        p.translate(x, y, 200);
        p.scale(k, k, 1f);
        g.drawString(net.minecraft.client.Minecraft.getInstance().font,
                styled(s, bold ? F_TITLE_BOLD : F_TITLE, true), 0, 0, color, true);
        p.popPose();
    }

    // acentos: troca a forma sem acento pela acentuada
    private static final String[][] ACENTOS = {
            {"Fabrica", "Fábrica"}, {"Exotico", "Exótico"}, {"Lendario", "Lendário"}, {"maxima", "máxima"},
            {"Maxima", "Máxima"}, {"Protecao", "Proteção"}, {"Tatica", "Tática"}, {"Tatico", "Tático"},
            {"Ultimo", "Último"}, {"Precisao", "Precisão"}, {"Cadencia", "Cadência"}, {"Resistencia", "Resistência"},
            {"Recuperacao", "Recuperação"}, {"Municao", "Munição"}, {"Reducao", "Redução"},
            {"Cacador Solitario", "Caçador Solitário"}, {"Reforcada", "Reforçada"}, {"Absorcao", "Absorção"},
            {"Defesa Rapida", "Defesa Rápida"}, {"Troca Rapida", "Troca Rápida"}, {"Estavel", "Estável"},
            {"Medico de Combate", "Médico de Combate"}};

    /** estilo do texto mantido, fonte nova só nas letras, acentos corrigidos */
    static net.minecraft.network.chat.Component textoRico(net.minecraft.network.chat.Component src) {
        net.minecraft.network.chat.MutableComponent out = net.minecraft.network.chat.Component.empty();
        // Visits every styled segment; returning an empty Optional keeps the visit going through
        // all parts.
        src.visit((style, part) -> {
            for (String[] par : ACENTOS) part = part.replace(par[0], par[1]);
            // Keeps each segment's original style, swapping only its font when the new font is on.
            out.append(net.minecraft.network.chat.Component.literal(part)
                    .withStyle(newFont() ? style.withFont(F_TEXT) : style));
            return java.util.Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        return out;
    }

    /** largura do texto de corpo */
    static int btwS(String s, float scale) {
        float k = newFont() ? scale / 9f : scale / 9.5f;
        // Width counterpart of btS, using the same divisor and styling.
        return (int) Math.ceil(net.minecraft.client.Minecraft.getInstance().font.width(styled(s, F_TEXT, false)) * k);
    }

    /** quebra texto de corpo em linhas que cabem em maxW (mesmo critério do desenho) */
    static List<String> wrapS(String s, float scale, int maxW) {
        List<String> out = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Greedy wrap on single spaces: a word that alone exceeds maxW still gets its own line,
        // and double spaces yield empty tokens that are kept.
        for (String w : s.split(" ")) {
            String test = line.length() == 0 ? w : line + " " + w;
            if (btwS(test, scale) > maxW && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(w);
            } else line = new StringBuilder(test);
        }
        // Empty input produces one empty token and therefore an empty list.
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    /** título (botões, abas, títulos de tela) */
    void tt(GuiGraphics g, String s, float x, float y, float scale, int color, boolean bold) {
        // Instance twin of ttS that uses the screen's own font field.
        float k = newFont() ? scale / 11f : scale / 9.5f; // escala equivalente à fonte vanilla Bold
        PoseStack p = g.pose();
        p.pushPose();
        p.translate(x, y, 0);
        p.scale(k, k, 1f);
        g.drawString(font, styled(s, bold ? F_TITLE_BOLD : F_TITLE, true), 0, 0, color, false);
        p.popPose();
    }

    /**
     * Width counterpart of tt with the same divisor and styling.
     */
    int ttw(String s, float scale, boolean bold) {
        float k = newFont() ? scale / 11f : scale / 9.5f;
        return (int) Math.ceil(font.width(styled(s, bold ? F_TITLE_BOLD : F_TITLE, true)) * k);
    }

    /** texto de corpo (descrições, dicas, contagens) */
    void bt(GuiGraphics g, String s, float x, float y, float scale, int color) {
        // Instance twin of btS using the screen's font field.
        float k = newFont() ? scale / 9f : scale / 9.5f; // calibrado p/ a escala equivalente da vanilla
        PoseStack p = g.pose();
        p.pushPose();
        p.translate(x, y, 0);
        p.scale(k, k, 1f);
        g.drawString(font, styled(s, F_TEXT, false), 0, 0, color, false);
        p.popPose();
    }

    int btw(String s, float scale) {
        float k = newFont() ? scale / 9f : scale / 9.5f;
        return (int) Math.ceil(font.width(styled(s, F_TEXT, false)) * k);
    }

    /**
     * Same trimming loop as fit, measured with title metrics.
     */
    String fitT(String s, float scale, boolean bold, int maxW) {
        if (ttw(s, scale, bold) <= maxW) return s;
        String out = s;
        while (out.length() > 1 && ttw(out + "...", scale, bold) > maxW) out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    /**
     * Same trimming loop as fit, measured with body metrics.
     */
    String fitB(String s, float scale, int maxW) {
        if (btw(s, scale) <= maxW) return s;
        String out = s;
        while (out.length() > 1 && btw(out + "...", scale) > maxW) out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    /** quebra não negrito (descrições) em linhas que cabem na largura */
    List<String> wrapB(String s, float scale, int maxW) {
        // Same greedy algorithm as wrapS, using the instance width btw.
        List<String> out = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String w : s.split(" ")) {
            String test = line.length() == 0 ? w : line + " " + w;
            if (btw(test, scale) > maxW && line.length() > 0) {
                out.add(line.toString());
                line = new StringBuilder(w);
            } else line = new StringBuilder(test);
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    // --------------------------------------------------------- ícones da UI

    static void ico(GuiGraphics g, String nome, int x, int y, int size, int tint) {
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // -1 skips tinting; otherwise the ARGB tint is split into shader RGBA, including alpha
        // from the top byte, to color a monochrome icon.
        if (tint != -1)
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(
                    ((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f,
                    (tint & 0xFF) / 255f, (tint >>> 24) / 255f); // tinge o monocromático
        // Icon textures are read as 64×64 and stretched to size×size.
        g.blit(rl("textures/launcher/icones/" + nome + ".png"), x, y, size, size, 0, 0, 64, 64, 64, 64);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    static void ico(GuiGraphics g, String nome, int x, int y, int size) {
        ico(g, nome, x, y, size, -1);
    }

    /** ícone proporcional (textura nw×nh) centrado na caixa boxW×boxH */
    static void icoFit(GuiGraphics g, String nome, int x, int y, int boxW, int boxH, int nw, int nh) {
        // Uniform fit: the smaller ratio wins. Example: a 64×32 texture in a 40×40 box gives s =
        // min(0.625, 1.25) = 0.625, so it draws at 40×20, offset 10 units down.
        float s = Math.min((float) boxW / nw, (float) boxH / nh);
        int w = Math.round(nw * s), h = Math.round(nh * s);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        g.blit(rl("textures/launcher/icones/" + nome + ".png"),
                x + (boxW - w) / 2, y + (boxH - h) / 2, w, h, 0, 0, nw, nh, nw, nh);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    // --------------------------------------------------------- botão "flow"

    // paradas do gradiente em loop (a última volta para a primeira)
    private static final int[] FLOW = {0xE8400C, 0xFF6A1F, 0xFFA040, 0xFF6A1F};

    /**
     * Botão de CTA com gradiente que FLUI pela largura, canto esquerdo chanfrado,
     * texto branco central e um brilho que corta o botão de tempos em tempos.
     */
    void flowButton(GuiGraphics g, String label, int x, int y, int w, int h, boolean hover) {
        float s = scaleNow;
        PoseStack ps = g.pose();
        ps.pushPose();
        // Works in physical pixels so each 1-pixel column of the gradient and chamfer is drawn
        // without seams.
        ps.scale(1f / s, 1f / s, 1f); // grade de pixels físicos: os cantos ficam suaves
        int l = Math.round(x * s), t = Math.round(y * s);
        int r = Math.round((x + w) * s), b = Math.round((y + h) * s);
        int corner = Math.round(8 * s); // largura do chanfro
        int wPx = r - l;
        long now = Util.getMillis();
        float flow = (now % 4000) / 4000f; // o gradiente percorre uma volta a cada 4s
        float shine = now % 3400 / 3400f; // o brilho corta o botão a cada 3.4s
        // During the first 55% of each 3.4 s cycle the shine centre moves from -0.15 to 1.15 of
        // the width; afterwards it is set to 9, far enough away that no column is within the 0.09
        // band.
        float shineX = shine < 0.55f ? -0.15f + shine / 0.55f * 1.3f : 9f; // desliza e some
        for (int px = 0; px < wPx; px++) {
            float u = (float) px / wPx;
            // u/3 means the button width spans a third of the stop loop, which slides by flow each
            // frame. Example: u = 0.5 with flow = 0 gives pos ≈ 0.667, blending stop 0 toward stop
            // 1 at two thirds.
            float pos = ((u / 3f + flow) % 1f) * FLOW.length;
            int i = (int) pos % FLOW.length, j = (i + 1) % FLOW.length;
            int col = lerpColor(FLOW[i], FLOW[j], pos - (int) pos);
            float dShine = Math.abs(u - shineX);
            if (dShine < 0.09f) col = lerpColor(col, 0xFFFFFF, (1f - dShine / 0.09f) * 0.55f); // brilho branco
            if (hover) col = lerpColor(col, 0xFFFFFF, 0.12f);
            // Inside the chamfer the column top descends linearly from the bottom at px = 0 to the
            // top at px = corner.
            int top = px < corner ? t + Math.round((b - t) * (1f - (float) px / corner)) : t;
            g.fill(l + px, top, l + px + 1, b, 0xFF000000 | col);
        }
        ps.popPose();
        // Label scale is half the height, capped at 9.5.
        float ts = Math.min(h * 0.5f, 9.5f);
        int tw = ttw(label, ts, true);
        // The chamfer width is converted back to virtual units so the label centres over the
        // unchamfered part.
        float corr = corner / s; // recentraliza descontando o chanfro
        tt(g, label, x + corr + (w - corr - tw) / 2f, y + (h - ts * 0.72f) / 2f - 0.5f, ts, 0xFFFFFFFF, true);
    }

    // ------------------------------------------------------- ranks por sprite

    static final java.util.Map<String, String> RANK_NAMES = java.util.Map.of(
            "vip", "VIP", "vipplus", "VIP+", "mvp", "MVP", "mvpplus", "MVP+");
    /**
     * Source widths of the rank textures, all drawn from a 144-pixel-tall image.
     */
    private static final java.util.Map<String, Integer> RANK_W = java.util.Map.of(
            "vip", 480, "vipplus", 480, "mvp", 480, "mvpplus", 480);

    /**
     * Desenha o sprite do rank em (x,y) com altura h (largura proporcional), com halo
     * dourado pulsante nos "plus" e nos "mvp" e um BRILHO que atravessa o logo de tempos
     * em tempos. mirror=true ancora pela DIREITA (x = borda final). Retorna a largura.
     */
    int rankTag(GuiGraphics g, String rank, int x, int y, int h, boolean mirror) {
        Integer base = RANK_W.get(rank);
        // Unknown ranks draw nothing and report zero width.
        if (base == null) return 0;
        // Width keeps the texture aspect: h = 18 gives 480 × 18 / 144 = 60.
        int w = Math.round(base * h / 144f);
        int sx = mirror ? x - w : x;
        long now = Util.getMillis();
        boolean glow = rank.endsWith("plus"); // "plus": brilho mais forte
        boolean mvp = rank.startsWith("mvp");
        if (glow || mvp) { // halo dourado pulsante (VIP+/MVP/MVP+) ANTES do logo → o logo cobre o centro
            // Pulse between 0 and 1 with a 2.4 s sine period.
            float pulse = (float) (0.5 + 0.5 * Math.sin(now / 2400.0 * Math.PI * 2));
            for (int k = 2; k >= 1; k--) // anéis concêntricos p/ um halo difuso
                g.fill(sx - k, y + 1 - k, sx + w + k, y + h - 1 + k, ((int) (pulse * 18 / k) << 24) | 0xFFC629);
        }
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        g.blit(rl("textures/launcher/ranks/" + rank + ".png"), sx, y, w, h, 0, 0, base, 144, base, 144);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        long period = rank.equals("vip") ? 4000 : 3000; // VIP varre a cada 4s, os demais a cada 3s
        float t = (float) (now % period) / period;
        if (t < 0.35f) { // brilho vertical atravessando o logo
            // The shine centre travels from 0.2 w left of the logo to 0.2 w past it during the
            // first 35% of the period.
            float bx = sx - w * 0.2f + t / 0.35f * w * 1.4f;
            for (int off = -3; off <= 3; off++) {
                int col = Math.round(bx + off);
                // Alpha falls off linearly with column distance: at off = ±3 it is a quarter of
                // the peak of 120 or 80.
                int alpha = (int) ((glow ? 120 : 80) * (1f - Math.abs(off) / 4f));
                // Columns outside the logo are skipped, so the sweep never spills past the sprite.
                if (col >= sx && col < sx + w) g.fill(col, y + 1, col + 1, y + h - 1, (alpha << 24) | 0xFFF6D0);
            }
        }
        return w;
    }

    static int lerpColor(int a, int b, float t) {
        // t is clamped to 0..1 and the result has no alpha byte, so callers OR in 0xFF000000.
        // Example: a = 0x000000, b = 0xFFFFFF, t = 0.5 gives 0x7F7F7F.
        t = Math.max(0, Math.min(1, t));
        return ((int) (((a >> 16) & 0xFF) + ((((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t)) << 16)
                | ((int) (((a >> 8) & 0xFF) + ((((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t)) << 8)
                | (int) ((a & 0xFF) + (((b & 0xFF) - (a & 0xFF)) * t));
    }

    // ---------------------------------------------------------------- fumaça

    /** 3 camadas de fumaça rolando em loops diferentes sobre o degradê */
    static void smoke(GuiGraphics g, int w, int h) {
        long t = Util.getMillis();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // camada lenta larga (forte), rolando no sentido oposto + onda senoidal
        drawSmoke(g, "fumaca2", w, h, 1f - (t % 140000) / 140000f, 0.55f, 1.25f,
                (float) Math.sin(t / 11000.0) * 0.04f, 1f);
        // camada intermediária com brilho oscilante
        drawSmoke(g, "fumaca1", w, h, (t % 90000) / 90000f, 0.62f, 1.0f,
                (float) Math.sin(t / 7000.0) * 0.03f, (float) Math.sin(t / 9000.0) * 0.1f + 0.9f);
        // camada rápida, menor e mais fraca
        drawSmoke(g, "fumaca2", w, h, (t % 60000) / 60000f, 0.4f, 0.8f, 0.22f + (float) Math.sin(t / 5000.0) * 0.03f,
                (float) Math.sin(t / 6000.0 + 1.3) * 0.15f + 0.85f);
        // Restores a neutral shader color after the layers change it.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, 1);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    private static void drawSmoke(GuiGraphics g, String tex, int w, int h,
                                  float t, float alpha, float size, float dy, float bright) {
        // Alpha is scaled by the brightness factor and capped at 1.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1, 1, 1, Math.min(1f, alpha * bright));
        // Tile width is twice the height to match the 2:1 texture, so size scales the layer
        // relative to screen height.
        int s = Math.round(h * size), tile = s * 2; // textura é 2:1 (1024×512)
        // One full tile of scroll per loop, so the wrap at t = 1 is seamless; the first layer
        // passes 1 - t to move the other way.
        float scroll = t * tile;
        int y = (h - s) / 2;
        PoseStack ps = g.pose();
        ps.pushPose();
        ps.translate(-scroll, dy * h, 0);
        // Tiles start at x = 0 and, since scroll is below one tile, the first tile covers the left
        // edge; the loop stops once the shifted tiles pass w.
        for (int x = 0; x - scroll < w; x += tile)
            g.blit(rl("textures/launcher/fx/" + tex + ".png"), x, y, tile, s, 0, 0, 1024, 512, 1024, 512);
        ps.popPose();
    }

    // ------------------------------------------------------------------ som

    static void play(net.minecraft.sounds.SoundEvent sfx, float vol, float pitch) {
        // Plays the sound as a UI sound with the given volume and pitch.
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(sfx, vol, pitch));
    }

    static void som(String nome, float vol, float pitch) {
        // Builds a new variable-range sound event in the rizomaui namespace on each call.
        play(net.minecraft.sounds.SoundEvent.createVariableRangeEvent(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("rizomaui", nome)), vol, pitch);
    }
}
