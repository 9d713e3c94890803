package br.com.lanromex.ui.client;

import br.com.lanromex.ui.UiNetwork;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mini-jogo de pesca. Ao fisgar um peixe, o jogador segura ataque ou pular
 * para subir a barra verde e manter o peixe dentro dela ate o medidor encher.
 * A forca do peixe vem do nivel (1-10) e o peixe fica mais forte com o tempo.
 * Ao final, avisa o servidor do resultado.
 */
public final class PescaHud {
    /** Tempo de "peixe na agua", antes do minijogo valer. */
    private static final int INTRO = 70;
    /** Depois deste tempo o jogo pune a falta de ajuste. */
    private static final int CARENCIA = 30;

    /**
     * Only one fishing session exists at a time, and all state is static. It is cleared whenever
     * the player or connection is missing.
     */
    private static boolean ativo;
    /** Nivel do peixe (1-10); sem nivel recebido, 3. */
    private static int nivel = 3;
    /**
     * True only after definirNivel since the last reel-in or game end. This stops a level from a
     * previous bite being reused.
     */
    private static boolean nivelChegou;

    // Fisica em floats (0..1 do alto do painel)
    private static float barra, barraVel, peixe, peixeAlvo, peixeVel;
    private static float progresso; // 0..1
    private static int ticks, proxAlvo;
    // Anterior, para o interpolador suavizar entre tick (20 Hz) e quadro
    private static float barraAnt, peixeAnt, progAnt;

    private static EntityDataAccessor<Boolean> biting;
    private static boolean procurou;

    /** Define a forca do peixe. */
    static void definirNivel(int nivelNovo) {
        // Clamping keeps t() within 0..1. For example, 15 becomes 10 and 0 becomes 1.
        nivel = Math.max(1, Math.min(10, nivelNovo));
        nivelChegou = true;
    }

    /** Dificuldade 0..1 a partir do nivel. */
    private static float t() {
        // Level 1 gives 0, level 10 gives 1, and level 5 gives 4/9, about 0.44.
        return (nivel - 1) / 9F;
    }

    /** Altura da barra verde do jogador (fração do medidor). Nível alto = barra menor. */
    private static float barraTam() {
        // Level 5 gives 0.30 - 0.16 * 0.44, about 0.23 of the panel.
        return 0.30F - 0.16F * t(); // 0.30 (peixe dócil) → 0.14 (tubarão)
    }

    private static String nomeNivel() {
        return nivel <= 2 ? "§aFÁCIL" : nivel <= 4 ? "§eMÉDIO" : nivel <= 6 ? "§6DIFÍCIL"
                : nivel <= 8 ? "§cMUITO DIFÍCIL" : "§d§lINSANO";
    }

    private PescaHud() {}

    /** Le FishingHook.DATA_BITING do gancho por reflexao. */
    private static boolean mordendo(FishingHook hook) {
        try {
            // The field lookup is tried only once. If it fails, biting stays null and every later
            // call returns false, so the minigame never starts.
            if (!procurou) {
                procurou = true;
                Field f = FishingHook.class.getDeclaredField("DATA_BITING");
                f.setAccessible(true);
                biting = (EntityDataAccessor<Boolean>) f.get(null);
            }
            return biting != null && hook.getEntityData().get(biting);
        } catch (Throwable ignorado) {
            return false;
        }
    }

