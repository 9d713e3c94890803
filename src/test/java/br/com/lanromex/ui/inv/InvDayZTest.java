package br.com.lanromex.ui.inv;

import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.client.Cliques;
import host.Host;
import host.Jogo;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.Test;

import static br.com.lanromex.ui.client.Cliques.*;

/** The DayZ inventory routes items by category, keeps the vanilla slots tidy and survives death. */
class InvDayZTest {
    /**
     * The ak47 pack lets a TaCZ gun be built for the exotic-weapon case below.
     */
    static final Host HOST = Jogo.iniciar(p -> {
        Cliques.ligado(p);
        Jogo.escrever(p, "tacz/teste/data/tacz/index/guns/ak47.json", "{\"type\":\"rifle\"}");
        Jogo.escrever(p, "tacz/teste/data/tacz/data/guns/ak47.json", "{}");
    });

    /** A player logged in away from the others, so only they touch what falls at their feet. */
    static ServerPlayer jogador(String nome, int x) {
        ServerPlayer p = HOST.login(nome);
        // Each test uses a different x (200, 400, 500, …) so players never pick up each other's
        // drops.
        p.teleportTo(x, 64, 0);
        return p;
    }

    static ItemEntity solto(ServerPlayer p, ItemStack s) {
        ItemEntity e = new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), s, 0, 0, 0);
        p.level().addFreshEntity(e);
        return e;
    }

    /**
     * Counts paper across the whole main inventory, wherever the sorting placed it.
     */
    static int papel(ServerPlayer p) {
        return p.getInventory().items.stream().filter(s -> s.is(net.minecraft.world.item.Items.PAPER)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void pegarRoteiaPorCategoriaEChegaAoCliente() {
        ServerPlayer p = Jogo.dev();
        solto(p, item("rizomamc:katana"));
        solto(p, item("rizomamc:scout_helmet"));
        // The first pickup fills the equipped slots. Items picked up after it take the reserve or
        // the vanilla backpack.
        HOST.tick(2);
        solto(p, item("rizomamc:katana"));
        solto(p, new ItemStack(net.minecraft.world.item.Items.PAPER, 3));
        HOST.tick(6);
        assertEquals("rizomamc:katana", id(p.getInventory().items.get(2)), "corpo a corpo equipado no slot 2");
        assertEquals("rizomamc:scout_helmet", id(p.getItemBySlot(EquipmentSlot.HEAD)));
        assertEquals("rizomamc:katana", id(InvServer.get(p, 18)), "a segunda vai para a reserva de corpo a corpo");
        assertEquals("rizomamc:katana", id(reservaNoCliente().get(18)), "o InvSync levou a reserva ao cliente");
        // Slots 0–3 hold category items, so uncategorised paper must stay out of them.
        assertTrue(p.getInventory().items.subList(0, 4).stream().noneMatch(s -> s.is(net.minecraft.world.item.Items.PAPER)));
        assertEquals(3, papel(p), "sem categoria fica na mochila vanilla");
    }

    @Test
    void reservaCheiaDeixaNoChaoComAviso() {
        ServerPlayer p = jogador("Ana", 200);
        // Eleven katanas need a home: one fills equipped slot 2 and nine fill reserve slots 18–26.
        for (int i = 0; i <= 9; i++) InvServer.receber(p, item("rizomamc:katana"));
        // 18 + 9 − 1 = 26 is the last melee reserve slot.
        assertFalse(InvServer.get(p, 26).isEmpty());
        ItemEntity chao = solto(p, item("rizomamc:katana"));
        HOST.tick(3);
        assertFalse(chao.isRemoved(), "não coube: fica no chão");
        // The 11th katana has no room left, so it stays on the ground and the warning shows 9/9.
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ Reserva de Corpo a corpo cheia (9/9). O item ficou no chão."), HOST.messages(p).toString());
    }

    @Test
    void arrumaSlotsVanillaEUmExoticoPorTipo() {
        ServerPlayer p = jogador("Bia", 400);
        p.getInventory().items.set(20, item("rizomamc:katana"));
        p.getInventory().items.set(1, new ItemStack(net.minecraft.world.item.Items.PAPER));
        p.setItemSlot(EquipmentSlot.HEAD, exotico(item("rizomamc:scout_helmet")));
        p.setItemSlot(EquipmentSlot.CHEST, exotico(item("rizomamc:scout_chestplate")));
        // The sorting pass moves a misplaced item into its category slot. It also allows only one
        // exotic armour piece and one exotic weapon equipped at a time.
        HOST.tick(6);
        assertEquals("rizomamc:katana", id(p.getInventory().items.get(2)), "saiu do slot 20 para o equipado");
        assertTrue(p.getInventory().items.get(20).isEmpty());
        assertTrue(p.getInventory().items.get(1).isEmpty(), "papel não é da categoria do slot 1");
        assertEquals(1, papel(p));
        assertEquals(1, (InvServer.exotico(p.getItemBySlot(EquipmentSlot.HEAD)) ? 1 : 0) + (InvServer.exotico(p.getItemBySlot(EquipmentSlot.CHEST)) ? 1 : 0));
        // The demoted exotic piece goes to reserve slot 36 or slot 45, depending on which piece
        // was kept.
        assertFalse(InvServer.get(p, 36).isEmpty() && InvServer.get(p, 45).isEmpty(), "a outra armadura exótica voltou para a reserva");
        assertTrue(HOST.messages(p).stream().anyMatch(m -> m.startsWith("actionbar: §c✖ Só 1 armadura exótica equipada por vez.")));

        ServerPlayer q = jogador("Caio", 500);
        q.getInventory().items.set(2, exotico(item("rizomamc:katana")));
        q.getInventory().items.set(0, exotico(com.tacz.guns.api.item.builder.GunItemBuilder.create()
                .setId(ResourceLocation.parse("tacz:ak47")).build(q.registryAccess())));
        HOST.tick(6);
        assertEquals(1, (InvServer.exotico(q.getInventory().items.get(0)) ? 1 : 0) + (InvServer.exotico(q.getInventory().items.get(2)) ? 1 : 0));
        assertTrue(HOST.messages(q).stream().anyMatch(m -> m.startsWith("actionbar: §c✖ Só 1 arma exótica equipada por vez.")));
    }

    @Test
    void morteGuardaOsEquipadosEDerrubaAReserva() {
        ServerPlayer p = jogador("Duda", 600);
        // The helmet and one katana get equipped and the second katana goes to reserve 18. The
        // second pet goes to pet reserve 73.
        for (String i : List.of("rizomamc:scout_helmet", "rizomamc:katana", "rizomamc:katana")) InvServer.receber(p, item(i));
        for (int i = 0; i < 2; i++) InvServer.receber(p, Pets.criar(0, 1, net.minecraft.util.RandomSource.create()));
        assertTrue(Pets.eh(InvServer.pet(p)) && Pets.eh(InvServer.get(p, 73)), "pet equipado e reserva de pets");
        p.kill();
        ServerPlayer n = HOST.server.getPlayerList().respawn(p, false);
        HOST.tick(1);
        assertEquals("rizomamc:scout_helmet", id(n.getItemBySlot(EquipmentSlot.HEAD)), "equipados voltam no respawn");
        assertEquals("rizomamc:katana", id(n.getInventory().items.get(2)));
        assertTrue(InvServer.get(n, 18).isEmpty(), "a reserva caiu");
        assertTrue(Pets.eh(InvServer.pet(n)) && Pets.eh(InvServer.get(n, 73)), "os pets ficam");
        // Exactly one katana item lies near the death spot: the dropped reserve copy.
        assertEquals(1, p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3), e -> e.getItem().is(n.getInventory().items.get(2).getItem())).size());

        ServerPlayer q = jogador("Eli", 700);
        for (String i : List.of("rizomamc:katana", "rizomamc:katana")) InvServer.receber(q, item(i));
        // The rule lives on the shared server, so it is reset in finally for the tests that
        // follow.
        var keep = HOST.server.overworld().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY);
        keep.set(true, HOST.server);
        try {
            q.kill();
            ServerPlayer m = HOST.server.getPlayerList().respawn(q, false);
            HOST.tick(1);
            assertEquals("rizomamc:katana", id(m.getInventory().items.get(2)));
            assertEquals("rizomamc:katana", id(InvServer.get(m, 18)), "com keepInventory a reserva fica");
            assertTrue(q.level().getEntitiesOfClass(ItemEntity.class, q.getBoundingBox().inflate(3), e -> true).isEmpty());
        } finally {
            keep.set(false, HOST.server);
        }
    }
}
