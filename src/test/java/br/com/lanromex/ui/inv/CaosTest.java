package br.com.lanromex.ui.inv;

import static br.com.lanromex.ui.client.Aberto.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.api.item.gun.FireMode;
import host.*;
import java.lang.reflect.Field;
import java.util.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The chaos gauge of the open world, the hunting zombies and the extraction's horde and phantoms. */
class CaosTest {
    /**
     * The server starts with a one-gun pack, one extraction point at (3000, 64, 0) in the open
     * world, and a saved entity file for that world. The file is written before the world loads.
     */
    static final Host HOST = Jogo.iniciar(p -> {
        Jogo.escrever(p, "tacz/teste/data/tacz/index/guns/ak47.json", "{\"type\":\"rifle\"}");
        Jogo.escrever(p, "tacz/teste/data/tacz/data/guns/ak47.json", "{}");
        Jogo.escrever(p, "config/rizomarules-extraction.json",
                "{\"points\":[{\"id\":\"ponte\",\"name\":\"Ponte\",\"dimension\":\"minecraft:openworld\",\"x\":3000,\"y\":64,\"z\":0}]}");
        ListTag lista = new ListTag(); // a saved world with a tagged and an untagged phantom
        for (String tags : List.of("lanromex_extracao_phantom", "")) {
            CompoundTag e = new CompoundTag();
            e.putString("id", "minecraft:phantom");
            e.putDouble("PosY", 90);
            e.putString("Tags", tags);
            lista.add(e);
        }
        CompoundTag salvo = new CompoundTag();
        salvo.put("Entities", lista);
        java.nio.file.Files.createDirectories(p.resolve("world/entities"));
        // The file must exist before the world loads. DO_DISCO then shows which of the two
        // phantoms the loader restored.
        NbtIo.writeCompressed(salvo, p.resolve("world/entities/openworld.dat"));
    });
    static final ServerLevel MUNDO = mundo();
    /**
     * This is read once at class load, before any test spawns phantoms, so it holds only what came
     * back from disk.
     */
    static final List<Phantom> DO_DISCO = MUNDO.getEntitiesOfClass(Phantom.class, new AABB(-1, 80, -1, 2, 100, 2));

    static Zombie zumbi(double x, double z) {
        Zombie z0 = EntityType.ZOMBIE.create(MUNDO);
        z0.moveTo(x, 64, z, 0, 0);
        MUNDO.addFreshEntity(z0);
        return z0;
    }

    /** Shots into the sky with a TaCZ gun in that fire mode in hand (the server side of a shot: GunFireEvent → CaosTacz). */
    static void atirar(ServerPlayer p, FireMode modo, int n) {
        ItemStack arma = GunItemBuilder.create().setId(ResourceLocation.parse("tacz:ak47")).build(p.registryAccess());
        IGun.getIGunOrNull(arma).setCurrentAmmoCount(arma, 100);
        IGun.getIGunOrNull(arma).setFireMode(arma, modo);
        // The gun goes in hotbar slot 0 and that slot is selected, so shoot() fires it. The pitch
        // of -90 points the shots at the sky so they hit nothing.
        p.getInventory().selected = 0;
        p.getInventory().items.set(0, arma);
        p.setXRot(-90);
        for (int i = 0; i < n; i++) IGunOperator.fromLivingEntity(p).shoot();
    }

