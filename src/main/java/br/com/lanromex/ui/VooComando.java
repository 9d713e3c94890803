/*
 * Adds a /voo command, for permission level 2, that sets a player's flying speed to a whole
 * multiple, from 1 to 10, of the base 0.05. The new speed is pushed to the target's client at
 * once, and both the sender and the target are told the new level. register only adds a listener,
 * so it must run before the command registration event fires.
 */
package br.com.lanromex.ui;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /voo <1-10> [jogador]}: velocidade de VOO como múltiplo da base 0.05; 1 volta à normal.
 * Exige permissão 2. Sem argumento, mostra o uso.
 */
final class VooComando {

    private VooComando() {}

    /** Base do Minecraft pra voar. Multiplicar por 2/3/4.. dá 2×/3×/4.. */
    private static final float NORMAL = 0.05f;

    /**
     * Builds the command tree. A bare /voo only prints the usage line. /voo N targets the sender,
     * and getPlayerOrException fails when the sender is not a player, such as the console. /voo N
     * player targets the named player. Brigadier rejects any N outside 1 to 10 before definir
     * runs.
     */
    static void register() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                (net.neoforged.neoforge.event.RegisterCommandsEvent e) ->
                        e.getDispatcher().register(Commands.literal("voo")
                                .requires(s -> s.hasPermission(2))
                                .executes(ctx -> {
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "§e✦ Use: §f/voo <1-10> §7(1 = normal, 10 = dez vezes mais rápido)"), false);
                                    // Returns 1, the success count, even though nothing was
                                    // changed.
                                    return 1;
                                })
                                .then(Commands.argument("velocidade", IntegerArgumentType.integer(1, 10))
                                        .executes(ctx -> definir(ctx.getSource(),
                                                ctx.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(ctx, "velocidade")))
                                        .then(Commands.argument("jogador", EntityArgument.player())
                                                .executes(ctx -> definir(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "jogador"),
                                                        IntegerArgumentType.getInteger(ctx, "velocidade")))))));
    }

    /**
     * Sets the speed to NORMAL times the level. For example, 4 gives 0.05 × 4 = 0.2, and 10 gives
     * 0.5. Without onUpdateAbilities the client would keep flying at its old speed.
     */
    private static int definir(CommandSourceStack src, ServerPlayer alvo, int velocidade) {
        alvo.getAbilities().setFlyingSpeed(NORMAL * velocidade);
        // reenvia as abilities pro cliente na hora.
        alvo.onUpdateAbilities();
        // 1 reads as "normal"; any other level reads like "3×".
        String nivel = velocidade == 1 ? "normal" : velocidade + "×";
        // The sender gets a separate confirmation only when the sender is not the target; the
        // console has no entity and always gets it. The true flag lets that feedback be broadcast
        // to other admins.
        if (src.getEntity() != alvo) {
            src.sendSuccess(() -> Component.literal(
                    "§a✔ Velocidade de voo de §f" + alvo.getGameProfile().getName()
                            + " §aagora é §f" + nivel + "§a."), true);
        }
        // The target is always told, including when the target is also the sender.
        alvo.sendSystemMessage(Component.literal("§a✔ Velocidade de voo: §f" + nivel + "§a."));
        return 1;
    }
}
