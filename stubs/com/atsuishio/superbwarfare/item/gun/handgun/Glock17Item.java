// Stand-in for SuperbWarfare's Glock 17 (a handgun: item.gun.handgun package).
package com.atsuishio.superbwarfare.item.gun.handgun;

import com.atsuishio.superbwarfare.item.gun.GunItem;

public class Glock17Item extends GunItem {
}
