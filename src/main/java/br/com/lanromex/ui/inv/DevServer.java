/*
 * Lets an admin toggle a dev mode that stores the player's current inventory in persistent data,
 * empties it and switches to creative, then restores it and switches back to survival on the
 * second call. Membership is kept twice: the TAG flag in persistent data survives logout, and the
 * in-memory DEV set, rebuilt from that flag at login, is what dev() reads. Each switch also adds
 * or removes the player's UUID in the guard's bypass set by reflection, then resyncs the inventory
 * to the client.
 */
package br.com.lanromex.ui.inv;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * Modo dev: troca o gamemode pra criativo e guarda o inventário do DayZ até
 * voltar, pra alternar sem perder nada. Também liga o bypass do CoreGuard
 * (por reflexão) enquanto o modo estiver ativo.
 */
public final class DevServer {

    private static final Logger LOG = LogUtils.getLogger();
    private static final String TAG = "lanromex_dev";
    private static final String TAG_INV = "lanromex_dev_inv";

    /**
     * In-memory mirror of the TAG flag; only online players are in it, since onLogout removes them
     * and onLogin adds them back.
     */
    private static final Set<UUID> DEV = new HashSet<>();

    private DevServer() {}

    public static void register(IEventBus bus) {
        bus.addListener(DevServer::onComandos);
        bus.addListener(DevServer::onLogin);
        bus.addListener(DevServer::onLogout);
    }

    public static boolean dev(ServerPlayer p) {
        return DEV.contains(p.getUUID());
    }

    /**
     * Both literals lead to the same toggle; requires(hasPermission(2)) hides them from anyone
     * below permission level 2.
     */
    private static void onComandos(RegisterCommandsEvent ev) {
        // /gamemode dev e /dev direto, os dois só pra admin.
        ev.getDispatcher().register(Commands.literal("gamemode")
                .then(Commands.literal("dev")
                        .requires(s -> s.hasPermission(2))
                        .executes(c -> alternar(c.getSource()))));
        ev.getDispatcher().register(Commands.literal("dev")
                .requires(s -> s.hasPermission(2))
                .executes(c -> alternar(c.getSource())));
    }

    /**
     * getPlayerOrException throws for a non-player source such as the console, so only players can
     * toggle; the 1 is the command's success count.
     */
    private static int alternar(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        if (dev(p)) sair(p); else entrar(p);
        return 1;
    }

    private static void entrar(ServerPlayer p) {
        // Guarda o inventário inteiro e entrega um vazio pra brincar de dev.
        ListTag guardado = p.getInventory().save(new ListTag());
        p.getPersistentData().put(TAG_INV, guardado);
        p.getPersistentData().putBoolean(TAG, true);
        p.getInventory().clearContent();
        DEV.add(p.getUUID());

        p.setGameMode(GameType.CREATIVE);
        bypass(p, true);
        InvServer.sincronizar(p);
        p.inventoryMenu.broadcastChanges();
        p.sendSystemMessage(Component.literal("§b✦ Modo dev ligado. §7Criativo, "
                + "inventário normal e construção liberada. §7Seu inventário do "
                + "DayZ está guardado; use §f/gamemode dev §7de novo para voltar."));
        LOG.info("LanromexUI: {} entrou no modo dev ({} itens guardados)", p.getGameProfile().getName(), guardado.size());
    }

    private static void sair(ServerPlayer p) {
        // Clearing first drops whatever was picked up in creative, so only the stored items come
        // back.
        p.getInventory().clearContent();
        // Type 10 asks for compound entries; if the key is missing the list is empty and the
        // player leaves dev mode with an empty inventory.
        ListTag guardado = p.getPersistentData().getList(TAG_INV, 10);
        p.getInventory().load(guardado);
        p.getPersistentData().remove(TAG_INV);
        p.getPersistentData().remove(TAG);
        DEV.remove(p.getUUID());

        // Always survival, whatever mode the player was in before entering.
        p.setGameMode(GameType.SURVIVAL);
        bypass(p, false);
        InvServer.sincronizar(p);
        p.inventoryMenu.broadcastChanges();
        p.sendSystemMessage(Component.literal("§a✔ Modo dev desligado. §7Seu inventário do DayZ voltou."));
        LOG.info("LanromexUI: {} saiu do modo dev", p.getGameProfile().getName());
    }

    /** Liga/desliga o bypass do LanromexGuard por reflexão. Se não der, só avisa
     *  como fazer à mão. */
    private static void bypass(ServerPlayer p, boolean ligar) {
        try {
            Class<?> cls = Class.forName("br.com.lanromex.coreguard.CoreGuard");
            Field inst = cls.getDeclaredField("INSTANCE");
            inst.setAccessible(true);
            Object guard = inst.get(null);
            // A null INSTANCE returns quietly, without the warning the catch sends.
            if (guard == null) return;
            Field f = cls.getDeclaredField("bypass");
            f.setAccessible(true);
            @SuppressWarnings("unchecked") Set<UUID> bypass = (Set<UUID>) f.get(guard);
            if (ligar) bypass.add(p.getUUID()); else bypass.remove(p.getUUID());
        } catch (Throwable t) {
            // Any reflection failure, including a missing class or field, lands here, so the
            // toggle itself still completes.
            p.sendSystemMessage(Component.literal("§e⚠ Não deu para mexer no bypass do LanromexGuard; use §f/core bypass§e."));
        }
    }

    // Quem saiu em modo dev volta a ele no login (marca no PersistentData).
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent ev) {
        if (!(ev.getEntity() instanceof ServerPlayer p)) return;
        // The stored inventory is still in persistent data, so only the in-memory set and the
        // bypass need rebuilding.
        if (p.getPersistentData().getBoolean(TAG)) {
            DEV.add(p.getUUID());
            bypass(p, true);
            InvServer.sincronizar(p);
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent ev) {
        // The persistent flag stays, so the next login puts the player back in dev mode.
        DEV.remove(ev.getEntity().getUUID());
    }
}
