/*
 * Draws a custom survival HUD over the game each frame, and `esconderVanilla` cancels the vanilla,
 * appleskin and modernhud layers it replaces while the custom inventory is active and no match is
 * running. `render` stacks the pieces bottom-up: the hotbar, then the status bars (only when the
 * game mode can hurt the player), then warnings above those bars, then the held item's name above
 * the warnings. Tracking markers come next, and the parachute prompt is drawn last. Static fields
 * carry state between frames: the health trail, previous health, damage time, frame time, last
 * selected slot and item, and the parachute hold and cooldown times. The warnings' top edge is
 * published in `topoAvisos` along with the time it was set.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.inv.InvCats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * HUD de sobrevivência: barra de itens, vida/armadura/comida/ar/sede, avisos e nome do item.
 *
 * <ul>
 *   <li><b>Vida</b>: trilha de dano que escorre devagar, absorção; pisca quando está baixa;
 *       cor própria quando envenenado ou com wither.</li>
 *   <li><b>Comida/ar/sede</b>: comida à esquerda; ar ou sede à direita &mdash; o ar ocupa o
 *       lugar da sede enquanto falta.</li>
 *   <li><b>Barra de itens</b> central com sombra de raridade + item selecionado flutuando; nome
 *       do item que some aos poucos após a troca.</li>
 * </ul>
 */
public final class SurvivalHud {
    /**
     * Non-sprite icons resolve to rizomaui textures/stats/<name>.png through `rl`; `BOLHA` is a
     * vanilla sprite id and is drawn with `blitSprite` (`cru` = true).
     */
    private static final ResourceLocation VIDA = rl("vida");
    private static final ResourceLocation ARMADURA = rl("resistencia");
    private static final ResourceLocation FOME = rl("fome");
    private static final ResourceLocation SEDE = rl("sede");
    private static final ResourceLocation BOLHA = ResourceLocation.withDefaultNamespace("hud/air");
    /** Painel do jogador do mod modernhud. */
    private static final ResourceLocation PLAYER_HUD =
            ResourceLocation.fromNamespaceAndPath("modernhud", "player_hud");

    private static ResourceLocation rl(String nome) {
        return ResourceLocation.fromNamespaceAndPath("rizomaui", "textures/stats/" + nome + ".png");
    }

    /**
     * Colors are ARGB; `TRILHO` and `CONTORNO` are partly transparent so the world shows through
     * the bar tracks.
     */
    private static final int C_ARMADURA = 0xFF4EA1FF;
    private static final int C_VIDA = 0xFFE5484D;
    private static final int C_VIDA_BAIXA = 0xFFFF8A8E;
    private static final int C_TRILHA = 0xB3FFDCDC;
    private static final int C_VENENO = 0xFF8BC34A;
    private static final int C_WITHER = 0xFF6B5B5B;
    private static final int C_FOME = 0xFFF0A140;
    private static final int C_SEDE = 0xFF3FC8E0;
    private static final int C_AR = 0xFF9FD8FF;
    private static final int TRILHO = 0x990C1014;
    private static final int CONTORNO = 0x29FFFFFF;

    /** Esconde a HUD de sobrevivência do vanilla (e a do appleskin/modernhud). Não mexe dentro da partida. */
    static void esconderVanilla(RenderGuiLayerEvent.Pre e) {
        // When the custom inventory is off or a match is running, every layer is left to draw
        // normally.
        if (!InvClient.ativo || ClientUi.inMatch) return;
        ResourceLocation id = e.getName();
        // do modernhud some só o player_hud; o resto do mesmo namespace continua desenhando.
        if (id.equals(VanillaGuiLayers.PLAYER_HEALTH)
                || id.equals(VanillaGuiLayers.FOOD_LEVEL)
                || id.equals(VanillaGuiLayers.ARMOR_LEVEL)
                || id.equals(VanillaGuiLayers.AIR_LEVEL)
                || id.equals(VanillaGuiLayers.EXPERIENCE_BAR)
                || id.equals(VanillaGuiLayers.EXPERIENCE_LEVEL)
                || id.equals(VanillaGuiLayers.SELECTED_ITEM_NAME)
                || id.equals(PLAYER_HUD)
                || id.getNamespace().equals("appleskin")) {
            // Cancelling the Pre event skips drawing that layer for this frame only, so this runs
            // every frame.
            e.setCanceled(true);
        }
    }

