// Stand-in for Minecraft's ResourceManager: the loaded packs' files.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
