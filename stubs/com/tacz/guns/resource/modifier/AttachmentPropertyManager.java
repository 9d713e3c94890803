// Stand-in for TaCZ's AttachmentPropertyManager: recomputes a held gun's properties and posts AttachmentPropertyEvent.
package com.tacz.guns.resource.modifier;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.AttachmentPropertyEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.modifier.ParameterizedCache;
import com.tacz.guns.api.modifier.ParameterizedCachePair;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.InaccuracyType;
import java.util.EnumMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

public final class AttachmentPropertyManager {
    private AttachmentPropertyManager() {}

    /** Builds the cache from the gun's base data, lets listeners change it, and stores it on the shooter. */
    public static void postChangeEvent(LivingEntity shooter, ItemStack gunItem) {
        IGun gun = IGun.getIGunOrNull(gunItem);
        GunData data = gun == null ? null : gun.gunData(gunItem);
        if (data == null) return;
        // Installed attachments' modifiers are not applied here, unlike TaCZ; the cache holds only
        // the base inaccuracy and weight plus a neutral recoil pair before listeners edit it.
        AttachmentCacheProperty cache = new AttachmentCacheProperty();
        cache.setCache(GunProperties.RECOIL, new ParameterizedCachePair<>(new ParameterizedCache<>(0, 1), new ParameterizedCache<>(0, 1)));
        cache.setCache(GunProperties.INACCURACY, new EnumMap<>(data.getInaccuracy()));
        EnumMap<InaccuracyType, Float> aim = new EnumMap<>(InaccuracyType.class);
        aim.put(InaccuracyType.AIM, data.getInaccuracy().get(InaccuracyType.AIM));
        cache.setCache(GunProperties.AIM_INACCURACY, aim);
        cache.setCache(GunProperties.WEIGHT, data.getWeight());
        NeoForge.EVENT_BUS.post(new AttachmentPropertyEvent(shooter, cache));
        IGunOperator.fromLivingEntity(shooter).updateCacheProperty(cache);
    }
}
