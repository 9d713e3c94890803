// Stand-in for Blaze3D's GlConst: the GL constants the mods use.
package com.mojang.blaze3d.platform;

public class GlConst {
    public static final int GL_DEPTH_BUFFER_BIT = 256;
}
