package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theStartRegistersTheModsCommandsAndPayloadTypes() {
        var root = Jogo.host().server.getCommands().getDispatcher().getRoot();
        // The command name is the failure message, so a failure shows which command is missing.
        for (String command : List.of("rizomaui", "voo", "caixa", "pouso", "bau", "pet", "nave"))
            assertNotNull(root.getChild(command), command);
        List<String> ui = NetworkRegistry.ids().stream().filter(id -> id.getNamespace().equals("rizomaui")).map(ResourceLocation::getPath).toList();
        // Compared in order, so an added, removed or renamed rizomaui payload, or a different
        // order from ids(), fails the test.
        assertEquals(List.of("bau_proprio", "inv_bau", "inv_mun_armas", "inv_municao", "inv_rpg", "inv_saldo", "inv_sede", "inv_sync",
            "loading_state", "marcadores", "match_board", "match_death", "match_result", "match_state", "menu_action", "open_menu",
            "perfis", "refit_data"), ui);
        // Only checks that this payload is registered. Other modernhud ids are not checked.
        assertTrue(NetworkRegistry.ids().contains(ResourceLocation.parse("modernhud:shield_feedback")));
    }
}
