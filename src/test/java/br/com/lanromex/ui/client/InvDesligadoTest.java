package br.com.lanromex.ui.client;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import host.Jogo;
import java.nio.file.Files;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static br.com.lanromex.ui.client.Cliques.*;

/** The DayZ inventory switched off (the default): vanilla pickup and screens, no personal chest, no DayZ tab list. */
class InvDesligadoTest {
    /**
     * Uses the running host as it is, not Jogo.iniciar, so the inventory config keeps its default;
     * the first assertion checks it is off.
     */
    static final Host HOST = Jogo.host();
    static final Minecraft MC = Minecraft.getInstance();

    @Test
    void desligadoNadaMuda() throws Exception {
        String cfg = Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/inventario.json"));
        assertTrue(cfg.replace(" ", "").contains("\"ativo\":false"), cfg);
        ServerPlayer p = Jogo.dev();
        ItemStack katana = item("rizomamc:katana");
        p.level().addFreshEntity(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), katana, 0, 0, 0));
        // Gives the item time to be picked up by vanilla rules.
        HOST.tick(45);
        assertFalse(p.getInventory().items.get(0).isEmpty(), "pickup vanilla no slot selecionado, e fica lá");
        // Slot 2 is where the DayZ inventory puts a melee weapon; it must stay empty here.
        assertTrue(p.getInventory().items.get(2).isEmpty());
        assertFalse(InvClient.ativo);
        assertFalse(TabDayZ.ativo(), "sem a tabela DayZ");
        tecla(GLFW.GLFW_KEY_E);
        assertInstanceOf(InventoryScreen.class, MC.screen);
        tecla(GLFW.GLFW_KEY_ESCAPE);
        p.setGameMode(GameType.CREATIVE);
        // One tick lets the client learn of creative mode before the key is pressed.
        HOST.tick(1);
        tecla(GLFW.GLFW_KEY_E);
        assertInstanceOf(CreativeModeInventoryScreen.class, MC.screen);
        tecla(GLFW.GLFW_KEY_ESCAPE);
        int antes = HOST.messages(p).size();
        HOST.command(p, "bau");
        HOST.tick(1);
        assertNull(MC.screen, "/bau não abre nada");
        // /bau sends no message either, not even the shelter warning.
        assertEquals(antes, HOST.messages(p).size());
    }
}
