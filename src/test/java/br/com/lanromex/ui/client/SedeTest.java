package br.com.lanromex.ui.client;

import static br.com.lanromex.ui.client.Aberto.*;
import static br.com.lanromex.ui.client.Cliques.*;
import static org.junit.jupiter.api.Assertions.*;

import host.*;
import java.nio.file.Files;
import net.minecraft.client.*;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.*;
import net.minecraft.world.item.alchemy.*;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.*;

/** Thirst in the open world, drinks, bottles, the water source and SurvivalHud. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SedeTest {
    /**
     * The inventory config is written before the game starts, so every test runs with the DayZ
     * inventory on.
     */
    static final Host HOST = Jogo.iniciar(p -> Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\":true}"));
    static final ServerLevel MUNDO = mundo();
    static final ServerPlayer DEV = Jogo.dev();

    /**
     * Thirst lives in the player's persistent data. A player with no stored value reads as 0.
     */
    static float sede(ServerPlayer p) { return p.getPersistentData().getFloat("lanromex_sede"); }

    /** Survival at x of the open world, looking down at a water source one block ahead. */
    static void naAgua(int x, boolean pantano) {
        // Flag 3 updates neighbours and sends the block to the client. The player stands at z 0,
        // so water at z 1 is the block a 60° downward look hits.
        MUNDO.setBlock(new BlockPos(x, 63, 1), Blocks.WATER.defaultBlockState(), 3);
        // The ±2 box around x covers the water block at z 1, so the filled bottle comes from a
        // swamp.
        if (pantano) MUNDO.biomeAreas.put(new AABB(x - 2, 0, -2, x + 2, 100, 4), Biomes.SWAMP);
        DEV.setGameMode(GameType.SURVIVAL);
        ir(DEV, MUNDO, x + 0.5, 0.5, 0);
        DEV.setXRot(60);
    }

    /** The use key, held until the use is over. */
    static void usar() {
        KeyMapping.click(Minecraft.getInstance().options.keyUse.getKey());
        HOST.tick(1);
        // The 100-tick cap stops a use that never ends from hanging the test.
        for (int i = 0; i < 100 && DEV.isUsingItem(); i++) HOST.tick(1);
    }

    static long conta(String id) {
        // This counts stacks holding the id, not items.
        return DEV.getInventory().items.stream().filter(s -> id(s).equals(id)).count();
    }

    /** In hand on hotbar slot 4: the DayZ inventory keeps slots 0-3 for weapons. */
    static void segurar(ItemStack s) {
        DEV.getInventory().clearContent();
        // The slot is selected first so that setItemInHand puts the stack on slot 4.
        Minecraft.getInstance().selectHotbarSlot(4);
        DEV.setItemInHand(InteractionHand.MAIN_HAND, s);
        HOST.tick(1);
    }

    @Test
    @Order(1) // the Dev's thirst is read once, when it first enters the open world
    void sedeCaiNoMundoAbertoCorrendoMaisEChegaAoHud() throws Exception {
        String cfg = Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/sede.json"));
        assertTrue(cfg.contains("\"segundosPorPonto\": 45") && cfg.contains("\"danoACadaSegundos\": 4"), "nasce com os padrões");
        DEV.setGameMode(GameType.SURVIVAL);
        ir(DEV, HOST.server.overworld(), 0.5, 0.5, 0);
        HOST.tick(20);
        assertEquals(-1, InvClient.SEDE, "fora do mundo aberto não há sede");
        // The value must be set before entering MUNDO, because it is read only on arrival.
        DEV.getPersistentData().putFloat("lanromex_sede", 6.5f);
        ir(DEV, MUNDO, 0.5, 0.5, 0);
        HOST.tick(37);
        // This expects two seconds' worth of loss after 37 ticks: 2/45 ≈ 0.044 point.
        assertEquals(6.5f - 2 / 45f, sede(DEV), 1e-3, "1 ponto a cada 45 s");
        // 6.5 − 0.044 ≈ 6.46 shows as 7, so the HUD does not round to the nearest whole number.
        assertEquals(7, InvClient.SEDE);
        DEV.setSprinting(true);
        HOST.tick(20);
        DEV.setSprinting(false);
        // One second of sprinting adds another 2/45, twice the normal 1/45 a second.
        assertEquals(6.5f - 4 / 45f, sede(DEV), 1e-3, "correndo, o dobro");
        DEV.setGameMode(GameType.CREATIVE);
        float antes = sede(DEV);
        HOST.tick(40);
        assertEquals(antes, sede(DEV), 1e-6, "no criativo não cai");
        DEV.setGameMode(GameType.SURVIVAL);
        HOST.tick(20 * 45);
        // After 45 more seconds: 6.5 − 4/45 − 1 ≈ 5.41, shown as 6, with the warning.
        assertEquals(6, InvClient.SEDE);
        assertTrue(Gravador.hud().tem("⚠ COM SEDE"));
    }

    /** A new player of the open world whose thirst, read when it arrives there, is {@code v}. */
    static ServerPlayer comSede(String nome, double x, float v) {
        ServerPlayer q = HOST.login(nome);
        // Thirst is set before the teleport into MUNDO, because it is read on arrival.
        q.getPersistentData().putFloat("lanromex_sede", v);
        q.setGameMode(GameType.SURVIVAL);
        q.getFoodData().setFoodLevel(10); // com fome: as bebidas do rizomamc também são comida; e sem cura natural
        q.teleportTo(MUNDO, x, 64, 0.5, 0, 0);
        return q;
    }

    /** A player without the client: the server side of the use input, until the stack is finished. */
    static void beber(ServerPlayer q, ItemStack s) {
        q.getInventory().selected = 4;
        q.setItemInHand(InteractionHand.MAIN_HAND, s);
        // This drives the same server call the use key triggers, for a player with no client.
        q.gameMode.useItem(q, q.level(), s, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 100 && q.isUsingItem(); i++) HOST.tick(1);
    }

    @Test
    void bebidaGarrafaEPocaoSomamPontos() {
        ServerPlayer q = comSede("Bia", 30.5, 2);
        beber(q, item("rizomamc:water_bottle"));
        // 2 + 8 = 10, then 16 and 19. The 0.2 tolerance absorbs thirst lost while drinking.
        assertEquals(10, sede(q), 0.2, "garrafa de água: 8");
        ItemStack agua = new ItemStack(Items.POTION);
        agua.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
        beber(q, agua);
        assertEquals(16, sede(q), 0.2, "água: aguaGarrafa 6");
        beber(q, new ItemStack(Items.POTION));
        assertEquals(19, sede(q), 0.2, "outra poção: 3");
    }

    @Test
    void garrafaVaziaEncheNaFonteESujaNoPantano() {
        naAgua(50, false);
        segurar(item("rizomamc:water_bottle_empty"));
        usar();
        assertEquals(1, conta("rizomamc:water_bottle"));
        assertEquals(0, conta("rizomamc:water_bottle_empty"));
        assertTrue(HOST.messages(DEV).contains("actionbar: §a✔ §fGarrafa cheia de água."));
        naAgua(70, true);
        segurar(item("rizomamc:empty_glass_bottle"));
        usar();
        assertEquals(1, conta("rizomamc:dirty_water_bottle"), "água de pântano");
        // A pitch of −60 looks up at the sky, so no water block is aimed at.
        DEV.setXRot(-60);
        segurar(item("rizomamc:water_bottle_empty"));
        usar();
        assertEquals(1, conta("rizomamc:water_bottle_empty"), "olhando para o céu não enche");
    }

    @Test
    void maoVaziaBebeDaFonte() throws InterruptedException {
        naAgua(90, false);
        segurar(ItemStack.EMPTY);
        // Old events are cleared so only this drink's sound can match.
        MUNDO.events.clear();
        usar();
        HOST.tick(2);
        assertTrue(MUNDO.events.stream().anyMatch(e -> e.startsWith("sound minecraft:entity.generic.drink")), "sede:beber chegou ao servidor");
        naAgua(110, true);
        // The sip cooldown is in real time, not ticks, so ticking alone would not pass it.
        Thread.sleep(1000); // um gole a cada 900 ms
        usar();
        HOST.tick(2);
        assertTrue(DEV.hasEffect(MobEffects.CONFUSION), "água de pântano enjoa");
    }

    @Test
    void zeradaMachucaERenascerEnche() {
        ServerPlayer q = comSede("Cid", 130.5, 0.01f);
        // Thirst of 0.01 runs out within the first second.
        HOST.tick(21);
        float vida = q.getHealth();
        HOST.tick(100);
        // 100 ticks is 5 s, which allows at least one hit at one per 4 s. That hit takes at least
        // 5 health once multiplied ×5.
        assertTrue(q.getHealth() <= vida - 5, "a cada 4 s sem água: 1 de dano (×5 da vida)");
        q.kill();
        ServerPlayer n = HOST.server.getPlayerList().respawn(q, false);
        HOST.tick(1);
        // Respawning refills thirst to 20.
        assertEquals(20, sede(n), 1e-6);
    }
}
