// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skin a player gets when no custom skin is known.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {
            skin("wide/steve", PlayerSkin.Model.WIDE), skin("slim/alex", PlayerSkin.Model.SLIM)};

    private static PlayerSkin skin(String path, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + path + ".png"), null, null, null, model, true);
    }

    /** Picked from the UUID, so a player always gets the same default skin. */
    public static PlayerSkin get(UUID uuid) { return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)]; }
}
