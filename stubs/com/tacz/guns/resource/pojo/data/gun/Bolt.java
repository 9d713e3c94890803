// Stand-in for TaCZ's Bolt: how a gun chambers its rounds.
package com.tacz.guns.resource.pojo.data.gun;

public enum Bolt { OPEN_BOLT, CLOSED_BOLT, MANUAL_ACTION }
