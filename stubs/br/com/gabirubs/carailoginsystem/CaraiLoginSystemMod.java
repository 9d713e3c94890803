// Stand-in for DarkLogin's mod entry (carailoginsystem): players wait for /login or /register after joining, until they authenticate.
package br.com.gabirubs.carailoginsystem;

import br.com.gabirubs.carailoginsystem.auth.AuthenticationService;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod("carailoginsystem")
public class CaraiLoginSystemMod {
    private static CaraiLoginSystemMod INSTANCE;
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();
    private final AuthenticationService authenticationService =
            new AuthenticationService(FMLPaths.CONFIGDIR.get().resolve("carailoginsystem/accounts.json"));

    public CaraiLoginSystemMod() {
        INSTANCE = this;
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> PENDING.add(e.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> PENDING.remove(e.getEntity().getUUID()));
    }

    /** True while the player has not logged in or registered in this session. */
    public static boolean isAuthenticationPending(ServerPlayer player) { return PENDING.contains(player.getUUID()); }

    /** Admin force-login of an online, registered player. */
    public int executeAdminForceLogin(CommandSourceStack source, String name) {
        ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(name);
        if (p == null || !authenticationService.isRegistered(p.getUUID())) {
            source.sendFailure(Component.literal("Jogador não encontrado ou sem conta."));
            return 0;
        }
        PENDING.remove(p.getUUID());
        source.sendSuccess(() -> Component.literal(name + " foi liberado por um administrador."), true);
        return 1;
    }

    /** /register <password> <confirm> by the player of the source. */
    public int executeRegister(CommandSourceStack source, String password, String confirm) {
        ServerPlayer p = source.getPlayer();
        if (p == null || !password.equals(confirm)) return 0;
        var status = authenticationService.register(p.getUUID(), p.getGameProfile().getName(), password);
        if (status != AuthenticationService.Status.SUCCESS) {
            source.sendFailure(Component.literal("Registro recusado: " + status));
            return 0;
        }
        PENDING.remove(p.getUUID());
        source.sendSuccess(() -> Component.literal("Registrado e logado com sucesso."), false);
        return 1;
    }
}
