// Stand-in for PlayerKits2 (NeoForge): the kit services and the /kit claim|preview <kit> commands.
package pk.ajneb97;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import pk.ajneb97.model.ItemDefinition;
import pk.ajneb97.model.KitDefinition;
import pk.ajneb97.service.ConfigService;
import pk.ajneb97.service.KitService;
import pk.ajneb97.service.PlayerDataService;

@Mod("playerkits2")
public class PlayerKits2NeoForge {
    private static PlayerKits2NeoForge instance;
    private final ConfigService configService = new ConfigService();
    private final PlayerDataService playerDataService = new PlayerDataService();
    private final KitService kitService = new KitService(playerDataService);

    public PlayerKits2NeoForge(IEventBus modBus) {
        instance = this;
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    public static PlayerKits2NeoForge get() { return instance; }
    public ConfigService getConfigService() { return configService; }
    public KitService getKitService() { return kitService; }
    public PlayerDataService getPlayerDataService() { return playerDataService; }

    private void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("kit")
                .then(Commands.literal("claim").then(Commands.argument("kit", StringArgumentType.word()).executes(c -> run(c, true))))
                .then(Commands.literal("preview").then(Commands.argument("kit", StringArgumentType.word()).executes(c -> run(c, false)))));
    }

    private int run(CommandContext<CommandSourceStack> c, boolean claim) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        KitDefinition kit = configService.getKits().get(StringArgumentType.getString(c, "kit"));
        if (kit == null) {
            c.getSource().sendFailure(Component.literal("That kit doesn't exist."));
            return 0;
        }
        if (claim) {
            player.sendSystemMessage(kitService.claim(player, kit));
            return 1;
        }
        StringBuilder b = new StringBuilder("Kit " + kit.name + ":");
        for (ItemDefinition def : kit.items) {
            ItemStack s = kitService.createRuntimeItem(def, player, kit);
            if (!s.isEmpty()) b.append("\n- ").append(s.getCount()).append("x ").append(s.getHoverName().getString());
        }
        player.sendSystemMessage(Component.literal(b.toString()));
        return 1;
    }
}
