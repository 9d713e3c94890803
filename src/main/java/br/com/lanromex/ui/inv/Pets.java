/*
 * Builds and reads pet items: an echo shard limited to a stack of one whose custom data holds a
 * compound under TAG with a version, type, rarity and five attribute values. criar clamps type and
 * rarity, splits a random point pool among two or three distinct attributes, then writes a name
 * coloured by rarity and a lore with rarity, ability and the nonzero attributes. The readers go
 * through dados and clamp type and rarity to the same ranges criar uses, so a missing or
 * out-of-range value falls back to a valid index.
 */
package br.com.lanromex.ui.inv;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Pets: itens (fragmento de eco) com tipo, raridade e atributos sorteados na
 * criação, guardados no CUSTOM_DATA sob {@link #TAG}. Cada tipo tem uma
 * habilidade, descrita no tooltip.
 */
public final class Pets {

    private Pets() {}

    /**
     * Key in the item's custom data for the pet compound; eh recognises a pet only by this key
     * being present.
     */
    public static final String TAG = "LanromexPet";

    /**
     * Indexed by pet type; its length sets the upper clamp for the type in both criar and tipo,
     * and HABILIDADE and HAB_DESC use the same indices.
     */
    public static final String[] NOMES = {"Lanterna", "Corvo", "Cubo Batedor", "Fantasminha"};

    /** Nome da habilidade de cada tipo (tooltip). */
    public static final String[] HABILIDADE = {
            "Visão noturna", "Avisa jogador por perto", "+5% de dano", "Avisa monstro por perto"
    };
    /** Descrição curta da habilidade de cada tipo. */
    public static final String[] HAB_DESC = {
            "Enquanto equipado, você enxerga no escuro.",
            "Grasna e mostra a distância e a direção de jogadores a até 30 blocos.",
            "Seus golpes e tiros causam 5% a mais de dano.",
            "Mostra a distância e a direção de monstros a até 14 blocos."
    };

    /**
     * Indexed by rarity 0 to 4, the same range raridade and criar clamp to, and the same indices
     * used for RAR_COR and PONTOS.
     */
    private static final String[] RAR_NOME = {"Comum", "Incomum", "Raro", "Lendário", "Exótico"};
    /** Cor do nome por raridade. */
    private static final int[] RAR_COR =
            {0xFFFFFF, 0x55FF55, 0x55FFFF, 0xFF55FF, 0xFFAA00};
    /** Pool de pontos por raridade: comum → exótico. */
    private static final int[] PONTOS = {10, 15, 20, 25, 30};
    /**
     * Attribute tag keys; position i lines up with ATR_NOME[i] and with the array atributos
     * returns, and the loops here read the first five.
     */
    private static final String[] ATR = ArmaduraServer.ATRIBUTOS;
    private static final String[] ATR_NOME =
            {"Resistência", "Recuperação", "Mobilidade", "Força", "Precisão"};

    /** É um Pet? */
    public static boolean eh(ItemStack ada) {
        if (ada == null || ada.isEmpty()) return false;
        CustomData cd = ada.get(DataComponents.CUSTOM_DATA);
        return cd != null && cd.contains(TAG);
    }

    /**
     * A stack with no custom data, or without the TAG compound, gives an empty compound, so every
     * getInt on it reads 0.
     */
    private static CompoundTag dados(ItemStack ada) {
        CustomData cd = ada.get(DataComponents.CUSTOM_DATA);
        return cd == null ? new CompoundTag() : cd.copyTag().getCompound(TAG);
    }

    public static int tipo(ItemStack ada) {
        return Math.max(0, Math.min(NOMES.length - 1, dados(ada).getInt("tipo")));
    }

    public static int raridade(ItemStack ada) {
        return Math.max(0, Math.min(4, dados(ada).getInt("raridade")));
    }

    /**
     * Atributos do pet (ordem de {@link ArmaduraServer#ATRIBUTOS}), sorteados
     * na criação.
     */
    public static int[] atributos(ItemStack ada) {
        // Non-pets get all zeros instead of reading tags.
        int[] a = new int[5];
        if (!eh(ada)) return a;
        CompoundTag t = dados(ada);
        for (int i = 0; i < 5; i++) a[i] = t.getInt(ATR[i]);
        return a;
    }

    /** O item do Pet (nascimento). */
    public static ItemStack criar(int tipo, int raridade, RandomSource rng) {
        tipo = Math.max(0, Math.min(NOMES.length - 1, tipo));
        raridade = Math.max(0, Math.min(4, raridade));

        // sorteia o pool de pontos e como se quebra em 2 ou 3 atributos
        int total = PONTOS[raridade] + rng.nextInt(5);
        // Rare, Legendary and Exotic (2 to 4) spread the pool over three attributes; Common and
        // Uncommon over two. A Common pool is 10 to 14, since nextInt(5) adds 0 to 4.
        int qtd = raridade >= 2 ? 3 : 2;
        // Mutable copy of the five indices; removing each pick keeps the chosen attributes
        // distinct.
        List<Integer> ids = new ArrayList<>(List.of(0, 1, 2, 3, 4));
        int[] valor = new int[5];
        int restam = total;
        for (int c = 0; c < qtd; c++) {
            int attr = ids.remove(rng.nextInt(ids.size()));
            // Each share but the last takes 45% to 65% of what remains, rounded, at least 1; the
            // last takes the rest, so the shares always sum to total. Example with Rare and total
            // 22: 22 × 0.5 = 11, then 11 × 0.6 = 6.6 → 7, last gets 4.
            int v = c == qtd - 1 ? restam
                    : Math.max(1, Math.round(restam * (0.45f + rng.nextFloat() * 0.2f)));
            valor[attr] = v;
            restam -= v;
        }

        CompoundTag t = new CompoundTag();
        // Format marker; nothing here reads it back.
        t.putInt("v", 1);
        t.putInt("tipo", tipo);
        t.putInt("raridade", raridade);
        // All five keys are written, zeros included, so atributos finds each one.
        for (int i = 0; i < valor.length; i++) t.putInt(ATR[i], valor[i]);

        CompoundTag raiz = new CompoundTag();
        raiz.put(TAG, t);

        ItemStack pet = new ItemStack(Items.ECHO_SHARD);
        pet.set(DataComponents.MAX_STACK_SIZE, 1);
        pet.set(DataComponents.CUSTOM_DATA, CustomData.of(raiz));
        // Italic is turned off so the custom name does not show slanted.
        pet.set(DataComponents.CUSTOM_NAME, Component.literal(NOMES[tipo])
                .withStyle(Style.EMPTY.withItalic(false).withColor(TextColor.fromRgb(RAR_COR[raridade]))));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("Pet · " + RAR_NOME[raridade])
                .withStyle(Style.EMPTY.withItalic(false).withColor(TextColor.fromRgb(0xAAAAAA))));
        lore.add(Component.literal("Habilidade: " + HABILIDADE[tipo])
                .withStyle(Style.EMPTY.withItalic(false).withColor(TextColor.fromRgb(0xFFAA00))));
        // The lore is fixed here at creation and lists only attributes that got points.
        for (int i = 0; i < valor.length; i++) {
            if (valor[i] > 0) lore.add(Component.literal(ATR_NOME[i] + ": +" + valor[i])
                    .withStyle(Style.EMPTY.withItalic(false).withColor(TextColor.fromRgb(0x55FFFF))));
        }
        pet.set(DataComponents.LORE, new ItemLore(lore));
        return pet;
    }
}
