package br.com.lanromex.ui.client;

import br.com.lanromex.ui.UiNetwork;
import host.Jogo;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Input the player gives in the tests: keys, clicks on InvScreen's squares, menu actions. */
public final class Cliques {
    /**
     * Hit types as InvScreen records them: category, local square, chest square, button.
     */
    static final int H_CAT = 1, H_LOC = 2, H_BAU = 3, H_BTN = 6;

    /** Config of a test game: the DayZ inventory on (Jogo already points the stats authority at a closed local port). */
    public static void ligado(java.nio.file.Path pasta) throws java.io.IOException {
        Jogo.escrever(pasta, "config/rizomaui/inventario.json", "{\"ativo\":true}");
    }

    public static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    public static String id(ItemStack s) {
        return s.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
    }

    /** The stack stamped with LanromexQuality rarity "exotic". */
    public static ItemStack exotico(ItemStack s) {
        var q = new net.minecraft.nbt.CompoundTag();
        q.putString("rarity", "exotic");
        net.minecraft.world.item.component.CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA, s, t -> t.put("LanromexQuality", q));
        return s;
    }

    static void tecla(int key) {
        // Action 1 is press, 0 is release; both are needed for a full key stroke.
        Minecraft.getInstance().keyboardHandler.keyPress(0, key, 0, 1, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(0, key, 0, 0, 0);
        Jogo.host().tick(1);
    }

    /** Window pixels of the centre of the square InvScreen last drew for (tipo, val); its canvas is 640x360 on 1920x1080. */
    static int[] alvo(int tipo, int val) throws Exception {
        var f = InvScreen.class.getDeclaredField("hits");
        f.setAccessible(true);
        for (Object h : (List<?>) f.get(Minecraft.getInstance().screen)) {
            int[] v = new int[6];
            var rc = h.getClass().getRecordComponents();
            // Takes the first six record components to be ints in the order x, y, width, height,
            // type, value.
            for (int i = 0; i < 6; i++) {
                rc[i].getAccessor().setAccessible(true);
                v[i] = (int) rc[i].getAccessor().invoke(h);
            }
            // Centre of the square times 3, since the 640x360 canvas fills a 1920x1080 window.
            // Example: x 100, width 20 gives pixel (100 + 10) * 3 = 330.
            if (v[4] == tipo && v[5] == val) return new int[]{(v[0] + v[2] / 2) * 3, (v[1] + v[3] / 2) * 3};
        }
        throw new AssertionError("InvScreen não desenhou " + tipo + "/" + val);
    }

    static void mouse(int tipo, int val) throws Exception {
        int[] a = alvo(tipo, val);
        // The pointer is moved first so InvScreen knows which square is hovered when the press
        // arrives.
        Minecraft.getInstance().mouseHandler.onMove(0, a[0], a[1]);
        Jogo.host().tick(1);
    }

    static void clicar(int tipo, int val) throws Exception {
        mouse(tipo, val);
        Minecraft.getInstance().mouseHandler.onPress(0, 0, 1, 0);
        Minecraft.getInstance().mouseHandler.onPress(0, 0, 0, 0);
        Jogo.host().tick(2);
    }

    /** A menu action from the client, through the payload transport; the server runs it at its next tick. */
    public static void acao(String key, int a, int b) {
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(key, a, b));
        // Two ticks: one for the server to run the action, one for its answer to reach the client.
        Jogo.host().tick(2);
    }

    /** Warnings to one player are at most one per 1.5 s. */
    public static void esperarAviso() throws InterruptedException {
        // Real time, not ticks. 1600 ms leaves 100 ms over the 1.5 s limit.
        Thread.sleep(1600);
    }

    /** What the client holds of the DayZ inventory (InvSync → InvClient). */
    public static boolean ativoNoCliente() {
        return InvClient.ativo;
    }

    public static java.util.List<ItemStack> reservaNoCliente() {
        return InvClient.RES;
    }

    private Cliques() {}
}