    /** Topo dos avisos do jogador no último quadro desenhado. -1 = ainda não desenhado. */
    public static volatile int topoAvisos = -1;
    /**
     * Util.getMillis time of the frame that last wrote `topoAvisos`.
     */
    public static volatile long topoAvisosMs;

    /** Paraquedas: segurar Espaço por 3s para soltar. */
    private static long segurandoDesde;
    /** Trilha da barra de vida (fração que desce devagar após o dano), vida do quadro anterior e hora do último dano. */
    private static float trilha = -1, vidaAnterior = -1;
    private static long danoMs;
    /**
     * Time the last release request was sent; `paraquedas` hides the prompt for 2000 ms after it.
     */
    private static long pedidoEm; // cooldown local do pedido após soltar

    static void render(GuiGraphics g, Minecraft mc) {
        barra(g, mc);
        // In creative or spectator `canHurtPlayer` is false, so status bars are skipped and
        // warnings start 34 px above the bottom instead of at the bars' top.
        boolean survival = mc.gameMode != null && mc.gameMode.canHurtPlayer();
        int ytop = g.guiHeight() - 34;
        if (survival) ytop = status(g, mc);
        int topoAv = avisos(g, mc, survival, ytop);
        nomeItem(g, mc, topoAv);
        // marcadores de rastreio
        MarcadoresCliente.mundo(g, 0f);
        // Published 14 px above the highest warning line (or above the item-name area when no
        // warnings were drawn).
        topoAvisos = topoAv - 14;
        topoAvisosMs = Util.getMillis();
        // por último: a barra do paraquedas fica por cima do resto
        paraquedas(g, mc);
    }

    private static void paraquedas(GuiGraphics g, Minecraft mc) {
        LocalPlayer p = mc.player;
        // The prompt only appears while falling with Slow Falling, in the air, out of water and
        // not flying.
        boolean pode = p != null && !p.onGround() && !p.isInWater()
                && !p.getAbilities().flying
                && p.hasEffect(MobEffects.SLOW_FALLING)
                && p.getDeltaMovement().y < 0;
        long now = Util.getMillis();
        // 2s de espera depois de um pedido enviado
        if (!pode || now - pedidoEm < 2000L) { segurandoDesde = 0; return; }
        boolean seg = mc.options.keyJump.isDown() && mc.screen == null;
        // The start is captured on the first held frame; releasing the key (or opening a screen)
        // restarts the count.
        if (seg && segurandoDesde == 0) segurandoDesde = now;
        if (!seg) segurandoDesde = 0;
        // Progress over 3 s: held 1500 ms gives 0.5, filling 75 of the 150 px bar.
        float p01 = segurandoDesde == 0 ? 0f
                : Math.min(1f, (now - segurandoDesde) / 3000f);
        int bw = 150, bx = g.guiWidth() / 2 - bw / 2;
        int by = g.guiHeight() / 2 + 28;
        g.fill(bx, by, bx + bw, by + 14, 0xB3101216);
        if (p01 > 0) g.fill(bx, by, bx + Math.round(bw * p01), by + 14, 0xCCFFB43D);
        String txt = p01 > 0 ? "SOLTANDO O PARAQUEDAS…"
                : "SEGURE ESPAÇO PARA SOLTAR O PARAQUEDAS";
        LauncherBase.ttSombra(g, txt, g.guiWidth() / 2.0f
                - LauncherBase.ttwS(txt, 6f, true) / 2f, by + 3.5f, 6f, -1, true);
        // On reaching full, the request is sent once and the cooldown and hold reset stop it
        // repeating next frame.
        if (p01 >= 1f) {
            pedidoEm = now;
            segurandoDesde = 0;
            InvClient.acao("inv:soltarpq", 0, 0);
        }
    }

