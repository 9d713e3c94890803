package br.com.lanromex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.ui.client.EngramScreen;
import br.com.lanromex.ui.companheiro.Registro;
import com.mojang.brigadier.arguments.StringArgumentType;
import host.Host;
import host.Jogo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Banco de engramas, a Tyra decodificando e os engramas de teste. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EngramasTest {
    static {
        // outro mod com /rizomaengram abrir <tier> (o /engrama não existe aqui)
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> e.getDispatcher().register(Commands.literal("rizomaengram")
                .then(Commands.literal("abrir").then(Commands.argument("tier", StringArgumentType.word()).executes(c -> 1)))));
    }
    static Path pasta;
    /**
     * Runs before the game starts: the broken loot table makes LanromexLoot fail, only lendario
     * has chance 1 so every drop is legendary, and the rank sortudo has sorte 100.
     */
    static final Host H = Jogo.iniciar(p -> {
        pasta = p;
        Jogo.escrever(p, "config/lanromexloot/loot_tables.json", "{ quebrado");
        Jogo.escrever(p, "config/rizomaui/engramas.json", """
                {"ativo": true, "chances": {"comum": 0, "incomum": 0, "raro": 0, "lendario": 1, "exotico": 0}}""");
        Jogo.escrever(p, "config/rizomaui/ranks.json", "{\"ranks\": [{\"id\": \"sortudo\", \"nome\": \"Sortudo\", \"sorte\": 100}]}");
    });
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();

    static ItemStack item(String id) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))); }

    /** Segura o ladrilho do tier por 1,6 s na tela da Tyra. */
    static void segurar(EngramScreen tela, int tier) {
        // A reward still on screen would take the press, so it is closed first.
        if (!Tela.<ItemStack>campo(tela, "reward").isEmpty()) Tela.clicar(10, 10); // um clique fecha a recompensa mostrada
        int lado = Tela.n(tela, "tile");
        // Tile centre: gridX + tier × (tile + gap) + half a tile; with tile 40, gap 4 and tier 2
        // that is gridX + 108.
        Tela.mover(Tela.n(tela, "gridX") + tier * (lado + Tela.n(tela, "gap")) + lado / 2.0, Tela.n(tela, "gridY") + lado / 2.0);
        H.tick(1);
        Tela.botao(true);
        // 1600 ms covers the 1.6 s hold that triggers decoding.
        Tela.passar(1600);
        H.tick(3);
        Tela.botao(false);
        Tela.passar(1500); // a animação de abertura acaba
        H.tick(1);
    }

    /** Tiers dos engramas no chão, que saem do mundo. */
    static List<Integer> noChao() {
        // The box around the origin covers where the tests drop items; the found entities are
        // discarded so each call sees only new drops.
        List<ItemEntity> itens = DEV.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(-50, 0, -50, 50, 128, 50),
                e -> e.getItem().is(Registro.ENGRAMA.get()));
        itens.forEach(ItemEntity::discard);
        return itens.stream().map(e -> EngramaTeste.raridade(e.getItem())).toList();
    }

    @Test
    void engramasVaoParaOBancoEATyraDecodifica() throws Exception {
        // Three rare and one exotic, plus the old chip counted as common, make the 5 engrams in
        // the message and the counts 1, 0, 3, 0, 1.
        DEV.getInventory().add(EngramaTeste.criar(2, 3));
        DEV.getInventory().add(EngramaTeste.criar(4, 1));
        DEV.getInventory().add(item("superbwarfare:data_chip_substrate")); // engrama antigo: comum
        // Gives the server time to sweep the engrams from the inventory into the bank.
        H.tick(40);
        assertTrue(Tela.msgs(DEV).contains("system: ✦ 5 engramas guardados na sua conta. Fale com a Tyra para decodificar."));
        assertEquals(0, Tela.contar(DEV, Registro.ENGRAMA.get()));
        assertTrue(Files.readString(pasta.resolve("config/rizomaui/engrams.json")).contains("\"rare\":3"));

        H.command(DEV, "rizomaui abrir tyra");
        H.tick(2);
        EngramScreen tela = (EngramScreen) MC.screen;
        MenuData d = Tela.campo(tela, "data");
        assertEquals(List.of(1, 0, 3, 0, 1), d.entries.stream().map(e -> e.count).toList());
        // Tiers with a count of zero are dimmed.
        assertEquals(List.of(false, true, false, true, false), d.entries.stream().map(e -> e.dimmed).toList());
        assertEquals("5", d.headerRight);

        int antes = DEV.messages.size();
        // Tier 3 has no engrams, so the screen refuses before sending anything to the server.
        segurar(tela, 3); // sem engrama lendário: a tela recusa e nada vai ao servidor
        assertEquals(antes, DEV.messages.size());

        Tela.COMANDOS.clear();
        DEV.getRandom().setSeed(6); // longe dos 0,3 % do pet
        segurar(tela, 2); // o LanromexLoot falha (tabela quebrada): caminho antigo
        assertEquals(List.of("Dev: rizomaengram abrir rare"), Tela.COMANDOS);
        // One rare is spent, leaving 2 of the 3 banked.
        assertEquals(2, EngramBank.get(DEV, "rare"));
        assertEquals(1, Tela.contar(DEV, item("superbwarfare:rare_blueprint_data_chip").getItem()));
        DEV.getInventory().clearContent();

        Files.delete(pasta.resolve("config/lanromexloot/loot_tables.json"));
        DEV.getRandom().setSeed(6);
        segurar(tela, 4); // exótico: 55 % lendário, 45 % exótico
        assertEquals(0, EngramBank.get(DEV, "exotic"));
        // The reward is shown in the same screen instead of opening a new one.
        assertSame(tela, MC.screen);
        ItemStack premio = Tela.campo(tela, "reward");
        String raridade = premio.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("LanromexQuality").getString("rarity");
        assertTrue(List.of("legendary", "exotic").contains(raridade), raridade);
        assertTrue(Tela.itens(DEV).stream().anyMatch(s -> ItemStack.isSameItemSameComponents(s, premio)));
        assertTrue(Tela.<MenuData>campo(tela, "data").entries.get(4).dimmed);

        // rank com 100 % de sorte: o engrama comum (84 % comum) sempre sobe uma raridade
        H.command(DEV, "lp user Dev parent addtemp sortudo 30d");
        // The bank already held 1 common from the old chip; adding 2 makes the 3 that the loop
        // below spends down to 0.
        EngramBank.add(DEV, "common", 2);
        // The ticks let the temporary parent group take effect before decoding.
        H.tick(100);
        for (int i = 0; i < 3; i++) {
            DEV.getRandom().setSeed(6 + i);
            segurar(tela, 0);
            ItemStack sorteado = Tela.campo(tela, "reward");
            assertFalse(sorteado.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("LanromexQuality").getString("rarity").equals("common"));
        }
        assertEquals(0, EngramBank.get(DEV, "common"));
        H.command(DEV, "lp user Dev parent removetemp sortudo");
        H.tick(100);
    }

    @Test
    void engramasDeTesteEDropsDosMonstros() {
        ServerLevel nivel = DEV.serverLevel();
        H.command(DEV, "engramateste");
        assertEquals("system: ✔ Engrama Raro (teste) solto na sua frente.", Tela.ultima(DEV));
        ItemEntity solto = nivel.getEntitiesOfClass(ItemEntity.class, new AABB(-50, 0, -50, 50, 128, 50)).get(0);
        // The test engram lands 2 blocks from the player horizontally.
        assertEquals(2.0, Math.hypot(solto.getX() - DEV.getX(), solto.getZ() - DEV.getZ()), 0.01);
        assertEquals(List.of(2), noChao());
        H.command(DEV, "engramateste lendario 3");
        assertEquals(List.of(3, 3, 3), noChao());
        // Level events record played sounds; dropping a legendary plays the beacon power-select
        // sound.
        assertTrue(nivel.events.stream().anyMatch(e -> e.contains("block.beacon.power_select")));
        H.command(DEV, "engramateste xyz");
        assertTrue(Tela.ultima(DEV).contains("Raridade inválida"));

        // engramas.json: zumbi abatido por jogador solta 1 lendário; outros monstros e mortes sem jogador, nada
        matar(new Zombie(EntityType.ZOMBIE, nivel), true);
        assertEquals(List.of(3), noChao());
        assertEquals("actionbar: ✦ Engrama Lendário caiu!", Tela.ultima(DEV));
        matar(new Zombie(EntityType.ZOMBIE, nivel), false);
        matar(new Phantom(EntityType.PHANTOM, nivel), true);
        assertEquals(List.of(), noChao());
        // A 100 % chance makes any killed monster drop a test engram; the chance is set back to 0
        // right after.
        H.command(DEV, "engramateste mobs 100");
        assertTrue(Tela.ultima(DEV).contains("Monstros abatidos soltam engrama de teste com 100% de chance."));
        matar(new Phantom(EntityType.PHANTOM, nivel), true);
        assertEquals(1, noChao().size());
        H.command(DEV, "engramateste mobs 0");
        matar(new Phantom(EntityType.PHANTOM, nivel), true);
        assertEquals(List.of(), noChao());

        // /rizomaengram give só porque a raiz existe; /engrama não existe
        var raiz = H.server.getCommands().getDispatcher().getRoot();
        assertNull(raiz.getChild("engrama"));
        // The give subcommand exists only because the rizomaengram root was registered in the
        // static block.
        assertNotNull(raiz.getChild("rizomaengram").getChild("give"));
        H.command(DEV, "rizomaengram give Dev exotic 2");
        assertEquals("system: ✔ 2× Engrama Exótico entregue para Dev.", Tela.ultima(DEV));
        assertTrue(Tela.itens(DEV).stream().anyMatch(s -> s.getCount() == 2 && EngramaTeste.raridade(s) == 4));
        H.command(DEV, "rizomaengram give Dev xyz");
        // An invalid rarity must not hand out any engram, not even a single one.
        assertFalse(Tela.itens(DEV).stream().anyMatch(s -> s.getCount() == 1 && s.is(Registro.ENGRAMA.get())));
        assertTrue(Tela.ultima(DEV).contains("Raridade inválida"));
    }

    @Test
    @Order(Integer.MAX_VALUE) // por último: com o arquivo ilegível o banco não salva mais até reiniciar
    void arquivoIlegivelNaoESobrescritoEOsEngramasFicamComOJogador() throws Exception {
        Path arquivo = pasta.resolve("config/rizomaui/engrams.json");
        Files.writeString(arquivo, "{ quebrado");
        java.lang.reflect.Field dados = EngramBank.class.getDeclaredField("data");
        dados.setAccessible(true);
        // Without this the bank keeps its in-memory data and would write it over the broken file.
        dados.set(null, null); // o banco lê o arquivo de novo, como ao abrir o servidor
        DEV.getInventory().clearContent();
        // Two uncommon engrams that the sweep must leave in the inventory because the bank cannot
        // be loaded.
        DEV.getInventory().add(EngramaTeste.criar(1, 2));
        H.tick(40);
        assertEquals("{ quebrado", Files.readString(arquivo), "os saldos guardados não são apagados");
        assertEquals(2, Tela.contar(DEV, Registro.ENGRAMA.get()), "os engramas ficam com o jogador");
    }

    static void matar(LivingEntity mob, boolean peloJogador) {
        // Spawned 3 blocks away, inside the box that noChao searches.
        mob.moveTo(DEV.getX() + 3, DEV.getY(), DEV.getZ(), 0, 0);
        DEV.serverLevel().addFreshEntity(mob);
        // 1000 damage kills in one hit; playerAttack credits the kill to the player, while generic
        // damage counts as a death without a player.
        mob.hurt(peloJogador ? DEV.damageSources().playerAttack(DEV) : DEV.damageSources().generic(), 1000);
    }
}
