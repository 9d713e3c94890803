package br.com.lanromex.ui.client;

import static br.com.lanromex.ui.client.Aberto.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.gabirubs.darkeconomy.api.*;
import host.*;
import java.nio.file.*;
import java.util.List;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Landing points (/pouso), the markers on the client, MapaScreen, paid landings, NPC teleports, discovery, pins. */
class MapaTest {
    static final Host HOST = Jogo.iniciar(p -> {
        Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\":true}");
        // Kadi opens a screen through a command. Zeca only says something, and the marker test
        // expects him left out.
        Jogo.escrever(p, "world/config/darknpcs/npcs.json", "[{'id':'kadi','displayName':'&aKadi','commands':['rizomaui abrir kadi'],'x':40,'y':64,'z':200},"
                + "{'id':'zeca','name':'Zeca','commands':['say oi'],'x':0,'y':64,'z':0}]");
        String ponto = "{'id':'%s','name':'%s','dimension':'minecraft:openworld','x':%d,'y':64,'z':0%s}";
        // Three extraction points. "off" is disabled, so only 2 count as extraction points.
        Jogo.escrever(p, "config/rizomarules-extraction.json", "{\"points\":[" + ponto.formatted("ponte", "Ponte-Velha", 300, "") + ","
                + ponto.formatted("torre", "Torre", -300, "") + "," + ponto.formatted("off", "Off", 900, ",'enabled':false") + "]}");
    });
    static final ServerLevel MUNDO = mundo(), ABRIGO = HOST.server.overworld();
    static final Minecraft MC = Minecraft.getInstance();
    static final ServerPlayer DEV = Jogo.dev();
    static final Path LOG = FMLPaths.CONFIGDIR.get().resolve("rizomaui/pouso-auditoria.log");
    static long agora = System.nanoTime();

    static {
        Util.timeSource = () -> agora;
        DEV.setGameMode(GameType.SURVIVAL);
    }

    static void clicar(double x, double y, boolean soltar) {
        // Window pixels are twice the GUI coordinates.
        MC.mouseHandler.onMove(0, x * 2, y * 2);
        MC.mouseHandler.onPress(0, 0, 1, 0);
        if (soltar) MC.mouseHandler.onPress(0, 0, 0, 0);
        MC.renderFrame();
    }

    /** The M key outside a match: MapaScreen, drawn once. */
    static MapaScreen mapa() {
        agora += 2_000_000_000L;
        Cliques.tecla(GLFW.GLFW_KEY_M);
        MC.renderFrame();
        return assertInstanceOf(MapaScreen.class, MC.screen);
    }

    /** Clicks the line of the map's list whose entry is {@code alvo}. */
    static void linha(MapaScreen tela, Object alvo) throws Exception {
        for (Object[] l : Aberto.<List<Object[]>>campo(tela, "linhas"))
            if (l[1].equals(alvo)) {
                // 10 px inside the list's left edge, 5 px below the line's top. Field 1 is the
                // entry and field 2 is its y.
                clicar((int) campo(tela, "px") + 10, (int) l[2] + 5, true);
                return;
            }
        fail("linha ausente: " + alvo);
    }

    @Test
    void pousoCriarListarRemoverRecarregarChegaAoCliente() throws Exception {
        ir(DEV, ABRIGO, 0.5, 0.5, 0);
        HOST.command(DEV, "pouso criar x 10 0 Lugar");
        assertTrue(disse(DEV, "Fique no mundo aberto, no lugar do ponto de pouso."));
        ir(DEV, MUNDO, 500.5, 500.5, 0);
        // The id "Vale" is saved lower-case, as the file and marker checks below show.
        HOST.command(DEV, "pouso criar Vale 30 1500 Vale do Sul");
        HOST.tick(1);
        assertTrue(disse(DEV, "§a✔ Ponto de pouso §fVale do Sul §acriado aqui (raio 30, 1500 Coins)."));
        Path arq = FMLPaths.CONFIGDIR.get().resolve("rizomaui/pousos.json");
        assertTrue(Files.readString(arq).contains("\"id\": \"vale\""));
        assertEquals(List.of(new MarcadoresCliente.Pouso("vale", "Vale do Sul", 500, 500, 30, 1500)), MarcadoresCliente.POUSOS);
        assertTrue(MarcadoresCliente.MARCAS.stream().anyMatch(m -> m.id().equals("pouso:vale") && m.icone().equals("pouso")));
        HOST.command(DEV, "pouso lista");
        assertTrue(disse(DEV, "§evale §fVale do Sul §7(500, 64, 500) raio 30 • 1500 Coins"));
        HOST.command(DEV, "pouso remover nada");
        assertTrue(disse(DEV, "§c✖ Não existe ponto com esse id."));

        // Appends a point in single-quoted JSON before the closing bracket. Reload must accept
        // that form.
        Files.writeString(arq, Files.readString(arq).trim().replaceFirst("]$", ",{'id':'mar','nome':'Mar','x':-800,'y':70,'z':20,'raio':10,'preco':0}]"));
        HOST.command(DEV, "pouso recarregar");
        HOST.tick(1);
        assertTrue(disse(DEV, "§a✔ 2 pontos de pouso carregados."));
        assertEquals(2, MarcadoresCliente.POUSOS.size());
        // Ids match regardless of case: "MAR" removes "mar".
        HOST.command(DEV, "pouso remover MAR");
        HOST.tick(1);
        assertTrue(disse(DEV, "§a✔ Ponto de pouso removido."));
        assertEquals(List.of("vale"), MarcadoresCliente.POUSOS.stream().map(MarcadoresCliente.Pouso::id).toList());
        assertFalse(Files.readString(arq).contains("\"mar\""));
    }

    @Test
    void noAbrigoPousoPagoCobraEmbarcaEDevolveSeNaoEmbarcar() throws Exception {
        ir(DEV, MUNDO, 500.5, 500.5, 0);
        HOST.command(DEV, "pouso criar vale 30 1500 Vale do Sul");
        ir(DEV, ABRIGO, 0.5, 0.5, 0);
        EconomyProvider eco = DarkEconomyAPI.economy().orElseThrow();
        MapaScreen tela = mapa();
        clicar(Aberto.<int[]>campo(tela, "aba2")[0] + 5, 15, true); // aba MUNDO ABERTO
        linha(tela, MarcadoresCliente.POUSOS.get(0));
        // Pressed without release. The clock then moves 1.6 s before the release.
        clicar((int) campo(tela, "bx") + 5, (int) campo(tela, "by") + 5, false); // segura o botão 1,5 s
        agora += 1_600_000_000L;
        MC.renderFrame();
        MC.mouseHandler.onPress(0, 0, 0, 0);
        HOST.tick(2);
        assertNull(MC.screen);
        assertTrue(disse(DEV, "⚠ Coins insuficientes: o pouso em Vale do Sul custa 1.500 Coins."));

        eco.deposit(DEV.getUUID(), "Dev", 200_000);
        Thread.sleep(1600); // um aviso a cada 1,5 s
        Cliques.acao("mapa:pouso:vale", 0, 0);
        // Balances are kept in hundredths: 200_000 − 1500 × 100 = 50_000.
        assertEquals(50_000, eco.getBalance(DEV.getUUID()), "1.500 Coins cobrados");
        assertTrue(disse(DEV, "§a✔ §fPouso pago: a nave vai te deixar perto de §eVale do Sul§f."));
        assertTrue(Files.readString(LOG).contains("POUSO PAGO jogador=Dev uuid=" + DEV.getUUID() + " ponto=vale coins=1500"));
        HOST.tick(100);
        MC.renderFrame();
        assertEquals(MUNDO, DEV.level());
        // Lands inside radius 30, with 1 block of slack.
        assertTrue(Math.hypot(DEV.getX() - 500.5, DEV.getZ() - 500.5) <= 31, "cai dentro do raio do pouso: " + DEV.position());

        ir(DEV, ABRIGO, 0.5, 0.5, 0);
        // Tops the balance back to 200_000, so a refund shows as no change.
        eco.deposit(DEV.getUUID(), "Dev", 150_000);
        Thread.sleep(1600);
        Cliques.acao("mapa:pouso:vale", 0, 0); // a próxima nave do LanromexRules ainda não saiu
        assertEquals(200_000, eco.getBalance(DEV.getUUID()), "devolvido");
        assertTrue(disse(DEV, "⚠ Não foi possível embarcar agora. Os Coins foram devolvidos."));
        assertTrue(Files.readString(LOG).contains("POUSO DEVOLVIDO jogador=Dev ponto=vale"));
        ir(DEV, MUNDO, 0.5, 0.5, 0);
        // Landing points are refused when not leaving from the shelter.
        Thread.sleep(1600);
        Cliques.acao("mapa:pouso:vale", 0, 0);
        assertTrue(disse(DEV, "⚠ Os pontos de pouso só valem saindo do abrigo."));
    }

    @Test
    void cliqueNoNpcDoAbrigoLevaAteEle() throws Exception {
        ir(DEV, MUNDO, 0.5, 0.5, 0);
        ir(DEV, ABRIGO, 0.5, 0.5, 0); // os marcadores vão na troca de mundo
        MapaScreen tela = mapa();
        assertEquals(List.of("npc:kadi"), MarcadoresCliente.MARCAS.stream().map(MarcadoresCliente.Marca::id).toList(), "npc sem ícone conhecido fica de fora");
        linha(tela, MarcadoresCliente.MARCAS.get(0));
        HOST.tick(2);
        assertNull(MC.screen);
        // The teleport lands 2.5 blocks south of Kadi (40, 64, 200), centred on the block, facing
        // 180.
        assertEquals(new Vec3(40.5, 64, 202.5), DEV.position());
        assertEquals(180, DEV.getYRot());
        // A second teleport within 5 s is ignored, so the position stays put.
        DEV.teleportTo(5.5, 64, 5.5);
        Cliques.acao("mapa:tp:kadi", 0, 0);
        assertEquals(5.5, DEV.getX(), "5 s entre teleportes");
    }

    @Test
    void extracaoDescobertaBussolaEMarcadorFixo() throws Exception {
        // A stone wall at z 20, between z 40.5 and the Torre at z 0.
        for (int x = -305; x <= -295; x++) for (int y = 64; y < 72; y++) MUNDO.setBlock(new BlockPos(x, y, 20), Blocks.STONE.defaultBlockState(), 3);
        // Ponte-Velha is 40.5 blocks north and in sight, facing 180.
        ir(DEV, MUNDO, 300.5, 40.5, 180);
        HOST.tick(40);
        // The hyphen in "Ponte-Velha" shows as a space.
        assertTrue(HOST.messages(DEV).contains("title: §fPONTO DE EXTRAÇÃO DESCOBERTO") && HOST.messages(DEV).contains("subtitle: §dPonte Velha"));
        Path salvo = HOST.server.getWorldPath(LevelResource.ROOT).resolve("rizomaui/descobertas/" + DEV.getUUID() + ".json");
        assertEquals("[\"ponte\"]", Files.readString(salvo));
        assertEquals(List.of("Ponte Velha"), MarcadoresCliente.EXTRACOES.stream().map(MarcadoresCliente.Ext::nome).toList());
        assertEquals(2, MarcadoresCliente.totalExtracoes);

        Gravador hud = Gravador.hud(); // a bússola, olhando para o norte
        assertTrue(hud.tem("EXTRAÇÃO  •  Ponte Velha  •  40 m") && !hud.textos.contains("Ponte Velha"), hud.textos.toString());
        MC.mouseHandler.onPress(0, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, 1, 0); // fixar
        MC.mouseHandler.onPress(0, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, 0, 0);
        HOST.tick(1);
        hud = Gravador.hud();
        assertTrue(hud.tem("Ponte Velha  •  40 m  •  FIXADO") && hud.textos.contains("Ponte Velha"), "fixo na bússola e no mundo");
        // Within reach of the point: the arrival message frees the pin.
        DEV.teleportTo(300.5, 64, 8.5);
        HOST.tick(2);
        assertEquals("§7Você chegou: §fPonte Velha§7 (marcador solto)", MC.gui.overlayMessage.getString());
        assertFalse(Gravador.hud().tem("FIXADO"));

        ir(DEV, MUNDO, -299.5, 40.5, 180); // a Torre está a 40 blocos, atrás de uma parede
        HOST.tick(40);
        assertEquals(1, MarcadoresCliente.EXTRACOES.size(), "sem linha de visão não descobre");
        // 14.5 blocks from the Torre, under the 15-block range.
        DEV.teleportTo(-299.5, 64, 14.5);
        HOST.tick(40);
        assertEquals(2, MarcadoresCliente.EXTRACOES.size(), "a menos de 15 blocos descobre mesmo sem ver");
    }
}
