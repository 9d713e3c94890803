package br.com.lanromex.ui.client;

/** Scroll arrastável: 0=nada, 1=barra, 2=conteúdo (estilo celular). */
final class Arrasto {
    int[] barra, area;
    private int modo, y0, linha0;
    private boolean ativo;

    void press(int mx, int my, int linha) {
        modo = (barra != null && LauncherBase.inside(barra, mx, my)) ? 1
             : (area != null && LauncherBase.inside(area, mx, my)) ? 2 : 0;
        y0 = my;
        linha0 = linha;
        ativo = false;
    }

    /** linha nova; -1 se cedo demais pra arrastar. h = altura de uma linha, trilho = altura útil da barra. */
    int drag(int my, int h, int trilho, int max) {
        if (modo == 0 || max <= 0) return -1;
        int d = my - y0;
        // Content drags need 4px of movement before counting, so a short tap still acts as a
        // click.
        if (!ativo && modo == 2 && Math.abs(d) < 4) return -1;
        ativo = true;
        // Bar: trilho 100, max 20, d=10 gives +2 lines. Content scrolls opposite the finger: h=10,
        // d=25 gives linha0-3.
        int nl = modo == 1 ? linha0 + Math.round((float) d * max / Math.max(1, trilho))
                           : linha0 - Math.round((float) d / h);
        return Math.max(0, Math.min(max, nl));
    }

    /** Solta o arrasto; devolve true se houve arrasto de fato. */
    boolean release() {
        boolean b = ativo;
        modo = 0;
        ativo = false;
        return b;
    }

    boolean barraAtiva() { return ativo && modo == 1; }
}
