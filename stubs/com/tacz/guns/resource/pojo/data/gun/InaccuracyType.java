// Stand-in for TaCZ's InaccuracyType: the shooter stances with their own spread.
package com.tacz.guns.resource.pojo.data.gun;

public enum InaccuracyType { STAND, MOVE, SNEAK, LIE, AIM }
