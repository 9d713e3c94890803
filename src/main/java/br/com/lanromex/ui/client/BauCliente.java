/*
 * Keeps the client copy of the personal chest that the server sends as JSON. set replaces
 * capacity, limits, price and the whole item list, and may open the chest screen. item reads a
 * slot with bounds checking.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Baú pessoal no cliente: espelho do estado enviado pelo servidor. */
public final class BauCliente {

    static int capacidade = 60, maximo = 200, pacote = 10;
    static long preco = 150;
    static final List<ItemStack> ITENS = new ArrayList<>();

    private BauCliente() {}

    /** Estado vindo do servidor; abre a tela do baú se {@code abrir}. */
    public static void set(String json) {
        Minecraft mc = Minecraft.getInstance();
        // Without a world there is no registry access for decoding stacks, so the whole update is
        // ignored.
        if (mc.level == null) return;
        JsonObject js = JsonParser.parseString(json).getAsJsonObject();
        capacidade = js.get("capacidade").getAsInt();
        maximo = js.get("maximo").getAsInt();
        pacote = js.get("pacote").getAsInt();
        preco = js.get("preco").getAsLong();
        ITENS.clear();
        // Pre-fills every slot, so slots missing from "itens" stay empty; with capacity 60, slots
        // 0 to 59 exist.
        for (int i = 0; i < capacidade; i++) ITENS.add(ItemStack.EMPTY);
        for (JsonElement e : js.getAsJsonArray("itens")) {
            JsonObject o = e.getAsJsonObject();
            int i = o.get("i").getAsInt();
            // Entries whose index is outside 0 to capacity-1 are dropped.
            if (i >= 0 && i < capacidade) ITENS.set(i, MenuData.decode(mc.level.registryAccess(), o.get("s")));
        }
        if (js.get("abrir").getAsBoolean()) mc.setScreen(new InvScreen(3, Component.literal("Seu ba\u00fa")));
    }

    /**
     * Outside the list, including before any set call, returns EMPTY instead of throwing.
     */
    static ItemStack item(int slot) { return slot >= 0 && slot < ITENS.size() ? ITENS.get(slot) : ItemStack.EMPTY; }
}