    /** Chamado todo tick do cliente: detecta a mordida e alimenta o jogo. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world also drops a running session without sending any result.
        if (mc.player == null || mc.getConnection() == null) {
            ativo = false;
            return;
        }
        FishingHook gancho = mc.player.fishing;

        if (!ativo) {
            if (gancho == null) {
                nivelChegou = false; // recolheu: a proxima fisgada aguarda a nova forca
            }
            // So liga se o gancho morde E o servidor e o inventario mod
            // (canal conhecido) — se nao, a sessao nunca terminaria.
            if (gancho != null && mordendo(gancho)
                    && mc.getConnection().hasChannel(UiNetwork.MenuAction.TYPE)) {
                ativo = true;
                // Sem nivel recebido, usa o padrao.
                if (!nivelChegou) nivel = 3;
                // Fresh starting state. The *Ant copies match it, so the first frame does not
                // interpolate from the previous session.
                barra = 0.10F;
                barraVel = 0;
                peixeAlvo = peixe = 0.20F;
                peixeVel = 0;
                progresso = 0.30F;
                ticks = 0;
                // The fish picks its first target on the tick the intro ends.
                proxAlvo = INTRO;
                barraAnt = barra;
                peixeAnt = peixe;
                progAnt = progresso;
                LauncherBase.play(SoundEvents.FISHING_BOBBER_SPLASH, 1.0F, 0.9F);
                LauncherBase.play((SoundEvent) SoundEvents.NOTE_BLOCK_PLING.value(), 1.4F, 0.6F);
            }
            return;
        }

        if (gancho == null) { // sumiu o gancho (morreu, recolheu, despawn)
            ativo = false;
            nivelChegou = false;
            return;
        }
        ticks++;
        // Saved before the physics step, so render can lerp from the last tick to the current one.
        barraAnt = barra;
        peixeAnt = peixe;
        progAnt = progresso;
        // Drena os cliques de ataque e usa o ESTADO das teclas (ataque ou
        // pular) para segurar/soltar a barra.
        while (mc.options.keyAttack.consumeClick()) {}
        boolean segurando = mc.options.keyAttack.isDown() || mc.options.keyJump.isDown();

        // Intro: o peixe ja esta na agua mas a corrida ainda nao vale nada.
        if (ticks < INTRO) {
            if (ticks % 20 == 0) {
                LauncherBase.play((SoundEvent) SoundEvents.NOTE_BLOCK_HAT.value(), 1.2F, 0.5F);
            }
            return;
        }
        if (ticks == INTRO) {
            LauncherBase.play((SoundEvent) SoundEvents.NOTE_BLOCK_PLING.value(), 1.8F, 0.6F);
        }

        int apos = ticks - INTRO;
        // Reaches full strength 400 ticks after the intro, which is 20 s at 20 Hz.
        float escalada = Math.min(1F, apos / 400F); // o peixe fica mais forte

        // --- O peixe: escolhe um alvo, arranca com inercia e rebate ---
        // Quanto mais forte o peixe (t), mais violentas as investidas, mais
        // encurta a calma entre elas, e ele arranca muito mais rapido.
        if (ticks >= proxAlvo) {
            RandomSource r = mc.player.getRandom();
            // Jump range: 0.375 at level 1 on the first target, 1.705 at level 10 fully escalated.
            // The clamp below bounds the result anyway.
            float variacao = (0.5F + escalada * 0.6F) * (0.75F + 0.8F * t());
            peixeAlvo = Mth.clamp(peixe + (r.nextFloat() - 0.5F) * variacao, 0.02F, 0.98F);
            // The pause before scaling is 14..53 ticks at the start and 14..29 at full escalation.
            int pausa = 14 + r.nextInt(Math.max(8, 40 - (int) (escalada * 24F)));
            // The level scales the pause by 1.15 at level 1 down to 0.5 at level 10, never under 4
            // ticks.
            proxAlvo = ticks + Math.max(4, Math.round(pausa * (1.15F - 0.65F * t())));
            // truque: de vez em quando puxa no sentido contrario (so nivel alto)
            if (nivel >= 7 && r.nextFloat() < 0.08F * (nivel - 6)) {
                peixeAlvo = peixe > 0.5F ? 0.05F + r.nextFloat() * 0.25F : 0.70F + r.nextFloat() * 0.25F;
            }
        }
        // Spring toward the target. Damping by 0.82 each tick keeps the fish from oscillating
        // forever.
        peixeVel += (peixeAlvo - peixe) * (0.012F + escalada * 0.010F) * (0.75F + 1.7F * t());
        peixeVel *= 0.82F;
        peixe = Mth.clamp(peixe + peixeVel, 0F, 1F);

        // --- A barra: a barra toda sobe enquanto a tecla esta segurada e cai
        //     ao soltar, com velocidade limitada nos dois sentidos. ---
        barraVel += segurando ? 0.0042F : -0.0036F;
        // Capped at 0.035 per tick, so crossing the whole panel takes at least about 29 ticks.
        barraVel = Mth.clamp(barraVel, -0.035F, 0.035F);
        barra += barraVel;
        if (barra < 0F) {
            barra = 0F;
            barraVel = -barraVel * 0.35F; // bate no fundo e quica com pouca forca
        } else if (barra > 1F - barraTam()) {
            barra = 1F - barraTam();
            barraVel = 0F;
        }

        // --- Progresso: nivel alto cresce menos no acerto e cai mais no erro ---
        boolean dentro = peixe >= barra && peixe <= barra + barraTam();
        if (dentro) {
            // Level 1 gains 0.0106 per tick, filling from 0.30 in about 66 ticks. Level 10 gains
            // 0.0055.
            progresso += 0.0085F * (1.25F - 0.60F * t());
        } else if (apos > CARENCIA) {
            // The loss is 0.0044 per tick at level 1 and 0.0094 at level 10.
            progresso -= 0.0055F * (0.8F + 0.9F * t());
        }
        progresso = Mth.clamp(progresso, 0F, 1F);

        if (segurando && ticks % 5 == 0) {
            LauncherBase.play(SoundEvents.FISHING_BOBBER_RETRIEVE, 0.25F, 1.6F);
        }
        // Checked after clamping, so reaching exactly 1 or 0 ends the game.
        if (progresso >= 1F) fim(true);
        else if (progresso <= 0F) fim(false);
    }

    private static void fim(boolean fisgou) {
        // Clearing ativo first means later ticks do nothing, so the result is sent once per
        // session.
        ativo = false;
        nivelChegou = false;
        PacketDistributor.sendToServer(
                new UiNetwork.MenuAction(fisgou ? "pesca:ok" : "pesca:falha", 0, 0));
        LauncherBase.play(fisgou ? SoundEvents.PLAYER_LEVELUP : SoundEvents.FISHING_BOBBER_RETRIEVE,
                fisgou ? 1.4F : 0.7F, 0.6F);
    }

    /** Desenha o minijogo enquanto ativo. */
    static void render(GuiGraphics g) {
        if (!ativo) return;
        // Interpolacao: a fisica roda a 20 Hz, o quadro renderiza bem mais;
        // sem isto tudo anda em degraus ("frame por frame").
        float q = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        Font font = Minecraft.getInstance().font;
        int largura = g.guiWidth();
        int altura = g.guiHeight();

        // medidor vertical a direita do centro
        int painelH = Math.min(150, altura - 90);
        int bw = 22;
        int bx = largura / 2 + 60;
        int by = (altura - painelH) / 2 - 10;

        // moldura
        g.fill(bx - 8, by - 14, bx + bw + 30, by + painelH + 12, 0xFF5A3A1E);
        g.fill(bx - 6, by - 12, bx + bw + 28, by + painelH + 10, 0xFF8A5A2B);
        g.fill(bx - 4, by - 10, bx + bw + 26, by + painelH + 8, 0xFF6E4622);
        g.fill(bx - 2, by - 2, bx + bw + 2, by + painelH + 2, 0xFF2D1C0E); // calha
        g.fillGradient(bx, by, bx + bw, by + painelH, 0xFF3C7FC2, 0xFF1C4E86); // agua
        for (int i = 1; i < 6; i++) g.fill(bx + 3, by + painelH * i / 6, bx + 5, by + painelH * i / 6 + 6, 0x30FFFFFF);

        // barrinha de tensao do lado esquerdo (fora do texto)
        g.fill(bx - 16, by + painelH - 18, bx - 6, by + painelH - 2, 0xFF8A5A2B);
        g.fill(bx - 14, by + painelH - 16, bx - 8, by + painelH - 4, 0xFFC9A066);

        // a barra (controlada) e o peixe — em frações suaves (interpoladas)
        boolean intro = ticks < INTRO;
        float barraR = Mth.lerp(q, barraAnt, barra);
        float peixeR = Mth.lerp(q, peixeAnt, peixe);
        float progR = Mth.lerp(q, progAnt, progresso);
        int ezH = Math.round(painelH * barraTam());
        // Screen y grows downward, so fractions are measured up from the panel bottom.
        int yTopo = by + painelH - Math.round(painelH * barraR) - ezH;
        // Uses interpolated values, so the highlight can briefly differ from the physics' dentro.
        boolean no = peixeR >= barraR && peixeR <= barraR + barraTam();
        g.fill(bx + 1, yTopo, bx + bw - 1, yTopo + ezH, no ? 0xD05BE36A : 0xB04FB85C);
        g.fill(bx + 1, yTopo, bx + bw - 1, yTopo + 2, 0xFFB6FFBE);
        g.fill(bx + 1, yTopo + ezH - 2, bx + bw - 1, yTopo + ezH, 0xFF2F8C3B);

        // o peixe: item de peixe fixo (sem bob aleatorio, sem brilho sobrenatural)
        int peixeY = by + painelH - Math.round(painelH * peixeR);
        PoseStack pose = g.pose();
        pose.pushPose();
        // na intro, o peixe balanca de leve
        float sac = intro ? (float) Math.sin(ticks * 0.3) * 2F : 0F;
        pose.translate(bx + bw / 2F - 8, peixeY - 8 + sac, 0);
        g.renderItem(new ItemStack(Items.COD), 0, 0); // bruto, sem encantamento
        pose.popPose();

        // medidor de progresso (verde -> amarelo -> vermelho)
        int px = bx + bw + 8;
        int pw = 12;
        g.fill(px, by, px + pw, by + painelH, 0xFF2D1C0E);
        // The 2 px leave a 1 px inset at the top and bottom.
        int ph = Math.round((painelH - 2) * progR);
        g.fill(px + 1, by + painelH - 1 - ph, px + pw - 1, by + painelH - 1,
                progR > 0.66F ? 0xFF5BE36A : progR > 0.33F ? 0xFFFFC83D : 0xFFE5484D);

        // ajuda com as teclas reais (acompanham a configuracao do jogador)
        String kAtk = Minecraft.getInstance().options.keyAttack.getTranslatedKeyMessage().getString();
        String kJmp = Minecraft.getInstance().options.keyJump.getTranslatedKeyMessage().getString();
        int tx = bx - 30;
        int ty = by + 6;
        if (intro) {
            // Ceiling of the remaining seconds. Tick 0 shows 4, tick 51 shows 1.
            int seg = (INTRO - ticks + 19) / 20;
            painel(g, font, new String[]{
                    "§e§lPEIXE FISGADO!", "§7Força do peixe: " + nomeNivel() + " §7(" + nivel + "/10)", "",
                    "§fSegure §e" + kAtk + "§f ou §e" + kJmp, "§fpara a barra §averde§f subir.",
                    "§fSolte para ela descer.", "", "§fMantenha o §bpeixe§f dentro",
                    "§fda barra verde até o", "§fmedidor encher.", "",
                    "§7Começa em §e§l" + seg}, tx, ty);
        } else {
            painel(g, font, new String[]{
                    no ? "§a§lPUXANDO!" : "§c§lO PEIXE ESTÁ FUGINDO",
                    "§7Força: " + nomeNivel() + " §7(" + nivel + "/10)",
                    "§7Segure §e" + kAtk + "§7 ou §e" + kJmp}, tx, ty);
        }
    }

    /** Paineizinho escuro a esquerda do ponto (tx = borda direita). */
    private static void painel(GuiGraphics g, Font font, String[] linhas, int tx, int y) {
        // Width comes from the widest line, with 10 px per line plus 8 px padding. The panel grows
        // leftward from tx.
        int largMax = 0;
        for (String l : linhas) {
            largMax = Math.max(largMax, font.width(l));
        }
        int h = linhas.length * 10 + 8;
        int lx = tx - largMax - 12;
        g.fill(lx, y - 4, tx, y - 4 + h, 0xD00D1014);
        g.fill(tx - 2, y - 4, tx, y - 4 + h, 0xFFFFC83D);
        int yy = y;
        for (String l : linhas) {
            g.drawString(font, l, lx + 6, yy, 0xFFFFFFFF, true);
            yy += 10;
        }
    }

    static boolean ativo() {
        return ativo;
    }
}
