package br.com.lanromex.ui.client;

import static br.com.lanromex.ui.client.Aberto.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.*;
import host.*;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.*;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The LanromexRules parachute drop, its release (SurvivalHud), reopening and landing, and arrivals over water. */
class ParaquedasTest {
    static final Host HOST = Jogo.iniciar(p -> Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\":true}"));
    static final ServerLevel MUNDO = mundo();
    static final Minecraft MC = Minecraft.getInstance();
    static long agora = System.nanoTime();

    static {
        // The clock is replaced by agora, so the hold-to-release timing below depends only on how
        // far the test moves agora, not on real time.
        Util.timeSource = () -> agora;
    }

    static boolean aberto(ServerPlayer p) {
        ItemStack s = p.getInventory().items.stream().filter(i -> BuiltInRegistries.ITEM.getKey(i.getItem()).toString().equals("rizomarules:parachute"))
                .findFirst().orElseThrow();
        return s.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("open");
    }

    static double altura(ServerPlayer p) {
        // Height above the top motion-blocking, non-leaf block in the player's column. The reopen
        // check uses it.
        return p.getY() - MUNDO.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getBlockX(), p.getBlockZ());
    }

    @Test
    void embarcaSoltaSegurandoEspacoReabrePertoDoChaoEPousaSemDano() throws Exception {
        ServerPlayer p = Jogo.dev();
        p.setGameMode(GameType.SURVIVAL);
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("inv:soltarpq", 0, 0));
        HOST.tick(2);
        // On the ground the release action must do nothing, so this message is expected to be
        // absent.
        assertFalse(disse(p, "Paraquedas solto"), "no chão não há o que soltar");

        HOST.command(p, "explorar"); // o Andarilho: passagem livre
        HOST.tick(2);
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(Aberto.<MenuData>campo(MC.screen, "data").key, 0, 0));
        HOST.tick(2);
        assertTrue(disse(p, "Embarque confirmado"));
        HOST.tick(100); // a nave sai
        MC.renderFrame();
        HOST.tick(3);
        assertEquals(MUNDO, p.level());
        assertTrue(altura(p) > 90 && p.hasEffect(MobEffects.SLOW_FALLING) && aberto(p), "chega no alto, de paraquedas aberto");

        MC.options.keyJump.setDown(true);
        MC.renderFrame();
        // Holding jump for 2 s is checked first. 2 s alone must not release the parachute.
        agora += 2_000_000_000L;
        MC.renderFrame();
        HOST.tick(2);
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING), "2 s segurando ainda não solta");
        // A further 1.1 s makes 3.1 s in total. That crosses the release threshold, so the limit
        // lies between 2 and 3.1 s.
        agora += 1_100_000_000L;
        MC.renderFrame();
        MC.options.keyJump.setDown(false);
        HOST.tick(2);
        assertTrue(disse(p, "✈ Paraquedas solto!"));
        assertFalse(p.hasEffect(MobEffects.SLOW_FALLING) || aberto(p), "solto e fechado, o voo do LanromexRules encerrado");

        float vida = p.getHealth();
        // Capped at 200 ticks, so if the parachute never reopens the test fails on the assertion
        // instead of looping forever.
        for (int i = 0; i < 200 && !p.hasEffect(MobEffects.SLOW_FALLING); i++) HOST.tick(1);
        assertTrue(altura(p) <= 20 && altura(p) > 0 && aberto(p), "reabre a até 20 blocos do chão: " + altura(p));
        for (int i = 0; i < 200 && !p.onGround(); i++) HOST.tick(1);
        // One more tick after touching ground, so the landing close is processed before checking.
        HOST.tick(1);
        assertFalse(p.hasEffect(MobEffects.SLOW_FALLING) || aberto(p), "fechado no pouso");
        assertEquals(vida, p.getHealth(), "sem dano de queda");
    }

    @Test
    void chegadaSobreAguaVaiParaATerraMaisPerto() {
        ServerPlayer q = HOST.login("Ana");
        MUNDO.biomeAreas.put(new AABB(1970, -64, -30, 2030, 320, 30), Biomes.OCEAN);
        q.teleportTo(MUNDO, 2000.5, 200, 0.5, 0, 0);
        // The ocean box spans x 1970 to 2030. An arrival at 2000 is moved 48 blocks east to 2048.
        assertEquals(2048, q.getBlockX(), "o primeiro ponto em terra, no anel de 48 blocos");
        assertEquals(0, q.getBlockZ());
        // Leaves MUNDO first, so the next teleport enters it again.
        q.teleportTo(HOST.server.overworld(), 0.5, 64, 0.5, 0, 0);
        q.teleportTo(MUNDO, 2090.5, 200, 0.5, 0, 0);
        assertEquals(2090, q.getBlockX(), "em terra fica onde chegou");
        MUNDO.biomeAreas.put(new AABB(2050, -64, -400, 2101, 320, 400), Biomes.RIVER);
        q.teleportTo(HOST.server.overworld(), 0.5, 64, 0.5, 0, 0);
        q.teleportTo(MUNDO, 2090.5, 200, 0.5, 0, 0);
        // The river covers x 2050 to 2101, which puts 2090 over water. The 48-block ring gives
        // 2042 or 2138. 2138 is past 2100, so only 2042 is allowed.
        assertEquals(2042, q.getBlockX(), "a terra além de 2100 blocos da origem fica de fora");
    }
}
