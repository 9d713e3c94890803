package br.com.lanromex.ui.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.authlib.properties.Property;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import host.Host;
import host.Jogo;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StatsReporterTest {
    static final Host host = Jogo.iniciar(p -> Api.config(p, ""));
    static final ServerPlayer dev = Jogo.dev();
    /**
     * The account is registered at class load, so every test uses the same token.
     */
    static final String token = Api.conta("Dev");

    static long stat(String nome) {
        JsonObject s = Api.get("/perfil?token=" + token).getAsJsonObject("stats");
        // A stat missing from the profile counts as 0.
        return s.has(nome) ? s.get(nome).getAsLong() : 0;
    }

    static void matarZumbi() {
        Zombie z = EntityType.ZOMBIE.create(dev.serverLevel());
        z.setPos(dev.getX() + 2, dev.getY(), dev.getZ());
        dev.serverLevel().addFreshEntity(z);
        // 1000 damage kills at once. Attributing the attack to Dev makes it a player kill.
        z.hurt(z.damageSources().playerAttack(dev), 1000f);
        assertTrue(z.isDeadOrDying());
    }

    @Test
    @Order(1)
    void killsAndDeathsReachTheAccountServerAndPromoteThePlayer() {
        ServerPlayer ana = host.login("Ana");
        // Holding a gun makes the kill count under "tacz:ak47" in maisUsados.
        dev.setItemInHand(InteractionHand.MAIN_HAND, GunItemBuilder.create().setId(ResourceLocation.parse("tacz:ak47")).build(dev.registryAccess()));
        ana.hurt(ana.damageSources().playerAttack(dev), 1000f);
        assertTrue(ana.isDeadOrDying());
        matarZumbi();
        // One player kill and one zombie kill take Dev to rank 2.
        Api.ate("a patente subir", () -> Api.recebeu(dev, "Você alcançou a patente 2"));
        assertTrue(dev.messages.stream().anyMatch(m -> m.replaceAll("§.", "").equals("title: PATENTE 2")), dev.messages.toString());
        assertTrue(Api.recebeu(dev, "subtitle: Você subiu de patente!"));
        // Looked up as "dev", so rank lookup ignores case. Ana, with no kills, stays at rank 1.
        assertEquals("2", StatsReporter.patente("dev"));
        assertEquals("1", StatsReporter.patente("Ana"));
        JsonObject perfil = Api.get("/perfil?token=" + token);
        assertEquals(1, perfil.getAsJsonObject("stats").get("abates").getAsLong());
        assertEquals(1, perfil.getAsJsonObject("stats").get("zumbis").getAsLong());
        assertEquals(1, perfil.getAsJsonObject("maisUsados").get("tacz:ak47").getAsLong());
        // Ana tops the deaths ranking with one death.
        JsonObject mortes = Api.get("/ranking?tipo=mortes&token=" + token).getAsJsonArray("lista").get(0).getAsJsonObject();
        assertEquals("Ana", mortes.get("nome").getAsString());
        assertEquals(1, mortes.get("valor").getAsLong());
    }

    @Test
    @Order(2)
    void heartbeatsLogoutsRetriesAndPlayedTime() {
        String textura = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/3b60a1f6d562f52aaebbf1434f1de147933a3affe0e764fa49ea057536623cd3\",\"metadata\":{\"model\":\"slim\"}}}}";
        // The profile's textures property is the Base64 of this JSON, and the heartbeat carries
        // it. The skin id expected below is the last path segment of the URL, and "slim" comes
        // from the model metadata.
        dev.getGameProfile().getProperties().put("textures", new Property("textures", Base64.getEncoder().encodeToString(textura.getBytes(StandardCharsets.UTF_8))));
        ServerPlayer bia = host.login("Bia");
        Api.ate("o heartbeat trazer a skin", () -> Api.get("/skin/textura?nome=Dev").has("id"));
        JsonObject skin = Api.get("/skin/textura?nome=Dev");
        assertEquals("3b60a1f6d562f52aaebbf1434f1de147933a3affe0e764fa49ea057536623cd3", skin.get("id").getAsString());
        assertTrue(skin.get("slim").getAsBoolean());
        assertTrue(Api.get("/chat?canal=todos&desde=0").getAsJsonArray("online").toString().contains("{\"nome\":\"Bia\",\"onde\":\"dayz\"}"));
        // Removing Bia from the player list counts as a logout. The next batch drops her from the
        // online list.
        host.server.getPlayerList().remove(bia);
        Api.ate("o lote da saída", () -> !Api.get("/chat?canal=todos&desde=0").getAsJsonArray("online").toString().contains("Bia"));

        // This zombie dies while the account server is down, so its batch is refused. After the
        // restart it is resent once: zumbis goes from 1 to 2, and 400 more ticks leave it at 2.
        LanromexApi.stop();
        matarZumbi();
        host.tick(120);
        LanromexApi.start(host.server);
        Api.ate("o lote recusado chegar", () -> stat("zumbis") == 2);
        host.tick(400);
        assertEquals(2, stat("zumbis"));

        // Played time is reported in whole minutes: 0 before the first minute, 60 after it.
        assertFalse(stat("tempo") > 0);
        Api.ate("o minuto jogado", () -> stat("tempo") == 60);
    }
}
