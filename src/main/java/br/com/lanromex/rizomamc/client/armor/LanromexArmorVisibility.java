/*
 * Hides parts of a humanoid body model while the entity wears catalog armor whose display config
 * asks for it. Before each living entity is rendered, each of the four armor slots is checked. For
 * a worn catalog piece, the family's armor_display JSON is loaded once and cached, and the parts
 * listed under that piece's key are made invisible. After rendering, every humanoid part and every
 * player overlay layer is made visible again. Without the post handler, hidden parts would stay
 * hidden on later frames.
 */
package br.com.lanromex.rizomamc.client.armor;

import br.com.lanromex.rizomamc.LanromexMC;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public final class LanromexArmorVisibility {
    /**
     * Keyed by family. An empty Optional records a missing or unreadable config, so such a family
     * is loaded once and afterwards hides nothing.
     */
    private static final Map<String, Optional<EnumMap<EquipmentSlot, EnumSet<PlayerPart>>>> CACHE = new HashMap<>();

    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity living = event.getEntity();
        EntityModel<?> model = event.getRenderer().getModel();

        resolve(living, EquipmentSlot.HEAD, model);
        resolve(living, EquipmentSlot.CHEST, model);
        resolve(living, EquipmentSlot.LEGS, model);
        resolve(living, EquipmentSlot.FEET, model);
    }

    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Restores every part whether or not anything was hidden, which keeps the pre and post
        // handlers free of any shared record of changes.
        if (event.getRenderer().getModel() instanceof HumanoidModel<?> model) {
            setVisible(model);
        }
    }

    private static void resolve(LivingEntity living, EquipmentSlot slot, EntityModel<?> model) {
        // An empty slot yields air, which has no family, so the method returns early.
        String family = LanromexArmorCatalog.family(BuiltInRegistries.ITEM.getKey(living.getItemBySlot(slot).getItem()));

        if (family == null) {
            return;
        }

        // A slot absent from the config and a family with no config both give an empty set, so
        // nothing is hidden.
        EnumSet<PlayerPart> parts = CACHE.computeIfAbsent(family, LanromexArmorVisibility::load)
                .map(slots -> slots.getOrDefault(slot, EnumSet.noneOf(PlayerPart.class)))
                .orElseGet(() -> EnumSet.noneOf(PlayerPart.class));

        // Models that are not humanoid are left untouched.
        if (model instanceof HumanoidModel<?> humanoid) {
            for (PlayerPart part : parts) {
                part(humanoid, part).visible = false;
            }

            return;
        }
    }

    private static Optional<EnumMap<EquipmentSlot, EnumSet<PlayerPart>>> load(String family) {
        // E.g. family "copper" reads armor_display/copper.json in the mod's namespace.
        ResourceLocation location = LanromexMC.id("armor_display/" + family + ".json");

        try {
            Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);

            if (resource.isEmpty()) {
                return Optional.empty();
            }

            try (BufferedReader reader = resource.get().openAsReader()) {
                // A root that is not a JSON object throws here. The catch below logs the error and
                // caches an empty result.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                EnumMap<EquipmentSlot, EnumSet<PlayerPart>> map = new EnumMap<>(EquipmentSlot.class);

                // Config keys are named after armor pieces: helmet, chestplate, leggings and boots
                // map to the head, chest, legs and feet slots.
                read(root, "helmet", EquipmentSlot.HEAD, map);
                read(root, "chestplate", EquipmentSlot.CHEST, map);
                read(root, "leggings", EquipmentSlot.LEGS, map);
                read(root, "boots", EquipmentSlot.FEET, map);

                return Optional.of(map);
            }
        } catch (Exception exception) {
            LanromexMC.LOG.warn("Could not load armor display config {}", location, exception);

            return Optional.empty();
        }
    }

    private static void read(
            JsonObject root,
            String key,
            EquipmentSlot slot,
            EnumMap<EquipmentSlot, EnumSet<PlayerPart>> map) {
        if (!root.has(key) || !root.get(key).isJsonObject()) {
            return;
        }

        JsonObject object = root.getAsJsonObject(key);

        if (!object.has("hideParts") || !object.get("hideParts").isJsonArray()) {
            return;
        }

        EnumSet<PlayerPart> parts = EnumSet.noneOf(PlayerPart.class);
        JsonArray array = object.getAsJsonArray("hideParts");

        array.forEach(value -> {
            // An entry that cannot be read as a string throws, and the catch in load then drops
            // the whole file. Unknown names are skipped.
            PlayerPart part = PlayerPart.byName(value.getAsString());

            if (part != null) {
                parts.add(part);
            }
        });

        // An empty or fully unknown list leaves the slot absent, the same as having no entry.
        if (!parts.isEmpty()) {
            map.put(slot, parts);
        }
    }

    private static ModelPart part(HumanoidModel<?> model, PlayerPart part) {
        // Only player models have the overlay layers, so only they can hide a sleeve, jacket or
        // pants layer by itself.
        if (model instanceof PlayerModel<?> player) {
            return switch (part) {
                case JACKET -> player.jacket;
                case RIGHT_SLEEVE -> player.rightSleeve;
                case LEFT_SLEEVE -> player.leftSleeve;
                case RIGHT_PANTS -> player.rightPants;
                case LEFT_PANTS -> player.leftPants;
                default -> basic(model, part);
            };
        }

        return basic(model, part);
    }

    private static ModelPart basic(HumanoidModel<?> model, PlayerPart part) {
        return switch (part) {
            case HEAD -> model.head;
            case HAT -> model.hat;
            // On a model without overlays, a layer falls back to the part beneath it; e.g.
            // RIGHT_SLEEVE hides the whole right arm.
            case BODY, JACKET -> model.body;
            case RIGHT_ARM, RIGHT_SLEEVE -> model.rightArm;
            case LEFT_ARM, LEFT_SLEEVE -> model.leftArm;
            case RIGHT_LEG, RIGHT_PANTS -> model.rightLeg;
            case LEFT_LEG, LEFT_PANTS -> model.leftLeg;
        };
    }

    private static void setVisible(HumanoidModel<?> model) {
        model.body.visible = true;
        model.rightArm.visible = true;
        model.leftArm.visible = true;
        model.rightLeg.visible = true;
        model.leftLeg.visible = true;
        model.head.visible = true;
        model.hat.visible = true;

        if (model instanceof PlayerModel<?> player) {
            player.jacket.visible = true;
            player.rightSleeve.visible = true;
            player.leftSleeve.visible = true;
            player.rightPants.visible = true;
            player.leftPants.visible = true;
        }
    }

    private LanromexArmorVisibility() {
    }

    /**
     * Names are the lowercase snake-case strings accepted in a config's hideParts array.
     */
    private enum PlayerPart {
        HEAD("head"),
        HAT("hat"),
        BODY("body"),
        JACKET("jacket"),
        RIGHT_ARM("right_arm"),
        RIGHT_SLEEVE("right_sleeve"),
        LEFT_ARM("left_arm"),
        LEFT_SLEEVE("left_sleeve"),
        RIGHT_LEG("right_leg"),
        RIGHT_PANTS("right_pants"),
        LEFT_LEG("left_leg"),
        LEFT_PANTS("left_pants");

        private final String name;

        PlayerPart(String name) {
            this.name = name;
        }

        static PlayerPart byName(String name) {
            // Matching ignores case, so "Right_Arm" also resolves to RIGHT_ARM.
            String normalized = name.toLowerCase(Locale.ROOT);

            for (PlayerPart part : values()) {
                if (part.name.equals(normalized)) {
                    return part;
                }
            }

            return null;
        }
    }
}
