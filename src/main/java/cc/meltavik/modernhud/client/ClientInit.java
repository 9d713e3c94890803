package cc.meltavik.modernhud.client;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

public final class ClientInit {
    private ClientInit() {}

    /**
     * Registers NeoForge's generic ConfigurationScreen as this mod's config screen factory; the
     * cast chooses the functional interface for the constructor reference.
     */
    public static void init(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);
    }
}