    @Test
    void tirosEExplosoesSobemOCaosEOsZumbisCacam() {
        // Ana and Bia stand 6 blocks apart, inside the 16-block range, so Ana gains the per-second
        // proximity chaos on every tick run below.
        ServerPlayer p = jogador("Ana", 1000.5, 0.5);
        jogador("Bia", 1006.5, 0.5);
        Zombie perto = zumbi(1020.5, 0.5), longe = zumbi(1000.5, 31.5);
        atirar(p, FireMode.SEMI, 15);
        // 15 semi shots at +2 each give 30.
        assertEquals(30, CaosServer.caos(p), 1e-3, "+2 por tiro");
        HOST.tick(40);
        // 40 ticks is 2 s. With one player nearby that adds 2 × 1.5 = 3, so chaos reaches 33.
        assertEquals(33, CaosServer.caos(p), 1e-3, "+1,5 por jogador a menos de 16 blocos, a cada segundo");
        assertNull(perto.getTarget(), "abaixo de 35 os zumbis não farejam");
        atirar(p, FireMode.AUTO, 5);
        // 5 automatic shots at +1.2 each give 33 + 6 = 39.
        assertEquals(39, CaosServer.caos(p), 1e-3, "+1,2 por tiro no automático");
        HOST.tick(40);
        // After 2 more seconds chaos is above 35, so the zombie 20 blocks away hunts with Speed
        // amplifier 1.
        assertSame(p, perto.getTarget());
        assertEquals(1, perto.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertNull(longe.getTarget(), "a 31 blocos só acima de 70");
        assertTrue(HOST.messages(p).stream().anyMatch(m -> m.startsWith("actionbar: §c☠ CAOS §8[§c||||") && m.endsWith("§7Você está chamando atenção.")));

        explosao(p, 3, 0.5f);
        // Chaos was 42 after the last 2 s. One nearby explosion adds 18, giving 60.
        assertEquals(60, CaosServer.caos(p), 1e-3, "+18 por explosão a menos de 24 blocos");
        atirar(p, FireMode.AUTO, 10);
        // 10 automatic shots add 12, taking chaos past 70. Now the zombie at 31 blocks hunts too,
        // with Speed 2 and Jump.
        HOST.tick(40);
        assertSame(p, longe.getTarget());
        assertEquals(2, longe.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        assertTrue(longe.hasEffect(MobEffects.JUMP));
        assertTrue(HOST.messages(p).stream().anyMatch(m -> m.startsWith("actionbar: §4☠ CAOS") && m.endsWith("Os zumbis estão furiosos.")));
        p.teleportTo(HOST.server.overworld(), 0.5, 64, 0.5, 0, 0);
        HOST.tick(20);
        assertEquals(0, CaosServer.caos(p), "fora do mundo aberto o caos some");
    }

    @Test
    @SuppressWarnings("unchecked")
    void extracaoTrazAHordaEOsPhantomsQueSomemNoFim() throws Exception {
        // Only the untagged phantom comes back from disk, and it still has no tags.
        assertEquals(1, DO_DISCO.size(), "o phantom marcado não volta do disco");
        assertTrue(DO_DISCO.get(0).getTags().isEmpty());
        ServerPlayer p = jogador("Cid", 3000.5, 0.5);
        p.getAbilities().invulnerable = true; // a horda morde
        HOST.tick(40);
        // The extraction session is read through reflection from a private static map keyed by
        // player UUID.
        Field f = Class.forName("br.com.lanromex.rules.ExtractionRules").getDeclaredField("SESSIONS");
        f.setAccessible(true);
        Object sessao = ((Map<?, ?>) f.get(null)).get(p.getUUID());
        assertNotNull(sessao, "no ponto a extração começa");
        float c0 = CaosServer.caos(p);
        HOST.tick(120);
        // 120 ticks is 6 s, so chaos rises by 6 × 0.7 = 4.2.
        assertEquals(c0 + 0.7f * 6, CaosServer.caos(p), 1e-3, "+0,7/s durante a extração");
        assertFalse(MUNDO.getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(30), z -> z.getTags().contains("lanromex_extracao_zumbi") && z.getTarget() == p).isEmpty(), "a horda nasce");
        HOST.tick(300);

        Field inicio = sessao.getClass().getDeclaredField("started");
        inicio.setAccessible(true);
        // Moving the start 91 s into the past puts the session beyond the phantom threshold
        // without waiting in real time.
        inicio.setLong(sessao, System.currentTimeMillis() - 91_000); // 91 s de extração
        HOST.tick(20);
        List<Phantom> ph = MUNDO.getEntitiesOfClass(Phantom.class, p.getBoundingBox().inflate(30), e -> e.getTags().contains("lanromex_extracao_phantom"));
        assertEquals(3, ph.size());
        assertTrue(ph.stream().allMatch(e -> e.getTarget() == p));
        assertTrue(HOST.messages(p).contains("title: §5☠ PHANTOMS"));
        HOST.tick(20);
        // One more second still finds 3 phantoms, so a second wave was not spawned.
        assertEquals(3, MUNDO.getEntitiesOfClass(Phantom.class, p.getBoundingBox().inflate(30)).size(), "uma leva por sessão");

        // The player moves 40 blocks from the point, which ends the session. The session's
        // phantoms must then be removed.
        p.teleportTo(3040.5, 64, 0.5); // sai do ponto: a extração acaba
        HOST.tick(40);
        assertTrue(ph.stream().allMatch(Phantom::isRemoved), "os phantoms somem com a extração");
        float c1 = CaosServer.caos(p);
        HOST.tick(20);
        assertEquals(c1 - 3, CaosServer.caos(p), 1e-3, "sem tiros o caos cai");
        p.setSprinting(true);
        HOST.tick(20);
        // The first second gives -3 and the sprinting second gives -6, so chaos drops twice as
        // fast while sprinting.
        assertEquals(c1 - 9, CaosServer.caos(p), 1e-3, "mais rápido correndo");
    }
}
