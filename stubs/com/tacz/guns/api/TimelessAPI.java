// Stand-in for TaCZ's TimelessAPI: lookups in the loaded gun packs.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.index.ClientGunIndex;
import com.tacz.guns.resource.GunPacks;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        GunPacks.ensureLoaded();
        return Optional.ofNullable(GunPacks.GUNS.get(gunId));
    }

    public static Optional<CommonAmmoIndex> getCommonAmmoIndex(ResourceLocation ammoId) {
        GunPacks.ensureLoaded();
        return Optional.ofNullable(GunPacks.AMMO.get(ammoId));
    }

    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation gunId) {
        return getCommonGunIndex(gunId).map(i -> new ClientGunIndex(i.getGunData(), GunPacks.DISPLAYS.get(gunId)));
    }

    public static Set<Map.Entry<ResourceLocation, ClientGunIndex>> getAllClientGunIndex() {
        GunPacks.ensureLoaded();
        Map<ResourceLocation, ClientGunIndex> all = new LinkedHashMap<>();
        GunPacks.GUNS.keySet().forEach(id -> all.put(id, getClientGunIndex(id).orElseThrow()));
        return all.entrySet();
    }

    public static Set<Map.Entry<ResourceLocation, CommonAmmoIndex>> getAllClientAmmoIndex() {
        GunPacks.ensureLoaded();
        return GunPacks.AMMO.entrySet();
    }
}
