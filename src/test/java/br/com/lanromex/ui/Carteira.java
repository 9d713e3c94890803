package br.com.lanromex.ui;

import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import br.com.gabirubs.darkeconomy.api.EconomyProvider;

import java.lang.reflect.Field;
import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.Node;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Apoio dos testes de caixas, pesca e ranks: carteira (DarkEconomy), grupos (LuckPerms), mão, mouse e campos das telas. */
final class Carteira {
    static EconomyProvider eco() { return DarkEconomyAPI.economy().orElseThrow(); }

    static long cash(ServerPlayer p) { return eco().getCash(p.getUUID()); }

    static long coins(ServerPlayer p) { return eco().getBalance(p.getUUID()); }

    /** O Cash só entra pela API do próprio DarkEconomy (centavos). */
    static void depositarCash(ServerPlayer p, long centavos) { eco().depositCash(p.getUUID(), p.getGameProfile().getName(), centavos); }

    static boolean noGrupo(UUID id, String grupo) {
        // The user must be loaded in the LuckPerms user manager; the group check goes through
        // cached permission data.
        return LuckPermsProvider.get().getUserManager().getUser(id).getCachedData().getPermissionData().checkPermission("group." + grupo).asBoolean();
    }

    /** Validade do grupo temporário do jogador (ms de época), 0 se não tem. */
    static long expira(UUID id, String grupo) {
        for (Node n : LuckPermsProvider.get().getUserManager().getUser(id).getNodes())
            if (n.getKey().equals("group." + grupo) && n.hasExpiry()) return n.getExpiry().toEpochMilli();
        return 0;
    }

    /** Quantos itens do inventário passam no teste. */
    static int contar(ServerPlayer p, java.util.function.Predicate<ItemStack> t) {
        int n = 0;
        // Adds up stack sizes, so a stack of 2 counts as 2 items.
        for (ItemStack s : p.getInventory().items) if (!s.isEmpty() && t.test(s)) n += s.getCount();
        return n;
    }

    /** Põe na mão principal o primeiro item que passa no teste (trazendo-o para a barra se precisar). */
    static void segurar(ServerPlayer p, java.util.function.Predicate<ItemStack> t) {
        var inv = p.getInventory();
        for (int i = 0; i < inv.items.size(); i++) {
            if (inv.items.get(i).isEmpty() || !t.test(inv.items.get(i))) continue;
            // Slots 9 and above are outside the hotbar, so the item is swapped into slot 8, and
            // whatever slot 8 held moves to its old place.
            if (i >= 9) {
                ItemStack s = inv.items.get(i);
                inv.items.set(i, inv.items.get(8));
                inv.items.set(8, s);
                i = 8;
            }
            // Selects the slot on the client; callers tick afterwards so the server sees the new
            // held item.
            Minecraft.getInstance().selectHotbarSlot(i);
            return;
        }
        throw new AssertionError("item não está no inventário");
    }

    /** Clica com o botão esquerdo no ponto (x, y) da GUI (janela 1920x1080, escala 2). */
    static void clicar(double x, double y, boolean soltar) {
        var m = Minecraft.getInstance().mouseHandler;
        // GUI coordinates are doubled because GUI scale 2 makes one GUI unit two window pixels.
        m.onMove(0, x * 2, y * 2);
        m.onPress(0, 0, 1, 0);
        // With soltar false the left button stays held until a later release.
        if (soltar) m.onPress(0, 0, 0, 0);
    }

    static Object campo(Object dono, String nome) {
        try {
            // Passing a Class reads a static field of that class; getDeclaredField only finds
            // fields declared on the exact class, not inherited ones.
            Class<?> c = dono instanceof Class<?> k ? k : dono.getClass();
            Field f = c.getDeclaredField(nome);
            f.setAccessible(true);
            return f.get(dono instanceof Class<?> ? null : dono);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Carteira() {}
}
