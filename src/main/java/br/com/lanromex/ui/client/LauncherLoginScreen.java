/*
 * Login and account-creation screen with two tabs that share the username and password fields.
 * Each draw lays out the card and stores the hit boxes of its controls as {x, y, width, height}
 * arrays, and click and the keyboard handlers act on the boxes from the last frame. submit checks
 * the input locally, then hands it to AccountApi.login. The asynchronous reply sets the error,
 * errorKind, tab and focus state that the next draw shows, or calls finish, which opens the local
 * session, saves the config and moves to LauncherScreen. init can also finish on its own when a
 * saved token is still accepted.
 */
package br.com.lanromex.ui.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.sounds.SoundEvents;

/**
 * Aba única de login/cadastro no estilo launcher premium: card com abas,
 * labels uppercase sobre os campos, caps-lock, status de manutenção com contador.
 */
public class LauncherLoginScreen extends LauncherBase {
    private static final int BLUE = 0x6FA8FF;
    private static final int RED = 0xFF6B6B;
    private static final int YELLOW = 0xFFC83D;
    private static final int OK_GREEN = 0xFF7EE0A1;

    /**
     * Prefilled from the last saved username. Only ASCII letters, digits and underscore are typed
     * into it, up to 16 characters.
     */
    private String user;
    private String password = "";
    private String repeat = "";
    /**
     * tab is 0 for login and 1 for account creation. focus is 0 for the username, 1 for the
     * password and 2 for the repeated password, which exists only on tab 1.
     */
    private int tab, focus;
    /**
     * busy is true while a request is pending, and submit returns early while it is set. caps is a
     * guess from typed letters and the toggle key, not a read of the keyboard state.
     */
    private boolean busy, remember = true, showPass, caps;
    private String error = "";
    // 0 erro comum  1 manutenção  2 acesso antecipado  3 conta banida
    private int errorKind;
    /**
     * Name the server reported as having no account. It drives the hint box on the create tab and
     * is cleared once the user types a different name.
     */
    private String notFound = "";
    /**
     * Stays zero until the first init, so it serves as a run-once guard and as the time base of
     * the animations.
     */
    private long openedAt;

    /**
     * Rebuilt on every draw. Boxes of controls absent from the current tab are set to null.
     */
    private int[] userBox, passBox, repeatBox, rememberBox, enterBox, createBox, forgotBox, loginLink, tabLogin, tabCreate;
    /**
     * Each entry holds x, y, width, height and a fifth value, the action index passed to
     * footerAction.
     */
    private final List<int[]> footer = new ArrayList<>();
    private final List<int[]> eyes = new ArrayList<>();
    /**
     * Message handed to the next instance of this screen. The constructor shows it once and then
     * empties it.
     */
    static String aviso = "";

    public LauncherLoginScreen() {
        this.user = LauncherConfig.get().ultimoUsuario;
        if (!aviso.isEmpty()) {
            this.error = aviso;
            aviso = "";
        }
    }

