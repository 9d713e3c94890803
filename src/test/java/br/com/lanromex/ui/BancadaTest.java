package br.com.lanromex.ui;

import static br.com.lanromex.ui.Carteira.*;
import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.client.AbrigoScreen;
import br.com.lanromex.ui.client.BancadaScreen;
import br.com.lanromex.ui.inv.Materiais;
import br.com.lanromex.ui.inv.Pets;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import host.Jogo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Bancada (forja, mercado, caçador), /vender, /comprar, /mercadoteste e o menu dos baús (Kadi). */
class BancadaTest {
    static UUID id(String nome) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nome).getBytes(StandardCharsets.UTF_8)); }

    static final long VELHO = System.currentTimeMillis() - Mercado.DURA - 60_000;
    /** Mercado de uma sessão de 73 h atrás: anúncios vencidos de Vera (online, baú cheio), Zeca e Ugo (offline, baú cheio), ordem vencida de Yara, anúncio novo de Vera, ordem nova de Ugo. */
    static final Host H = Jogo.iniciar(p -> Jogo.escrever(p, "world/rizomaui/mercado.json", ("{\"anuncios\": ["
            + "{\"vendedor\": \"%1$s\", \"nome\": \"Vera\", \"chave\": \"minecraft:ender_pearl\", \"titulo\": \"Ender Pearl\", \"item\": {\"id\": \"minecraft:ender_pearl\", \"count\": 1}, \"qtd\": 3, \"preco\": 50, \"criado\": %4$d},"
            + "{\"vendedor\": \"%2$s\", \"nome\": \"Zeca\", \"chave\": \"minecraft:ender_pearl\", \"titulo\": \"Ender Pearl\", \"item\": {\"id\": \"minecraft:ender_pearl\", \"count\": 1}, \"qtd\": 2, \"preco\": 60, \"criado\": %4$d},"
            + "{\"vendedor\": \"%5$s\", \"nome\": \"Ugo\", \"chave\": \"minecraft:ender_pearl\", \"titulo\": \"Ender Pearl\", \"item\": {\"id\": \"minecraft:ender_pearl\", \"count\": 1}, \"qtd\": 4, \"preco\": 65, \"criado\": %4$d},"
            + "{\"vendedor\": \"%1$s\", \"nome\": \"Vera\", \"chave\": \"minecraft:ender_pearl\", \"titulo\": \"Ender Pearl\", \"item\": {\"id\": \"minecraft:ender_pearl\", \"count\": 1}, \"qtd\": 1, \"preco\": 70}],"
            + "\"ordens\": [{\"comprador\": \"%3$s\", \"nome\": \"Yara\", \"chave\": \"minecraft:ender_pearl\", \"preco\": 40, \"criado\": %4$d},"
            + "{\"comprador\": \"%5$s\", \"nome\": \"Ugo\", \"chave\": \"minecraft:amethyst_shard\", \"preco\": 30}],"
            + "\"titulos\": {\"minecraft:ender_pearl\": \"Ender Pearl\"}}").formatted(id("Vera"), id("Zeca"), id("Yara"), VELHO, id("Ugo"))));
    static final ServerPlayer DEV = Jogo.dev();
    static final Minecraft MC = Minecraft.getInstance();

    static {   // os baús de Vera e de Ugo estão cheios
        assertFalse(br.com.lanromex.ui.inv.BauServer.entregar(H.server, id("Vera"), new ItemStack(Items.IRON_INGOT, 64 * 300)).isEmpty());
        assertFalse(br.com.lanromex.ui.inv.BauServer.entregar(H.server, id("Ugo"), new ItemStack(Items.IRON_INGOT, 64 * 300)).isEmpty());
    }

    static ItemStack item(String id) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))); }

    static void pagar(ServerPlayer p, long c) { eco().deposit(p.getUUID(), p.getGameProfile().getName(), c * 100); }

    static void zerar(ServerPlayer p) {
        eco().withdraw(p.getUUID(), "", eco().getBalance(p.getUUID()));
        eco().withdrawCash(p.getUUID(), "", eco().getCash(p.getUUID()));
    }

    static Object abrir(String menu) {
        MC.setScreen(null);
        H.command(DEV, "rizomaui abrir " + menu);
        H.tick(2);
        return MC.screen;
    }

    static MenuData dados() { return Tela.campo(MC.screen, "data"); }

    static JsonObject painel() { return Tela.campo(MC.screen, "pn"); }

    static String nota() { return Tela.campo(MC.screen, "nota"); }

    /** O MenuAction que os botões da bancada mandam (a, b), com o texto digitado antes quando há. */
    static void acao(String texto, int a, int b) {
        if (texto != null) PacketDistributor.sendToServer(new UiNetwork.MenuAction("texto:" + texto, 0, 0));
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(dados().key, a, b));
        H.tick(2);
    }

    /** Clica no alvo (ação, valor) que a bancada desenhou; segurar = mantém 1,6 s antes de soltar. */
    static void clicar(int acao, int valor, boolean segurar) {
        MC.renderFrame();
        List<int[]> hits = Tela.campo(MC.screen, "hits");
        float s = Tela.campo(MC.screen, "scale"), ox = Tela.campo(MC.screen, "ox"), oy = Tela.campo(MC.screen, "oy");
        int[] h = hits.stream().filter(x -> x[4] == acao && x[5] == valor).findFirst().orElseThrow();
        Tela.mover(ox + (h[0] + h[2] / 2f) * s, oy + (h[1] + h[3] / 2f) * s);
        Tela.botao(true);
        if (segurar) {
            Tela.passar(1600);
            MC.renderFrame();
        }
        Tela.botao(false);
        H.tick(2);
    }

    static int mat(int tipo) { return Materiais.contar(DEV, tipo); }

    static void dar(int slot, ItemStack s) { DEV.getInventory().items.set(slot, s); }

    static List<ItemStack> bau(UUID dono) throws Exception {
        NonNullList<ItemStack> l = NonNullList.withSize(300, ItemStack.EMPTY);
        Path f = H.server.getWorldPath(LevelResource.ROOT).resolve("rizomaui/bau/" + dono + ".dat");
        if (Files.exists(f)) ContainerHelper.loadAllItems(NbtIo.readCompressed(f, NbtAccounter.unlimitedHeap()), l, H.server.registryAccess());
        return l.stream().filter(s -> !s.isEmpty()).toList();
    }

    static int noBau(UUID dono, net.minecraft.world.item.Item it) throws Exception {
        return bau(dono).stream().filter(s -> s.is(it)).mapToInt(ItemStack::getCount).sum();
    }

    static String auditoria() throws Exception {
        return Files.readString(FMLPaths.CONFIGDIR.get().resolve("rizomaui/bancada-auditoria.log"));
    }

    static JsonObject mercadoJson() throws Exception {
        return JsonParser.parseString(Files.readString(H.server.getWorldPath(LevelResource.ROOT).resolve("rizomaui/mercado.json"))).getAsJsonObject();
    }

    @Test
    void bancadaAbreNaAbaEOsBotoesDaTelaVoltamComOPainelNovo() throws Exception {
        for (var m : Map.of("forja", "forja", "eido", "forja", "mercado", "mercado", "tess", "mercado", "cacador", "cacador", "elision", "cacador").entrySet()) {
            assertInstanceOf(BancadaScreen.class, abrir(m.getKey()));
            assertEquals("bancada_" + m.getValue(), dados().layout, m.getKey());
        }
        DEV.getInventory().clearContent();
        dar(0, item("rizomamc:katana"));
        Object tela = abrir("forja");
        assertEquals(100, painel().get("loc").getAsInt(), "o item da mão já vem escolhido");
        clicar(100, 2, false);
        assertSame(tela, MC.screen, "a mesma tela recebe o painel novo");
        assertEquals(2, dados().tab);
        assertEquals("Esse item não precisa de reparo.", painel().get("aviso").getAsString());
        clicar(100, 0, false);
        dar(5, item("rizomamc:katana"));
        acao(null, 0, 100);
        clicar(200, 205, false);
        assertEquals(205, painel().get("loc").getAsInt());
        clicar(300, 0, false); // soltar antes de 1,5 s não desmonta
        assertFalse(DEV.getInventory().items.get(5).isEmpty());
        clicar(300, 0, true);
        assertTrue(DEV.getInventory().items.get(5).isEmpty());
        assertEquals(3, mat(Materiais.SUCATA));
        assertTrue(nota().endsWith(" desmontado."), nota());
        assertTrue(auditoria().contains("DESMONTAR jogador=Dev"));
        abrir("mercado");
        clicar(400, 3, false);
        assertEquals(3, painel().get("modo").getAsInt());
    }

    @Test
    void forjaMelhoraReparaTornaExoticoEDesmontaPet() throws Exception {
        DEV.getInventory().clearContent();
        zerar(DEV);
        ItemStack katana = item("rizomamc:katana");
        dar(4, katana);
        abrir("forja");
        acao(null, 204, 200);
        acao(null, 1, 100);
        acao(null, 0, 300);
        assertEquals("Material insuficiente.", nota());
        dar(6, Materiais.item(Materiais.SUCATA, 10));
        acao(null, 0, 300);
        assertEquals("Coins insuficientes.", nota());
        assertEquals(10, mat(Materiais.SUCATA), "recusado: nada foi tirado");
        pagar(DEV, 500);
        acao(null, 0, 300);
        assertTrue(nota().startsWith("✔") && nota().endsWith(" subiu para +1!"), nota());
        assertEquals(1, BancadaServer.nivel(DEV.getInventory().items.get(4)));
        assertEquals(0, mat(Materiais.SUCATA));
        assertEquals(0, coins(DEV));
        int[] chance = {100, 90, 75, 60, 45};
        for (int n = 0; n < 5; n++) { // preço e chance de subir de +n para +n+1
            BancadaServer.setNivel(DEV.getInventory().items.get(4), n);
            acao(null, 1, 100);
            assertEquals(chance[n], painel().get("chance").getAsInt());
            assertEquals(500 * (n + 1), painel().get("coins").getAsInt());
            JsonArray custos = painel().getAsJsonArray("custos");
            assertEquals(10 * (n + 1), custos.get(0).getAsJsonArray().get(2).getAsInt());
            assertEquals(n >= 2 ? 2 * (n - 1) : 0, custos.size() > 1 ? custos.get(1).getAsJsonArray().get(2).getAsInt() : 0);
        }
        dar(6, Materiais.item(Materiais.SUCATA, 50));
        dar(7, Materiais.item(Materiais.FRAGMENTO, 6));
        pagar(DEV, 2500);
        acao(null, 0, 300);
        int nivel = BancadaServer.nivel(DEV.getInventory().items.get(4));
        assertEquals(nivel == 5, nota().endsWith("subiu para +5!"), nota());
        assertTrue(nivel == 5 || nota().equals("✖ A forja falhou. O material foi gasto e o item continua +4."), nota());
        assertEquals(0, mat(Materiais.SUCATA) + mat(Materiais.FRAGMENTO) + coins(DEV), "gasto com sucesso ou falha");

        ItemStack colete = item("rizomamc:scout_chestplate"); // armadura ganha pontos de atributo
        br.com.lanromex.ui.inv.ArmaduraServer.marcar(colete);
        dar(8, colete);
        dar(6, Materiais.item(Materiais.TECIDO, 10));
        pagar(DEV, 500);
        acao(null, 208, 200);
        acao(null, 0, 300);
        assertEquals(1, BancadaServer.nivel(DEV.getInventory().items.get(8)));
        assertTrue(java.util.Arrays.stream(BancadaServer.pontosForja(DEV.getInventory().items.get(8))).sum() > 0);

        katana = item("rizomamc:katana"); // reparo: material pelo desgaste e 200 Coins
        katana.setDamageValue(katana.getMaxDamage() / 2);
        dar(4, katana);
        dar(6, Materiais.item(Materiais.SUCATA, 6));
        pagar(DEV, 200);
        acao(null, 204, 200);
        acao(null, 2, 100);
        assertEquals(6, painel().getAsJsonArray("custos").get(0).getAsJsonArray().get(2).getAsInt());
        acao(null, 0, 300);
        assertEquals(0, DEV.getInventory().items.get(4).getDamageValue());
        assertEquals(0, mat(Materiais.SUCATA) + coins(DEV));

        katana = item("rizomamc:katana"); // Lendário → Exótico
        net.minecraft.world.item.component.CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA, katana, t -> {
            CompoundTag q = new CompoundTag();
            q.putString("rarity", "legendary");
            t.put("LanromexQuality", q);
        });
        dar(4, katana);
        dar(6, Materiais.item(Materiais.NUCLEO, 2));
        dar(7, Materiais.item(Materiais.FRAGMENTO, 50));
        pagar(DEV, 4999);
        acao(null, 3, 100);
        acao(null, 0, 300);
        assertEquals("Coins insuficientes.", nota());
        assertEquals(List.of(2, 50, 4999L), List.of(mat(Materiais.NUCLEO), mat(Materiais.FRAGMENTO), coins(DEV) / 100));
        pagar(DEV, 1);
        acao(null, 0, 300);
        assertEquals(4, Materiais.raridade(DEV.getInventory().items.get(4)), nota());
        assertEquals(0, mat(Materiais.NUCLEO) + mat(Materiais.FRAGMENTO) + coins(DEV));

        ItemStack pet = Pets.criar(1, 2, RandomSource.create()); // pet raro vira equipamento raro do loot
        dar(9, pet);
        acao(null, 209, 200);
        acao(null, 0, 100);
        acao(null, 0, 300);
        assertFalse(Tela.itens(DEV).stream().anyMatch(Pets::eh));
        assertTrue(Tela.itens(DEV).stream().anyMatch(s -> Materiais.raridade(s) == 2), nota());

        DEV.teleportTo(H.server.getLevel(Level.NETHER), 0, 80, 0, 0, 0); // fora do abrigo
        H.tick(2);
        dar(4, item("rizomamc:katana"));
        abrir("forja");
        acao(null, 204, 200);
        acao(null, 0, 300);
        assertEquals("A forja só funciona no abrigo.", nota());
        assertFalse(DEV.getInventory().items.get(4).isEmpty());
        DEV.teleportTo(H.server.overworld(), 0, 64, 0, 0, 0);
        H.tick(2);
        String log = auditoria();
        for (String s : List.of("MELHORAR jogador=Dev", "REPARAR jogador=Dev", "EXOTICO jogador=Dev", "PET->EQUIPAMENTO jogador=Dev")) assertTrue(log.contains(s), s);
    }

    /** O código de cancelamento ("A3", "O0") da primeira linha minha do tipo (VENDA ou COMPRA). */
    static String codigo(String tipo) {
        for (JsonElement e : painel().getAsJsonArray("minhas"))
            if (e.getAsJsonArray().get(0).getAsString().equals(tipo)) return e.getAsJsonArray().get(5).getAsString();
        throw new AssertionError(tipo);
    }

    @Test
    void venderComprarOrdensCasarLimitesAbaDoMercadoEMercadoteste() throws Exception {
        ServerPlayer ana = H.login("Ana");
        zerar(DEV);
        DEV.getInventory().clearContent();
        ana.getInventory().items.set(0, new ItemStack(Items.AMETHYST_SHARD, 2));
        H.command(ana, "vender"); // a ordem é de Ugo, offline e com o baú cheio: a venda não fecha e a reserva volta para ele
        assertEquals(List.of("system: Quem quer comprar está com o baú cheio. O item continua com você.", 2, 0L, 30_00L),
                List.of(Tela.ultima(ana), ana.getInventory().items.get(0).getCount(), coins(ana), eco().getBalance(id("Ugo"))));
        ana.getInventory().items.set(0, new ItemStack(Items.DIAMOND, 64));
        H.command(ana, "vender");
        assertEquals("system: Ninguém quer comprar esse item agora. Use ANUNCIAR e escolha o preço.", Tela.ultima(ana));
        H.command(ana, "vender 100");
        assertEquals(63, ana.getInventory().items.get(0).getCount(), "anuncia uma unidade");
        H.command(DEV, "comprar diamond");
        assertEquals("system: Coins insuficientes: precisa de 100 Coins.", Tela.ultima(DEV));
        pagar(DEV, 1000);
        H.command(DEV, "comprar diamond");
        assertEquals(List.of(900_00L, 95_00L, 1), List.of(coins(DEV), coins(ana), noBau(DEV.getUUID(), Items.DIAMOND)), "5% de taxa; vai para o baú");
        H.command(DEV, "comprar diamond 150");
        assertEquals(750_00, coins(DEV), "a ordem reserva os Coins");
        H.command(ana, "vender");
        assertEquals(List.of(750_00L, 237_50L, 2), List.of(coins(DEV), coins(ana), noBau(DEV.getUUID(), Items.DIAMOND)));
        H.command(DEV, "comprar diamond 200");
        H.command(ana, "vender 120"); // casa com a ordem de 200: vende por 120 e devolve 80 ao comprador
        assertEquals(List.of(630_00L, 351_50L, 3), List.of(coins(DEV), coins(ana), noBau(DEV.getUUID(), Items.DIAMOND)));
        assertTrue(Tela.msgs(ana).contains("system: ✔ Tess: você vendeu item.minecraft.diamond por 120 Coins."), Tela.msgs(ana).toString());
        for (int i = 0; i < 21; i++) H.command(ana, "vender 999");
        assertEquals("system: Você já tem 20 anúncios. Cancele algum em MINHAS ORDENS.", Tela.ultima(ana));
        assertEquals(41, ana.getInventory().items.get(0).getCount());

        abrir("mercado");
        acao("diam", 0, 403);
        assertEquals(List.of("\"item.minecraft.diamond\""), painel().getAsJsonArray("itens").asList().stream().map(e -> e.getAsJsonObject().get("nome").toString()).toList());
        acao("minecraft:diamond", 0, 401); // escolhe no catálogo: compra rápida de 2
        acao(null, 2, 408);
        pagar(DEV, 1998 - 630);
        acao(null, 0, 300);
        assertEquals(List.of(0L, 5), List.of(coins(DEV), noBau(DEV.getUUID(), Items.DIAMOND)), nota());
        acao(null, 3, 400); // 64 ordens de 2 Coins; a 65ª é recusada
        acao(null, 2, 402);
        acao(null, 64, 408);
        pagar(DEV, 128);
        acao(null, 0, 300);
        assertEquals(0, coins(DEV), nota());
        acao(null, 0, 300);
        assertEquals("Você já tem 64 ordens de compra. Cancele alguma em MINHAS ORDENS.", nota());
        acao(codigo("COMPRA"), 0, 404);
        assertEquals(List.of("✔ Ordem cancelada. 2 Coins voltaram para você.", 2_00L), List.of(nota(), coins(DEV)));
        dar(4, new ItemStack(Items.GOLD_INGOT, 5)); // anúncio pela aba e cancelamento: volta para o baú
        acao(null, 204, 200);
        acao(null, 1, 400);
        acao(null, 300, 402);
        acao(null, 2, 408);
        acao(null, 0, 300);
        assertEquals(3, DEV.getInventory().items.get(4).getCount(), nota());
        acao(codigo("VENDA"), 0, 404);
        assertEquals(2, noBau(DEV.getUUID(), Items.GOLD_INGOT), nota());
        H.command(ana, "comprar gold 250"); // venda rápida pela aba, na ordem de Ana
        acao(null, 204, 200);
        acao(null, 0, 400);
        acao(null, 1, 408);
        acao(null, 0, 300);
        assertEquals(List.of(2, 2_00L + 237_50L, 1), List.of(DEV.getInventory().items.get(4).getCount(), coins(DEV), noBau(ana.getUUID(), Items.GOLD_INGOT)), nota());
        assertTrue(mercadoJson().getAsJsonArray("anuncios").toString().contains("\"nome\":\"Ana\""), "salvo em <mundo>/rizomaui/mercado.json");

        H.command(DEV, "mercadoteste");
        assertTrue(mercadoJson().toString().contains("TESTE_"));
        H.server.getCommands().performPrefixedCommand(new CommandSourceStack(DEV, DEV.position(), DEV.serverLevel(), 0, "Dev",
                DEV.getDisplayName(), H.server, DEV), "mercadoteste limpar"); // sem op: nada
        assertTrue(mercadoJson().toString().contains("TESTE_"));
        H.command(DEV, "mercadoteste limpar");
        assertFalse(mercadoJson().toString().contains("TESTE_"));
        assertTrue(mercadoJson().toString().contains("Ana"));
    }

    @Test
    void anunciosEOrdensVencemEm72h() throws Exception {
        ServerPlayer vera = H.login("Vera");
        while (H.server.getTickCount() <= 1200) H.tick(100);
        assertEquals(2, noBau(id("Zeca"), Items.ENDER_PEARL), "volta para o baú do vendedor");
        assertEquals(3, vera.getInventory().items.stream().filter(i -> i.is(Items.ENDER_PEARL)).mapToInt(ItemStack::getCount).sum(),
            "baú de Vera cheio: o anúncio vencido volta para ela");
        assertEquals(40_00, eco().getBalance(id("Yara")), "a reserva da ordem é devolvida");
        assertEquals(1, mercadoJson().getAsJsonArray("anuncios").asList().stream().filter(e -> e.toString().contains("\"Vera\"")).count(), "o anúncio novo de Vera fica");
        assertEquals(1, mercadoJson().getAsJsonArray("anuncios").asList().stream().filter(e -> e.toString().contains("\"Ugo\"")
            && e.getAsJsonObject().get("qtd").getAsInt() == 4).count(), "baú de Ugo cheio e ele offline: o anúncio vencido fica, nada se perde");
        assertTrue(mercadoJson().getAsJsonArray("ordens").toString().indexOf("Yara") < 0);
        assertTrue(auditoria().contains("EXPIROU ANUNCIO jogador=Zeca item=Ender Pearl qtd=2"));
    }

    @Test
    void cacadaValorMinimoCoinsOuCashEAumento() {
        ServerPlayer alvo = H.login("Alvo");
        zerar(DEV);
        abrir("cacador");
        assertFalse(painel().has("aviso"));
        acao("Alv", 0, 400);
        assertEquals(List.of("Alvo"), painel().getAsJsonArray("jogadores").asList().stream().map(e -> e.getAsJsonObject().get("nome").getAsString()).toList());
        acao(null, 0, 300);
        assertEquals("Escolha um jogador primeiro.", nota());
        acao("Dev", 0, 402);
        acao(null, 0, 300);
        assertEquals("Você não pode colocar caçada em si mesmo.", nota());
        acao("Alvo", 0, 402);
        acao(null, 50, 401);
        assertEquals(100, painel().get("valor").getAsInt(), "no mínimo 100");
        acao(null, 0, 300);
        assertEquals("Coins insuficiente: você tem 0 e a recompensa é de 100 Coins.", nota());
        pagar(DEV, 1000);
        acao(null, 0, 406);
        acao(null, 50, 405);
        acao(null, 0, 300); // o mod de caçadas recusa 50: nada cobrado
        assertEquals(List.of("A caçada não foi criada. Nada foi cobrado.", 1000_00L), List.of(nota(), coins(DEV)));
        acao(null, 100, 401);
        acao(null, 0, 300);
        assertEquals(List.of("✔ Caçada em Alvo criada com 100 Coins.", 900_00L), List.of(nota(), coins(DEV)));
        acao(null, 1, 407);
        acao(null, 200, 401);
        acao(null, 0, 300);
        assertEquals("Cash insuficiente: você tem 0 e a recompensa é de 200 Cash.", nota());
        depositarCash(DEV, 200_00);
        acao(null, 0, 300);
        assertEquals(List.of("✔ Recompensa de Alvo aumentada em 200 Cash.", 0L), List.of(nota(), cash(DEV)));
        JsonObject m = painel().getAsJsonArray("mural").get(0).getAsJsonObject();
        assertEquals(List.of("Alvo", 100L, 200L, true), List.of(m.get("nome").getAsString(), m.get("coins").getAsLong(), m.get("cash").getAsLong(), m.get("minha").getAsBoolean()));
        assertEquals(200, painel().get("jaTemCash").getAsInt());
    }

    static void kadi(int entrada, int botao) {
        PacketDistributor.sendToServer(new UiNetwork.MenuAction(dados().key, entrada, botao));
        H.tick(2);
    }

    static CompoundTag cofre() throws Exception {
        return NbtIo.readCompressed(H.server.getWorldPath(new LevelResource("lanromexvault")).resolve(DEV.getUUID() + ".dat"), NbtAccounter.unlimitedHeap())
                .getCompound("vaults").getCompound("1");
    }

    @Test
    void kadiRenomeiaTrocaIconeCompraLinhaAbreEDesbloqueia() throws Exception {
        zerar(DEV);
        assertInstanceOf(AbrigoScreen.class, abrir("kadi"));
        assertEquals(List.of("Baú 1", "Desbloquear"), dados().entries.stream().map(e -> e.title).toList());
        assertEquals("1 / 3 baús • 0 de 27 espaços usados", dados().headerRight);
        MC.renderFrame(); // renomear pela tela: o botão pede o texto
        int[] b = Tela.<List<int[]>>campo(MC.screen, "botoes").get(0);
        Tela.clicar(b[0] + b[2] / 2.0, b[1] + b[3] / 2.0);
        for (char c : "Armas".toCharArray()) MC.screen.charTyped(c, 0);
        MC.screen.keyPressed(257, 0, 0);
        H.tick(2);
        assertEquals("Armas", dados().entries.get(0).title);
        kadi(0, 1);
        assertEquals("minecraft:barrel", cofre().getString("icon"));
        kadi(0, 2);
        assertEquals("system: ✖ Cash insuficiente: precisa de 100 Cash.", Tela.ultima(DEV));
        depositarCash(DEV, 100_00);
        Path dat = H.server.getWorldPath(new LevelResource("lanromexvault")).resolve(DEV.getUUID() + ".dat");
        Files.delete(dat);
        Files.createDirectory(dat); // o cofre não grava
        kadi(0, 2);
        assertEquals(List.of("system: ✖ Não foi possível expandir agora. Seu Cash foi devolvido.", 100_00L, "3 linhas"),
                List.of(Tela.ultima(DEV), cash(DEV), dados().entries.get(0).foot));
        Files.delete(dat);
        kadi(0, 2);
        assertEquals(List.of(4, 0L), List.of(cofre().getInt("rows"), cash(DEV)));
        assertEquals("4 linhas", dados().entries.get(0).foot);
        String chave = dados().key;
        kadi(0, 3); // abre o baú 1; fechando, a Kadi volta
        assertTrue(DEV.containerMenu instanceof ChestMenu m && m.getContainer().getClass().getName().endsWith("$VaultContainer"));
        DEV.containerMenu.getSlot(0).set(new ItemStack(Items.DIAMOND));
        DEV.closeContainer();
        H.tick(2);
        assertSame(DEV.inventoryMenu, DEV.containerMenu, "o menu principal do LanromexVault não volta");
        assertNotEquals(chave, dados().key);
        assertEquals("1 / 36 espaços", dados().entries.get(0).subtitle);
        kadi(1, 0); // desbloquear: o menu do LanromexVault, onde o cadeado compra o próximo baú
        MC.gameMode.handleInventoryMouseClick(DEV.containerMenu.containerId, 1, 0, ClickType.PICKUP, MC.player);
        assertEquals(1, abrirKadi().entries.size() - 1, "sem Cash não desbloqueia");
        kadi(1, 0);
        depositarCash(DEV, 500_00);
        MC.gameMode.handleInventoryMouseClick(DEV.containerMenu.containerId, 1, 0, ClickType.PICKUP, MC.player);
        assertEquals(List.of("Armas", "Baú 2", "Desbloquear"), abrirKadi().entries.stream().map(e -> e.title).toList());
        assertEquals(0, cash(DEV));
    }

    static MenuData abrirKadi() {
        DEV.closeContainer();
        abrir("kadi");
        return dados();
    }
}