    private static void barra(GuiGraphics g, Minecraft mc) {
        Inventory inv = mc.player.getInventory();
        int cell = 22, gap = 6;
        // Nine 22 px cells plus a 6 px gap are centered: at guiWidth 400, x0 = 200 - 102 = 98,
        // slot 0 is centered at 109 and slot 4 at 98 + 88 + 6 + 11 = 203.
        int x0 = g.guiWidth() / 2 - (9 * cell + gap) / 2;
        // Despite its name, `w` holds the GUI height, so `base` is the bottom edge of the screen.
        int w = g.guiHeight();
        long t = Util.getMillis();
        for (int i = 0; i < 9; i++) {
            int cx = x0 + i * cell + (i >= 4 ? gap : 0) + cell / 2;
            int base = w;
            ItemStack s = inv.items.get(i);
            boolean sel = inv.selected == i;
            // t/420 is the phase for the selected item's bob, giving a period of about 2.6 s.
            slot(g, mc, s, cx, base, sel, t / 420.0);
            // Slot number sits above the cell's right side: gold when selected, dimmer for empty
            // slots.
            LauncherBase.ttSombra(g, String.valueOf(i + 1), cx + 6, base - 27, 6f,
                    sel ? 0xFFFFC629 : (s.isEmpty() ? 0x73FFFFFF : 0xD9FFFFFF), true);
        }
        ItemStack off = mc.player.getOffhandItem();
        // The off-hand item gets a slot centered 18 px left of the hotbar, shown only when it
        // holds something.
        if (!off.isEmpty()) slot(g, mc, off, x0 - 18, w, false, t / 420.0);
    }

    private static void slot(GuiGraphics g, Minecraft mc, ItemStack s, int cx, int base,
                             boolean sel, double tsec) {
        int rar = s.isEmpty() ? 0 : InvScreen.raridade(s);
        int cor = rar > 0 ? InvScreen.RAR[rar] : 0x000000;
        // Shadow sizing: empty slots get a faint 8 px shadow at alpha 0x40; items get 14 px at
        // 0xB0 with a rarity color or black at 0x80 without.
        sombra(g, cx, base, s.isEmpty() ? 8 : 14, cor, s.isEmpty() ? 0x40 : (rar > 0 ? 0xB0 : 0x80));
        if (s.isEmpty()) return;
        // The selected item floats 3 px up and bobs ±0.6 px.
        float pop = sel ? 3f + (float) Math.sin(tsec) * 0.6f : 0f;
        g.pose().pushPose();
        // Items render 16×16 from the origin, so translating by cx-8 centers it, 24 px above the
        // bottom.
        g.pose().translate(cx - 8, base - 24 - pop, 0);
        g.renderItem(s, 0, 0);
        g.renderItemDecorations(mc.font, s, 0, 0);
        g.pose().popPose();
    }

    /** Sombra difusa na cor da raridade sob o item: quatro faixas horizontais de largura e opacidade variáveis. */
    private static void sombra(GuiGraphics g, int cx, int base, int w, int cor, int alpha) {
        int y = base - 5;
        // Example for w=14, alpha 0xB0: widths 7, 12, 14, 9 and alphas 0x3A, 0x75, 0xB0, 0x58,
        // each one pixel tall from base-7 to base-4.
        int[] ws = {w * 5 / 10, w * 9 / 10, w, w * 7 / 10};
        int[] as = {alpha / 3, alpha * 2 / 3, alpha, alpha / 2};
        for (int k = 0; k < 4; k++) {
            int half = ws[k] / 2;
            g.fill(cx - half, y - 2 + k, cx + half, y - 1 + k, as[k] << 24 | cor);
        }
    }

