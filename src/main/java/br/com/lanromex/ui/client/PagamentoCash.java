/*
 * Shows an in-launcher payment panel for one cash package. escolher resets the state and asks the
 * account server for a Pix order. Each draw call renders the QR, countdown, copy button, status
 * line and a button that opens a browser checkout link, and records the hit rectangles that click
 * then tests. All state is static and shared, so draw must run before click for the rectangles to
 * exist. Each draw also calls conferir, which polls the order status every 3 seconds until a paid
 * status switches draw to the success view.
 */
package br.com.lanromex.ui.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Base64;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * O pagamento do Cash, dentro do próprio launcher: QR Pix grande, copia e
 * cola, aviso de expiração e confirmação automática (polling).
 *
 * <p>Dois caminhos, um mesmo aviso de sucesso:</p>
 * <ul>
 *   <li><b>Pix</b> — o QR aparece na hora; a confirmação chega pelo polling.</li>
 *   <li><b>Cartão / boleto / saldo do Mercado Pago</b> — o launcher abre o
 *       checkout no navegador e aguarda a aprovação no mesmo polling.</li>
 * </ul>
 */
final class PagamentoCash {

    private PagamentoCash() {}

    /**
     * Key for the QR texture: carregarQr registers a new DynamicTexture under it for every
     * received image, and draw blits whatever is registered there.
     */
    private static final ResourceLocation QR = ResourceLocation.fromNamespaceAndPath("rizomaui", "pix/qr");

    /** Índice do pacote em aberto, ou -1. */
    static int pacote = -1;
    /**
     * Raw server replies; the fields read are "id" (polling), "qr" (copy code), "qrImagem" (base64
     * image), "expira" (epoch millis, compared with System.currentTimeMillis) and "link" (browser
     * checkout).
     */
    private static JsonObject pix, checkout;
    private static String erro;
    private static String estado = "";     // "", "pago", "sem_carteira", "expirado"
    /**
     * carregando blocks a second order while one is in flight, conferindo blocks overlapping
     * polls, temQr turns true only after the texture registers, and avisado limits the success
     * sound and balance refresh to once.
     */
    private static boolean carregando, conferindo, temQr, avisado;
    /**
     * pollAt is the last poll time, also reset when an order reply arrives; copiadoEm drives the
     * 2-second "copied" label.
     */
    private static long pollAt, copiadoEm;
    /**
     * Generation counter: each escolher increments it, so replies to requests made for an earlier
     * selection are dropped in pedir's callback.
     */
    private static int pedido;

    /**
     * Hit rectangles as {x, y, width, height}; draw nulls them all each frame and re-creates only
     * those drawn in the current view.
     */
    private static int[] voltar, copiar, cartao, fechar, deNovo;

    static boolean aberto() { return pacote >= 0; }

    /**
     * carregando is forced false so the new pedir is not blocked by a request still pending for
     * the previous package; that older reply is then ignored because pedido changed.
     */
    static void escolher(int q) {
        pacote = q;
        pedido++;
        carregando = false;
        temQr = false;
        pix = null;
        checkout = null;
        erro = null;
        estado = "";
        avisado = false;
        pedir("pix");
    }

    /**
     * Leaves estado, temQr and pedido as they are; escolher resets them before the next purchase.
     */
    static void sair() { pacote = -1; pix = null; checkout = null; erro = null; }

