package br.com.lanromex.ui.client;

import static br.com.lanromex.ui.client.Aberto.*;
import static br.com.lanromex.ui.client.Cliques.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.inv.*;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import host.*;
import java.nio.file.Files;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.*;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** Health 100 with damage by kind and the shot cap, the shield layer, dismantling, and quality. */
class VidaTest {
    static final Host HOST = Jogo.iniciar(p -> {
        Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\":true}");
        // Two gun packs: ak47 deals 6, and awp deals 50 with a ×2 headshot multiplier.
        for (String[] g : new String[][]{{"ak47", "{\"damage\":6}"}, {"awp", "{\"damage\":50,\"extra_damage\":{\"head_shot_multiplier\":2}}"}}) {
            Jogo.escrever(p, "tacz/teste/data/tacz/index/guns/" + g[0] + ".json", "{\"type\":\"rifle\"}");
            Jogo.escrever(p, "tacz/teste/data/tacz/data/guns/" + g[0] + ".json", "{\"bullet\":" + g[1] + "}");
        }
    });

    /** Health lost to the last damage over the damage that came in: VidaServer's multiplier. */
    static float mult() {
        return ultimo(DANO)[2] / ultimo(DANO)[1];
    }

    /** The shooter's server-side shot with the gun in hand, looking south (pitch in degrees). */
    static void tiro(ServerPlayer atirador, String arma, float pitch) {
        // Builds the gun with 5 rounds on slot 0 and fires from the server side, with no client
        // involved.
        ItemStack s = GunItemBuilder.create().setId(ResourceLocation.parse(arma)).build(atirador.registryAccess());
        IGun.getIGunOrNull(s).setCurrentAmmoCount(s, 5);
        atirador.getInventory().selected = 0;
        atirador.getInventory().items.set(0, s);
        atirador.setXRot(pitch);
        IGunOperator.fromLivingEntity(atirador).shoot();
    }

    @Test
    void vidaMaximaViraCemMantendoAProporcaoECheiaAoRenascer() throws Exception {
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/vida.json")).contains("\"vidaMaxima\": 100"));
        ServerPlayer p = jogador("Ana", 0.5, 40.5);
        // 10 of 20 health is half. It should stay half once the maximum becomes 100.
        p.setHealth(10);
        HOST.tick(21);
        assertEquals(100, p.getMaxHealth());
        assertEquals(50, p.getHealth(), 1e-3, "metade da vida continua metade");
        p.kill();
        assertEquals(100, HOST.server.getPlayerList().respawn(p, false).getHealth());
    }

    @Test
    void danoMultiplicadoPorTipoECuraPorMultCura() {
        // The target is 5 blocks south of the shooter, and a yaw of 0 faces south, so the shot is
        // aimed at the target.
        ServerPlayer alvo = jogador("Bia", 100.5, 5.5), atirador = jogador("Cid", 100.5, 0.5);
        HOST.tick(21);
        tiro(atirador, "tacz:ak47", 0);
        assertEquals(2.5f, mult(), 1e-4, "tiro");
        // 6 × 2.5 = 15 health lost.
        assertEquals(15, ultimo(DANO)[2], 1e-4);
        // Waits out the target's hurt invulnerability so the next hit counts in full.
        HOST.tick(20);
        atirador.attack(alvo);
        assertEquals(3f, mult(), 1e-4, "corpo a corpo de jogador");
        HOST.tick(20);
        explosao(alvo, 2, 1);
        assertEquals(4f, mult(), 1e-4, "explosão");
        HOST.tick(20);
        cair(alvo, 8);
        assertEquals(5f, mult(), 1e-4, "queda e o resto");
        CURA.clear();
        // Regeneration makes health-gain events. Each one must heal 5 times what came in.
        alvo.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 2));
        HOST.tick(20);
        assertFalse(CURA.isEmpty());
        for (float[] c : CURA) assertEquals(c[0] * 5, c[1], 1e-4, "cura ×5");
    }

    @Test
    void tiroDeArmaTemTetoNoCorpoENaCabeca() {
        ServerPlayer alvo = jogador("Duda", 200.5, 5.5), atirador = jogador("Eli", 200.5, 0.5);
        HOST.tick(21);
        // A pitch of 7 hits the body and a pitch of 0 the head. Both raw results, 125 and 250, are
        // above their caps of 70 and 95.
        tiro(atirador, "tacz:awp", 7);
        assertEquals(70, 100 - alvo.getHealth(), 1e-3, "50 × 2,5 no corpo vira 70");
        // Health is reset so the headshot loss is measured from 100.
        alvo.setHealth(100);
        tiro(atirador, "tacz:awp", 0);
        assertEquals(95, 100 - alvo.getHealth(), 1e-3, "50 × 2 × 2,5 na cabeça vira 95");
    }

    @Test
    void blindagemAbsorveAntesDaVidaRegeneraEChegaAoCliente() {
        ServerPlayer p = Jogo.dev();
        p.setGameMode(GameType.SURVIVAL);
        // Food level 10 keeps natural healing from changing the health checks.
        p.getFoodData().setFoodLevel(10);
        p.teleportTo(mundo(), 300.5, 64, 0.5, 0, 0);
        vestir(p, "x", "blind", 10, 0);
        HOST.tick(1);
        assertEquals(0, p.getAttributeValue(Attributes.ARMOR), "a armadura vanilla fica zerada");
        assertEquals(40, InvClient.BLIND_MAX);
        assertTrue(InvClient.BLIND < 40, "as peças vestidas não enchem a blindagem de uma vez");
        // 400 ticks is 20 s, which at 2 a second is enough to refill 40.
        HOST.tick(400);
        assertEquals(40, InvClient.BLIND, "sem dano ela regenera 2 por segundo até encher");
        cair(p, 5);
        assertEquals(90, p.getHealth(), "dano que atravessa armadura (queda) não passa por ela");
        HOST.tick(20);
        explosao(p, 2, 1); // 1 × 4: tudo na blindagem
        HOST.tick(1);
        assertEquals(90, p.getHealth());
        assertEquals(36, InvClient.BLIND, "a barra chega ao cliente na hora");
        HOST.tick(20);
        explosao(p, 0, 1.5f); // 22 × 4 = 88: 36 na blindagem, 52 na vida
        HOST.tick(1);
        assertEquals(38, p.getHealth());
        assertEquals(0, InvClient.BLIND);
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ BLINDAGEM QUEBRADA"));
        HOST.tick(60);
        // 60 ticks after the break the bar is still 0, so damage holds back regeneration.
        assertEquals(0, InvClient.BLIND, "sem regenerar logo depois do dano");

        ServerPlayer q = jogador("Fabi", 320.5, 0.5);
        vestir(q, "x", "blind", 10, 0);
        // The shield is stored in persistent data under lanromex_blindagem.
        assertTrue(q.getPersistentData().getFloat("lanromex_blindagem") < 10);
        q.kill();
        ServerPlayer n = HOST.server.getPlayerList().respawn(q, false);
        HOST.tick(1);
        assertEquals(40, n.getPersistentData().getFloat("lanromex_blindagem"), 1e-3, "cheia ao renascer");
    }

    @Test
    void desmontarViraMateriais() throws Exception {
        ServerPlayer p = Jogo.dev();
        for (int i = 0; i < 2; i++) InvServer.receber(p, item("rizomamc:katana"));
        p.getInventory().items.set(20, new ItemStack(Items.PAPER));
        acao("inv:desmontar", 220, 0);
        // The first action must leave the paper in slot 20 where it is.
        assertFalse(p.getInventory().items.get(20).isEmpty(), "papel não se desmonta");
        acao("inv:desmontar", 18, 0);
        assertTrue(InvServer.get(p, 18).isEmpty());
        // One katana's worth: slot 18 emptied and 3 scrap gained.
        assertEquals(3, Materiais.contar(p, Materiais.SUCATA), "katana comum: 3 de sucata");
        assertTrue(HOST.messages(p).stream().anyMatch(m -> m.startsWith("actionbar: §a✔ ") && m.contains("desmontado: §f+3 Sucata")));
    }

    @Test
    void armasEEquipamentoSemQualidadeGanhamQualidadeComum() {
        ServerPlayer p = jogador("Gil", 400.5, 0.5);
        p.getInventory().items.set(2, item("rizomamc:katana"));
        p.getInventory().items.set(0, GunItemBuilder.create().setId(ResourceLocation.parse("tacz:ak47")).build(p.registryAccess()));
        p.setItemSlot(EquipmentSlot.HEAD, exotico(item("rizomamc:scout_helmet")));
        // 41 ticks gives the quality pass time to run over the inventory.
        HOST.tick(41);
        for (ItemStack s : new ItemStack[]{p.getInventory().items.get(2), p.getInventory().items.get(0)})
            assertEquals("common", s.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("LanromexQuality").getString("rarity"), id(s));
        assertEquals(4, Materiais.raridade(p.getItemBySlot(EquipmentSlot.HEAD)), "a que já tinha qualidade fica como estava");
        HOST.command(p, "dev");
        p.getInventory().items.set(2, item("rizomamc:katana"));
        HOST.tick(41);
        // After the dev command, a fresh katana stays without custom data.
        assertNull(p.getInventory().items.get(2).get(DataComponents.CUSTOM_DATA), "no modo dev não ganha qualidade");
    }
}
