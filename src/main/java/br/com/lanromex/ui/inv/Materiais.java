package br.com.lanromex.ui.inv;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Materiais de forja. Cada tipo e um item base distinto com nome colorido e uma
 * tag que guarda o tipo; saem do desmonte de armas e armaduras.
 */
public final class Materiais {

    private Materiais() {}

    /**
     * NOMES, IDS, COR and DESC are parallel arrays indexed by the type constants 0..4. Keep them
     * in the same order.
     */
    public static final String[] NOMES = { "Sucata", "Fragmento", "Núcleo de arma",
            "Tecido reforçado", "Núcleo de armadura" };
    /**
     * These strings are what gets stored in the tag and what tipo() matches on. Renaming one stops
     * existing stacks of that type from being recognised.
     */
    public static final String[] IDS = { "sucata", "fragmento", "nucleo", "tecido", "nucleo_armadura" };
    public static final int SUCATA = 0, FRAGMENTO = 1, NUCLEO = 2, TECIDO = 3, NUCLEO_ARM = 4;

    /** Cor do nome por tipo. */
    private static final int[] COR = { 0xC9D0D6, 0xFF55FF, 0xFFAA00, 0xC9D0D6, 0xFFAA00 };
    private static final String[] DESC = {
            "Sai de qualquer arma desmontada. Repara e sobe os primeiros níveis.",
            "Sai de itens lendários e de caixas de loot. Usado do +3 ao +5.",
            "Sai de itens exóticos, bosses e engramas. Sobe arma para exótico.",
            "Sai de roupas e armaduras desmontadas. Repara armaduras.",
            "Sai de armaduras exóticas e bosses. Sobe armadura para exótico."};

    /** Tag que marca o item como MATERIAL (guarda o TIPO). Base do reconhecimento. */
    public static final String TAG = "LanromexMaterial";

