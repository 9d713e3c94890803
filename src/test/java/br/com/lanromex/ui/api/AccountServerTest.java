package br.com.lanromex.ui.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import host.Host;
import host.Jogo;
import org.junit.jupiter.api.Test;

/** The account server as the launcher (GET/POST on urlApi) and the game servers (form POSTs with the secret) use it. */
class AccountServerTest {
    static final Host host = Jogo.iniciar(p -> Api.config(p, ""));
    static final ApiConfig cfg = ApiConfig.get(host.server);

    static String erro(JsonObject r) { return r.has("erro") ? r.get("erro").getAsString() : null; }

    static JsonObject s(String caminho, String... kv) {
        String[] form = java.util.Arrays.copyOf(kv, kv.length + 2);
        form[kv.length] = "segredo";
        form[kv.length + 1] = Api.SEGREDO;
        return Api.post(caminho, form);
    }

    /** n kills of nick reported by the game server. */
    static void abates(String nick, int n) {
        s("/s/eventos", "servidor", "dayz", "online", "[]", "skins", "{}",
            "eventos", ("{\"nome\":\"" + nick + "\",\"tipo\":\"abate\",\"extra\":\"x\"},").repeat(n).replaceAll("(.*),$", "[$1]"));
    }

    @Test
    void accountsSessionsAndTicketsKeepTheirRules() {
        assertTrue(erro(Api.post("/registrar", "nome", "ab", "senha", "123456")).startsWith("Nome inválido"));
        assertTrue(erro(Api.post("/registrar", "nome", "Lia", "senha", "123")).contains("6 caracteres"));
        String t1 = Api.conta("Lia");
        assertEquals("Esse nome já tem conta.", erro(Api.post("/registrar", "nome", "lia", "senha", "outra-senha")));
        assertEquals("Senha incorreta.", erro(Api.post("/login", "nome", "Lia", "senha", "errada")));
        assertEquals("Conta não encontrada.", erro(Api.post("/login", "nome", "Ninguem", "senha", "qualquer")));
        assertEquals("Lia", Api.get("/me?token=" + t1 + "&cliente=c-Lia").get("nome").getAsString());
        assertEquals("sessao", erro(Api.get("/me?token=nada&cliente=c-Lia")));
        // the account opened in another game: the first one hears "conectada" until the other leaves
        String t2 = Api.post("/login", "nome", "lia", "senha", "senha-Lia", "cliente", "outro").get("token").getAsString();
        assertEquals("conectada", erro(Api.get("/me?token=" + t1 + "&cliente=c-Lia")));
        Api.get("/sair?token=" + t2 + "&cliente=outro");
        assertEquals(0, Api.get("/me?token=" + t1 + "&cliente=c-Lia").get("coins").getAsLong());
        // maintenance and early access close the launcher's door too; a wrong secret is refused
        s("/s/admin/manutencao", "ligar", "1", "motivo", "Troca de mapa", "autor", "Dev");
        assertTrue(Api.post("/login", "nome", "Lia", "senha", "senha-Lia").has("manutencao"));
        assertEquals("Troca de mapa", Api.get("/status").get("motivo").getAsString());
        s("/s/admin/manutencao", "ligar", "0", "autor", "Dev");
        s("/s/admin/whitelist", "acao", "on", "autor", "Dev");
        assertTrue(Api.post("/login", "nome", "Lia", "senha", "senha-Lia").has("acesso"));
        s("/s/admin/whitelist", "acao", "off", "autor", "Dev");
        assertEquals("Segredo inválido.", erro(Api.post("/s/estado", "segredo", "errado")));
        // tickets: one use, for that account, exact letters
        String codigo = Api.get("/ingresso?token=" + t1 + "&servidor=dayz&cliente=c-Lia").get("ingresso").getAsString();
        assertEquals("nome:Lia", LanromexApi.validateRemote(cfg, codigo, "LIA"));
        codigo = Api.get("/ingresso?token=" + t1 + "&servidor=dayz&cliente=c-Lia").get("ingresso").getAsString();
        assertNull(LanromexApi.validateRemote(cfg, codigo, "Lia"));
        assertEquals("expirada", LanromexApi.validateRemote(cfg, codigo, "Lia"));
        // stop closes the port and keeps the accounts for the next start
        LanromexApi.stop();
        assertEquals("fora", LanromexApi.validateRemote(cfg, codigo, "Lia"));
        assertNull(Api.get("/status"));
        LanromexApi.start(host.server);
        assertEquals("Lia", Api.get("/me?token=" + t1 + "&cliente=c-Lia").get("nome").getAsString());
    }