    private static int status(GuiGraphics g, Minecraft mc) {
        LocalPlayer p = mc.player;
        int y2 = g.guiHeight();
        int bw = 160, by = y2 - 60, x = g.guiWidth() / 2 - 80;
        long now = Util.getMillis();
        // Frame delta in seconds, 0 on the first frame and capped at 0.1 s so a long pause cannot
        // drain the health trail in one step.
        float dtReal = lastFrameMs == 0 ? 0 : Math.min(0.1f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;

        // armadura (ou cegueira)
        if (InvClient.BLIND_MAX >= 0) {
            int va = Math.max(0, InvClient.BLIND), ma = InvClient.BLIND_MAX;
            boolean pulsar = ma > 0 && va <= 0 && Math.sin(now / 200.0) > 0;
            linha(g, ARMADURA, false, x, by, bw, 2, ma <= 0 ? 0 : Math.min(1f, va * 1f / ma),
                    -1, pulsar ? 0xFF7FA8D6 : C_ARMADURA, String.valueOf(va), 0xFFFFFFFF, 6.5f);
        } else {
            // Armor is scaled against 20 points and clamped at a full bar.
            int armo = p.getArmorValue();
            linha(g, ARMADURA, false, x, by, bw, 2, Math.min(1f, armo / 20f), -1,
                    C_ARMADURA, String.valueOf(armo), 0xFFFFFFFF, 6.5f);
        }
        // Max health is floored at 1 so the division cannot be by zero.
        float max = Math.max(1f, p.getMaxHealth());
        float hp = Mth.clamp(p.getHealth() / max, 0f, 1f);
        // Example: health 0.8 drops to 0.5; the trail holds at 0.8 for 500 ms, then falls 0.5 of
        // the bar per second, reaching 0.5 after 0.6 s.
        if (trilha < 0 || hp > trilha) trilha = hp;                 // cura alcança
        if (vidaAnterior >= 0 && hp < vidaAnterior) danoMs = now;   // dano reinicia o atraso
        vidaAnterior = hp;
        if (now - danoMs > 500 && trilha > hp) trilha = Math.max(hp, trilha - dtReal * 0.5f);

        int corVida = C_VIDA;
        // Wither takes priority over poison, and poison over the low-health blink at 30% or less.
        if (p.hasEffect(MobEffects.WITHER)) corVida = C_WITHER;
        else if (p.hasEffect(MobEffects.POISON)) corVida = C_VENENO;
        else if (hp <= 0.3f && Math.sin(now / 160.0) > 0) corVida = C_VIDA_BAIXA;
        // The number shows health as a percentage of max, not in health points.
        linha(g, VIDA, false, x, by + 9, bw, 3, hp, trilha, corVida,
                String.valueOf(Math.round(hp * 100)), 0xFFFFFFFF, 8f);
        float abs = p.getAbsorptionAmount();
        // Absorption is a 1 px gold line just above the health bar; 128 px matches that bar's
        // track width (160 - 12 - 20).
        if (abs > 0) g.fill(x + 12, by + 8, x + 12
                + Math.round(128 * Math.min(1f, abs / max)), by + 9, 0xFFF2D04A);

        int foodv = p.getFoodData().getFoodLevel();
        int air = p.getAirSupply(), arMax = Math.max(1, p.getMaxAirSupply());
        // Air counts as missing while the eyes are in water or the supply is below max, so the bar
        // lingers while it refills.
        boolean faltaAr = p.isEyeInFluid(FluidTags.WATER) || air < arMax;
        // A negative `SEDE` means no thirst value, so the thirst bar and thirst warnings are
        // hidden.
        int sede = InvClient.SEDE;

        // comida + ar/sede: a comida encolhe para meia largura quando há ar ou sede a
        // mostrar; enquanto falta ar, o ar ocupa o lugar da sede
        int cw = 75, row = by + 20;
        // With a second bar to show, food shrinks to 75 px and the right bar starts 10 px after
        // it.
        boolean dois = sede >= 0 || faltaAr;
        linha(g, FOME, false, x, row, dois ? cw : bw, 2, foodv / 20f, -1, C_FOME,
                String.valueOf(foodv), foodv <= 6 ? 0xFFFFB766 : 0xFFFFFFFF, 6.5f);
        // Air text is the supply divided by 20, i.e. seconds of air at 20 ticks per second.
        if (faltaAr)
            linha(g, BOLHA, true, x + cw + 10, row, cw, 2,
                    Mth.clamp(air * 1f / arMax, 0, 1), -1, C_AR,
                    String.valueOf(Math.max(0, air / 20)), C_AR, 6.5f);
        else if (sede >= 0) {
            // At zero thirst the bar blinks red on the positive half of the sine wave.
            int c2 = sede == 0 && Math.sin(now / 160.0) > 0 ? 0xFFFF6B6B : C_SEDE;
            linha(g, SEDE, false, x + cw + 10, row, cw, 2, sede / 20f, -1, c2,
                    String.valueOf(sede), sede <= 6 ? 0xFF8FE6F5 : 0xFFFFFFFF, 6.5f);
        }
        return by;
    }

    private static void linha(GuiGraphics g, ResourceLocation icone, boolean cru, int x, int y,
                              int w, int h, float frac, float trail, int cor, String txt,
                              int corTxt, float escala) {
        // The 8 px icon is centered on the bar; the track starts 12 px right of it and leaves 20
        // px at the end for the right-aligned number.
        int iy = y + h / 2 - 4;
        if (cru) g.blitSprite(icone, x, iy, 8, 8);
        else {
            InvScreen.suave(icone);
            g.blit(icone, x, iy, 8, 8, 0f, 0f, 128, 128, 128, 128);
        }
        int bx = x + 12, bw = w - 12 - 20;
        // contorno fino (meio pixel da GUI) em volta do trilho, desenhado em escala 0,5
        g.pose().pushPose();
        // At half scale, coordinates are doubled and the ±1 outline is half a GUI pixel thick.
        g.pose().scale(0.5f, 0.5f, 1f);
        g.fill(bx * 2 - 1, y * 2 - 1, (bx + bw) * 2 + 1, (y + h) * 2 + 1, CONTORNO);
        g.pose().popPose();
        g.fill(bx, y, bx + bw, y + h, TRILHO);
        int fw = Math.round(bw * Mth.clamp(frac, 0, 1));
        // The lighter strip covers only the part between the fill and the trail, showing recently
        // lost health.
        if (trail > frac)
            g.fill(bx + fw, y, bx + Math.round(bw * Math.min(1f, trail)), y + h, C_TRILHA);
        g.fill(bx, y, bx + fw, y + h, cor);
        LauncherBase.ttSombra(g, txt, x + w - LauncherBase.ttwS(txt, escala, true),
                y + h / 2f - escala * 0.55f, escala, corTxt, true);
    }

    private static long lastFrameMs;

    /** Até 2 avisos críticos, piscando nos perigos. Devolve o topo Y usado. */
    private static int avisos(GuiGraphics g, Minecraft mc, boolean survival, int bottom) {
        // Each entry holds {text, ARGB color, blink flag}.
        List<Object[]> av = new ArrayList<>();
        long now = Util.getMillis();
        if (survival) {
            int sede = InvClient.SEDE;
            if (sede == 0) av.add(new Object[]{"⚠ DESIDRATADO", 0xFFFF6B6B, true});
            else if (sede > 0 && sede <= 6)
                av.add(new Object[]{"⚠ COM SEDE", 0xFF8FE6F5, false});
            int fl = mc.player.getFoodData().getFoodLevel();
            if (fl == 0) av.add(new Object[]{"⚠ MORRENDO DE FOME", 0xFFFF6B6B, true});
            else if (fl <= 6) av.add(new Object[]{"⚠ COM FOME", 0xFFFFB766, false});
        }
        Inventory inv = mc.player.getInventory();
        boolean cheio = true;
        // Main inventory slots 9–35 (the hotbar excluded) must all be filled for the backpack
        // warning.
        for (int i = 9; i < 36; i++) if (inv.items.get(i).isEmpty()) { cheio = false; break; }
        if (cheio) av.add(new Object[]{"⚠ MOCHILA CHEIA", 0xFFFF6B6B, false});
        // Eight reserve categories of 9 slots each are checked, stopping once three warnings are
        // queued; only the first two are drawn.
        for (int cat = 0; cat < 8 && av.size() < 3; cat++) {
            int n = 0;
            for (int s = 0; s < 9; s++) if (!InvClient.res(cat * 9 + s).isEmpty()) n++;
            if (n >= 9)
                av.add(new Object[]{"⚠ RESERVA DE "
                        + InvCats.NOMES_MIN[cat].toUpperCase() + " CHEIA",
                        0xFFFF6B6B, false});
        }
        int y = bottom - 4;
        // Lines go upward 9 px each; the returned y is the top of the last drawn line, or bottom -
        // 4 when nothing was drawn.
        for (int i = 0; i < Math.min(2, av.size()); i++) {
            Object[] a = av.get(i);
            String txt = (String) a[0];
            int cor = (Integer) a[1];
            // Blinking warnings drop to alpha 0x99 during the negative half of each sine cycle.
            if ((Boolean) a[2] && Math.sin(now / 160.0) < 0) cor = (cor & 0xFFFFFF) | 0x99000000;
            float f = 7.5f;
            y -= 9;
            LauncherBase.ttSombra(g, txt, g.guiWidth() / 2.0f
                    - LauncherBase.ttwS(txt, f, true) / 2f, y, f, cor, true);
        }
        return y;
    }

    private static int slotAnterior = -1;
    private static ItemStack itemAnterior = ItemStack.EMPTY;
    /**
     * Starts far in the past so no name shows at startup; using half of `MIN_VALUE` keeps `now -
     * trocaMs` from overflowing.
     */
    private static long trocaMs = Long.MIN_VALUE / 2;

    private static void nomeItem(GuiGraphics g, Minecraft mc, int despegar) {
        Inventory inv = mc.player.getInventory();
        ItemStack s = inv.getSelected();
        long now = Util.getMillis();
        // A change is any new slot or different item type; `isSameItem` ignores count, so using up
        // a stack does not re-show the name.
        if (inv.selected != slotAnterior || !ItemStack.isSameItem(s, itemAnterior)) {
            slotAnterior = inv.selected;
            // The stored copy keeps later changes to the live stack from affecting the comparison.
            itemAnterior = s.copy();
            trocaMs = now;
        }
        long dt = now - trocaMs;
        if (s.isEmpty() || dt > 2200) return;
        // Fully opaque for 1.8 s, then fading linearly over 400 ms: at dt 2000 alpha is 0xFF × 0.5
        // ≈ 127.
        int alpha = dt < 1800 ? 0xFF : (int) (0xFF * (1f - (dt - 1800) / 400f));
        if (alpha < 10) return;
        String nome = s.getHoverName().getString();
        int rar = InvScreen.raridade(s);
        // OR-ing 0x40 into each channel lightens the rarity color; the alpha byte is stripped so
        // the fade alpha can be applied.
        int cor = rar > 0 ? (InvScreen.RAR[rar] | 0x404040) & 0xFFFFFF : 0xFFFFFF;
        float f = 9f;
        // The name sits 12 px above the top of the warnings.
        LauncherBase.ttSombra(g, nome, g.guiWidth() / 2.0f
                - LauncherBase.ttwS(nome, f, true) / 2f, despegar - 12, f, alpha << 24 | cor, true);
    }
}
