package br.com.lanromex.ui.inv;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoneyBottleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.ModList;

/**
 * Categorias do inventario e o indice base de cada uma (9 slots por categoria;
 * os pets ficam no fim, com o equipado em PET_EQ e a reserva a partir de PET_RES).
 */
public final class InvCats {

    /**
     * Category ids double as row numbers in the slot grid: categories 0..7 take 9 slots each,
     * indices 0..71. PET has the same value as N, so NOMES and NOMES_MIN have nine entries,
     * indexed 0..8.
     */
    public static final int PRI = 0, SEC = 1, CQC = 2, GRA = 3,
            CAP = 4, PEI = 5, CAL = 6, BOT = 7, N = 8, RES = 9;
    /**
     * The equipped pet is index 72, right after the last armour slot. The pet reserve is 73..81,
     * nine slots, so TOTAL is 82.
     */
    public static final int PET = 8, PET_EQ = 72, PET_RES = 73, TOTAL = 82;
    public static final String[] NOMES = {
            "PRIMÁRIA", "SECUNDÁRIA", "CORPO A CORPO", "CONSUMÍVEIS",
            "CAPACETE", "COLETE", "CALÇA", "BOTAS", "PETS"};
    public static final String[] NOMES_MIN = {
            "Primária", "Secundária", "Corpo a corpo", "Consumível",
            "Capacete", "Colete", "Calça", "Botas", "Pets"};

    /** Indice base de uma categoria (9 slots cada; PETS comeca em PET_RES). */
    public static int base(int cat) {
        // Example: base(GRA) = 3 * 9 = 27. PET returns 73 rather than 72, so the pet category
        // starts after the equipped-pet slot.
        return cat == PET ? PET_RES : cat * RES;
    }

    /** True se o indice esta na reserva de pets (PET_RES..TOTAL-1). */
    public static boolean reservaPet(int idx) {
        return idx >= PET_RES && idx < TOTAL;
    }

    private InvCats() {}

    /** Categoria de um item, ou -1 se nao tiver nenhuma. */
    public static int cat(ItemStack s) {
        if (s == null || s.isEmpty()) return -1;
        Item it = s.getItem();
        // Armour is tested first, so an armour item never reaches the weapon, grenade or
        // consumable rules below.
        if (it instanceof ArmorItem a) return switch (a.getType()) {
            case HELMET -> CAP; case CHESTPLATE -> PEI;
            case LEGGINGS -> CAL; case BOOTS -> BOT; default -> -1;
        };
        // TACZ so e consultado com o mod carregado; a classe aninhada isola a dependencia
        if (ModList.get().isLoaded("tacz")) {
            // Tacz.cat only returns -1, SEC or PRI. On -1 the checks below still run.
            int t = Tacz.cat(s);
            if (t >= 0) return t;
        }
        // armas do Superb Warfare: reconhecidas pelo pacote da classe do item
        String pkg = it.getClass().getName();
        if (pkg.startsWith("com.atsuishio.superbwarfare.item.gun.")) {
            // Classes inside a ".handgun." subpackage become SEC and every other gun class becomes
            // PRI.
            return pkg.contains(".handgun.") ? SEC : PRI;
        }
        if (it instanceof BowItem
                || it instanceof CrossbowItem) return PRI;
        // granadas e minas, pelo id do item
        String path = BuiltInRegistries.ITEM.getKey(it).getPath();
        // Ids containing "40mm" are excluded even when they end in "grenade". The "_mine" suffix
        // catches any mine id, not only claymores. Grenades and consumables share category GRA.
        if (!path.contains("40mm") && path.matches(".*(grenade|flashbang|molotov|c4_bomb|claymore_mine|_mine)$"))
            return GRA;
        // consumiveis: comida, pocao, mel, leite ou id de item medico/bebida
        if (s.has(DataComponents.FOOD) || s.has(DataComponents.POTION_CONTENTS)
                || it instanceof HoneyBottleItem
                || it instanceof MilkBucketItem
                || path.matches(".*(bandage|bandagem|medkit|med_kit|first_aid|syringe|seringa|"
                        + "splint|pill|painkiller|morphine|adrenaline|stim|canteen|water_bottle|"
                        + "drink|soda|juice).*")) return GRA;
        // corpo a corpo: classes vanilla ou id de arma branca
        if (it instanceof SwordItem
                || it instanceof AxeItem
                || it instanceof TridentItem
                || it instanceof MaceItem
                || path.matches(".*(knife|crowbar|machete|katana|bayonet)$")) return CQC;
        // Items matching no rule get no category and -1 is returned.
        return -1;
    }

