// Stand-in for the LanromexBounties mod: bounties on players, paid in Coins or Cash through DarkEconomy; the workbench reads them by reflection.
package br.com.lanromex.bounties;

import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import br.com.gabirubs.darkeconomy.api.EconomyProvider;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.common.Mod;

@Mod("lanromexbounties")
public class LanromexBounties {
    /** The running mod; null when it is not loaded. */
    static LanromexBounties INSTANCE;
    final State state = new State();
    final Config config = new Config();

    public LanromexBounties() { INSTANCE = this; }

    static final class Config {
        long durationSeconds = 72 * 3600, cooldownSeconds = 600, minimumValue = 100;
        int maximumActiveBounties = 10;
    }

    static final class State {
        final Map<String, Bounty> bounties = new LinkedHashMap<>();
        final Map<String, Long> cooldowns = new HashMap<>();
    }

    static final class Bounty {
        String status = "ACTIVE", targetName = "", creator = "";
        UUID target;
        long coins, cash, created = System.currentTimeMillis();
    }

    /** Active bounties; those past their duration end. */
    Collection<Bounty> active() {
        long end = System.currentTimeMillis() - config.durationSeconds * 1000;
        state.bounties.values().forEach(b -> { if (b.created < end && b.status.equals("ACTIVE")) b.status = "EXPIRED"; });
        return state.bounties.values().stream().filter(b -> b.status.equals("ACTIVE")).toList();
    }

    static boolean hasBounty(UUID target) {
        return INSTANCE != null && INSTANCE.active().stream().anyMatch(b -> b.target.equals(target));
    }

    /** Creates a bounty on the target or adds to its active one, charging the player {@code amount} Coins or Cash. */
    void contribute(ServerPlayer player, UUID target, String targetName, boolean create, boolean cash, long amount) {
        String me = player.getUUID().toString();
        long now = System.currentTimeMillis();
        String refusal = create == hasBounty(target) ? (create ? "This player already has a bounty." : "This player has no bounty.")
                : amount < config.minimumValue ? "The minimum is " + config.minimumValue + "."
                : create && state.cooldowns.getOrDefault(me, 0L) > now ? "Wait before creating another bounty."
                : create && active().size() >= config.maximumActiveBounties ? "Too many active bounties." : null;
        EconomyProvider eco = DarkEconomyAPI.economy().orElse(null);
        if (refusal == null && (eco == null || !(cash ? eco.withdrawCash(player.getUUID(), player.getGameProfile().getName(), amount * 100)
                : eco.withdraw(player.getUUID(), player.getGameProfile().getName(), amount * 100)).success())) refusal = "Payment failed.";
        if (refusal != null) {
            player.sendSystemMessage(Component.literal("§c" + refusal));
            return;
        }
        Bounty b = create ? new Bounty() : active().stream().filter(x -> x.target.equals(target)).findFirst().orElseThrow();
        if (create) {
            b.target = target;
            b.targetName = targetName;
            b.creator = me;
            state.bounties.put(target + "-" + now, b);
            state.cooldowns.put(me, now + config.cooldownSeconds * 1000);
        }
        if (cash) b.cash += amount; else b.coins += amount;
        player.sendSystemMessage(Component.literal("§aBounty on " + targetName + ": " + b.coins + " Coins, " + b.cash + " Cash."));
    }
}
