/*
 * Acts as the mod's entry point: the loader builds it with the mod's own event bus, and it wires
 * every feature up before the game starts. Network payloads and registries go on the mod bus.
 * Tick, login, death and command listeners, plus the static registrations of each menu and server
 * feature, go on the global game bus. Integrations with the "tacz" mod are added only when that
 * mod is loaded, and rendering, key and layer hooks are added only on the client.
 */
package br.com.lanromex.ui;

import br.com.lanromex.ui.api.AdminCommands;
import br.com.lanromex.ui.api.AuthGate;
import br.com.lanromex.ui.api.StatsReporter;
import br.com.lanromex.ui.client.ClientUi;
import br.com.lanromex.ui.client.CompanheiroRender;
import br.com.lanromex.ui.companheiro.AbrigoServer;
import br.com.lanromex.ui.companheiro.CompanheiroServer;
import br.com.lanromex.ui.companheiro.FlorServer;
import br.com.lanromex.ui.companheiro.NavesServer;
import br.com.lanromex.ui.companheiro.Registro;
import br.com.lanromex.ui.inv.ArmaduraServer;
import br.com.lanromex.ui.inv.BauServer;
import br.com.lanromex.ui.inv.BlindagemServer;
import br.com.lanromex.ui.inv.CaosServer;
import br.com.lanromex.ui.inv.CaosTacz;
import br.com.lanromex.ui.inv.DevServer;
import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.MarcadoresServer;
import br.com.lanromex.ui.inv.ParaquedasServer;
import br.com.lanromex.ui.inv.PrecisaoTacz;
import br.com.lanromex.ui.inv.QualidadeServer;
import br.com.lanromex.ui.inv.SedeServer;
import br.com.lanromex.ui.inv.TabDayZServer;
import br.com.lanromex.ui.inv.VidaServer;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

@Mod("rizomaui")
public final class LanromexUi {
    public static final String MOD_ID = "rizomaui";

    /**
     * The bus passed in is the mod bus, used for setup-time events; gameplay listeners are
     * attached to NeoForge.EVENT_BUS below.
     */
    public LanromexUi(final IEventBus bus) {
        bus.addListener(UiNetwork::register);
        Registro.register(bus);

        final IEventBus game = NeoForge.EVENT_BUS;
        game.addListener(EngramBank::onTick);
        InvServer.register(game);
        SedeServer.register(game);
        ArmaduraServer.register(game);
        VidaServer.register(game);
        BlindagemServer.register(game);
        QualidadeServer.register(game);
        ParaquedasServer.register(game);
        DevServer.register(game);
        ExplorarMenu.register();
        CompanheiroServer.register(game);
        NavesServer.register(game);
        AbrigoServer.register(game);
        FlorServer.register(game);
        KadiMenu.register();
        Mercado.register();
        PescaServer.register();
        FomeAbrigo.register();
        CaixaServer.register();
        EngramaTeste.register();
        KitTeste.register();
        RanksServer.register();
        PerfisServer.register();
        // Runs only when the "tacz" mod is present, so that integration is never registered
        // without it; CaosTacz below follows the same rule.
        if (ModList.get().isLoaded("tacz")) PrecisaoTacz.register();
        CaosServer.register();
        if (ModList.get().isLoaded("tacz")) CaosTacz.register();
        AlturasMapa.register();
        VooComando.register();
        TabDayZServer.register(game);
        BauServer.register(game);
        MarcadoresServer.register(game);
        game.addListener(AuthGate::onStarted);
        game.addListener(AuthGate::onStopping);
        // HIGHEST priority makes onLoginBank run before lower-priority login listeners, including
        // AuthGate::onLogin, which is registered at the default priority.
        game.addListener(EventPriority.HIGHEST, AuthGate::onLoginBank);
        game.addListener(AuthGate::onLogin);
        game.addListener(AuthGate::onLogout);
        game.addListener(AuthGate::tick);
        game.addListener(AdminCommands::register);
        game.addListener(AdminCommands::tick);
        game.addListener(StatsReporter::tick);
        game.addListener(StatsReporter::onDeath);
        game.addListener(StatsReporter::logout);

        // Client-only registrations sit behind the distribution check so a dedicated server never
        // reaches them.
        if (FMLEnvironment.dist.isClient()) {
            ClientUi.init();
            bus.addListener(ClientUi::registerKeys);
            bus.addListener(ClientUi::registerClientExtensions);
            bus.addListener(ClientUi::registerLayers);
            bus.addListener(CompanheiroRender::registrar);
        }
    }
}
