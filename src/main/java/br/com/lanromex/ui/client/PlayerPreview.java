package br.com.lanromex.ui.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renderiza o boneco 3D de um jogador com a sua skin.
 *
 *  A skin vem do backend de contas (/skin/textura) ou, se ele não tiver, da API da
 *  Mojang. A textura é baixada à parte e registrada no TextureManager na thread do
 *  cliente; com animar=false o boneco fica parado. */
final class PlayerPreview {
    private PlayerPreview() {}

    private static PlayerModel<LivingEntity> wide, slim;

    /**
     * Both are keyed by the lower-cased name. A name is never taken out of LOADING, so each name
     * is fetched at most once per session, and after a failure the placeholder stays.
     */
    private static final Map<String, PlayerSkin> SKINS = new ConcurrentHashMap<>();
    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();
    /** Liga se a arma real na mão do boneco quebrar a renderização — aí ele volta a render sem item. */
    private static boolean heldBroken;

    /** Skin do jogador — via o backend de contas; até chegar, uma genérica. */
    static PlayerSkin skin(String nome) {
        PlayerSkin cached = SKINS.get(nome.toLowerCase());
        if (cached != null) return cached;
        // add returns true only for the first caller, which stops parallel fetches of the same
        // name.
        if (LOADING.add(nome.toLowerCase())) fetch(nome);
        // Placeholder local enquanto a skin não chega.
        GameProfile profile = new GameProfile(OfflineAccount.offlineUuid(nome), nome);
        // Returned on every call until the download lands in SKINS.
        return Minecraft.getInstance().getSkinManager().getInsecureSkin(profile);
    }

    private static void fetch(String nome) {
        AccountApi.get("/skin/textura?nome=" + URLEncoder.encode(nome, StandardCharsets.UTF_8), resp -> {
            String id = resp != null && resp.has("id") && !resp.get("id").isJsonNull()
                    ? resp.get("id").getAsString() : "";
            // Only an id of 40 to 80 lowercase hex characters is used. Anything else, including a
            // null response, falls through to the Mojang lookup.
            if (id.matches("[0-9a-f]{40,80}"))
                baixar(nome, "https://textures.minecraft.net/texture/" + id,
                        resp.has("slim") && resp.get("slim").getAsBoolean());
            else
                mojang(nome); // backend não tem: tenta a Mojang
        });
    }

