// Stand-in for Minecraft's EntityModelSet: bakes the part trees of the vanilla layers the mods use.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Map<String, ModelPart> c = new LinkedHashMap<>();
        switch (layer.model().getPath()) {
            case "player", "player_slim" -> {
                humanoid(c, layer.model().getPath().endsWith("slim") ? 2.5f : 2f);
                for (String n : new String[]{"ear", "cloak", "jacket", "left_sleeve", "right_sleeve", "left_pants", "right_pants"}) c.put(n, cube(0, 0, 0));
                c.get("right_sleeve").copyFrom(c.get("right_arm"));
                c.get("left_sleeve").copyFrom(c.get("left_arm"));
                c.get("right_pants").copyFrom(c.get("right_leg"));
                c.get("left_pants").copyFrom(c.get("left_leg"));
            }
            case "evoker" -> {
                c.put("head", new ModelPart(0, 0, 0, true, Map.of("hat", cube(0, 0, 0), "nose", cube(0, -2, 0))));
                c.put("body", cube(0, 0, 0));
                c.put("arms", cube(0, 3, -1));
                legsAndArms(c, 2f);
            }
            case "villager" -> {
                c.put("head", new ModelPart(0, 0, 0, true, Map.of(
                        "hat", new ModelPart(0, 0, 0, true, Map.of("hat_rim", cube(0, 0, 0))), "nose", cube(0, -2, 0))));
                c.put("body", new ModelPart(0, 0, 0, true, Map.of("jacket", cube(0, 0, 0))));
                c.put("arms", cube(0, 3, -1));
                c.put("right_leg", cube(-2, 12, 0));
                c.put("left_leg", cube(2, 12, 0));
            }
            case "iron_golem" -> {
                c.put("head", cube(0, -7, -2));
                c.put("body", cube(0, -7, 0));
                c.put("right_arm", cube(0, -7, 0));
                c.put("left_arm", cube(0, -7, 0));
                c.put("right_leg", cube(-4, 11, 0));
                c.put("left_leg", cube(5, 11, 0));
            }
            // Only these five layers bake in this stub; the game bakes every vanilla layer and
            // throws only for unregistered ones.
            default -> throw new IllegalArgumentException("No model for layer " + layer);
        }
        return new ModelPart(0, 0, 0, false, c);
    }

    private static void humanoid(Map<String, ModelPart> c, float armY) {
        c.put("head", cube(0, 0, 0));
        c.put("hat", cube(0, 0, 0));
        c.put("body", cube(0, 0, 0));
        legsAndArms(c, armY);
    }

    private static void legsAndArms(Map<String, ModelPart> c, float armY) {
        c.put("right_arm", cube(-5, armY, 0));
        c.put("left_arm", cube(5, armY, 0));
        c.put("right_leg", cube(-1.9f, 12, 0));
        c.put("left_leg", cube(1.9f, 12, 0));
    }

    private static ModelPart cube(float x, float y, float z) { return new ModelPart(x, y, z, true, Map.of()); }
}
