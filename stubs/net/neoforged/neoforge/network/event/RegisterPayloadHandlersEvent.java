// Stand-in for NeoForge's RegisterPayloadHandlersEvent: posted by the host on each mod bus so mods register payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** The version is not checked: client and server are the same process. */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
