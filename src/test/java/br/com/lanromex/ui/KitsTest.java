package br.com.lanromex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.coreguard.CoreGuard;
import br.com.lanromex.ui.client.KitScreen;
import host.Host;
import host.Jogo;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** /kitteste e os kits do SAINT-14 (PlayerKits2 e fragmentos do CoreGuard). */
class KitsTest {
    static Path pasta;
    static final Host H = Jogo.iniciar(p -> {
        pasta = p;
        // Invalid JSON, so the first kitteste must report that LanromexLoot failed.
        Jogo.escrever(p, "config/lanromexloot/loot_tables.json", "[1, 2");
        // sniper and medico cost fragments and are blocked at 0; combate has a 28 800 s (8 h)
        // cooldown; inicial can be claimed once; oculto is hidden by ocultar.
        Jogo.escrever(p, "config/playerkits2/kits.json", """
                {"sniper": {"fragmentCost": 1, "items": [{"id": "minecraft:spyglass"}]},
                 "medico": {"fragmentCost": 2, "items": [{"id": "minecraft:golden_apple", "amount": 1}]},
                 "combate": {"cooldown": 28800, "items": [{"id": "minecraft:cooked_beef", "amount": 5}]},
                 "oculto": {"items": [{"id": "minecraft:diamond"}]},
                 "inicial": {"oneTime": true, "items": [{"id": "minecraft:apple", "amount": 2}, {"id": "rizomamc:katana"}]}}""");
        // ordem sets the card order; a kit with no entry, such as sniper, goes last and is titled
        // with its id in capitals.
        Jogo.escrever(p, "config/rizomaui/kits.json", """
                {"ocultar": ["oculto"], "kits": {"inicial": {"nome": "Recruta", "funcao": "Começo", "descricao": "Primeiros passos.",
                 "ordem": 1, "cor": "#3E8E5A"}, "combate": {"ordem": 2}, "medico": {"nome": "Médico", "ordem": 3}}}""");
    });
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();

    static KitScreen abrir() {
        H.command(DEV, "rizomaui abrir saint");
        H.tick(2);
        return (KitScreen) MC.screen;
    }

    static MenuData dados() { return Tela.campo(MC.screen, "data"); }

    /** Segura por 1,6 s o n-ésimo card da aba aberta. */
    static void segurar(KitScreen t, int n) {
        int w = Tela.n(t, "cardW"), g = Tela.n(t, "gap"), h = Tela.n(t, "tileH");
        // Four cards per row: n % 4 is the column and n / 4 the row; n = 5 gives column 1, row 1.
        Tela.mover(Tela.n(t, "colX") + (n % 4) * (w + g) + w / 2.0, Tela.n(t, "gridY") + (n / 4) * (h + g) + h / 2.0);
        H.tick(1);
        Tela.botao(true);
        Tela.passar(1600);
        H.tick(3);
        Tela.botao(false);
    }