    @Override
    protected void init() {
        // init runs again whenever the window is resized. The guard keeps the auto-login request
        // from being sent twice and keeps openedAt from being reset.
        if (openedAt != 0L) return;
        openedAt = Util.getMillis();
        // With a remembered name, typing starts in the password field.
        if (!user.isEmpty()) focus = 1;
        String saved = LauncherConfig.get().token;
        // Tries the saved token only when no session is open. busy blocks a manual submit until
        // the reply arrives.
        if (!saved.isEmpty() && !AccountApi.loggedIn()) {
            busy = true;
            AccountApi.token = saved;
            // A reply with "nome" logs straight in. The "conectada" error drops the token from
            // memory but keeps it in the config. Any other reply, null included, also erases it
            // from the config and saves.
            AccountApi.me(o -> {
                busy = false;
                if (o != null && o.has("nome")) {
                    finish(o.get("nome").getAsString());
                } else if (o != null && o.has("erro") && "conectada".equals(o.get("erro").getAsString())) {
                    AccountApi.token = "";
                    fail(o.has("mensagem") ? o.get("mensagem").getAsString() : "Essa conta já está aberta em outro jogo.");
                } else {
                    AccountApi.token = "";
                    LauncherConfig.get().token = "";
                    LauncherConfig.save();
                }
            });
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partialTick) {
        // Without the video frame, only a solid fill is drawn and the smoke and gradient overlays
        // are skipped.
        if (!FundoVideo.draw(g, 0, 0, width, height)) {
            g.fill(0, 0, width, height, 0xFF080D14);
            return;
        }
        smoke(g, width, height);
        g.fillGradient(0, 0, width, height, 0x80080D14, 0xD0080D14);
        int colW = width / 2;
        // Darkens the left half in 16 vertical strips whose alpha falls as 0x90*(1-i/16): 0x90 at
        // i=0, 0x48 at i=8 and 0x09 at i=15. Multiplying before dividing in x0 and x1 leaves no
        // gaps between strips.
        for (int i = 0; i < 16; i++) {
            int x0 = i * colW / 16, x1 = (i + 1) * colW / 16;
            g.fill(x0, 0, x1, height, ((int) (0x90 * (1.0F - i / 16.0F)) << 24) | 0x080D14);
        }
    }

    @Override
    protected void draw(GuiGraphics g, int mx, int my, float pt) {
        // Elapsed time in 50 ms units since the screen first opened.
        float t = (Util.getMillis() - openedAt) / 50.0F;

        int cx = 30, cy = 24;
        RenderSystem.enableBlend();
        g.blit(rl("textures/launcher/blockcaos/emblema.png"), cx, cy - 2, 38, 38, 0.0F, 0.0F, 256, 256, 256, 256);
        g.blit(rl("textures/launcher/blockcaos/nome.png"), cx + 46, cy + 6, 132, 14, 0.0F, 0.0F, 1024, 106, 1024, 106);
        RenderSystem.disableBlend();
        tt(g, "DAYZ  •  TEAM DEATHMATCH  •  FFA", cx + 46, cy + 25, 7, 0xFFC9D2DB, false);

        // card à direita
        eyes.clear();
        // Card 212 wide, placed 55 from the right edge, with fields inset 16 on each side, so fw
        // is 180.
        int W = 212, X = vw - W - 55, fw = W - 32, fx = X + 16;
        // Only ordinary errors (kind 0) appear inside the card, cut to two wrapped lines. Kinds 1
        // to 3 go to the notice panel instead.
        List<String> err = (!error.isEmpty() && errorKind == 0) ? wrapB(error, 6.5f, fw) : List.of();
        if (err.size() > 2) {
            err = err.subList(0, 2);
        }
        List<String> hint = (tab == 1 && !notFound.isEmpty())
                ? wrapB("Ainda não existe conta com o nome " + notFound + ". Crie agora com ele.", 6.5f, fw - 12)
                : List.of();
        // Matches what errorLines adds: 8 per line plus 6, so two lines give 22 and a login card
        // 222 high.
        int errBlock = err.isEmpty() ? 0 : err.size() * 8 + 6;
        // On the create tab the hint box adds hint.size()*8+8, plus the 6 gap after it, which is
        // the extra 14 here.
        int cardH = tab == 0 ? 200 + errBlock : 172 + errBlock + (hint.isEmpty() ? 0 : hint.size() * 8 + 14);
        // Centred on a fixed height of 206, not on cardH, so extra error or hint lines make the
        // card grow downward. The top never goes above 84.
        int Y = Math.max(84, (vh - 206) / 2 - 10);
        // prévia 3D do personagem ao lado do card, com a skin do último usuário salvo
        String last = LauncherConfig.get().ultimoUsuario;
        // Falls back to "Steve" when the saved name is invalid or empty. The model sits at X/2 and
        // its angle swings 10 either side of 25 over time.
        PlayerPreview.draw(g, OfflineAccount.valid(last) ? last : "Steve",
                (X) / 2f, Y + 202, 94.76f,
                25f + (float) Math.sin(t * 0.01) * 10f, t);
        g.fill(X, Y, X + W, Y + cardH, 0xF0111D29);
        border(g, X, Y, W, cardH, 0xFF2A313A);
        // Accent stripe 2 high, which is why the tabs start at Y+2.
        g.fill(X, Y, X + W, Y + 2, 0xFFFF5A1F);

        // abas
        int half = W / 2;
        tabLogin = tabButton(g, "ENTRAR", X, Y + 2, half, tab == 0, mx, my);
        tabCreate = tabButton(g, "CRIAR CONTA", X + half, Y + 2, W - half, tab == 1, mx, my);

        // Fields start below the 24-high tab bar plus a 12 gap.
        int fy = Y + 2 + 24 + 12;
        if (tab == 0) {
            userBox = labeled(g, "USUÁRIO", fx, fy, fw, user, "Seu nome no jogo", focus == 0, false, mx, my);
            fy += 32;
            passBox = labeled(g, "SENHA", fx, fy, fw, password, "Sua senha", focus == 1, true, mx, my);
            // Cleared so that a box left over from the create tab cannot be clicked here.
            repeatBox = null;
            fy += 30;
            if (caps && focus == 1) bt(g, "⚠ Caps Lock ligado", fx, fy, 6, 0xFFFFC069);
            fy += 10;
            // The hit box is 110 wide, so clicking the label also toggles the checkbox.
            rememberBox = new int[]{fx, fy, 110, 10};
            g.fill(fx, fy, fx + 8, fy + 8, remember ? 0xFFFF5A1F : 0x30FFFFFF);
            border(g, fx, fy, 8, 8, 0x80A9C3DD);
            bt(g, "Lembrar neste computador", fx + 13, fy + 1, 6.5f, 0xFFC9D2DB);
            String forgot = "Esqueci a senha";
            int forgotW = btw(forgot, 6.5f);
            // Right-aligned to the end of the field width.
            forgotBox = new int[]{fx + fw - forgotW, fy, forgotW, 10};
            bt(g, forgot, fx + fw - forgotW, fy + 1, 6.5f, inside(forgotBox, mx, my) ? 0xFFFFFFFF : 0xFFFF8A5D);
            fy += 16;
            // errorLines returns the y below the error block, so the button moves down when errors
            // exist.
            fy = errorLines(g, err, fx, fy);
            // Both tabs store their main button in enterBox, and click sends it to submit either
            // way.
            enterBox = cta(g, busy ? "ENTRANDO..." : "ENTRAR", fx, fy, fw, 24, true, mx, my);
            fy += 34;
            g.fill(fx, fy, fx + fw, fy + 34, 0x1AFF5A1F);
            border(g, fx, fy, fw, 34, 0x73FF5A1F);
            tt(g, "PRIMEIRA VEZ AQUI?", fx + 8, fy + 7, 8.5f, 0xFFFFFFFF, true);
            bt(g, "Crie sua conta grátis em 30 s.", fx + 8, fy + 19, 6, 0xFFC9D2DB);
            createBox = cta(g, "CRIAR CONTA", fx + fw - 66, fy + 8, 58, 18, false, mx, my);
            loginLink = null;
        } else {
            if (!hint.isEmpty()) {
                int hh = hint.size() * 8 + 8;
                g.fill(fx, fy, fx + fw, fy + hh, 0x1F4DA3FF);
                border(g, fx, fy, fw, hh, 0x734DA3FF);
                int hy = fy + 5;
                for (String l : hint) {
                    bt(g, l, fx + 6, hy, 6.5f, 0xFFCFE4FF);
                    hy += 8;
                }
                fy += hh + 6;
            }
            userBox = labeled(g, "USUÁRIO", fx, fy, fw, user, "Escolha seu nome no jogo", focus == 0, false, mx, my);
            fy += 30;
            // Validates the trimmed name, as submit does.
            if (OfflineAccount.valid(user.trim())) {
                bt(g, "✔ Nome válido  •  3 a 16 letras, números ou _", fx, fy, 6, OK_GREEN);
            } else {
                bt(g, "3 a 16 letras, números ou _  •  É o nome que aparece no jogo", fx, fy, 6, 0xFF93A1B0);
            }
            fy += 12;
            // Two fields side by side with an 8 gap: with fw 180, each is 86 wide.
            int half2 = (fw - 8) / 2;
            passBox = labeled(g, "SENHA", fx, fy, half2, password, "Crie uma senha", focus == 1, true, mx, my);
            repeatBox = labeled(g, "REPETIR SENHA", fx + half2 + 8, fy, fw - half2 - 8, repeat, "Digite de novo", focus == 2, true, mx, my);
            fy += 30;
            // Only one hint line fits. The caps warning comes first, then a mismatch, then the
            // general rule.
            if (caps && (focus == 1 || focus == 2)) {
                bt(g, "⚠ Caps Lock ligado", fx, fy, 6, 0xFFFFC069);
            } else if (!repeat.isEmpty() && !repeat.equals(password)) {
                bt(g, "✖ As senhas não são iguais", fx, fy, 6, 0xFFFF8A8A);
            } else {
                bt(g, "Mínimo de 6 caracteres. Não use a senha de outro site.", fx, fy, 6, 0xFF93A1B0);
            }
            fy += 14;
            fy = errorLines(g, err, fx, fy);
            enterBox = cta(g, busy ? "CRIANDO..." : "CRIAR CONTA E JOGAR", fx, fy, fw, 24, true, mx, my);
            fy += 32;
            String left = "Já tem conta? ", link = "Entrar";
            int lw = btw(left, 6.5f), lk = btw(link, 6.5f);
            // Centres the combined width of both text pieces inside the field width.
            int lx = fx + (fw - lw - lk) / 2;
            bt(g, left, lx, fy, 6.5f, 0xFF93A1B0);
            // Only the "Entrar" word is clickable. Its box starts one pixel above the text.
            loginLink = new int[]{lx + lw, fy - 1, lk, 10};
            bt(g, link, lx + lw, fy, 6.5f, inside(loginLink, mx, my) ? 0xFFFFFFFF : 0xFFFF8A5D);
            createBox = null;
            forgotBox = null;
            rememberBox = null;
        }

        // aviso de status ao lado do logo
        int noticeX = cx + 200, noticeW = vw - 55 - noticeX, noticeY = cy - 2, noticeH = 48;
        long now = System.currentTimeMillis();
        // The maintenance flag from AccountApi takes precedence over any notice chosen by
        // errorKind.
        if (AccountApi.maintenance) {
            notice(g, noticeX, noticeY, noticeW, noticeH, YELLOW, "!", "SERVIDOR EM MANUTENÇÃO",
                    AccountApi.maintenanceReason.isEmpty()
                            ? "Estamos preparando uma atualização. Voltamos já!"
                            : AccountApi.maintenanceReason,
                    "Fique por dentro no Discord: discord.servidor.example",
                    AccountApi.maintenanceEnd);
        } else if (errorKind == 2 && !error.isEmpty()) {
            // A countdown target is passed only when opening is in the future and less than
            // 360,000,000 ms (100 hours) away. Otherwise 0L is passed, as in the branches without
            // a countdown.
            boolean fila = AccountApi.openingAt > now;
            notice(g, noticeX, noticeY, noticeW, noticeH, BLUE, "i",
                    fila ? "ACESSO ANTECIPADO  •  ABERTURA EM " + dateTime(AccountApi.openingAt)
                            : "ACESSO ANTECIPADO",
                    error,
                    "Entre no Discord para saber da abertura: discord.servidor.example",
                    fila && (AccountApi.openingAt - now) < 360_000_000L ? AccountApi.openingAt : 0L);
        } else if (errorKind == 3 && !error.isEmpty()) {
            notice(g, noticeX, noticeY, noticeW, noticeH, RED, "✖", "CONTA BANIDA", error,
                    "Acha que foi engano? Abra um ticket no Discord.", 0L);
        } else if (errorKind == 1 && !error.isEmpty()) {
            notice(g, noticeX, noticeY, noticeW, noticeH, YELLOW, "!", "SERVIDOR EM MANUTENÇÃO", error,
                    "Fique por dentro no Discord: discord.servidor.example", 0L);
        }

        footer.clear();
        // The array position is the action index: footerAction maps 0 and 1 to the configured
        // Discord URI, 2 to the options screen and 3 to stopping the client.
        String[] links = {"DISCORD", "SUPORTE", "CONFIGURAÇÕES", "SAIR"};
        int lx = X, ly = vh - 18;
        for (int i = 0; i < links.length; i++) {
            int lw2 = ttw(links[i], 8, false);
            int[] box = {lx, ly, lw2, 10};
            tt(g, links[i], lx, ly + 2, 8, inside(box, mx, my) ? 0xFFFF8A5D : 0xFFC9D2DB, false);
            footer.add(new int[]{lx, ly, lw2, 10, i});
            // Links are laid left to right from the card's x with a 13 gap.
            lx += lw2 + 13;
        }
        String h1 = "Problemas para entrar? ", h2 = "Fale com a equipe no Discord";
        bt(g, h1, cx, vh - 16, 6.5f, 0xFF93A1B0);
        int[] hb = {cx + btw(h1, 6.5f), vh - 17, btw(h2, 6.5f), 10};
        bt(g, h2, hb[0], vh - 16, 6.5f, inside(hb, mx, my) ? 0xFFFFFFFF : 0xFFFF8A5D);
        // The help link reuses action 0, the same as the first footer link.
        footer.add(new int[]{hb[0], hb[1], hb[2], hb[3], 0});
    }

    /**
     * Draws a tab 24 high and returns its box. The active tab gets an accent underline and white
     * text; inactive tabs get a dark fill that lightens on hover.
     */
    private int[] tabButton(GuiGraphics g, String label, int x, int y, int w, boolean active, int mx, int my) {
        int h = 24;
        int[] box = {x, y, w, h};
        boolean hover = inside(box, mx, my);
        if (!active) g.fill(x, y, x + w, y + h, hover ? 0x66080D14 : 0x8C080D14);
        if (active) g.fill(x, y + h - 2, x + w, y + h, 0xFFFF5A1F);
        float s = 9f;
        tt(g, label, x + (w - ttw(label, s, true)) / 2f, y + (h - s * 0.72f) / 2f - 1, s,
                active ? 0xFFFFFFFF : (hover ? 0xFFE8EDF2 : 0xFF93A1B0), true);
        return box;
    }

    /**
     * Draws a button and returns its box. A primary button is solid and lightens on hover; a
     * secondary one is outlined and transparent unless hovered.
     */
    private int[] cta(GuiGraphics g, String label, int x, int y, int w, int h, boolean primary, int mx, int my) {
        int[] box = {x, y, w, h};
        boolean hover = inside(box, mx, my);
        if (primary) {
            g.fill(x, y, x + w, y + h, 0xFF000000 | (hover ? 0xFF7A45 : 0xFF5A1F));
        } else {
            g.fill(x, y, x + w, y + h, hover ? 0x33FF5A1F : 0);
            border(g, x, y, w, h, 0xFFFF5A1F);
        }
        float s = primary ? 10 : 7.5f;
        tt(g, label, x + (w - ttw(label, s, true)) / 2f, y + (h - s * 0.72f) / 2f - 0.5f, s,
                primary ? 0xFFFFFFFF : (hover ? 0xFFFFFFFF : 0xFFFF8A5D), true);
        return box;
    }

    /**
     * Draws an uppercase label with a 20-high field 8 below it, and returns only the field's box.
     * Password fields reserve a show/hide toggle on the right and add its box to eyes; every
     * toggle flips the same showPass flag.
     */
    private int[] labeled(GuiGraphics g, String label, int x, int y, int w, String value,
                          String hint, boolean focused, boolean isPass, int mx, int my) {
        bt(g, label, x, y, 6, 0xFFC9D2DB);
        y += 8;
        int h = 20;
        int[] box = {x, y, w, h};
        g.fill(x, y, x + w, y + h, 0xFF0B141D);
        border(g, x, y, w, h, focused ? 0xFFFF5A1F : (inside(box, mx, my) ? 0xFF3A4B5C : 0xFF2A3A4A));
        int tx = x + 7;
        int rightPad = 0;
        if (isPass) {
            String eye = showPass ? "OCULTAR" : "VER";
            rightPad = ttw(eye, 6.5f, true) + 10;
            int[] eBox = {x + w - rightPad, y, rightPad, h};
            tt(g, eye, x + w - rightPad + 5, y + 7, 6.5f,
                    inside(eBox, mx, my) ? 0xFFFFFFFF : 0xFF93A1B0, true);
            eyes.add(eBox);
        }
        String text = (isPass && !showPass) ? "•".repeat(value.length()) : value;
        // mostra só o trecho final do texto se for maior que o campo
        int maxW = w - 14 - rightPad;
        // Drops leading characters until the text fits, so the end near the cursor stays visible.
        // At least one character always remains.
        while (text.length() > 1 && btw(text, 8) > maxW) {
            text = text.substring(1);
        }
        if (value.isEmpty()) {
            bt(g, hint, tx, y + 6.5f, 7, 0xFF5F6D7C);
        } else {
            bt(g, text, tx, y + 6, 8, 0xFFFFFFFF);
        }
        // The cursor blinks with a 500 ms on/off cycle and sits after the visible text, or at the
        // start when the field is empty.
        if (focused && (Util.getMillis() / 500L) % 2L == 0L) {
            int cursorX = tx + (value.isEmpty() ? 0 : btw(text, 8)) + 1;
            g.fill(cursorX, y + 5, cursorX + 1, y + h - 5, 0xFFFFFFFF);
        }
        return box;
    }

    /**
     * Returns y unchanged for no errors; otherwise returns y + 8 per line + 6, the same amount as
     * errBlock in draw.
     */
    private int errorLines(GuiGraphics g, List<String> err, int x, int y) {
        if (err.isEmpty()) return y;
        for (String s : err) {
            bt(g, s, x, y, 6.5f, 0xFFFF8A8A);
            y += 8;
        }
        return y + 6;
    }

    /**
     * Leaves the current tab untouched when it is already shown. A change clears every error kind,
     * and going to login also drops the signup hint and the repeated password.
     */
    private void switchTab(int newTab) {
        if (tab == newTab) return;
        tab = newTab;
        error = "";
        errorKind = 0;
        if (tab == 0) {
            notFound = "";
            repeat = "";
        }
        // As in init, focus goes to the password field when a name is already filled in.
        focus = user.isEmpty() ? 0 : 1;
        play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.35f);
    }

