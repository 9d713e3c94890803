// Stand-in for SuperbWarfare's AK-47 (a rifle: item.gun.rifle package).
package com.atsuishio.superbwarfare.item.gun.rifle;

import com.atsuishio.superbwarfare.item.gun.GunItem;

public class AK47Item extends GunItem {
}