    @Test
    void kitsDoSaintSaoResgatadosSegurandoOCard() {
        KitScreen t = abrir();
        MenuData d = dados();
        assertEquals("0 / 3 FRAGMENTOS", d.headerRight);
        assertTrue(d.gridSubtitle.startsWith("Próximo fragmento em 47h 59min"), d.gridSubtitle);
        assertEquals(List.of("Recruta", "COMBATE", "Médico", "SNIPER"), d.entries.stream().map(e -> e.title).toList());
        assertEquals(List.of("Grátis", "Grátis", "2 Fragmentos", "1 Fragmento"), d.entries.stream().map(e -> e.right).toList());
        assertEquals(List.of(false, false, true, true), d.entries.stream().map(e -> e.blocked).toList());
        MenuData.Entry recruta = d.entries.get(0);
        // The colour "#3E8E5A" becomes 0x3E8E5A, and the two kit items give two slots.
        assertEquals(List.of("Começo", 0x3E8E5A, List.of("Primeiros passos."), 2, "INICIAL"),
                List.of(recruta.subtitle, recruta.color, recruta.detailLines, recruta.slots.size(), recruta.rarity));

        Tela.COMANDOS.clear();
        segurar(t, 0);
        assertEquals(List.of("Dev: kit claim inicial"), Tela.COMANDOS);
        assertEquals(2, Tela.contar(DEV, Items.APPLE));
        assertEquals("Já resgatado", dados().entries.get(0).right);
        segurar(t, 1);
        // Just claimed, the 8 h cooldown shows as 7h 59min.
        assertTrue(dados().entries.get(1).right.startsWith("Em recarga • 7h 59min"), dados().entries.get(1).right);
        Tela.COMANDOS.clear();
        // Neither card may send a command: inicial is already claimed and combate is in cooldown.
        segurar(t, 0); // já resgatado, em recarga: a tela recusa sem enviar
        segurar(t, 1);
        int[] aba = Tela.<List<int[]>>campo(t, "tabBoxes").get(1);
        // Tab 1 is ESPECIALIZAÇÕES; 2 units inside its box at y 45 lands on the tab row.
        Tela.clicar(aba[0] + 2, 45); // ESPECIALIZAÇÕES
        H.tick(1);
        segurar(t, 0); // Médico: 2 fragmentos, tem 0
        assertEquals(List.of(), Tela.COMANDOS);
        // Five beef means combate was claimed only once.
        assertEquals(5, Tela.contar(DEV, Items.COOKED_BEEF));

        CoreGuard.giveKitTokens(DEV, 2);
        // Reopens so that the screen data shows the 2 new fragments.
        KitScreen nova = abrir();
        assertNotSame(t, nova);
        assertEquals("2 / 3 FRAGMENTOS", dados().headerRight);
        Tela.clicar(Tela.<List<int[]>>campo(nova, "tabBoxes").get(1)[0] + 2, 45);
        H.tick(1);
        segurar(nova, 0);
        // The list was cleared before the first abrir, so the reopen command is recorded as well.
        assertEquals(List.of("Dev: rizomaui abrir saint", "Dev: kit claim medico"), Tela.COMANDOS);
        assertEquals(1, Tela.contar(DEV, Items.GOLDEN_APPLE));
        // Médico costs 2, so the 2 fragments drop to 0.
        assertEquals("0 / 3 FRAGMENTOS", dados().headerRight);
    }

    @Test
    void kitTesteLendarioPeloLanromexLoot() throws Exception {
        H.command(DEV, "kitteste");
        assertTrue(Tela.ultima(DEV).startsWith("system: ✖ Não consegui criar o kit pelo LanromexLoot:"), Tela.ultima(DEV));
        Jogo.escrever(pasta, "config/lanromexloot/loot_tables.json", """
                {"legendary": [{"item": "rizomamc:scout_helmet", "category": "armor", "displayName": "Elmo"},
                 {"item": "tacz:modern_kinetic_gun", "gunId": "tacz:ak47", "category": "firearm"},
                 {"item": "rizomamc:baseball_bat", "category": "melee"}]}""");
        DEV.getInventory().clearContent();
        H.command(DEV, "kitteste 3");
        List<ItemStack> kit = Tela.itens(DEV);
        List<String> ids = kit.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()
                + s.get(DataComponents.CUSTOM_DATA).copyTag().getString("GunId")).toList();
        // Four armour pieces, two guns and the katana make 7 items.
        assertEquals(7, ids.size(), ids.toString());
        for (String parte : List.of("helmet", "chestplate", "leggings", "boots"))
            assertTrue(ids.stream().anyMatch(i -> i.startsWith("rizomamc:") && i.endsWith("_" + parte)), parte);
        assertTrue(ids.containsAll(List.of("tacz:modern_kinetic_guntacz:scar_l", "tacz:modern_kinetic_guntacz:glock_17", "rizomamc:katana")));
        for (ItemStack s : kit) {
            assertEquals("legendary", s.get(DataComponents.CUSTOM_DATA).copyTag().getCompound("LanromexQuality").getString("rarity"));
            // Every piece must be at the +3 level passed to the command.
            assertEquals(3, BancadaServer.nivel(s));
        }
        String chat = Tela.ultima(DEV);
        assertTrue(chat.startsWith("system: ✦ Kit de teste lendário +3: "), chat);
        for (ItemStack s : kit) assertTrue(chat.contains(s.getHoverName().getString()), s.getHoverName().getString());
    }
}
