// Stand-in for TaCZ's GunProperties: the property keys the mods use.
package com.tacz.guns.api;

import com.tacz.guns.api.modifier.ParameterizedCachePair;
import com.tacz.guns.resource.pojo.data.gun.InaccuracyType;
import java.util.Map;

public final class GunProperties {
    public static final GunProperty<ParameterizedCachePair<Float, Float>> RECOIL = new GunProperty<>("recoil");
    public static final GunProperty<Map<InaccuracyType, Float>> INACCURACY = new GunProperty<>("inaccuracy");
    public static final GunProperty<Map<InaccuracyType, Float>> AIM_INACCURACY = new GunProperty<>("aim_inaccuracy");
    public static final GunProperty<Float> WEIGHT = new GunProperty<>("weight");

    private GunProperties() {}
}
