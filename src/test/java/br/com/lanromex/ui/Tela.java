package br.com.lanromex.ui;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

/** Mouse, relógio e leitura do layout das telas (coordenadas da GUI, escala 2), e os comandos que rodaram. */
final class Tela {
    /**
     * The clock starts at the real nanoTime, so the first game reading looks normal. After that it
     * moves only through passar.
     */
    private static long agora = System.nanoTime();
    /** "Jogador: comando" de cada comando executado. */
    static final List<String> COMANDOS = new CopyOnWriteArrayList<>();

    static {
        // Every game reading of Util's time source now returns agora, so timers in the game
        // advance only when a test calls passar.
        Util.timeSource = () -> agora;
        // Registered once, when the class loads. The copy-on-write list lets a test iterate it
        // without failing on an add made during the loop.
        NeoForge.EVENT_BUS.addListener((CommandEvent e) -> COMANDOS.add(
                e.getParseResults().getContext().getSource().getTextName() + ": " + e.getParseResults().getReader().getString()));
    }

    private Tela() {}

    /**
     * Milliseconds to nanoseconds: passar(50) moves the clock by 50,000,000.
     */
    static void passar(long ms) { agora += ms * 1_000_000L; }

    /**
     * GUI coordinates are doubled for GUI scale 2, so mover(10, 5) puts the cursor at window pixel
     * (20, 10).
     */
    static void mover(double x, double y) { Minecraft.getInstance().mouseHandler.onMove(0, x * 2, y * 2); }

    /**
     * Button 0, action 1 for press and 0 for release.
     */
    static void botao(boolean apertado) { Minecraft.getInstance().mouseHandler.onPress(0, 0, apertado ? 1 : 0, 0); }

    /**
     * Press and release at the same point make one full click.
     */
    static void clicar(double x, double y) {
        mover(x, y);
        botao(true);
        botao(false);
    }

    /** Campo privado da tela (o layout que o render calculou). */
    @SuppressWarnings("unchecked")
    static <T> T campo(Object o, String nome) {
        try {
            // getDeclaredField sees only fields declared in the object's own class, not inherited
            // ones. A wrong name ends the test with IllegalStateException.
            Field f = o.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unboxing a null field throws NullPointerException.
     */
    static int n(Object o, String nome) { return Tela.<Integer>campo(o, nome); }

    /** Quantos itens do tipo o inventário do jogador tem. */
    static int contar(net.minecraft.server.level.ServerPlayer p, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    /** Os itens do jogador: inventário, equipamento e a reserva do inventário DayZ. */
    static List<net.minecraft.world.item.ItemStack> itens(net.minecraft.server.level.ServerPlayer p) {
        List<net.minecraft.world.item.ItemStack> out = new java.util.ArrayList<>();
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) out.add(p.getInventory().getItem(i));
        // InvServer slots 0 to 81 are added after the vanilla inventory. Empty stacks from both
        // are dropped below.
        for (int i = 0; i < 82; i++) out.add(br.com.lanromex.ui.inv.InvServer.get(p, i));
        out.removeIf(net.minecraft.world.item.ItemStack::isEmpty);
        return out;
    }

    /** Mensagens do jogador sem os códigos de cor. */
    static List<String> msgs(net.minecraft.server.level.ServerPlayer p) {
        // Removes "§" together with the character after it.
        return p.messages.stream().map(m -> m.replaceAll("§.", "")).toList();
    }

    static String ultima(net.minecraft.server.level.ServerPlayer p) {
        List<String> m = msgs(p);
        // Returns the empty string when the player has no messages.
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }
}