    @Test
    void shopProfileCareerAndCashOrders() {
        String t = Api.conta("Rui");
        assertEquals(6, Api.get("/loja").getAsJsonArray("pacotes").size());
        assertEquals("Precisa da patente 2.", erro(Api.post("/arsenal/comprar", "token", t, "item", "m4a1", "moeda", "coins")));
        abates("Rui", 10); // 1000 xp: patente 4, 2000 + 3000 + 4000 coins of reward, 500 PV
        JsonObject compra = Api.post("/arsenal/comprar", "token", t, "item", "m4a1", "moeda", "coins");
        assertEquals(5000, compra.get("saldo").getAsLong());
        assertEquals("Você já tem este item.", erro(Api.post("/arsenal/comprar", "token", t, "item", "m4a1", "moeda", "coins")));
        assertEquals("Precisa da patente 5.", erro(Api.post("/arsenal/comprar", "token", t, "item", "awp", "moeda", "coins")));
        assertEquals(2, Api.post("/arsenal/comprar", "token", t, "item", "granada", "moeda", "coins", "qtd", "2").get("qtd").getAsInt());
        assertEquals("Você não tem este item.", erro(Api.post("/arsenal/equipar", "token", t, "item", "ak47_dragao")));
        Api.post("/arsenal/equipar", "token", t, "item", "m4a1");
        JsonObject perfil = Api.get("/perfil?token=" + t);
        assertEquals(4, perfil.get("patente").getAsInt());
        assertEquals("m4a1", perfil.getAsJsonObject("equipado").get("primaria").getAsString());
        assertEquals(2, perfil.getAsJsonObject("estoque").get("granada").getAsInt());
        assertEquals("Rui", Api.get("/ranking?tipo=abates&token=" + t).getAsJsonArray("lista").get(0).getAsJsonObject().get("nome").getAsString());
        // career: PV from the kills unlocks the chosen attachment, which the game server then reads
        JsonObject car = Api.get("/carreira?token=" + t);
        assertEquals(500, car.get("pv").getAsLong());
        String id = car.getAsJsonArray("sorteio").get(0).getAsJsonObject().get("id").getAsString();
        assertEquals("Esse acessório não está no sorteio.", erro(Api.post("/carreira/escolher", "token", t, "id", "tacz:nada")));
        Api.post("/carreira/escolher", "token", t, "id", id);
        assertTrue(Api.get("/carreira?token=" + t).getAsJsonArray("liberados").toString().contains(id));
        assertEquals("[\"" + id + "\"]", s("/s/carreira", "nome", "rui").getAsJsonArray("liberados").toString());
        // a Cash order stays unpaid until the payment arrives
        String pedido = Api.post("/cash/pedido", "token", t, "pacote", "1", "metodo", "pix").get("id").getAsString();
        assertEquals("pendente", Api.get("/cash/pedido/ver?token=" + t + "&id=" + pedido).get("status").getAsString());
        assertEquals(0, Api.get("/me?token=" + t).get("cash").getAsLong());
        assertTrue(LanromexApi.pagar(pedido));
        assertFalse(LanromexApi.pagar(pedido));
        assertEquals("pago", Api.get("/cash/pedido/ver?token=" + t + "&id=" + pedido).get("status").getAsString());
        assertEquals(1200, Api.get("/me?token=" + t).get("cash").getAsLong());
        assertEquals(600, Api.post("/arsenal/rank", "token", t, "item", "soldado").get("saldo").getAsLong());
        assertEquals(10, Api.get("/carreira?token=" + t).get("bonus").getAsInt());
        assertEquals("Compre este item antes.", erro(Api.post("/arsenal/decor", "token", t, "tipo", "banner", "id", "chamas")));
        Api.post("/arsenal/decor/comprar", "token", t, "tipo", "banner", "id", "chamas");
        Api.post("/arsenal/decor", "token", t, "tipo", "banner", "id", "chamas");
        assertEquals("{\"banner\":\"chamas\",\"rank\":\"soldado\"}", Api.get("/decor?nomes=Rui,Ninguem").getAsJsonObject("jogadores")
            .getAsJsonObject("rui").toString().replace(",\"insignia\":null", "").replace(",\"cor\":null", ""));
        assertTrue(Api.get("/loja").getAsJsonArray("ultimas").toString().contains("1200 Cash"));
    }