    /** Busca a skin pela API pública da Mojang (perfil → sessão → textura). */
    private static void mojang(String nome) {
        Util.backgroundExecutor().execute(() -> {
            try {
                HttpClient hc = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
                HttpResponse<String> perfil = hc.send(HttpRequest.newBuilder(
                        URI.create("https://api.mojang.com/users/profiles/minecraft/" + nome))
                        .timeout(Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString());
                // Any status other than 200 ends the lookup and leaves the generic skin. The name
                // goes into the path without encoding.
                if (perfil.statusCode() != 200) return; // não existe: fica na genérica
                String uuid = JsonParser.parseString(perfil.body()).getAsJsonObject().get("id").getAsString();

                HttpResponse<String> sessao = hc.send(HttpRequest.newBuilder(
                        URI.create("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid))
                        .timeout(Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString());
                if (sessao.statusCode() != 200) return;

                String b64 = null;
                // If several "textures" properties appear, the last one wins.
                for (JsonElement prop : JsonParser.parseString(sessao.body()).getAsJsonObject()
                        .getAsJsonArray("properties"))
                    if ("textures".equals(prop.getAsJsonObject().get("name").getAsString()))
                        b64 = prop.getAsJsonObject().get("value").getAsString();
                if (b64 == null) return;

                // The property value is Base64 of a JSON object whose "textures.SKIN" holds the
                // url and an optional metadata.model.
                JsonObject textura = JsonParser.parseString(new String(Base64.getDecoder().decode(b64),
                        StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("textures");
                if (!textura.has("SKIN")) return;
                JsonObject skin = textura.getAsJsonObject("SKIN");
                boolean slim = skin.has("metadata")
                        && "slim".equals(skin.getAsJsonObject("metadata").get("model").getAsString());
                // An http texture URL is rewritten to https before downloading.
                baixar(nome, skin.get("url").getAsString().replace("http://", "https://"), slim);
            } catch (Exception ignored) {
            }
        });
    }

    /** Baixa o PNG da skin e leva ao TextureManager na thread do cliente. */
    private static void baixar(String nome, String url, boolean slim) {
        Util.backgroundExecutor().execute(() -> {
            try {
                HttpResponse<byte[]> r = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                        .send(HttpRequest.newBuilder(URI.create(url)).build(),
                                HttpResponse.BodyHandlers.ofByteArray());
                if (r.statusCode() != 200) return;
                byte[] png = r.body();
                // Decoding and texture registration run on the client thread. The network part
                // stays on the background executor.
                Minecraft.getInstance().execute(() -> {
                    try {
                        NativeImage img = NativeImage.read(png);
                        // A 64x32 skin is moved into a new 64x64 image, and the old image is
                        // closed.
                        if (img.getHeight() == 32) { // skin antiga 64x32: passa para 64x64
                            NativeImage moderna = new NativeImage(64, 64, true);
                            moderna.copyFrom(img);
                            img.close();
                            img = moderna;
                        }
                        // One texture id per lower-cased name, so the same name always registers
                        // under the same id.
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rizomaui", "skin/" + nome.toLowerCase());
                        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(img));
                        // The cache is written only after the texture is registered, so skin()
                        // never returns an unregistered texture.
                        SKINS.put(nome.toLowerCase(), new PlayerSkin(id, null, null, null,
                                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE, false));
                    } catch (Exception ignored) {
                        // mantém o fallback
                    }
                });
            } catch (Exception ignored) {
                // rede indisponível — mantém o fallback
            }
        });
    }

    static void draw(GuiGraphics gg, String nome, float cx, float cy, float scale, float yRot, float t) {
        draw(gg, nome, cx, cy, scale, yRot, t, true);
    }

    static void draw(GuiGraphics gg, String nome, float cx, float cy, float scale, float yRot, float t,
            boolean animar) {
        draw(gg, nome, cx, cy, scale, yRot, t, animar, ItemStack.EMPTY);
    }

    /** Com {@code hold}, os braços seguram o item à frente. Vazio = braços quietos/caminhando. */
    static void draw(GuiGraphics gg, String nome, float cx, float cy, float scale, float yRot, float t,
            boolean animar, ItemStack hold) {
        // Once heldBroken is set, every later call draws without an item.
        boolean segurando = hold != null && !hold.isEmpty() && !heldBroken;
        Minecraft mc = Minecraft.getInstance();
        PlayerSkin sk = skin(nome);
        // grosso is true when the skin is SLIM, and then the slim model is used.
        boolean grosso = sk.model() == PlayerSkin.Model.SLIM;
        // Both models are baked on the first draw and then shared by every call.
        if (wide == null) {
            wide = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
            slim = new PlayerModel<>(mc.getEntityModels().bakeLayer(ModelLayers.PLAYER_SLIM), true);
        }
        PlayerModel<LivingEntity> m = grosso ? slim : wide;

        // The models are shared, so their flags and poses must be reset on every draw or the
        // previous call's state would carry over.
        m.young = false;
        m.riding = false;
        m.crouching = false;
        m.attackTime = 0f;

        float ph = t * 0.18f; // fase da caminhada
        // The limbs swing up to 0.55 rad, the legs 1.1 times that and opposite to the arms.
        // Without animation the swing is 0.
        float swing = animar ? Mth.sin(ph) * 0.55f : 0.0f;
        m.head.resetPose();
        m.body.resetPose();
        m.rightArm.resetPose();
        m.leftArm.resetPose();
        m.rightLeg.resetPose();
        m.leftLeg.resetPose();
        // cabeça olhando de vez em quando
        m.head.xRot = 0.05f;
        m.head.yRot = Mth.sin(t * 0.02f) * 0.25f;
        m.rightArm.xRot = swing;
        m.leftArm.xRot = -swing;
        // braços um pouco p/ fora
        m.rightArm.zRot = 0.06f;
        m.leftArm.zRot = -0.06f;
        m.rightLeg.xRot = -swing * 1.1f;
        m.leftLeg.xRot = swing * 1.1f;
        // camadas externas acompanham as partes
        m.hat.copyFrom(m.head);
        m.jacket.copyFrom(m.body);
        m.rightSleeve.copyFrom(m.rightArm);
        m.leftSleeve.copyFrom(m.leftArm);
        m.rightPants.copyFrom(m.rightLeg);
        m.leftPants.copyFrom(m.leftLeg);
        if (!animar) {
            // Parado: braços levemente abertos, o direito um pouco à frente.
            float bob = Mth.sin(t * 0.06f) * 0.03f;
            m.rightArm.zRot = 0.12f + bob;
            m.leftArm.zRot = -0.12f - bob;
            m.rightArm.xRot = -0.35f;
            m.rightSleeve.copyFrom(m.rightArm);
            m.leftSleeve.copyFrom(m.leftArm);
        }
        // This runs after the walk and idle poses so that it overrides them.
        if (segurando) {
            // Braços à frente segurando o item; sobrescreve a pose de caminhada/repouso.
            float bob = Mth.sin(t * 0.06f) * 0.02f;
            m.rightArm.xRot = -1.3f + bob;
            m.rightArm.yRot = -0.12f;
            m.rightArm.zRot = 0f;
            m.leftArm.xRot = -1.25f + bob;
            m.leftArm.yRot = 0.6f;
            m.leftArm.zRot = 0f;
            m.head.xRot = 0.08f;
            m.rightSleeve.copyFrom(m.rightArm);
            m.leftSleeve.copyFrom(m.leftArm);
            m.hat.copyFrom(m.head);
        }
        // leve sobe-e-desce da caminhada
        float floatY = animar ? Math.abs(Mth.cos(ph)) * 0.04f : 0f;

        var pose = gg.pose();
        pose.pushPose();
        // z 150 lifts the model above the GUI layers drawn beneath it.
        pose.translate(cx, cy, 150f);
        pose.scale(scale, scale, -scale);
        pose.mulPose(Axis.ZP.rotationDegrees(180f));
        pose.mulPose(Axis.YP.rotationDegrees(yRot));
        pose.scale(-1f, -1f, 1f);
        pose.scale(0.9375f, 0.9375f, 0.9375f);
        pose.translate(0f, -1.5010f + floatY, 0f);

        Lighting.setupForEntityInInventory();
        VertexConsumer vc = gg.bufferSource().getBuffer(m.renderType(sk.texture()));
        // 0xF000F0 is packed full block and sky light, so the model is drawn fully lit.
        m.renderToBuffer(pose, vc, 0xF000F0, OverlayTexture.NO_OVERLAY);
        // Flushing before the item means the body is already in the buffer if the item render
        // throws.
        gg.flush();
        if (segurando) {
            // O item na mão; qualquer erro desliga o item no boneco de vez.
            pose.pushPose();
            try {
                // This moves the pose to the right arm's pivot, so the item follows the arm angles
                // set above.
                m.rightArm.translateAndRotate(pose); // eixo da mão desse braço
                pose.mulPose(Axis.XP.rotationDegrees(-90f)); // empunha: cano pra cima, cabo pra baixo
                pose.mulPose(Axis.YP.rotationDegrees(180f));
                pose.translate(0.0625f, 0.125f, -0.625f); // dentro do punho
                mc.getItemRenderer().renderStatic(hold,
                        ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, 0xF000F0,
                        OverlayTexture.NO_OVERLAY, pose, gg.bufferSource(), null, 0);
                gg.flush();
            } catch (Throwable e) {
                heldBroken = true;
                System.err.println("[LanromexUI] Arma na mão do personagem desligada: " + e);
            } finally {
                pose.popPose();
            }
        }
        // Puts the lighting back into the GUI's item setup after the entity lighting used above.
        Lighting.setupFor3DItems();
        pose.popPose();
    }
}