    /** Item de material do tipo dado, com pelo menos 1 unidade. */
    public static ItemStack item(int tipo, int qtd) {
        // tipo must be 0..4. The switch defaults to iron nugget, but the array lookups below throw
        // for any other value.
        Item base = switch (tipo) {
            case FRAGMENTO -> Items.AMETHYST_SHARD;
            case NUCLEO -> Items.NETHER_STAR;
            case TECIDO -> Items.LEATHER;
            case NUCLEO_ARM -> Items.HEART_OF_THE_SEA;
            default -> Items.IRON_NUGGET;
        };
        // Quantities below 1 become a stack of 1.
        ItemStack s = new ItemStack(base, Math.max(1, qtd));
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG, IDS[tipo]);
        s.set(DataComponents.MAX_STACK_SIZE, 64); // acumula ate 64
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        s.set(DataComponents.CUSTOM_NAME, Component.literal(NOMES[tipo])
                .withStyle(st -> st.withItalic(false).withColor(COR[tipo])));
        s.set(DataComponents.LORE, new ItemLore(List.of(
                Component.literal("Material de forja").withStyle(st -> st.withItalic(false).withColor(0xAAAAAA)),
                Component.literal(DESC[tipo]).withStyle(st -> st.withItalic(false).withColor(0xFFAA00)))));
        // brilho so nos nucleos
        if (tipo == NUCLEO || tipo == NUCLEO_ARM)
            s.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return s;
    }

    /** O tipo do material de um stack, ou -1 se nao for nosso. */
    public static int tipo(ItemStack s) {
        if (s == null || s.isEmpty()) return -1;
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        if (cd == null || !cd.contains(TAG)) return -1;
        String id = cd.copyTag().getString(TAG);
        // A tag whose value is not one of the IDS returns -1.
        for (int t = 0; t < IDS.length; t++) if (IDS[t].equals(id)) return t;
        return -1;
    }

    /** Quantos deste tipo o jogador tem no inventario principal. */
    public static int contar(Player p, int tipo) {
        int n = 0;
        // Only the main inventory list is scanned, so armour and offhand slots are not counted.
        for (ItemStack s : p.getInventory().items) if (tipo(s) == tipo) n += s.getCount();
        return n;
    }

    /** Gasta {@code qtd} do tipo; false (e nao gasta nada) se faltar. */
    public static boolean gastar(Player p, int tipo, int qtd) {
        // A zero or negative amount succeeds and spends nothing.
        if (qtd <= 0) return true;
        // The count check runs before any shrinking, which makes the spend all-or-nothing.
        if (contar(p, tipo) < qtd) return false;
        var inv = p.getInventory().items;
        // Spends from the lowest index first. Example: 5 in slot 0 and 10 in slot 3, spending 8,
        // empties slot 0 and leaves 7 in slot 3.
        for (int i = 0; i < inv.size() && qtd > 0; i++) {
            ItemStack s = inv.get(i);
            if (tipo(s) != tipo) continue;
            int tira = Math.min(qtd, s.getCount());
            s.shrink(tira);
            qtd -= tira;
        }
        p.getInventory().setChanged();
        return true;
    }

    /** A raridade 0..4 de um item de equip, -1 se nao tiver marca de raridade. */
    public static int raridade(ItemStack s) {
        // This differs from InvCats.raridade: name colour and vanilla rarity are ignored, and an
        // unknown quality string gives 0 instead of falling through.
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return -1;
        CompoundTag tag = cd.copyTag();
        if (tag.contains("LanromexQuality")) {
            return switch (tag.getCompound("LanromexQuality").getString("rarity")) {
                case "uncommon"  -> 1;
                case "rare"      -> 2;
                case "legendary" -> 3;
                case "exotic"    -> 4;
                default          -> 0;
            };
        }
        // The armour tag value is returned as stored, without clamping. rende() clamps it.
        if (tag.contains("LanromexArmadura"))
            return tag.getCompound("LanromexArmadura").getInt("raridade");
        return -1;
    }

    /** True se o item e armadura (capacete..botas). */
    public static boolean armadura(ItemStack s) {
        int cat = InvCats.cat(s);
        return cat >= InvCats.CAP && cat <= InvCats.BOT;
    }

    /** O que cada raridade rende ao desmontar: [sucata ou tecido, fragmento, nucleo]. */
    public static final int[][] DESMONTAR = {
            { 3, 0, 0 },   // comum
            { 6, 0, 0 },   // incomum
            { 10, 0, 0 },  // raro
            { 5, 5, 0 },   // lendario
            { 0, 10, 1 },  // exotico
    };

    /** Se o item pode ser desmontado para render material. */
    public static boolean desmontavel(ItemStack s) {
        // Stackable items are never dismantled, which also excludes the materials themselves. GRA
        // items are left out of the category list.
        if (s.isEmpty() || s.getMaxStackSize() > 1) return false;
        int cat = InvCats.cat(s);
        return cat == InvCats.PRI || cat == InvCats.SEC || cat == InvCats.CQC
                || (cat >= InvCats.CAP && cat <= InvCats.BOT);
    }

    /** Resumo do que o item rende (para o tooltip). Ex.: "+5 Sucata, +5 Fragmentos". */
    public static String rende(ItemStack s) {
        // Clamped to 0..4. An item with no mark (-1) uses the common row, so it still shows "+3
        // Sucata" or "+3 Tecido".
        int raridade = Math.max(0, Math.min(4, raridade(s)));
        int[] q = DESMONTAR[raridade];
        StringBuilder r = new StringBuilder();
        // Example: an exotic armour piece gives "+10 Fragmentos, +1 Núcleo de armadura". A
        // legendary weapon gives "+5 Sucata, +5 Fragmentos".
        if (q[0] > 0) r.append("+").append(q[0]).append(armadura(s) ? " Tecido" : " Sucata");
        if (q[1] > 0) r.append(r.isEmpty() ? "" : ", ").append("+").append(q[1])
                .append(q[1] == 1 ? " Fragmento" : " Fragmentos");
        if (q[2] > 0) r.append(r.isEmpty() ? "" : ", ").append("+").append(q[2])
                .append(armadura(s)
                        ? (q[2] == 1 ? " Núcleo de armadura" : " Núcleos de armadura")
                        : (q[2] == 1 ? " Núcleo" : " Núcleos"));
        return r.toString();
    }
}
