// Stand-in for Blaze3D's Lighting: headless, lighting setup does nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupFor3DItems() {}
    public static void setupForEntityInInventory() {}
}
