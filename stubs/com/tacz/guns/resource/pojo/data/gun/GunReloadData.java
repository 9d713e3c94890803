// Stand-in for TaCZ's GunReloadData.
package com.tacz.guns.resource.pojo.data.gun;

public class GunReloadData {
    private final boolean infinite;

    public GunReloadData(boolean infinite) { this.infinite = infinite; }

    public boolean isInfinite() { return infinite; }
}
