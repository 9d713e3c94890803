/*
 * Loads the fishing catch table from the config folder and draws a catch from it. The first call
 * to cfg() triggers carregar(), which writes the built-in default when the file is missing and
 * falls back to that default when the file is broken. The loaded table is kept in the shared
 * static cfg, and carregar() can be called again to replace it. sortear() picks a category by
 * weighted roulette, then one of its items, a quantity and a level from 1 to 10. Ammunition
 * entries come back as a type and an amount, not as an item stack.
 */
package br.com.lanromex.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Tabela de captura da pesca (config/rizomaui/pesca.json).
 *
 * A categoria sai de uma roleta pelos pesos; dela sai um item, a quantidade e um nível (1-10).
 */
final class PescaPremios {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Disabling HTML escaping keeps characters such as '=' and '<' literal in the written file, so
     * the LEIA text stays readable when edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    static final class Categoria {
        String nome = "";
        double peso = 1.0;
        /**
         * Used only when the drawn item has no fixed level; if nivelMin is not below nivelMax,
         * entre() returns nivelMin.
         */
        int nivelMin = 1, nivelMax = 3;
        List<Item> itens = new ArrayList<>();
    }

    static final class Item {
        String id = "";
        int min = 1, max = 1;
        /**
         * Zero, the default, means the level is drawn from the category's nivelMin..nivelMax.
         */
        int nivel; // > 0: fixa o nível do peixe
    }

    static final class Config {
        /**
         * Being an ordinary field, this help text is serialized into the generated file so it
         * shows up for whoever edits it.
         */
        String LEIA = "Pesca do DayZ. peso = chance relativa; nivelMin/nivelMax = força do peixe "
                + "(1 fácil a 10 insano). Itens: id do item ou ammo:light / ammo:heavy / ammo:special. "
                + "Depois de editar: /pesca recarregar";
        List<Categoria> categorias = new ArrayList<>();
        int nivelSucata = 3;
        int nivelFragmento = 6;
        int nivelPet = 10;
        int[] nivelCaixa = {5, 6, 7, 9, 10};
    }

    /** Um resultado do sorteio: itens ou munição, a categoria e o nível. */
    static final class Sorteio {
        /**
         * Exactly one kind of reward is filled: for an "ammo:" entry this list stays empty and
         * ammo/ammoQtd are set, otherwise ammo stays "".
         */
        final List<ItemStack> itens = new ArrayList<>();
        String ammo = "";
        int ammoQtd;
        int nivel = 1;
        String categoria = "";
    }

    private static Path arquivo() {
        return FMLPaths.CONFIGDIR.get()
                .resolve("rizomaui").resolve("pesca.json");
    }

    private static Config cfg;

    /**
     * Lazy load; sharing the class lock with carregar() means a reader never sees a half-assigned
     * table during a reload.
     */
    static synchronized Config cfg() {
        if (cfg == null) carregar();
        return cfg;
    }

