// Stand-in for NeoForge's IPayloadContext: the receiving side's player and main-thread queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Client side: the LocalPlayer; server side: the ServerPlayer that sent the payload. */
    Player player();

    /** Runs the task on the receiving side's main queue at its next tick (errors are logged, as in NeoForge). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
