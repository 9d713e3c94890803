// Stand-in for DarkEconomy's mod entry: the economy service, on <world>/darkeconomy/accounts.json while a server runs.
package br.com.gabirubs.darkeconomy;

import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import br.com.gabirubs.darkeconomy.data.JsonFileStorage;
import br.com.gabirubs.darkeconomy.service.EconomyService;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod("darkeconomy")
public class DarkEconomy {
    private final EconomyService service = new EconomyService();

    public DarkEconomy(IEventBus modBus) {
        DarkEconomyAPI.register(service);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (ServerStartedEvent e) -> {
            try {
                service.open(new JsonFileStorage(e.getServer().getWorldPath(new LevelResource("darkeconomy")).resolve("accounts.json")));
            } catch (Exception ex) {
                throw new IllegalStateException("DarkEconomy: cannot open the accounts file", ex);
            }
        });
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (ServerStoppingEvent e) -> service.close());
    }
}