    /**
     * Returns a short status text for the caller. Any failure (I/O, bad JSON, no categories)
     * replaces the whole table with the default, so a broken edit discards the previously loaded
     * table too.
     */
    static synchronized String carregar() {
        Path path = arquivo();
        try {
            if (!Files.exists(path)) {
                cfg = padrao();
                Files.createDirectories(path.getParent());
                // Writing to a sibling temp file and then moving it atomically means pesca.json is
                // never left half-written.
                Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
                Files.writeString(tmp, GSON.toJson(cfg), StandardCharsets.UTF_8);
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
                return "criado com o padrão";
            }
            Config c = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), Config.class);
            // An empty category list is rejected because sortear() always reads categorias.get(0).
            if (c == null || c.categorias == null || c.categorias.isEmpty()) {
                throw new IllegalStateException("sem categorias");
            }
            cfg = c;
            return c.categorias.size() + " categorias";
        } catch (Exception e) {
            LOG.error("LanromexUI: pesca.json inválido, usando o padrão", e);
            cfg = padrao();
            return "ERRO: " + e.getMessage() + " (usando o padrão)";
        }
    }

    /**
     * Each entry is "id|min-max|fixedLevel". For example, "minecraft:cod|1-2" gives min 1, max 2
     * and level 0, while "minecraft:tropical_fish|1|2" splits into ["1"], so min = max = 1 and the
     * level is 2.
     */
    private static Categoria cat(String nome, double peso, int nMin, int nMax, String... itens) {
        Categoria c = new Categoria();
        c.nome = nome;
        c.peso = peso;
        c.nivelMin = nMin;
        c.nivelMax = nMax;
        for (String s : itens) {
            // id|min-max|nivelFixo
            String[] p = s.split("\\|");
            Item it = new Item();
            it.id = p[0];
            if (p.length > 1) {
                String[] qt = p[1].split("-");
                it.min = Integer.parseInt(qt[0]);
                it.max = Integer.parseInt(qt[qt.length - 1]);
            }
            if (p.length > 2) it.nivel = Integer.parseInt(p[2]);
            c.itens.add(it);
        }
        return c;
    }

    /** Configuração padrão (itens do rizomamc + munição). */
    private static Config padrao() {
        Config c = new Config();
        c.categorias.add(cat("peixe", 40, 1, 3,
                "minecraft:cod|1-2", "minecraft:salmon|1-2",
                "minecraft:tropical_fish|1|2", "minecraft:pufferfish|1|3"));
        c.categorias.add(cat("comida", 26, 2, 4,
                "rizomamc:canned_beans", "rizomamc:canned_carrots", "rizomamc:canned_chilli",
                "rizomamc:canned_corn", "rizomamc:canned_corned_beef", "rizomamc:canned_peaches",
                "rizomamc:canned_peas", "rizomamc:canned_pineapple", "rizomamc:canned_potato",
                "rizomamc:canned_sardines", "rizomamc:canned_spaghetti_bolognese",
                "rizomamc:canned_tuna", "rizomamc:canned_vegetable_soup",
                "rizomamc:canned_mushroom_soup", "rizomamc:canned_fruit_cocktail",
                "rizomamc:canned_dog_food", "rizomamc:chips", "rizomamc:barbecue_chips_bag",
                "rizomamc:plain_chips_bag", "rizomamc:chocolate_bar", "rizomamc:energy_bar",
                "rizomamc:granola_bar", "rizomamc:biscuit", "rizomamc:saltine_cracker",
                "rizomamc:candy_package", "rizomamc:cereal", "rizomamc:water_bottle",
                "rizomamc:bottle_of_water", "rizomamc:cola", "rizomamc:pepsi",
                "rizomamc:guarana_soda", "rizomamc:fanta_orange_soda", "rizomamc:energy_drink",
                "rizomamc:monster", "rizomamc:apple_juice_box", "rizomamc:orange_juice_box",
                "minecraft:potato|1-3|1", "minecraft:baked_potato|1-2|2"));
        c.categorias.add(cat("bebida", 9, 4, 6,
                "rizomamc:beer", "rizomamc:duff_beer", "rizomamc:vodka",
                "rizomamc:whiskey", "rizomamc:wine"));
        c.categorias.add(cat("municao", 8, 5, 7,
                "ammo:light|15-35", "ammo:heavy|6-15|6", "ammo:special|1-4|8"));
        return c;
    }

    private static int entre(RandomSource rng, int min, int max) {
        // Inclusive range: entre(rng, 5, 7) is 5 + nextInt(3), so 5, 6 or 7.
        if (min >= max) return min;
        return min + rng.nextInt(max - min + 1);
    }

    /** Um fisgo: categoria pela roleta de pesos, item da categoria, quantidade e nível. */
    static Sorteio sortear(RandomSource rng) {
        Config c = cfg();
        Sorteio s = new Sorteio();
        double total = 0;
        // Negative weights count as zero, so they cannot shrink the total or be chosen ahead of
        // others.
        for (Categoria cat : c.categorias) total += Math.max(0, cat.peso);
        // With the default weights 40, 26, 9 and 8 the total is 83. A roll of r = 50 drops to 10
        // after "peixe" and to -16 after "comida", which selects "comida". A zero total gives r =
        // 0 and picks the first category.
        double r = rng.nextDouble() * total;
        Categoria escolha = c.categorias.get(0);
        for (Categoria cat : c.categorias) {
            r -= Math.max(0, cat.peso);
            if (r <= 0) {
                escolha = cat;
                break;
            }
        }
        s.categoria = escolha.nome;
        // A category with no items yields one cod at level 1.
        if (escolha.itens.isEmpty()) {
            s.itens.add(new ItemStack(Items.COD));
            return s;
        }
        Item it = escolha.itens.get(rng.nextInt(escolha.itens.size()));
        // The lower bound is forced to at least 1 and the upper to at least min, so
        // "ammo:light|15-35" gives 15..35 and a reversed "5-2" always gives 5.
        int qtd = entre(rng, Math.max(1, it.min), Math.max(it.min, it.max));
        // A fixed item level wins over the category range, e.g. "ammo:special" is always level 8.
        s.nivel = it.nivel > 0 ? it.nivel : entre(rng, escolha.nivelMin, escolha.nivelMax);
        if (it.id.startsWith("ammo:")) {
            // Munição não é item: guarda só o tipo e a quantidade.
            s.ammo = it.id.substring(5);
            s.ammoQtd = qtd;
        } else {
            net.minecraft.world.item.Item javaItem = BuiltInRegistries.ITEM
                    .getOptional(ResourceLocation.tryParse(it.id))
                    .orElse(null);
            // An unparsable, unregistered or air id becomes cod so the player still gets a catch.
            if (javaItem == null || javaItem == Items.AIR) {
                LOG.warn("LanromexUI: item de pesca desconhecido {}", it.id);
                javaItem = Items.COD;
            }
            // Item stacks are capped at the item's default stack size (3 of a 1-stack item becomes
            // 1); ammunition amounts are not capped.
            s.itens.add(new ItemStack(javaItem,
                    Math.min(qtd, javaItem.getDefaultMaxStackSize())));
        }
        // The clamp covers both fixed and drawn levels, so a configured level of 12 becomes 10 and
        // 0 becomes 1.
        s.nivel = Math.max(1, Math.min(10, s.nivel));
        return s;
    }

    private PescaPremios() {}
}
