/*
 * Shows a card revealing a pet reward decoded from the menu data, with its art, name, rarity and
 * ability, its nonzero attributes and an OK button. The constructor decodes the stack and plays a
 * sound once. Render recomputes the whole layout each frame and stores the OK button rectangle in
 * a field, which mouseClicked then hit-tests, so a click can only close the screen after at least
 * one frame has been drawn.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;
import br.com.lanromex.ui.inv.Pets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Revelação do pet encontrado: arte, nome, raridade, habilidade,
 * atributos e um botão OK para fechar.
 */
public class PetCardScreen extends Screen {
    /**
     * These labels are indexed directly: RAR by Pets.raridade, and ATR by attribute position 0 to
     * 4, matching the five entries of Pets.atributos read below.
     */
    private static final String[] RAR = {"Comum", "Incomum", "Raro", "Lendário", "Exótico"};
    private static final String[] ATR = {"Resistência", "Recuperação", "Mobilidade", "Força", "Precisão"};

    private final ItemStack pet;
    /**
     * OK button bounds as x, y, width and height; they stay all zeros until render fills them, so
     * an early click matches nothing.
     */
    private int[] ok = new int[4];

    public PetCardScreen(MenuData data) {
        super(Component.literal("Pet encontrado"));
        var mc = Minecraft.getInstance();
        // Without a client level there are no registries to decode with, so the card falls back to
        // an empty stack.
        this.pet = mc.level == null ? ItemStack.EMPTY
                : MenuData.decode(mc.level.registryAccess(), data.reward);
        LauncherBase.play(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1F, 0.8F);
    }

    @Override
    public boolean isPauseScreen() {
        return false; // o mundo continua rodando atrás
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);

        int w = 230;
        int h = 300;
        int x = (width - w) / 2;
        int y = (height - h) / 2;

        // manchete de celebração
        LauncherBase.ttS(g, "PET ENCONTRADO!", x, y - 22, 16f, 0xFFFFFFFF, true);

        // painel escuro com borda dupla
        g.fill(x, y, x + w, y + h, 0xF016121F);
        LauncherBase.border(g, x, y, w, h, 0xFFB98CFF);
        LauncherBase.border(g, x + 1, y + 1, w - 2, h - 2, 0xFFB98CFF);

        // faixa da ARTE: o pet estático no centro
        g.fill(x + w / 2 - 50, y + 16, x + w / 2 + 50, y + 116, 0xFF221A33);
        // Art is drawn only for stacks that Pets recognises as pets; the name and labels below are
        // drawn either way.
        if (Pets.eh(pet)) {
            PetRender.arte(g, Pets.tipo(pet), x + w / 2 - 44, y + 22, 88);
        }

        // nome — centralizado
        String nome = pet.getHoverName().getString();
        LauncherBase.ttS(g, nome,
                x + (w - LauncherBase.ttwS(nome, 18f, true)) / 2f, y + 124, 18f,
                0xFFFFFFFF, true);

        // raridade • habilidade — centralizada
        String sub = RAR[Pets.raridade(pet)] + " • " + Pets.HABILIDADE[Pets.tipo(pet)];
        LauncherBase.btS(g, sub,
                x + (w - LauncherBase.btwS(sub, 9f)) / 2f, y + 146, 9f, 0xFFB98CFF);

        // ATRIBUTOS: bloquinhos centralizados, só os que o pet tem
        int[] a = Pets.atributos(pet);
        int n = 0;
        for (int i = 0; i < 5; i++) if (a[i] > 0) n++;
        // Splits the inner width, minus 6-pixel gaps, among the n attributes shown; for example, n
        // = 3 gives (230 - 24 - 12) / 3 = 64 pixels each. Math.max guards the division when no
        // attribute is positive.
        int bw = (w - 24 - (n - 1) * 6) / Math.max(1, n);
        int bx = x + 12;
        for (int i = 0; i < 5; i++) {
            if (a[i] <= 0) continue;
            g.fill(bx, y + 166, bx + bw, y + 202, 0xFF1D1729);
            LauncherBase.btS(g, ATR[i],
                    bx + (bw - LauncherBase.btwS(ATR[i], 7.5f)) / 2f, y + 171, 7.5f, 0xFF93A0B0);
            String v = "+" + a[i];
            LauncherBase.ttS(g, v,
                    bx + (bw - LauncherBase.ttwS(v, 13f, true)) / 2f, y + 184, 13f, 0xFFFFFFFF, true);
            bx += bw + 6;
        }

        // explicação + botão OK
        int yy = y + 212;
        for (String linha : LauncherBase.wrapS(
                "É um item de verdade: foi para o inventário (mochila cheia → baú). "
                        + "Equipe no espaço PET, guarde no baú ou venda no Mercado.", 8f, w - 28)) {
            LauncherBase.btS(g, linha, x + 14, yy, 8f, 0xFFC7D0DB);
            yy += 11;
        }

        int by = (height - h) / 2;
        // Anchors the button 44 pixels above the card bottom and makes it 30 tall, leaving 14
        // pixels below it.
        ok = new int[]{x + 14, by + h - 44, w - 28, 30};
        boolean hov = mx >= ok[0] && my >= ok[1] && mx < ok[0] + ok[2] && my < ok[1] + ok[3];
        g.fill(ok[0], ok[1], ok[0] + ok[2], ok[1] + ok[3], hov ? 0xFFCDB0FF : 0xFFB98CFF);
        LauncherBase.ttS(g, "OK", ok[0] + (ok[2] - LauncherBase.ttwS("OK", 13f, true)) / 2f,
                ok[1] + 9, 13f, 0xFF160F22, true);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Uses the same half-open test as the hover highlight, so the click area matches what was
        // drawn.
        if (mx >= ok[0] && my >= ok[1] && mx < ok[0] + ok[2] && my < ok[1] + ok[3]) {
            onClose();
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }
}