    /**
     * metodo is "pix" or "checkout"; the reply lands in pix or checkout respectively.
     */
    private static void pedir(String metodo) {
        if (carregando) return;
        carregando = true;
        erro = null;
        int meu = pedido;
        AccountApi.post("/cash/pedido",
                "token=" + PlayerData.enc(AccountApi.token) + "&pacote=" + pacote + "&metodo=" + metodo, r -> {
            if (meu != pedido) return;
            carregando = false;
            // A null reply means the server could not be reached; error "sessao" becomes a login
            // prompt, any other error text is shown as sent.
            if (r == null) erro = "Não deu para falar com o servidor. Tente de novo.";
            else if (r.has("erro")) erro = "sessao".equals(r.get("erro").getAsString())
                    ? "Entre na sua conta para comprar." : r.get("erro").getAsString();
            else if ("pix".equals(metodo)) {
                pix = r;
                // A reply without "qrImagem" passes an empty string, which only clears temQr,
                // leaving the copy-paste code usable.
                carregarQr(r.has("qrImagem") ? r.get("qrImagem").getAsString() : "");
            } else {
                checkout = r;
                if (r.has("link")) Util.getPlatform().openUri(r.get("link").getAsString());
            }
            // Restarting the poll clock makes the first status check wait 3 seconds after the
            // order exists.
            pollAt = Util.getMillis();
        });
    }

    private static void carregarQr(String base64) {
        temQr = false;
        if (base64.isEmpty()) return;
        try {
            // Any decode or read failure leaves temQr false, and draw then shows "Sem QR".
            NativeImage img = NativeImage.read(Base64.getDecoder().decode(base64));
            Minecraft.getInstance().getTextureManager().register(QR, new DynamicTexture(img));
            temQr = true;
        } catch (Exception e) { /* sem QR: o copia e cola segue funcionando */ }
    }

    /** Confere a cada poucos segundos; deixa de bater quando o pagamento é confirmado. */
    private static void conferir(long agora) {
        // Example: with pollAt 10000, agora 12500 returns early, agora 13000 polls; once pago()
        // holds, polling stops for good.
        if (conferindo || agora - pollAt < 3000 || pago()) return;
        pollAt = agora;
        // Both orders may exist at once (Pix first, checkout later); each one with an "id" gets
        // its own status request.
        for (JsonObject p : new JsonObject[] {pix, checkout}) {
            if (p == null || !p.has("id")) continue;
            conferindo = true;
            AccountApi.get("/cash/pedido/ver?token=" + PlayerData.enc(AccountApi.token)
                    + "&id=" + PlayerData.enc(p.get("id").getAsString()), r -> {
                conferindo = false;
                if (r == null || !r.has("status")) return;
                String s = r.get("status").getAsString();
                // Only "pago" and "sem_carteira" end the wait; "cancelado" matters only for the
                // Pix order and only while no other state is set, becoming "expirado".
                if ("pago".equals(s) || "sem_carteira".equals(s)) estado = s;
                else if ("cancelado".equals(s) && p == pix && estado.isEmpty()) estado = "expirado";
            });
        }
    }

    /**
     * "sem_carteira" counts as paid: the success screen shows, with a message about creating the
     * wallet instead of the credited amounts.
     */
    private static boolean pago() { return "pago".equals(estado) || "sem_carteira".equals(estado); }

    private static String texto(JsonObject o, String campo) {
        return o != null && o.has(campo) ? o.get(campo).getAsString() : "";
    }

