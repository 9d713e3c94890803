package br.com.lanromex.ui.client;

import br.com.lanromex.ui.companheiro.CompanheiroEntity;
import br.com.lanromex.ui.inv.Pets;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Renderização do PET: a arte estática (128×128) de cada tipo do
 * catálogo {@link CompanheiroEntity#TIPOS}.
 */
final class PetRender {
    private PetRender() {}

    static ResourceLocation tex(int tipo) {
        // An out-of-range tipo falls back to the first or last catalog entry instead of failing.
        int i = Math.max(0, Math.min(CompanheiroEntity.TIPOS.length - 1, tipo));
        return ResourceLocation.fromNamespaceAndPath("rizomaui",
                "textures/pets/" + CompanheiroEntity.TIPOS[i] + ".png");
    }

    /** Arte inteira (fonte 128×128), num quadrado, no ponto. */
    static void arte(GuiGraphics g, int tipo, int x, int y, int tamanho) {
        // Blending lets the art's transparent pixels show what is beneath.
        RenderSystem.enableBlend();
        var pose = g.pose();
        pose.pushPose();
        pose.translate(0, 0, 200F); // acima dos itens do slot
        // The whole 128×128 source is scaled into a tamanho×tamanho square.
        g.blit(tex(tipo), x, y, tamanho, tamanho, 0F, 0F, 128, 128, 128, 128);
        pose.popPose();
    }

    /** Desenha a arte do pet sobre o slot do item; retorna se desenhou. */
    static boolean item(GuiGraphics g, ItemStack a, int x, int y) {
        if (a.isEmpty() || !Pets.eh(a)) return false;
        // 18 px starting one pixel up-left covers the 16 px slot plus a 1 px border.
        int tamanhoInterno = 18;
        arte(g, Pets.tipo(a), x - 1, y - 1, tamanhoInterno);
        return true;
    }

    /**
     * Desenha o pet centrado em cx, com a base em baseY, num tamanho
     * 10% maior que o corpo.
     */
    static void desenhar(GuiGraphics g, int tipo, float cx, float baseY, float corpo) {
        // A body of 40 gives 44 px, drawn from baseY - 44 up to baseY.
        int tam = Math.round(corpo * 1.1F);
        arte(g, tipo, Math.round(cx - tam / 2F), Math.round(baseY - tam), tam);
    }
}
