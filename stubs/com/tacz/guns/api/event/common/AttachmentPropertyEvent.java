// Stand-in for TaCZ's AttachmentPropertyEvent: lets listeners change a gun's computed properties.
package com.tacz.guns.api.event.common;

import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public class AttachmentPropertyEvent extends Event {
    private final LivingEntity shooter;
    private final AttachmentCacheProperty cacheProperty;

    public AttachmentPropertyEvent(LivingEntity shooter, AttachmentCacheProperty cacheProperty) {
        this.shooter = shooter;
        this.cacheProperty = cacheProperty;
    }

    public LivingEntity getShooter() { return shooter; }
    public AttachmentCacheProperty getCacheProperty() { return cacheProperty; }
}
