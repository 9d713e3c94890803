package br.com.lanromex.ui;

import static br.com.lanromex.ui.Carteira.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.client.PescaHud;
import br.com.lanromex.ui.client.PetCardScreen;
import br.com.lanromex.ui.inv.Materiais;
import br.com.lanromex.ui.inv.Pets;

import host.Host;
import host.Jogo;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class PescaTest {
    /**
     * All levels are pinned to 1. This suffix also closes the JSON object, so every pesca.json
     * written here ends with it.
     */
    static final String NIVEL1 = ",\"nivelSucata\":1,\"nivelFragmento\":1,\"nivelPet\":1,\"nivelCaixa\":[1,1,1,1,1]}";
    /**
     * A single category with exactly 3 diamonds makes the reward an exact +3.
     */
    static final Host H = Jogo.iniciar(pasta -> Jogo.escrever(pasta, "config/rizomaui/pesca.json", "{\"categorias\":[{\"nome\":\"peixe\","
            + "\"peso\":1,\"nivelMin\":1,\"nivelMax\":1,\"itens\":[{\"id\":\"minecraft:diamond\",\"min\":3,\"max\":3}]}]" + NIVEL1));
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();
    static final Path ARQUIVO = FMLPaths.CONFIGDIR.get().resolve("rizomaui/pesca.json");
    static int espera = -1;

    static {
        BlockPos p = DEV.blockPosition();
        // Fills water 1 to 10 blocks ahead in +z, 3 to each side and 1 to 4 blocks down, so the
        // cast lands in water.
        for (BlockPos b : BlockPos.betweenClosed(p.offset(-3, -4, 1), p.offset(3, -1, 10)))
            DEV.serverLevel().setBlock(b.immutable(), Blocks.WATER.defaultBlockState(), 3);
        DEV.setYRot(0); // olhando para a água (+z)
        DEV.setXRot(0);
        H.command(DEV, "varaadmin");
    }

    static Object hud(String campo) { return campo(PescaHud.class, campo); }

    static float f(String campo) { return (float) hud(campo); }

    /** Lança a vara, espera a mordida e joga o minigame: segura pular para manter o peixe na barra (ou para fugir dele). */
    static void pescar(boolean puxar) throws Exception {
        // The server takes one answer per hook every 3 s. The 3100 ms clears the cooldown left by
        // the previous catch.
        Thread.sleep(3100); // uma resposta por anzol a cada 3 s
        lancar();
        Entity anzol = assertInstanceOf(Entity.class, DEV.fishing);
        int t = 0, naAgua = 0;
        while (!(boolean) hud("ativo") && t++ < 400) {
            H.tick(1);
            // After 6 ticks in water the hook's lure timer is read once, to check the admin rod's
            // bite delay.
            if (DEV.fishing != null && DEV.fishing.isInWater() && ++naAgua == 6) espera = (int) campo(anzol, "timeUntilLured");
        }
        assertTrue((boolean) hud("ativo"), "mordeu e o minigame começou");
        while ((boolean) hud("ativo") && t++ < 2000) {
            // The bar shrinks with level: 0.30 at level 1 and 0.30 − 0.16 = 0.14 at level 10.
            float tam = 0.30F - 0.16F * ((int) hud("nivel") - 1) / 9F;
            // When pulling, jump is held while the bar 6 ticks ahead is below the fish 5 ticks
            // ahead minus half a bar. Otherwise jump follows only the fish's half of the track.
            MC.options.keyJump.setDown(puxar ? f("barra") + f("barraVel") * 6 < f("peixe") + f("peixeVel") * 5 - tam / 2 : f("peixe") < 0.5F);
            H.tick(1);
        }
        // Jump is released so no later test starts with it held.
        MC.options.keyJump.setDown(false);
        H.tick(2);
    }

    /** Clica com a vara (lança ou recolhe). */
    static void lancar() {
        MC.setScreen(null);
        segurar(DEV, s -> s.getItem() instanceof FishingRodItem);
        H.tick(1);
        MC.options.keyUse.setDown(true);
        H.tick(1);
        MC.options.keyUse.setDown(false);
    }

    /** O sorteio do jogador passa a sair com nextDouble() = d (o resto segue aleatório). */
    static void sorteio(double d) throws Exception {
        RandomSource r = RandomSource.create();
        var f = Entity.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(DEV, d < 0 ? r : java.lang.reflect.Proxy.newProxyInstance(RandomSource.class.getClassLoader(), new Class<?>[]{RandomSource.class},
                (o, m, a) -> m.getName().equals("nextDouble") ? (Object) d : m.invoke(r, a)));
    }

    @Test
    void varaAdminMordeRapidoEOMinigameEntregaOPremio() throws Exception {
        assertTrue(DEV.messages.contains("system: §a✔ Vara de pesca (admin): o peixe morde em 1–2 s."));
        assertTrue(PescaServer.admin(DEV.getInventory().items.stream().filter(s -> s.is(Items.FISHING_ROD)).findFirst().orElseThrow()));
        int antes = contar(DEV, s -> s.is(Items.DIAMOND));
        pescar(true);
        // The assertion accepts 1 to 29 ticks of lure time.
        assertTrue(espera > 0 && espera <= 29, "vara admin: mordida em 20 a 29 ticks, não " + espera);
        assertEquals(1, hud("nivel"), "o nível sorteado no servidor chegou ao minigame");
        assertEquals(antes + 3, contar(DEV, s -> s.is(Items.DIAMOND)));
        assertNull(DEV.fishing);
    }

    @Test
    void premiosEscapadaRecargaEPescaVanillaCancelada() throws Exception {
        // pet (com o cartão) e caixa
        int caixas = contar(DEV, s -> CaixaServer.raridade(s) == 0);
        sorteio(0.001);
        pescar(true);
        // The real random is restored so the next catch is not forced too.
        sorteio(-1);
        assertInstanceOf(PetCardScreen.class, MC.screen);
        assertEquals(1, contar(DEV, Pets::eh), "inventário desligado: o pet vem para o inventário vanilla");
        assertTrue(DEV.messages.stream().anyMatch(m -> m.startsWith("system: §d✦ Dev §fpescou um pet")));
        assertEquals(caixas + 1, contar(DEV, s -> CaixaServer.raridade(s) == 0), "caixa comum pescada");
        // recarregar: agora ouro; e materiais
        Files.writeString(ARQUIVO, "{\"categorias\":[{\"nome\":\"ouro\",\"itens\":[{\"id\":\"minecraft:gold_ingot\"}]}]" + NIVEL1);
        H.command(DEV, "pesca recarregar");
        assertTrue(DEV.messages.contains("system: §a✔ Pesca recarregada: 1 categorias"));
        int frag = contar(DEV, s -> Materiais.tipo(s) == Materiais.FRAGMENTO);
        sorteio(0.05);
        pescar(true);
        sorteio(-1);
        assertEquals(1, contar(DEV, s -> s.is(Items.GOLD_INGOT)));
        assertTrue(contar(DEV, s -> Materiais.tipo(s) == Materiais.FRAGMENTO) > frag);
        // fugindo do peixe, ele escapa e nada vem
        pescar(false);
        assertTrue(DEV.messages.contains("actionbar: §c✖ O peixe escapou."));
        assertEquals(1, contar(DEV, s -> s.is(Items.GOLD_INGOT)));
        // outra resposta em menos de 3 s é ignorada
        lancar();
        int marca = DEV.messages.size();
        // An answer sent less than 3 s after the last one must be ignored: the hook stays out and
        // no message is added.
        PacketDistributor.sendToServer(new UiNetwork.MenuAction("pesca:ok", 0, 0));
        H.tick(2);
        assertNotNull(DEV.fishing);
        assertEquals(marca, DEV.messages.size());
        // recolher a vara na mordida: a pesca vanilla não dá peixe
        for (int t = 0; !(boolean) hud("ativo") && t < 400; t++) H.tick(1);
        lancar();
        H.tick(2);
        assertNull(DEV.fishing);
        // No item entity may exist within 40 blocks.
        assertTrue(DEV.serverLevel().getEntitiesOfClass(ItemEntity.class, DEV.getBoundingBox().inflate(40)).isEmpty());
        // arquivo ilegível: usa o padrão; sem arquivo: escreve o padrão
        Files.writeString(ARQUIVO, "{ não é json");
        H.command(DEV, "pesca recarregar");
        assertTrue(DEV.messages.stream().anyMatch(m -> m.startsWith("system: §a✔ Pesca recarregada: ERRO") && m.endsWith("(usando o padrão)")));
        Files.delete(ARQUIVO);
        H.command(DEV, "pesca recarregar");
        assertTrue(DEV.messages.contains("system: §a✔ Pesca recarregada: criado com o padrão"));
        assertTrue(Files.readString(ARQUIVO).contains("rizomamc:canned_beans"));
    }
}
