/*
 * A plain data object describing one menu screen, turned into JSON with GSON: header and footer
 * texts, a list of entries each with its own detail panel, item slots and buttons, map marks,
 * tabs, stats and a reward. Item stacks are carried as JSON trees made by encode and turned back
 * into stacks by decode, both through the item codec with registry lookups. Because the Gson
 * instance does not enable null serialization, fields left null, such as icon, reward, mapArea and
 * painel, are left out of the JSON entirely.
 */
package br.com.lanromex.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

// Contrato dos menus servidor ⇄ cliente Lanromex.
// Campos `public` serializados pelo Gson.
public final class MenuData {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static final class Button {
        public String label = "";
        public boolean primary;
        public boolean hold;
        public String input = "";
    }

    public static final class Entry {
        public String title = "";
        public String subtitle = "";
        public String right = "";
        public int rightColor = 0xFFFFFF;
        public int color = 0xC9D3DD;
        /**
         * Filled by encode below; it stays null for an empty stack, so the icon key is then absent
         * from the JSON.
         */
        public JsonElement icon;     // item pelo codec do MC
        // Painel de detalhe da entrada
        public String detailTitle = "";
        public List<String> detailLines = new ArrayList<>();
        public List<JsonElement> slots = new ArrayList<>();
        public List<Button> buttons = new ArrayList<>();
        public boolean dimmed;
        public boolean blocked;
        public String splash = "";
        public int count;
        public String rarity = "";
        public String badge = "";
        public int progress = -1;
        public String foot = "";
    }

    // Marcador do mapa; x/z em blocos.
    public static final class Mark {
        public String name = "";
        public int x;
        public int z;
        public int color = 0xC59BFF;
        public String tipo = "extracao";
        // Índice da entry ligada ao marcador; -1 = nenhuma.
        public int entry = -1;
    }

    public String sideLabel = "";
    public String footer = "";
    public String map = "";
    /**
     * Left null unless a menu sets it, in which case Gson omits it from the output.
     */
    public int[] mapArea;
    public List<Mark> marks = new ArrayList<>();
    public boolean hold;
    public String key = "";
    public int npcEntityId = -1;
    public String tag = "";
    public String name = "";
    public String subtitle = "";
    public int accent = 0xFFC83D;
    public String section = "";
    public String headerRight = "";
    public int headerRightColor = 0xC59BFF;

    public List<Entry> entries = new ArrayList<>();
    public List<String> hints = new ArrayList<>();
    /**
     * Index into entries; with an empty entries list the default 0 points at nothing.
     */
    public int selected = 0;

    public String layout = "";
    public String description = "";
    public String quote = "";
    public JsonElement reward;
    public int rewardColor;
    public String gridTitle = "";
    public String gridSubtitle = "";
    public List<String> infoA = new ArrayList<>();
    public List<String> infoB = new ArrayList<>();
    public List<Stat> stats = new ArrayList<>();

    // Sub-abas do menu + a aba selecionada.
    public List<String> tabs = new ArrayList<>();
    public int tab;
    public JsonObject painel;

    public static final class Stat {
        public String text = "";
        public int color = 0xFFFFFF;

        public Stat() {}

        public Stat(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    /**
     * Returns null for a null or empty stack and also when the codec cannot encode it, because
     * result() is then empty; callers get a missing icon instead of an exception. RegistryOps is
     * needed so registry-backed parts of the stack can be written.
     */
    public static JsonElement encode(HolderLookup.Provider registries, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return ItemStack.CODEC.encodeStart(RegistryOps.create(JsonOps.INSTANCE, registries), stack).result().orElse(null);
    }

    /**
     * Mirror of encode: a null tree or a parse failure both give ItemStack.EMPTY, never null.
     */
    public static ItemStack decode(HolderLookup.Provider registries, JsonElement json) {
        if (json == null) return ItemStack.EMPTY;
        return ItemStack.CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, registries), json).result().orElse(ItemStack.EMPTY);
    }
}
