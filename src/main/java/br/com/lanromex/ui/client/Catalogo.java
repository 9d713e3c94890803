package br.com.lanromex.ui.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Catálogo dos acessórios/coroas/auras, lido de assets/rizomaui/acessorios.json.
 * A imagem do cosmético vem de
 * assets/rizomaui/textures/acessorios/&lt;id&gt;.png (mesmo nome do item). Itens
 * fora do catálogo caem no RefitScreen. Cache estático: o JSON é lido uma vez
 * por sessão.
 */
final class Catalogo {

    private Catalogo() {}

    /**
     * Each atributos entry is a label paired with "1" or "0", taken from the JSON boolean.
     */
    record Item(String id, String tipo, String nome, int raridade, float zoom, List<String[]> atributos) {}

    /**
     * Colours and names are indexed by rarity 0..3; cor clamps into that range before indexing.
     */
    static final int[] COR_RAR = { 0xFFC9D2DB, 0xFF3FA9F5, 0xFFB36BFF, 0xFFFFC629 };
    static final String[] NOME_RAR = { "COMUM", "RARO", "ÉPICO", "LENDÁRIO" };

    /**
     * Null means not yet loaded; after the first call it is never reset.
     */
    private static Map<String, Item> todos;

    static Map<String, Item> todos() {
        if (todos != null) return todos;
        todos = new LinkedHashMap<>();
        try (InputStream in = Catalogo.class.getResourceAsStream("/assets/rizomaui/acessorios.json")) {
            // An absent resource caches an empty map, so no later call retries the load.
            if (in == null) return todos;
            JsonArray arr = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject o = el.getAsJsonObject();
                List<String[]> atrs = new ArrayList<>();
                for (JsonElement a : o.getAsJsonArray("atributos")) {
                    JsonArray pair = a.getAsJsonArray();
                    atrs.add(new String[] { pair.get(0).getAsString(), pair.get(1).getAsBoolean() ? "1" : "0" });
                }
                // zoom takes the last element of the "zoom" array, e.g. [1.0, 1.5] gives 1.5; if
                // absent, not an array, or empty, it is 0.
                float zoom = o.has("zoom") && o.get("zoom").isJsonArray() && !o.getAsJsonArray("zoom").isEmpty()
                        ? o.getAsJsonArray("zoom").get(o.getAsJsonArray("zoom").size() - 1).getAsFloat() : 0f;
                Item it = new Item(o.get("id").getAsString(), o.get("tipo").getAsString(),
                        o.get("nome").getAsString(), o.get("raridade").getAsInt(), zoom, atrs);
                // On a duplicate id the later entry's value replaces the earlier one, but the map
                // keeps the first insertion position.
                todos.put(it.id(), it);
            }
        } catch (Exception e) {
            // Any parse error stops the loop, and entries already added stay in the map.
            System.err.println("[LanromexUI] acessorios.json inválido: " + e);
        }
        return todos;
    }

    static Item get(String id) { return todos().get(id); }

    static List<Item> doTipo(String tipo) {
        List<Item> l = new ArrayList<>();
        for (Item it : todos().values()) if (it.tipo().equals(tipo)) l.add(it);
        // Sorted by rarity ascending, then by name.
        l.sort(Comparator.comparingInt(Item::raridade).thenComparing(Item::nome));
        return l;
    }

    /**
     * Unknown ids fall back to the id itself as the name and to rarity 0.
     */
    static String nome(String id) { Item it = get(id); return it != null ? it.nome() : id; }
    static int raridade(String id) { Item it = get(id); return it != null ? it.raridade() : 0; }
    /**
     * Out-of-range rarities are clamped, e.g. 7 becomes 3 and -1 becomes 0.
     */
    static int cor(String id) { return COR_RAR[Math.max(0, Math.min(3, raridade(id)))]; }

    /**
     * Ícone do cosmético em (x,y). Itens do catálogo usam a imagem do acessório;
     * os demais caem no ícone do RefitScreen.
     */
    static void icone(GuiGraphics g, String id, int x, int y, int size, float alpha) {
        if (id == null || id.isEmpty()) return;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // tryParse yields null for a malformed id, and then nothing is drawn.
        if (rl == null) return;
        if (get(id) != null) {
            // Only the path part of the id is used, so "ns:coroa" maps to
            // rizomaui:textures/acessorios/coroa.png.
            ResourceLocation tex = ResourceLocation.fromNamespaceAndPath("rizomaui",
                    "textures/acessorios/" + rl.getPath() + ".png");
            RenderSystem.enableBlend(); // blend para respeitar o alfa
            g.setColor(1f, 1f, 1f, alpha);
            g.blit(tex, x, y, 0, 0, size, size, size, size);
            // Resets the tint so later draws are not faded by alpha.
            g.setColor(1f, 1f, 1f, 1f);
        } else {
            RefitScreen.icone(g, rl, x, y, size, alpha);
        }
    }
}