    @Test
    void queuesRoomsAndChat() {
        String a = Api.conta("Ari"), b = Api.conta("Bel");
        JsonObject fila = Api.get("/fila/entrar?modo=tdm&token=" + a);
        assertEquals("fila", fila.get("estado").getAsString());
        assertEquals(1, Api.get("/status").getAsJsonObject("tdm").get("naFila").getAsInt());
        assertEquals("pronto", Api.get("/fila/entrar?modo=tdm&token=" + b).get("estado").getAsString());
        assertEquals("pronto", Api.get("/fila/ver?token=" + a).get("estado").getAsString());
        assertEquals(2, Api.get("/status").getAsJsonObject("tdm").get("emPartida").getAsInt());
        Api.get("/fila/sair?token=" + a);
        assertEquals("fora", Api.get("/fila/ver?token=" + a).get("estado").getAsString());

        assertEquals(1, Api.post("/sala/entrar", "token", a, "modo", "tdm", "mapa", "vila", "classe", "medico").get("lado").getAsInt());
        JsonObject sala = Api.post("/sala/entrar", "token", b, "modo", "tdm", "mapa", "vila", "classe", "sniper");
        assertEquals(2, sala.get("lado").getAsInt());
        assertEquals("vila", sala.get("mapa").getAsString());
        assertEquals("Lado inválido.", erro(Api.post("/sala/lado", "token", b, "lado", "3")));
        Api.post("/sala/chat", "token", a, "texto", "bora");
        assertEquals("WAITING", Api.post("/sala/pronto", "token", a).get("fase").getAsString());
        assertEquals("conectar", Api.post("/sala/pronto", "token", b).get("estado").getAsString());
        assertEquals("conectar", Api.get("/sala/ver?token=" + a).get("estado").getAsString());
        sala = Api.get("/sala/ver?token=" + a);
        assertEquals("RUNNING", sala.get("fase").getAsString());
        assertEquals("[{\"nome\":\"Ari\",\"texto\":\"bora\"}]", sala.getAsJsonArray("chat").toString());

        Api.post("/chat/enviar", "token", a, "canal", "geral", "texto", "oi geral");
        Api.post("/chat/enviar", "token", a, "canal", "privado", "para", "bel", "texto", "oi Bel");
        assertEquals("Jogador não encontrado.", erro(Api.post("/chat/enviar", "token", a, "canal", "privado", "para", "zzz", "texto", "?")));
        assertEquals("sessao", erro(Api.post("/chat/enviar", "token", "x", "canal", "geral", "texto", "?")));
        assertEquals(1, Api.get("/chat?canal=geral&desde=0").getAsJsonArray("mensagens").size());
        assertEquals(2, Api.get("/chat?canal=todos&desde=0&token=" + b).getAsJsonArray("mensagens").size());
        assertEquals(0, Api.get("/chat?canal=todos&desde=1").getAsJsonArray("mensagens").size()); // the private one is not for others
    }
}