    static void draw(LauncherScreen s, GuiGraphics g, ShopData.Pacote p, int cx, int y, int w, int h, int mx, int my) {
        long now = Util.getMillis();
        // Polling runs from the render loop, so it only advances while this panel is being drawn.
        conferir(now);
        fechar = cartao = copiar = voltar = deNovo = null;
        // The success text reports base cash plus bonus, e.g. 1000 + 200 gives "+1.200 Cash" style
        // totals via ShopData.num.
        int cash = p.cash + p.bonus, coins = p.bonusCoins;

        if (pago()) {
            // tela de sucesso, com comemoração sonora e atualização do saldo
            if (!avisado) {
                avisado = true;
                LauncherBase.play(SoundEvents.PLAYER_LEVELUP, 1.2f, 0.6f);
                LauncherScreen.saldoAgora();
            }
            int mid = cx + w / 2;
            g.fill(mid - 22, y + 16, mid + 22, y + 60, 0xFF13301F);
            LauncherBase.border(g, mid - 22, y + 16, 44, 44, 0xFF3FBF7A);
            s.tt(g, "✔", mid - s.ttw("✔", 22, true) / 2f, y + 29, 22, 0xFF3FBF7A, true);
            String m = "PAGAMENTO APROVADO";
            s.tt(g, m, mid - s.ttw(m, 13, true) / 2f, y + 70, 13, 0xFFFFFFFF, true);
            String sub = "sem_carteira".equals(estado)
                    ? "Entre uma vez no servidor para criar sua carteira. A equipe entrega o Cash em seguida."
                    : "+" + ShopData.num(cash) + " Cash" + (coins > 0 ? " e +" + ShopData.num(coins) + " Coins" : "")
                    + " já estão na sua conta.";
            s.bt(g, sub, mid - s.btw(sub, 6.5f) / 2f, y + 88, 6.5f, 0xFFE8EDF2);
            String agradece = "Obrigado por apoiar o servidor!";
            s.bt(g, agradece, mid - s.btw(agradece, 5.5f) / 2f, y + 100, 5.5f, 0xFF93A1B0);
            fechar = new int[] {mid - 50, y + 118, 100, 16};
            botao(s, g, fechar, "FECHAR", true, mx, my);
            return;
        }

        // The clickable area starts 2 px above the text and is 4 px wider than it, 10 px tall.
        voltar = new int[] {cx, y - 2, s.btw("‹ Voltar aos pacotes", 6) + 4, 10};
        s.bt(g, "‹ Voltar aos pacotes", cx, y, 6, LauncherBase.inside(voltar, mx, my) ? 0xFFFF7A45 : 0xFF93A1B0);
        y += 14;

        // QR grande à esquerda, instruções à direita
        int qr = 112;
        g.fill(cx, y, cx + qr, y + qr, 0xFFFFFFFF);
        if (carregando && pix == null) {
            // (now / 400) % 4 gives 0 to 3 dots on a 1.6-second cycle; at now 1300 it shows three
            // dots.
            s.bt(g, "Gerando o Pix" + ".".repeat((int) ((now / 400) % 4)), cx + 14, y + qr / 2f - 3, 6, 0xFF1B2633);
        } else if (temQr && !"expirado".equals(estado)) {
            RenderSystem.enableBlend();
            // Draws the whole texture (UV 0..1) scaled into a square 8 px smaller than the white
            // frame, leaving a 4 px margin.
            g.blit(QR, cx + 4, y + 4, qr - 8, qr - 8, 0f, 0f, 1, 1, 1, 1);
            RenderSystem.disableBlend();
        } else {
            String av = "expirado".equals(estado) ? "Pix expirado" : "Sem QR";
            s.bt(g, av, cx + (qr - s.btw(av, 6.5f)) / 2f, y + qr / 2f - 3, 6.5f, 0xFF5F6D7C);
        }

        // A missing or zero "expira" hides the countdown and skips the local expiry check.
        long exp = pix != null && pix.has("expira") ? pix.get("expira").getAsLong() : 0;
        if (exp > 0 && !"expirado".equals(estado)) {
            // Expiry is also detected locally, without waiting for the server's "cancelado";
            // example: 125000 ms left gives seg 125 and "Expira em 02:05".
            if (System.currentTimeMillis() > exp) estado = "expirado";
            long seg = Math.max(0, (exp - System.currentTimeMillis()) / 1000);
            String tempo = String.format("Expira em %02d:%02d", seg / 60, seg % 60);
            s.bt(g, tempo, cx + (qr - s.btw(tempo, 5.5f)) / 2f, y + qr + 5, 5.5f, 0xFF93A1B0);
        }

        // The right column starts 14 px after the QR and takes the remaining width.
        int rx = cx + qr + 14, rw = w - qr - 14;
        s.tt(g, ShopData.num(p.cash) + " CASH", rx, y, 13, 0xFFFFFFFF, true);
        String rs = "R$ " + p.preco;
        s.tt(g, rs, rx + rw - s.ttw(rs, 13, true), y, 13, 0xFFFF7A45, true);
        int ty = y + 18;
        if (p.bonus > 0 || p.bonusCoins > 0) {
            s.bt(g, "BÔNUS", rx, ty + 2, 5.5f, 0xFF5F6D7C);
            int bx = rx + s.btw("BÔNUS", 5.5f) + 6;
            // chip returns the x after itself, so the Coins chip is placed right after the Cash
            // chip.
            if (p.bonus > 0) bx = chip(s, g, "moeda-cash", "+" + ShopData.num(p.bonus) + " Cash", bx, ty, 0xFF5CC8F0);
            if (p.bonusCoins > 0) chip(s, g, "moeda-coins", "+" + ShopData.num(p.bonusCoins) + " Coins", bx, ty, 0xFFFFC629);
            ty += 16;
        }
        String[] passos = {"1. Abra o app do seu banco e escolha Pix.", "2. Leia o QR code ou use o Pix copia e cola.",
                "3. O Cash cai na conta na hora, sem fechar o jogo."};
        for (String ps : passos) { s.bt(g, ps, rx, ty + 2, 6, 0xFFE8EDF2); ty += 10; }
        ty += 4;
        copiar = new int[] {rx, ty, rw, 16};
        boolean feito = now - copiadoEm < 2000;
        // Enabled only while a Pix order exists and has not expired; click also requires a
        // non-empty "qr" before copying.
        botao(s, g, copiar, feito ? "✔ CÓDIGO COPIADO" : "COPIAR CÓDIGO PIX", pix != null && !"expirado".equals(estado), mx, my);
        ty += 22;
        // Only one status line shows, by priority: error, then expiry, then the waiting indicator;
        // both error and expiry offer the same deNovo button.
        if (erro != null) {
            s.bt(g, erro, rx, ty, 6, 0xFFD0565A);
            deNovo = new int[] {rx + s.btw(erro, 6) + 6, ty - 2, s.ttw("TENTAR DE NOVO", 6, true) + 8, 11};
            s.tt(g, "TENTAR DE NOVO", deNovo[0] + 4, ty, 6, LauncherBase.inside(deNovo, mx, my) ? 0xFFFF7A45 : 0xFFFF5A1F, true);
        } else if ("expirado".equals(estado)) {
            s.bt(g, "Este Pix expirou.", rx, ty, 6, 0xFF93A1B0);
            deNovo = new int[] {rx + s.btw("Este Pix expirou.", 6) + 6, ty - 2, s.ttw("GERAR OUTRO", 6, true) + 8, 11};
            s.tt(g, "GERAR OUTRO", deNovo[0] + 4, ty, 6, LauncherBase.inside(deNovo, mx, my) ? 0xFFFF7A45 : 0xFFFF5A1F, true);
        } else if (pix != null || checkout != null) {
            float pulso = 0.5f + 0.5f * (float) Math.sin(now / 250.0);
            // pulso runs 0..1, so alpha runs 0x60..0xFF over a period of about 1.57 s; at pulso
            // 0.5 alpha is 0xAF.
            g.fill(rx, ty + 1, rx + 5, ty + 6, ((int) (0x60 + 0x9F * pulso)) << 24 | 0x3FBF7A);
            s.bt(g, checkout != null ? "Aguardando o pagamento no navegador..."
                    : "Aguardando o pagamento...", rx + 9, ty, 6, 0xFFE8EDF2);
        }
        ty += 16;

        // divisor + atalho para o checkout (cartão, boleto, saldo MP)
        g.fill(rx, ty + 3, rx + rw, ty + 4, 0xFF2A313A);
        String div = " OU PAGUE COM ";
        int dw = s.ttw(div, 5.5f, true);
        // A near-opaque strip behind the label hides the divider line under the text.
        g.fill(rx + (rw - dw) / 2, ty, rx + (rw + dw) / 2, ty + 8, 0xF5101820);
        s.tt(g, div, rx + (rw - dw) / 2f, ty + 1, 5.5f, 0xFF5F6D7C, true);
        ty += 12;
        cartao = new int[] {rx, ty, rw, 16};
        boolean hv = LauncherBase.inside(cartao, mx, my);
        g.fill(rx, ty, rx + rw, ty + 16, hv ? 0xFF1A2633 : 0xFF121C26);
        LauncherBase.border(g, rx, ty, rw, 16, hv ? 0xFFFF5A1F : 0xFF2A313A);
        // With a Pix already present, a pending request can only be the checkout one, hence the
        // "opening" label.
        String tc = carregando && pix != null ? "ABRINDO O MERCADO PAGO..."
                : "CARTÃO, BOLETO OU SALDO MERCADO PAGO";
        s.tt(g, tc, rx + (rw - s.ttw(tc, 6.5f, true)) / 2f, ty + 5, 6.5f, 0xFFFFFFFF, true);
        s.bt(g, "Pagamento seguro pelo Mercado Pago. Não guardamos dados do cartão.",
                rx, ty + 21, 5, 0xFF5F6D7C);
    }

