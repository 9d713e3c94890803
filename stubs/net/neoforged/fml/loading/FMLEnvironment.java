// Stand-in for FML's FMLEnvironment: the physical side (CLIENT: one process holds client and server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