    /**
     * True for categories 0..3, which includes GRA.
     */
    public static boolean arma(int cat) { return cat >= PRI && cat < CAP; }

    /**
     * Any value other than CAP, PEI or CAL maps to FEET, so callers should pass only CAP..BOT.
     */
    public static EquipmentSlot armadura(int cat) {
        return switch (cat) {
            case CAP -> EquipmentSlot.HEAD; case PEI -> EquipmentSlot.CHEST;
            case CAL -> EquipmentSlot.LEGS; default -> EquipmentSlot.FEET;
        };
    }

    /** Ponte para o TACZ: pistola vira SECUNDARIA, as demais armas PRIMARIA. */
    private static final class Tacz {
        static int cat(ItemStack s) {
            // Catching Throwable also covers linkage errors from the TACZ classes. The item then
            // counts as non-TACZ and the caller falls back to its other rules.
            try {
                IGun g = IGun.getIGunOrNull(s);
                if (g == null) return -1;
                var idx = TimelessAPI.getCommonGunIndex(g.getGunId(s));
                // A gun id with no common index compares as "" and becomes PRI.
                return "pistol".equals(idx.map(CommonGunIndex::getType).orElse("")) ? SEC : PRI;
            } catch (Throwable ignored) { return -1; }
        }
    }

    /** 0 comum, 1 incomum(verde), 2 raro(ciano), 3 lendário(roxo), 4 exótico(dourado). */
    public static int raridade(ItemStack s) {
        // Precedence is the pet tag, then LanromexQuality, then name colour, then vanilla rarity.
        CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        if (cd != null) {
            CompoundTag root = cd.getUnsafe();
            // pets tem escala propria
            if (root.contains("LanromexPet"))
                return Pets.raridade(s);
            // An unrecognised rarity string breaks out of the switch and falls through to the
            // name-colour check.
            if (root.contains("LanromexQuality")) {
                switch (root.getCompound("LanromexQuality").getString("rarity")) {
                    case "uncommon": return 1;
                    case "rare": return 2;
                    case "legendary": return 3;
                    case "exotic": return 4;
                    case "common": return 0;
                    default: break;
                }
            }
        }
        // sem carimbo reconhecido: cor do nome, depois a raridade vanilla
        Component nome = s.get(DataComponents.CUSTOM_NAME);
        // Only these exact RGB values count. Any other custom colour falls back to the vanilla
        // rarity.
        if (nome != null && nome.getStyle().getColor() != null) {
            int cor = nome.getStyle().getColor().getValue();
            if (cor == 0x00AA00 || cor == 0x55FF55) return 1; // verde
            if (cor == 0x5555FF || cor == 0x55FFFF) return 2; // azul/ciano
            if (cor == 0xAA00AA || cor == 0xFF55FF) return 3; // roxo/magenta
            if (cor == 0xFFAA00) return 4;                      // dourado
        }
        // Vanilla EPIC maps to 3. No vanilla rarity maps to 4, which only comes from a tag or a
        // gold name.
        return switch (s.getRarity()) {
            case UNCOMMON -> 1;
            case RARE -> 2;
            case EPIC -> 3;
            default -> 0;
        };
    }
}