    private void submit() {
        if (busy) return;
        boolean creating = tab == 1;
        String name = user.trim();
        // The checks run in order and stop at the first failure, moving focus to the field at
        // fault. Account creation needs at least 6 characters; login only needs 4.
        if (!OfflineAccount.valid(name)) {
            fail("Use de 3 a 16 letras, números ou _ no nome.");
            focus = 0;
            return;
        }
        if (creating) {
            if (password.length() < 6) {
                fail("A senha precisa ter pelo menos 6 caracteres.");
                focus = 1;
                return;
            }
            if (!repeat.equals(password)) {
                fail("As duas senhas não são iguais. Digite de novo.");
                // The repeat field is emptied so it can be typed again.
                repeat = "";
                focus = 2;
                return;
            }
        } else if (password.length() < 4) {
            fail("Digite sua senha.");
            focus = 1;
            return;
        }
        busy = true;
        AccountApi.login(name, password, creating, remember, resp -> {
            busy = false;
            if (resp == null) {
                fail("Servidor de contas fora do ar. Tente de novo em instantes.");
            } else if (resp.has("erro")) {
                // Conta não existe: vira proposta de cadastro com o nome já digitado.
                String err = resp.get("erro").getAsString();
                String lower = err.toLowerCase();
                // Errors are recognised by substrings of the lower-cased server message. On login,
                // an unknown name turns into the create tab with that name, and focus goes to the
                // repeat field because the password stays filled.
                if (!creating && lower.contains("não encontrada")) {
                    tab = 1;
                    notFound = name;
                    error = "";
                    errorKind = 0;
                    repeat = "";
                    focus = 2;
                    play(SoundEvents.UI_TOAST_IN, 1.4f, 0.5f);
                } else if (creating && lower.contains("já tem conta")) {
                    tab = 0;
                    notFound = "";
                    repeat = "";
                    fail("Esse nome já tem conta. Digite a senha dele para entrar.");
                    focus = 1;
                } else {
                    // fail resets errorKind to 0, so the specific kind must be set after it.
                    // "banido" wins over "acesso", which wins over "manutencao".
                    fail(err);
                    errorKind = resp.has("banido") ? 3
                            : resp.has("acesso") ? 2 : resp.has("manutencao") ? 1 : 0;
                    if (errorKind == 1 || errorKind == 2) {
                        AccountApi.refreshStatus(true);
                    }
                }
            } else {
                // Only stored in memory here. The config reaches disk through LauncherConfig.save
                // in finish.
                AccountApi.token = resp.get("token").getAsString();
                // Sem "Lembrar neste computador" o token não é gravado na configuração.
                if (remember) LauncherConfig.get().token = AccountApi.token;
                password = "";
                repeat = "";
                if (creating) toast("Conta criada! Bem-vindo ao BlockCaos.");
                finish(resp.get("nome").getAsString());
            }
        });
    }

