package cc.meltavik.modernhud.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModNetworking {
    private ModNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").optional()
                .playToClient(ShieldFeedbackPacket.TYPE, ShieldFeedbackPacket.STREAM_CODEC, ShieldFeedbackPacket::handle);
    }
}