    /** Chip de bônus com ícone; devolve o x onde o próximo chip começa. */
    private static int chip(LauncherScreen s, GuiGraphics g, String icone, String texto, int x, int y, int cor) {
        // 18 extra px fit the 9 px icon at x+2 and the text starting at x+14.
        int w = s.btw(texto, 6) + 18;
        g.fill(x, y, x + w, y + 11, 0xFF0B121B);
        // The border reuses the chip colour with its alpha replaced by 0x60.
        LauncherBase.border(g, x, y, w, 11, (cor & 0x00FFFFFF) | 0x60000000);
        LauncherBase.ico(g, icone, x + 2, y + 1, 9);
        s.bt(g, texto, x + 14, y + 2.5f, 6, cor);
        return x + w + 4;
    }

    /** Botão padrão; desativado, o texto fica apagado e não reage ao mouse. */
    private static void botao(LauncherScreen s, GuiGraphics g, int[] r, String texto, boolean on, int mx, int my) {
        // A disabled button never shows hover, and click does its own checks.
        boolean hv = on && LauncherBase.inside(r, mx, my);
        UiPadrao.face(g, r[0], r[1], r[2], r[3], 0xFFFF5A1F, hv, on, false, -1f);
        // Centres the 7 px text vertically, nudged down half a pixel.
        s.tt(g, texto, r[0] + (r[2] - s.ttw(texto, 7, true)) / 2f, r[1] + (r[3] - 7) / 2f + 0.5f, 7,
                on ? 0xFFFFFFFF : 0xFF93A1B0, true);
    }

    /** Trata um clique enquanto o pagamento está aberto. */
    static boolean click(int mx, int my, Runnable sair) {
        // Closing from the success view also runs the caller's callback, while "back" only leaves
        // the payment and returns to the package list.
        if (LauncherBase.inside(fechar, mx, my)) { sair(); sair.run(); return true; }
        if (LauncherBase.inside(voltar, mx, my)) { sair(); return true; }
        if (LauncherBase.inside(copiar, mx, my) && pix != null && !texto(pix, "qr").isEmpty()
                && !"expirado".equals(estado)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(texto(pix, "qr"));
            copiadoEm = Util.getMillis();
            return true;
        }
        if (LauncherBase.inside(cartao, mx, my)) {
            // An existing checkout link is reopened rather than creating a second order.
            if (checkout != null && checkout.has("link")) Util.getPlatform().openUri(checkout.get("link").getAsString());
            else pedir("checkout");  // ainda não há checkout: pede um
            return true;
        }
        if (LauncherBase.inside(deNovo, mx, my)) {
            // Clearing pix and estado first makes draw show the loading state and stops the old
            // Pix from being polled or copied.
            pix = null;
            temQr = false;
            estado = "";
            pedir("pix");
            return true;
        }
        return false;
    }
}
