package br.com.lanromex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.coreguard.CoreGuard;
import br.com.lanromex.ui.client.TagRgb;
import br.com.lanromex.ui.inv.InvServer;
import br.com.gabirubs.darkeconomy.api.DarkEconomyAPI;
import host.Host;
import host.Jogo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** Perfis e TagRgb, fome no abrigo e heightmaps, num servidor sem o PlayerKits2 e com o inventário DayZ. */
class MundoTest {
    static Path pasta;
    static final Host H;
    static {
        // This must be set before Jogo.iniciar runs, or the host starts with PlayerKits2 loaded.
        System.setProperty("host.without", "playerkits2");
        H = Jogo.iniciar(p -> {
            // The folder is kept so engramas.json can be read after the host writes it.
            pasta = p;
            Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\": true}");
        });
    }
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();
    static final ServerLevel MAPA = H.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("openworld")));

    @Test
    void perfisChegamAoClienteEOChatGanhaCorEHover() {
        ServerPlayer bob = H.login("Bob");
        CoreGuard.INSTANCE.clans.put(DEV.getUUID(), new CoreGuard.Clan("Lobos", "LOB"));
        CoreGuard.giveKitTokens(DEV, 2);
        // The deposit is in hundredths: 1,250,000 / 100 = 12,500, shown as "12.500 Coins".
        DarkEconomyAPI.economy().get().deposit(DEV.getUUID(), "Dev", 1_250_000);
        // Dev kills Bob, which gives the profile "1 abates". The 200 ticks let the profiles reach
        // the client.
        bob.hurt(DEV.damageSources().playerAttack(DEV), 1000);
        H.tick(200);
        MC.getConnection().sendChat("oi");
        Component linha = MC.gui.getChat().messages.get(MC.gui.getChat().messages.size() - 1);
        assertEquals("<Dev> oi", linha.getString());
        String perfil = hover(linha);
        for (String s : List.of("Dev", "Membro", "12.500 §7Coins", "2 §7Fragmentos", "1 §7abates", "0 §7mortes", "Clã §f[LOB]"))
            assertTrue(perfil.contains(s), s + " em " + perfil);

        // a cor-marca do nome (posta pelo chat do servidor) vira o código de cor de quem fala
        H.server.getPlayerList().broadcastSystemMessage(Component.literal("Dev").withColor(TagRgb.MARCA).append(Component.literal(": olá")), false);
        Component marcada = MC.gui.getChat().messages.get(MC.gui.getChat().messages.size() - 1);
        List<TextColor> cores = new ArrayList<>();
        marcada.visit((st, t) -> { if (t.equals("Dev")) cores.add(st.getColor()); return Optional.empty(); }, Style.EMPTY);
        // The mark sets the red byte to 1.
        assertEquals(0x10000, cores.get(0).getValue() & 0xFF0000);
        assertEquals(0xFFAA00, TagRgb.cor(cores.get(0)).getValue()); // sem decoração: a cor padrão
        assertTrue(hover(marcada).contains("Clã §f[LOB]"));
    }

    /**
     * Returns the text of the first hover event found, or "" when the component has none.
     */
    static String hover(Component c) {
        List<String> h = new ArrayList<>();
        c.visit((st, t) -> {
            HoverEvent e = st.getHoverEvent();
            // The hover value is read through reflection on the event's "value" field.
            if (e != null) h.add(Tela.<Component>campo(e, "value").getString());
            return Optional.empty();
        }, Style.EMPTY);
        return h.isEmpty() ? "" : h.get(0);
    }

    @Test
    void semFomeNoAbrigo() {
        assertTrue(InvServer.ativo);
        // The first pass stays in the shelter (overworld). The second runs far out in openworld,
        // where hunger must stay.
        for (boolean abrigo : List.of(true, false)) {
            if (!abrigo) DEV.teleportTo(MAPA, 5000, 64, 5000, 0, 0);
            DEV.getFoodData().setFoodLevel(6);
            DEV.getFoodData().setSaturation(0);
            DEV.addEffect(new MobEffectInstance(MobEffects.HUNGER, 600));
            H.tick(20);
            // Inside the shelter food refills to 20, saturation reaches at least 5 and Hunger is
            // removed. Outside, none of these may happen.
            assertEquals(abrigo, DEV.getFoodData().getFoodLevel() == 20);
            assertEquals(abrigo, DEV.getFoodData().getSaturationLevel() >= 5);
            assertEquals(abrigo, !DEV.hasEffect(MobEffects.HUNGER));
        }
        // Dev goes back to the overworld so other tests start in the shelter.
        DEV.teleportTo(H.server.overworld(), 0, 64, 0, 0, 0);
        H.tick(1);
    }

    @Test
    void heightmapsDoMapaSaoRefeitosAoCarregar() {
        DEV.teleportTo(MAPA, 1000, 64, 1000, 0, 0);
        H.tick(1);
        // Block 1000 is in chunk 1000 >> 4 = 62, at local x 1000 & 15 = 8, so this chunk holds the
        // player's column.
        LevelChunk pedaco = MAPA.getChunk(62, 62);
        assertEquals(64, pedaco.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE).getFirstAvailable(8, 8));
        assertEquals(64, pedaco.getOrCreateHeightmapUnprimed(Heightmap.Types.MOTION_BLOCKING).getFirstAvailable(0, 15));
        assertTrue(pedaco.isUnsaved()); // o mapa veio sem heightmaps
        LevelChunk abrigo = H.server.overworld().getChunk(0, 0);
        // Heightmaps are rebuilt only for openworld, so the overworld chunk keeps its empty one.
        assertEquals(0, abrigo.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE).getFirstAvailable(8, 8)); // só o openworld
        assertFalse(abrigo.isUnsaved());

        DEV.teleportTo(MAPA, 5000, 64, 5000, 0, 0);
        // Moving 4000 blocks away unloads the chunks around x = 1000.
        H.tick(1); // os pedaços longe são salvos e descarregados
        MAPA.setBlock(new BlockPos(1000, 80, 1000), Blocks.STONE.defaultBlockState(), 3); // o mapa muda enquanto descarregado
        DEV.teleportTo(MAPA, 1000, 64, 1000, 0, 0);
        H.tick(1);
        // The stone placed at y 80 makes the first free height 81.
        assertEquals(81, MAPA.getChunk(62, 62).getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE).getFirstAvailable(8, 8));
        assertTrue(MAPA.getChunk(62, 62).isUnsaved());
        assertFalse(MAPA.getChunk(63, 62).isUnsaved()); // recarregado sem mudança: nada a salvar
        DEV.teleportTo(H.server.overworld(), 0, 64, 0, 0, 0);
        H.tick(1);
    }

    @Test
    void semPlayerKits2OsKitsFicamIndisponiveis() throws Exception {
        H.command(DEV, "rizomaui abrir saint");
        H.tick(2);
        MenuData d = Tela.campo(MC.screen, "data");
        assertEquals("KITS INDISPONÍVEIS", d.headerRight);
        assertTrue(d.entries.isEmpty());
        // engramas.json nasce com os padrões no primeiro início
        String cfg = Files.readString(pasta.resolve("config/rizomaui/engramas.json"));
        assertTrue(cfg.contains("\"todosMonstros\": false") && cfg.contains("\"lendario\": 0.0025"), cfg);
    }
}