    /**
     * If OfflineAccount.login refuses the name, the screen stays open with an error and nothing is
     * saved.
     */
    private void finish(String name) {
        if (!OfflineAccount.login(name)) {
            fail("Não foi possível entrar. Tente de novo.");
            return;
        }
        AccountApi.name = name; // sessão aberta a partir daqui
        // Without "remember", the saved name is cleared, so the next screen starts with an empty
        // username.
        LauncherConfig.get().ultimoUsuario = remember ? name : "";
        LauncherConfig.save();
        play(SoundEvents.UI_TOAST_IN, 1.2f, 0.6f);
        Minecraft.getInstance().setScreen(new LauncherScreen());
    }

    /**
     * Always sets errorKind back to 0, so the message appears as a plain error inside the card.
     */
    private void fail(String msg) {
        error = msg;
        errorKind = 0;
        play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f, 0.8f);
    }

    // Editar um campo apaga só o erro comum; avisos de manutenção,
    // acesso antecipado e banimento continuam na tela.
    private void edited() {
        if (errorKind == 0) error = "";
    }

    @Override
    public boolean charTyped(char chr, int mods) {
        // A letter in the opposite case from what the Shift state implies sets caps to true. A
        // matching letter sets it to false.
        if (Character.isLetter(chr)) {
            caps = Character.isUpperCase(chr) != Screen.hasShiftDown();
        }
        // Password fields take any character from 32 up except 127, capped at 64. They consume the
        // event even when the character is rejected.
        if (focus == 1 || focus == 2) {
            if (chr >= 32 && chr != 127) {
                if (focus == 1 && password.length() < 64) password += chr;
                if (focus == 2 && repeat.length() < 64) repeat += chr;
                edited();
            }
            return true;
        }
        // chr < 128 limits the username to ASCII letters and digits plus underscore, at most 16
        // characters. Anything else falls through to the parent class.
        if ((Character.isLetterOrDigit(chr) || chr == '_') && chr < 128 && user.length() < 16) {
            user += chr;
            // começou a editar outro nome: a sugestão de cadastro não vale mais
            if (!notFound.isEmpty() && !user.equalsIgnoreCase(notFound)) notFound = "";
            edited();
            return true;
        }
        return super.charTyped(chr, mods);
    }

    @Override
    public boolean keyPressed(int key, int syms, int mods) {
        // Focus cycles through 3 fields on the create tab and 2 on the login tab.
        int fields = tab == 1 ? 3 : 2;
        if (key == 257 || key == 335) {
            // Moves to the next empty field first and submits only when nothing before it is left
            // empty.
            if (focus == 0 && password.isEmpty()) {
                focus = 1;
            } else if (tab == 1 && focus == 1 && repeat.isEmpty()) {
                focus = 2;
            } else {
                submit();
            }
            return true;
        }
        if (key == 258) {
            // Holding Shift steps back by adding fields-1 modulo fields: on the create tab, focus
            // 0 goes to 2.
            focus = (focus + (Screen.hasShiftDown() ? fields - 1 : 1)) % fields;
            return true;
        }
        if (key == 259) {
            // With Control held, the whole focused field is cleared instead of its last character.
            boolean all = Screen.hasControlDown();
            if (focus == 0 && !user.isEmpty()) user = all ? "" : user.substring(0, user.length() - 1);
            if (focus == 1 && !password.isEmpty()) password = all ? "" : password.substring(0, password.length() - 1);
            if (focus == 2 && !repeat.isEmpty()) repeat = all ? "" : repeat.substring(0, repeat.length() - 1);
            edited();
            return true;
        }
        if (key == 280) {
            // Flips the guess. The next typed letter recomputes it anyway.
            caps = !caps;
            return super.keyPressed(key, syms, mods);
        }
        return super.keyPressed(key, syms, mods);
    }

    @Override
    protected boolean click(int mx, int my, int button) {
        // Only button 0 is handled. The checks below use the boxes stored by the last draw, and
        // the first match wins.
        if (button != 0) return false;
        if (inside(tabLogin, mx, my)) {
            switchTab(0);
            return true;
        }
        if (inside(tabCreate, mx, my) || inside(createBox, mx, my)) {
            switchTab(1);
            return true;
        }
        if (inside(loginLink, mx, my)) {
            switchTab(0);
            return true;
        }
        if (inside(enterBox, mx, my)) {
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f);
            submit();
            return true;
        }
        for (int[] e : eyes) {
            if (inside(e, mx, my)) {
                showPass = !showPass;
                play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.3f);
                return true;
            }
        }
        if (inside(userBox, mx, my)) {
            focus = 0;
            return true;
        }
        if (inside(passBox, mx, my)) {
            focus = 1;
            return true;
        }
        if (inside(repeatBox, mx, my)) {
            focus = 2;
            return true;
        }
        if (inside(rememberBox, mx, my)) {
            remember = !remember;
            play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f, 0.3f);
            return true;
        }
        if (inside(forgotBox, mx, my)) {
            play(SoundEvents.UI_BUTTON_CLICK.value(), 0.9f, 0.4f);
            toast("Esqueceu a senha? Chame a equipe no Discord (recuperação por email em breve).");
            return true;
        }
        for (int[] f : footer) {
            if (inside(f, mx, my)) {
                play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f, 0.4f);
                footerAction(this, f[4]);
                return true;
            }
        }
        return false;
    }

    /**
     * Static and given the calling screen, so that screen becomes the parent of the options
     * screen. Any index other than 0 to 2 stops the client.
     */
    static void footerAction(Screen self, int index) {
        Minecraft mc = Minecraft.getInstance();
        switch (index) {
            case 0, 1 -> Util.getPlatform().openUri(LauncherConfig.get().discord);
            case 2 -> mc.setScreen(new OptionsScreen(self, mc.options));
            default -> mc.stop();
        }
    }

}
