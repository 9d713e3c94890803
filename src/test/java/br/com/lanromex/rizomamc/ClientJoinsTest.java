package br.com.lanromex.rizomamc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import br.com.lanromex.rizomamc.client.airdrop.LanromexAirDropRenderer;
import br.com.lanromex.rizomamc.world.LanromexAirDropEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import host.Host;
import host.Jogo;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.*;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** What rizomamc joins to the client at setup, with a resource pack in the game folder. */
class ClientJoinsTest {
    /**
     * The pack files are written into the game folder before the host starts, so the client finds
     * them at setup; the hidden parts and bones asserted below come from these two files.
     */
    private static final Host host = Jogo.iniciar(pasta -> {
        Jogo.escrever(pasta, "resourcepacks/teste/assets/rizomamc/armor_display/scout.json",
                "{\"helmet\": {\"hideParts\": [\"hat\"]}, \"chestplate\": {\"hideParts\": [\"body\", \"jacket\", \"left_sleeve\"]}}");
        Jogo.escrever(pasta, "resourcepacks/teste/assets/rizomamc/geo/item/police_shield.geo.json",
                "{\"minecraft:geometry\": [{\"bones\": [{\"name\": \"board\"}, {\"name\": \"attach_spike\"}]}]}");
    });
    private static final ServerPlayer dev = Jogo.dev();
    private static final Minecraft mc = Minecraft.getInstance();

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("rizomamc", id));
    }

    /** The item's custom renderer, after rendering the item once: model, texture and animation of its GeoModel. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String rendered(String id) {
        // Fails with the item id when the item's client extension gives no GeckoLib item renderer.
        GeoItemRenderer renderer = assertInstanceOf(GeoItemRenderer.class, IClientItemExtensions.of(item(id)).getCustomRenderer(), id);
        // The item is rendered once before its GeoModel is read, as the helper's description says;
        // packed light and overlay are both 0.
        renderer.renderByItem(new ItemStack(item(id)), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), mc.renderBuffers().bufferSource(), 0, 0);
        GeoModel model = renderer.getGeoModel();
        GeoAnimatable item = (GeoAnimatable) item(id);
        return model.getModelResource(item).getPath() + " " + model.getTextureResource(item).getPath() + " " + model.getAnimationResource(item).getPath();
    }

    @Test
    void geoItemRenderersForChainsawsMeleeWeaponsAndShields() {
        for (String id : List.of("chainsaw", "chainsaw_sword"))
            assertEquals("geo/item/%s.geo.json textures/item/weapons/%s0.png animations/item/%s.animation.json".replace("%s", id), rendered(id));
        for (String id : List.of("sledgehammer", "aluminum_baseball_bat", "pipe_wrench", "baseball_bat", "pipe", "boxing_gloves",
                "manhole_shield", "police_shield", "scrap_shield", "stop_sign_shield", "trash_lid_shield")) {
            // The texture folder follows the id: "police_shield" gives shields/police_shield,
            // "baseball_bat" gives weapons/baseball_bat_modular, and "pipe" gives weapons/pipe.
            String texture = id.endsWith("_shield") ? "shields/" + id : id.equals("baseball_bat") ? "weapons/baseball_bat_modular" : "weapons/" + id;
            assertEquals("geo/item/" + id + ".geo.json textures/item/" + texture + ".png animations/item/static.animation.json", rendered(id));
        }
        // The police shield was rendered in the loop above, so its processor is asked for the
        // bones named in the pack's geometry file.
        var bones = ((GeoItemRenderer<?>) IClientItemExtensions.of(item("police_shield")).getCustomRenderer()).getGeoModel().getAnimationProcessor();
        assertTrue(bones.getBone("attach_spike").isHidden(), "the shield's spike attachment is hidden");
        assertFalse(bones.getBone("board").isHidden());
    }

    @Test
    void oneGeoArmorRendererPerCatalogArmourFamily() {
        // The local player's own renderer model is passed as the original humanoid model; it is
        // null when that renderer's model is not humanoid.
        HumanoidModel<?> original = ((LivingEntityRenderer<?, ?>) mc.getEntityRenderDispatcher().getRenderer(mc.player)).getModel() instanceof HumanoidModel<?> h ? h : null;
        Map<String, Object> byFamily = new HashMap<>();
        int pieces = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (!id.startsWith("rizomamc:") || !(item instanceof ArmorItem armor)) continue;
            // substring(9) drops "rizomamc:", and the slot suffix is cut, so
            // "rizomamc:scout_helmet" gives the family "scout".
            String family = id.substring(9).replaceAll("_(helmet|chestplate|leggings|boots)$", "");
            var model = IClientItemExtensions.of(item).getHumanoidArmorModel(dev, new ItemStack(item), armor.getEquipmentSlot(), original);
            GeoArmorRenderer<?> renderer = assertInstanceOf(GeoArmorRenderer.class, model, id);
            assertEquals("rizomamc:geo/item/armor/" + family + ".geo.json", renderer.getGeoModel().getModelResource(null).toString());
            // putIfAbsent returns the family's first renderer, so every later piece of that family
            // must return the very same instance.
            Object first = byFamily.putIfAbsent(family, renderer);
            if (first != null) assertSame(first, renderer, id);
            pieces++;
        }
        // This is the number of armour pieces in the catalog, so adding or removing armour changes
        // it.
        assertEquals(64, pieces);
        // Each family has its own renderer; two families never share one.
        assertNotSame(byFamily.get("scout"), byFamily.get("sniper"));
    }

    @Test
    void theAirDropHasItsEntityRenderer() {
        var drop = new LanromexAirDropEntity(dev.serverLevel(), 0.5, 100, 0.5, 64);
        var renderer = assertInstanceOf(LanromexAirDropRenderer.class, mc.getEntityRenderDispatcher().getRenderer(drop));
        assertEquals("rizomamc:textures/entity/air_drop.png", renderer.getTextureLocation(drop).toString());
    }

    @Test
    void theUsingPropertyOfFirstAidItemsFollowsTheirUse() {
        ResourceLocation using = ResourceLocation.withDefaultNamespace("using");
        for (String id : List.of("first_aid_kit", "first_aid_spray")) {
            // Looking straight up means the right click hits no block and uses the held item.
            dev.setXRot(-90);
            dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(id)));
            host.tick(1);
            ItemStack held = dev.getMainHandItem();
            var property = ItemProperties.getProperty(held, using);
            assertEquals(0f, property.call(held, mc.level, dev, 0), id);
            KeyMapping.click(mc.options.keyUse.getKey());
            host.tick(2);
            assertTrue(dev.isUsingItem(), id);
            assertEquals(1f, property.call(held, mc.level, dev, 0), id);
            // Only the stack being used reports 1; a fresh stack of the same item stays at 0.
            assertEquals(0f, property.call(new ItemStack(item(id)), mc.level, dev, 0), "another stack of " + id);
            // Waits for the use to run out before the next item is tested.
            host.tick(80);
        }
        // The painkiller registers no "using" property at all.
        assertNull(ItemProperties.getProperty(new ItemStack(item("painkiller")), using));
    }

    @Test
    void armourHidesTheModelPartsItsDisplayFileListsWhileTheWearerIsRendered() {
        ServerPlayer wearer = host.login("Vestido");
        wearer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(item("scout_helmet")));
        wearer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(item("scout_chestplate")));
        host.tick(2);
        List<String> hiddenWhileRendered = new ArrayList<>();
        // Lowest priority runs this listener after the other Pre listeners, so it records what is
        // hidden just before the model draws.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderLivingEvent.Pre.class, e -> hiddenWhileRendered.addAll(hidden(e.getRenderer().getModel())));
        PlayerModel<?> model = null;
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof AbstractClientPlayer p && p.getGameProfile().getName().equals("Vestido")) {
                mc.getEntityRenderDispatcher().render(p, 0, 0, 0, 0, 1f, new PoseStack(), mc.renderBuffers().bufferSource(), 0);
                model = (PlayerModel<?>) ((LivingEntityRenderer<?, ?>) mc.getEntityRenderDispatcher().getRenderer(p)).getModel();
            }
        // The order comes from the arrays in hidden(), which here matches the display file: hat,
        // then the chestplate's parts.
        assertEquals(List.of("hat", "body", "jacket", "left_sleeve"), hiddenWhileRendered);
        // This is the model of the last player rendered, read after render returned.
        assertEquals(List.of(), hidden(model), "shown again after rendering");
    }

    static List<String> hidden(Object model) {
        PlayerModel<?> m = (PlayerModel<?>) model;
        // The two arrays are matched by index and must stay the same length and order.
        ModelPart[] parts = {m.head, m.hat, m.body, m.jacket, m.rightArm, m.leftSleeve, m.leftArm, m.rightLeg, m.leftPants};
        String[] names = {"head", "hat", "body", "jacket", "right_arm", "left_sleeve", "left_arm", "right_leg", "left_pants"};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) if (!parts[i].visible) out.add(names[i]);
        return out;
    }
}
