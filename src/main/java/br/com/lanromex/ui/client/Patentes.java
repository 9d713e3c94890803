/*
 * Maps accumulated XP to a rank level from 1 to MAX using the cumulative thresholds in XP, where
 * level n needs XP[n - 1]. The same lookup drives the rank name, the progress fraction toward the
 * next level and the next target. clamp keeps every level-based lookup inside 1..MAX, and the
 * badge is drawn from a zero-padded numbered file.
 */
package br.com.lanromex.ui.client;

import net.minecraft.client.gui.GuiGraphics;

/**
 * As 90 patentes e a XP necessária para cada uma.
 */
final class Patentes {

    private Patentes() {}

    /**
     * Indexed by level minus one; nome clamps the level first, so out-of-range levels fall back to
     * the first or last name.
     */
    static final String[] NOMES = {
            "Recruta", "Cadete Júnior", "Cadete", "Cadete Sênior", "Cadete de 1ª Classe",
            "Soldado", "Soldado Raso", "Soldado de 2ª Classe", "Soldado Graduado",
            "Soldado de 1ª Classe", "Especialista", "Especialista de Artilharia",
            "Especialista Técnico", "Especialista de 1ª Classe", "Fuzileiro",
            "Cabo de Lança", "Cabo", "Líder de Esquadrão", "Terceiro-Sargento",
            "Segundo-Sargento", "Sargento", "Sargento de 1ª Classe", "Sargento-Chefe",
            "Sargento de Artilharia", "Sargento-Mestre", "Primeiro-Sargento",
            "Segundo-Comandante", "Sargento de Brigada", "Subtenente",
            "Segundo de Companhia", "Candidato a Oficial", "Oficial de Mandato",
            "Oficial de Mandato Chefe", "Oficial de Mandato de 1ª Classe",
            "Oficial de Mandato Mestre", "Intendente", "Cadete Oficial Júnior",
            "Cadete Oficial Sênior", "Alferes", "Segundo-Tenente", "Primeiro-Tenente",
            "Tenente-Capitão", "Tenente", "Tenente-Coronel", "Capitão-Tenente",
            "Capitão", "Capitão I", "Capitão II", "Capitão III", "Coronel",
            "Brigadeiro", "Marechal de Campo", "Comandante", "Comandante-Chefe",
            "Comandante Superior", "Major-General", "Tenente-General",
            "Marechal-General de Campo",
            "Segundo-Tenente FE", "Primeiro-Tenente FE", "Oficial de Mandato FE",
            "Tenente FE", "Tenente-Coronel FE", "Tenente-Capitão FE", "Capitão FE",
            "Capitão FE I", "Capitão FE II", "Capitão FE III", "Coronel FE",
            "Tigrinho", "Morrigan", "Odin", "Marte", "Atena",
            "Hórus", "Indra", "Guan Yu", "Mantus", "Artaius",
            "Ares", "Apache", "Espartano", "Maori", "Vityaz",
            "Hussardo", "Viking", "Shinobi", "Magnata", "Templário",
            "Samurai",
    };

    /** XP necessária para alcançar cada patente (índice 0 = nível 1). */
    static final int[] XP = {
            0, 100, 400, 900, 1_600, 2_600, 3_700, 5_200, 6_800, 8_700,
            10_800, 13_200, 15_800, 18_700, 21_800, 25_100, 28_800, 32_600, 36_700, 41_100,
            45_700, 50_600, 55_800, 61_200, 66_800, 72_800, 79_000, 85_400, 92_100, 99_100,
            106_300, 113_800, 121_600, 129_600, 137_900, 146_500, 155_400, 164_500, 173_900, 183_500,
            193_400, 203_600, 214_100, 224_800, 235_800, 247_100, 258_700, 270_500, 282_600, 295_000,
            307_700, 320_600, 333_800, 347_300, 361_100, 375_100, 389_500, 404_100, 419_000, 434_100,
            449_600, 465_300, 481_300, 497_600, 514_200, 531_000, 548_100, 565_600, 583_300, 601_200,
            619_500, 638_100, 656_900, 676_000, 695_400, 715_100, 735_100, 755_300, 775_900, 796_700,
            817_800, 839_200, 860_900, 882_900, 905_200, 927_800, 950_600, 973_700, 997_200, 1_020_900,
            1_044_900, 1_069_200, 1_093_800, 1_118_600, 1_143_800, 1_169_300, 1_195_000, 1_221_000, 1_247_400, 1_274_000,
    };

    /**
     * Highest level reachable; de reads thresholds only up to XP[MAX - 1], so later entries of XP
     * are never used.
     */
    static final int MAX = 90;

    /**
     * Example: 0 becomes 1, 120 becomes 90.
     */
    static int clamp(int nivel) { return Math.max(1, Math.min(MAX, nivel)); }

    static String nome(int nivel) { return NOMES[clamp(nivel) - 1]; }

    /** Patente alcançada com tanta XP (1..90). */
    static int de(long xp) {
        // Linear scan over the thresholds: for xp 450, XP[1]=100 and XP[2]=400 are reached but
        // XP[3]=900 is not, giving level 3.
        int nivel = 1;
        while (nivel < MAX && xp >= XP[nivel]) nivel++;
        return nivel;
    }

    /** Quanto da próxima patente já veio (0..1). */
    static float progresso(long xp) {
        int nivel = de(xp);
        // At the last level there is no next threshold, so the bar reads as full.
        if (nivel >= MAX) return 1f;
        // Example: xp 450 at level 3 gives (450 - 400) / (900 - 400) = 0.1.
        return (float) (xp - XP[nivel - 1]) / (XP[nivel] - XP[nivel - 1]);
    }

    /** XP-alvo da próxima patente, ou o limite se já for a última. */
    static long proxima(long xp) {
        int nivel = de(xp);
        // At the last level this returns its own threshold XP[89], e.g. 1_020_900, rather than a
        // value beyond it.
        return nivel >= MAX ? XP[MAX - 1] : XP[nivel];
    }

    /**
     * Desenha o emblema da patente (arquivo "patentes/NN", com zeros à
     * esquerda); devolve false se o emblema não existir.
     */
    static boolean icone(GuiGraphics g, int patente, int x, int y, int lado) {
        // The rank is clamped and padded to two digits, so rank 7 looks up "07" and rank 0 looks
        // up "01".
        String caminho = Splash.file("patentes", String.format("%02d", clamp(patente)));
        // Returns false both when no file is found and when Splash.draw reports failure.
        return caminho != null && Splash.draw(g, caminho, x, y, lado, lado);
    }
}
