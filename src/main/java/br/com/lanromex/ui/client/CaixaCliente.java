package br.com.lanromex.ui.client;

import br.com.lanromex.ui.UiNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.network.PacketDistributor;

/** Caixa de itens: segurar o clique direito mostra um anel de progresso; soltar cancela; completar avisa o servidor. */
public final class CaixaCliente {

    /** Ticks segurando para abrir a caixa. */
    private static final int SEGURAR = 30;

    private CaixaCliente() {}

    private static int ticks;
    private static boolean esperaSoltar;

    /** true se o stack carrega a marca da caixa (CUSTOM_DATA {@code LanromexCaixa}). */
    static boolean ehCaixa(ItemStack s) {
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        return cd != null && cd.copyTag().contains("LanromexCaixa");
    }

    /** Por tick (client): mantendo o uso com a caixa na mão principal, abre ao completar. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        boolean segurando = mc.player != null && mc.screen == null
                && ehCaixa(mc.player.getMainHandItem())
                && mc.getConnection() != null && mc.getConnection().hasChannel(UiNetwork.MenuAction.TYPE);
        // Releasing the key, opening a screen, or switching items resets progress to zero.
        if (!segurando || !mc.options.keyUse.isDown()) { ticks = 0; esperaSoltar = false; return; }
        // After sending, it waits for the key to be released, so one continuous hold sends only
        // one open request.
        if (esperaSoltar) return;
        ticks++;
        if (ticks == 1) LauncherBase.som("caixa.segurar", 1f, 0.6f);
        // Chime every 6 ticks with rising pitch: tick 6 plays at 1.0, tick 24 at 1.6.
        if (ticks % 6 == 0) LauncherBase.play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f + ticks / 30f, 0.5f);
        if (ticks >= SEGURAR) {
            // Resetting ticks hides the ring right after the request is sent.
            ticks = 0; esperaSoltar = true;
            PacketDistributor.sendToServer(new UiNetwork.MenuAction("caixa:abrir", 0, 0));
        }
    }

    /** Anel de progresso no centro do HUD enquanto segura. */
    static void render(GuiGraphics g) {
        if (ticks <= 0) return;
        int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2;
        // Fraction of the hold done, e.g. 15 of 30 ticks draws a half ring.
        UiPadrao.anelProgresso(g, cx, cy, 12, Math.min(1f, ticks / (float) SEGURAR),
                0xFFFFC83D, 0x60FFFFFF);
        Font f = Minecraft.getInstance().font;
        String d = "Abrindo caixa\u2026";
        g.drawString(f, d, cx - f.width(d) / 2, cy + 18, 0xFFFFE6A0, true);
    }

    /** true se há uma caixa na mão principal. */
    static boolean ativo() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && ehCaixa(mc.player.getMainHandItem());
    }
}
