// Stand-in for SuperbWarfare's PreKillEvent: posted on the game bus before a kill is announced.
package com.atsuishio.superbwarfare.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class PreKillEvent extends Event {
    private final LivingEntity target;

    public PreKillEvent(LivingEntity target) { this.target = target; }

    public LivingEntity getTarget() { return target; }

    /** Cancel to keep this kill out of the kill feed. */
    public static class SendKillMessage extends PreKillEvent implements ICancellableEvent {
        public SendKillMessage(LivingEntity target) { super(target); }
    }
}
