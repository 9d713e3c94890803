// Stand-in for the account server (sign-in and web API) that the authority game server runs: a plain HTTP server on loopback.
package br.com.lanromex.ui.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;

/**
 * Servidor de contas da autoridade ({@code autoridade} no api.json): contas (senhas no DarkLogin quando ele está
 * carregado), sessões do launcher, ingressos, manutenção/whitelist/staff, estatísticas e patentes vindas dos
 * servidores de jogo, loja, carreira, filas, salas, chat e pedidos de Cash. O estado fica em memória e é gravado em
 * {@code config/rizomaui/contas.json} ao parar (lido ao iniciar); o catálogo vem de {@code config/rizomaui/loja.json}
 * quando existe. Pedidos de Cash só são pagos por {@link #pagar}.
 */
public final class LanromexApi {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RNG = new SecureRandom();
    private static final Object LOCK = new Object();
    private static HttpServer http;
    private static Path arquivo;
    private static ApiConfig cfg;
    private static JsonObject cat;
    private static Dados d = new Dados();
    // voláteis: ingressos, filas, salas, chat, quem está online em cada servidor
    private static final Map<String, Ingresso> INGRESSOS = new HashMap<>();
    private static final Map<String, Set<String>> FILA = new HashMap<>(), PARTIDA = new HashMap<>();
    private static final Map<String, Sala> SALAS = new HashMap<>();
    private static final List<JsonObject> CHAT = new ArrayList<>();
    private static final Map<String, Set<String>> ONLINE = new HashMap<>();
    private static final Map<String, Long> ONLINE_EM = new HashMap<>();

    static final class Dados {
        Map<String, Conta> contas = new TreeMap<>();
        Map<String, String> sessoes = new HashMap<>(); // token -> conta (minúsculas)
        boolean manutencao, whitelist;
        String motivo = "";
        long fim, abertura;
        List<String> lista = new ArrayList<>(), staff = new ArrayList<>();
        Map<String, Pedido> pedidos = new LinkedHashMap<>();
        List<String[]> compras = new ArrayList<>(); // {nome, item, quando}
    }

    static final class Conta {
        String nome, senha, alvo, rank, skin, posicao, cliente;
        boolean banido, slim, trocou;
        long coins, cash, xp, pv, pvTotal, rankExpira, visto;
        Map<String, Long> stats = new TreeMap<>(), maisUsados = new TreeMap<>();
        Set<String> itens = new LinkedHashSet<>(), liberados = new LinkedHashSet<>(), compradas = new LinkedHashSet<>();
        Map<String, String> equipado = new TreeMap<>(), armas = new TreeMap<>(), decor = new TreeMap<>();
        Map<String, Integer> estoque = new TreeMap<>();
        List<String> sorteio = new ArrayList<>();
    }

    static final class Pedido {
        String id, conta, metodo, status = "pendente";
        int pacote;
        long expira;
    }

    record Ingresso(String conta, String servidor, long emitido) {}

    static final class Sala {
        final String modo;
        final Map<String, Membro> membros = new LinkedHashMap<>();
        final List<JsonObject> chat = new ArrayList<>();
        String fase = "WAITING";
        Sala(String modo) { this.modo = modo; }
    }

    static final class Membro {
        int time;
        String classe = "fuzileiro", voto = "";
        boolean pronto, jogando, conectar;
    }

    private LanromexApi() {}

    /** Serve a API em {@code porta} (loopback) quando este servidor é a autoridade. */
    public static synchronized void start(MinecraftServer server) {
        cfg = ApiConfig.get(server);
        if (!cfg.autoridade || http != null) return;
        Path dir = server.getServerDirectory().resolve("config").resolve("rizomaui");
        try {
            arquivo = dir.resolve("contas.json");
            synchronized (LOCK) {
                d = Files.exists(arquivo) ? GSON.fromJson(Files.readString(arquivo), Dados.class) : new Dados();
                cat = JsonParser.parseString(Files.exists(dir.resolve("loja.json"))
                    ? Files.readString(dir.resolve("loja.json")) : CATALOGO).getAsJsonObject();
            }
            System.setProperty("sun.net.httpserver.nodelay", "true"); // respostas sem a espera do Nagle
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), cfg.porta), 0);
            http.createContext("/", LanromexApi::atender);
            http.start();
        } catch (Exception e) {
            http = null;
            System.err.println("[LanromexUI] API não iniciou na porta " + cfg.porta + ": " + e);
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        http = null;
        try {
            synchronized (LOCK) { Files.writeString(arquivo, GSON.toJson(d)); }
        } catch (Exception e) {
            System.err.println("[LanromexUI] contas.json não foi gravado: " + e);
        }
    }

    /** null = aceito; "conectada[:onde]", "nome:Exato", "fora" ou outro motivo = recusado. */
    public static String validateRemote(ApiConfig cfg, String code, String nick) {
        JsonObject r = AdminCommands.post(cfg.urlAutoridade + "/s/ingresso",
            Map.of("segredo", cfg.segredo, "codigo", code, "nome", nick));
        if (r == null) return "fora";
        if (r.has("ok") && r.get("ok").getAsBoolean()) return null;
        return r.has("erro") ? r.get("erro").getAsString() : "expirada";
    }

    /** Pagamento confirmado de um pedido de Cash (o que o provedor de pagamento faria): credita a conta. */
    public static boolean pagar(String id) {
        synchronized (LOCK) {
            Pedido p = d.pedidos.get(id);
            if (p == null || !p.status.equals("pendente") || System.currentTimeMillis() > p.expira) return false;
            JsonObject pac = cat.getAsJsonArray("pacotes").get(p.pacote).getAsJsonObject();
            Conta c = d.contas.get(p.conta);
            c.cash += num(pac, "cash") + num(pac, "bonus");
            c.coins += num(pac, "bonusCoins");
            p.status = "pago";
            d.compras.add(new String[] {c.nome, (num(pac, "cash") + num(pac, "bonus")) + " Cash", String.valueOf(System.currentTimeMillis())});
            return true;
        }
    }

    // ─── HTTP ───

    private static void atender(HttpExchange ex) {
        try (ex) {
            Map<String, String> q = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            JsonObject r;
            synchronized (LOCK) { r = rota(ex.getRequestURI().getPath(), q); }
            byte[] b = (r == null ? "{\"erro\":\"não encontrado\"}" : r.toString()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(r == null ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception e) {
            System.err.println("[LanromexUI] API: " + e);
        }
    }

    private static void form(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject rota(String path, Map<String, String> q) {
        if (path.startsWith("/s/")) return q.getOrDefault("segredo", "").equals(cfg.segredo) ? servidor(path, q) : erro("Segredo inválido.");
        switch (path) {
            case "/registrar", "/login": return entrar(q, path.equals("/registrar"));
            case "/status": return status();
            case "/loja": return loja();
            case "/decor": return decor(q.getOrDefault("nomes", ""));
            case "/skin/textura": {
                Conta c = d.contas.get(low(q.getOrDefault("nome", "")));
                return c == null || c.skin == null ? erro("Sem skin.") : o("id", c.skin, "slim", c.slim);
            }
            case "/chat": return chat(sessao(q), q);
            case "/cash/checkout": { // a página do link de pagamento: só mostra o pedido (quem paga é pagar())
                Pedido p = d.pedidos.get(q.getOrDefault("id", ""));
                return p == null ? erro("Pedido não encontrado.") : o("id", p.id, "status", p.status);
            }
            default:
        }
        Conta c = sessao(q);
        if (c == null) return path.startsWith("/") && ROTAS.contains(path) ? erro("sessao") : null;
        long agora = System.currentTimeMillis();
        String cli = q.getOrDefault("cliente", "");
        switch (path) {
            case "/me": {
                if (c.cliente != null && !cli.isEmpty() && !c.cliente.equals(cli) && agora - c.visto < 45_000)
                    return o("erro", "conectada", "mensagem", "Essa conta foi aberta em outro jogo.");
                if (!cli.isEmpty()) { c.cliente = cli; c.visto = agora; }
                return o("nome", c.nome, "coins", c.coins, "cash", c.cash, "nivel", patente(c.xp), "patente", patente(c.xp),
                    "rank", rank(c), "rankExpira", c.rankExpira, "dev", cfg.devs.stream().anyMatch(c.nome::equalsIgnoreCase));
            }
            case "/sair": {
                if (cli.equals(c.cliente)) c.cliente = null;
                return o("ok", true);
            }
            case "/ingresso": {
                String srv = q.getOrDefault("servidor", "");
                if (c.banido) return erro("Conta banida.");
                if (!srv.equals("dayz") && !srv.equals("fps")) return erro("Servidor desconhecido.");
                String code = token(12);
                INGRESSOS.put(code, new Ingresso(low(c.nome), srv, agora));
                return o("ingresso", code);
            }
            case "/perfil": return perfil(c);
            case "/ranking": return ranking(q.getOrDefault("tipo", "patente"), c);
            case "/carreira": return carreira(c);
            case "/carreira/escolher": {
                if (!c.sorteio.contains(q.getOrDefault("id", ""))) return erro("Esse acessório não está no sorteio.");
                c.alvo = q.get("id");
                c.sorteio.clear();
                avancar(c);
                return o("ok", true);
            }
            case "/carreira/trocar": {
                if (c.trocou) return erro("Você já trocou este sorteio.");
                c.sorteio.clear();
                sortear(c);
                c.trocou = true;
                return o("ok", true);
            }
            case "/arsenal/comprar": return comprar(c, q);
            case "/arsenal/equipar": return equipar(c, q);
            case "/arsenal/rank": {
                JsonObject v = achar("vips", q.getOrDefault("item", ""));
                if (v == null) return erro("Rank não encontrado.");
                if (c.cash < num(v, "cash")) return erro("Cash insuficiente.");
                c.cash -= num(v, "cash");
                c.rankExpira = (v.get("id").getAsString().equals(rank(c)) ? c.rankExpira : agora) + num(v, "dias") * 86_400_000L;
                c.rank = v.get("id").getAsString();
                d.compras.add(new String[] {c.nome, "Rank " + v.get("nome").getAsString(), String.valueOf(agora)});
                return o("ok", true, "saldo", c.cash, "expira", c.rankExpira);
            }
            case "/arsenal/decor": {
                String tipo = q.getOrDefault("tipo", ""), id = q.getOrDefault("id", "");
                if (!List.of("banner", "insignia", "cor").contains(tipo)) return erro("Tipo inválido.");
                JsonObject item = decorItem(tipo, id);
                if (!id.isEmpty() && item != null && !c.compradas.contains(tipo + ":" + id)) return erro("Compre este item antes.");
                if (id.isEmpty()) c.decor.remove(tipo); else c.decor.put(tipo, id);
                return o("ok", true);
            }
            case "/arsenal/decor/comprar": {
                String tipo = q.getOrDefault("tipo", ""), id = q.getOrDefault("id", "");
                JsonObject item = decorItem(tipo, id);
                if (item == null) return erro("Item não está à venda.");
                if (c.compradas.contains(tipo + ":" + id)) return erro("Você já tem este item.");
                if (c.coins < num(item, "coins")) return erro("Coins insuficientes.");
                c.coins -= num(item, "coins");
                c.compradas.add(tipo + ":" + id);
                return o("ok", true, "saldo", c.coins);
            }
            case "/fila/entrar": {
                String modo = q.getOrDefault("modo", "");
                if (!modos().has(modo)) return erro("Modo inválido.");
                sairFilas(c);
                Set<String> f = FILA.computeIfAbsent(modo, k -> new LinkedHashSet<>());
                f.add(low(c.nome));
                if (f.size() >= num(modos().getAsJsonObject(modo), "minimo")) {
                    PARTIDA.computeIfAbsent(modo, k -> new LinkedHashSet<>()).addAll(f);
                    f.clear();
                }
                return fila(c);
            }
            case "/fila/ver": return fila(c);
            case "/fila/sair": {
                sairFilas(c);
                return o("ok", true);
            }
            case "/sala/entrar": {
                String modo = q.getOrDefault("modo", "");
                if (!modos().has(modo)) return erro("Modo inválido.");
                Sala s = SALAS.computeIfAbsent(modo, Sala::new);
                if (!s.membros.containsKey(low(c.nome)) && s.membros.size() >= num(modos().getAsJsonObject(modo), "max"))
                    return erro("A sala está cheia.");
                SALAS.values().forEach(o -> { if (o != s) o.membros.remove(low(c.nome)); });
                Membro m = s.membros.computeIfAbsent(low(c.nome), k -> new Membro());
                if (modo.equals("tdm") && m.time == 0) m.time = lado(s, 1) <= lado(s, 2) ? 1 : 2;
                if (mapaValido(modo, q.get("mapa"))) m.voto = q.get("mapa");
                if (q.containsKey("classe")) m.classe = q.get("classe");
                return sala(s, c);
            }
            case "/sala/ver", "/sala/pronto", "/sala/lado", "/sala/chat": {
                Sala s = salaDe(c);
                if (s == null) return o("estado", "fora");
                Membro m = s.membros.get(low(c.nome));
                if (q.containsKey("classe") && !q.get("classe").isEmpty()) m.classe = q.get("classe");
                if (path.equals("/sala/pronto")) m.pronto = !m.pronto;
                if (path.equals("/sala/lado")) {
                    int lado = (int) numero(q.get("lado"));
                    if (!s.modo.equals("tdm") || (lado != 1 && lado != 2)) return erro("Lado inválido.");
                    if (lado != m.time && lado(s, lado) >= (num(modos().getAsJsonObject(s.modo), "max") + 1) / 2) return erro("Esse lado está cheio.");
                    m.time = lado;
                }
                if (path.equals("/sala/chat")) {
                    String t = q.getOrDefault("texto", "").trim();
                    if (t.isEmpty()) return erro("Mensagem vazia.");
                    s.chat.add(o("nome", c.nome, "texto", t.length() > 120 ? t.substring(0, 120) : t));
                    if (s.chat.size() > 30) s.chat.remove(0);
                }
                iniciar(s);
                return sala(s, c);
            }
            case "/sala/sair": {
                Sala s = salaDe(c);
                if (s != null) s.membros.remove(low(c.nome));
                return o("ok", true);
            }
            case "/chat/enviar": {
                String t = q.getOrDefault("texto", "").trim(), canal = q.getOrDefault("canal", "geral"), para = q.getOrDefault("para", "");
                if (t.isEmpty()) return erro("Mensagem vazia.");
                if (!List.of("geral", "privado", "clan").contains(canal)) return erro("Canal inválido.");
                if (canal.equals("privado") && !d.contas.containsKey(low(para))) return erro("Jogador não encontrado.");
                long id = CHAT.isEmpty() ? 1 : CHAT.get(CHAT.size() - 1).get("id").getAsLong() + 1;
                JsonObject m = o("id", id, "nome", c.nome, "canal", canal, "texto", t.length() > 200 ? t.substring(0, 200) : t, "quando", agora);
                if (canal.equals("privado")) m.addProperty("para", d.contas.get(low(para)).nome);
                CHAT.add(m);
                if (CHAT.size() > 300) CHAT.remove(0);
                return o("ok", true, "id", id);
            }
            case "/cash/pedido": {
                int pac = (int) numero(q.get("pacote"));
                String metodo = q.getOrDefault("metodo", "");
                if (pac < 0 || pac >= cat.getAsJsonArray("pacotes").size()) return erro("Pacote inválido.");
                if (!metodo.equals("pix") && !metodo.equals("checkout")) return erro("Forma de pagamento inválida.");
                Pedido p = new Pedido();
                p.id = token(8);
                p.conta = low(c.nome);
                p.pacote = pac;
                p.metodo = metodo;
                p.expira = agora + 15 * 60_000L;
                d.pedidos.put(p.id, p);
                return metodo.equals("pix") ? o("id", p.id, "qr", "PIX:" + p.id, "qrImagem", "", "expira", p.expira)
                    : o("id", p.id, "link", cfg.urlAutoridade + "/cash/checkout?id=" + p.id);
            }
            case "/cash/pedido/ver": {
                Pedido p = d.pedidos.get(q.getOrDefault("id", ""));
                if (p == null || !p.conta.equals(low(c.nome))) return erro("Pedido não encontrado.");
                if (p.status.equals("pendente") && agora > p.expira) p.status = "cancelado";
                return o("id", p.id, "status", p.status);
            }
            default: return null;
        }
    }

    private static final Set<String> ROTAS = Set.of("/me", "/sair", "/ingresso", "/perfil", "/ranking", "/carreira",
        "/carreira/escolher", "/carreira/trocar", "/arsenal/comprar", "/arsenal/equipar", "/arsenal/rank", "/arsenal/decor",
        "/arsenal/decor/comprar", "/fila/entrar", "/fila/ver", "/fila/sair", "/sala/entrar", "/sala/ver", "/sala/pronto",
        "/sala/lado", "/sala/chat", "/sala/sair", "/chat/enviar", "/cash/pedido", "/cash/pedido/ver");

    // ─── caminhos dos servidores de jogo (com o segredo) ───

    private static JsonObject servidor(String path, Map<String, String> q) {
        switch (path) {
            case "/s/ingresso": {
                Ingresso i = INGRESSOS.remove(q.getOrDefault("codigo", ""));
                String nick = q.getOrDefault("nome", "");
                if (i == null || System.currentTimeMillis() - i.emitido() > 120_000 || !i.conta().equals(low(nick))) return erro("expirada");
                Conta c = d.contas.get(i.conta());
                if (!c.nome.equals(nick)) return erro("nome:" + c.nome);
                for (var e : ONLINE.entrySet())
                    if (!e.getKey().equals(i.servidor()) && e.getValue().contains(low(nick))
                        && System.currentTimeMillis() - ONLINE_EM.get(e.getKey()) < 60_000) return erro("conectada:" + e.getKey());
                return o("ok", true);
            }
            case "/s/estado":
                return o("manutencao", d.manutencao, "whitelist", d.whitelist, "motivo", d.motivo,
                    "staff", d.staff, "lista", d.lista, "dev", cfg.devs);
            case "/s/admin/manutencao": {
                d.manutencao = "1".equals(q.get("ligar"));
                if (d.manutencao) d.motivo = q.getOrDefault("motivo", "");
                return o("ok", true);
            }
            case "/s/admin/whitelist": {
                String acao = q.getOrDefault("acao", ""), nome = q.getOrDefault("nome", "");
                List<String> l = "staff".equals(q.get("lista")) ? d.staff : "whitelist".equals(q.get("lista")) ? d.lista : null;
                if (acao.equals("on") || acao.equals("off")) {
                    d.whitelist = acao.equals("on");
                    return o("ok", true);
                }
                if (l == null) return erro("Lista desconhecida.");
                boolean tem = l.stream().anyMatch(nome::equalsIgnoreCase);
                switch (acao) {
                    case "list": return o("nomes", l, "ativa", d.whitelist);
                    case "add":
                        if (!nome.matches("\\w{3,16}")) return erro("Nick inválido.");
                        if (tem) return erro(nome + " já está na lista.");
                        l.add(nome);
                        return o("ok", true);
                    case "remove":
                        if (!tem) return erro(nome + " não está na lista.");
                        l.removeIf(nome::equalsIgnoreCase);
                        return o("ok", true);
                    default: return erro("Ação desconhecida.");
                }
            }
            case "/s/eventos": return eventos(q);
            case "/s/carreira": {
                Conta c = d.contas.get(low(q.getOrDefault("nome", "")));
                return o("liberados", c == null ? List.of() : c.liberados);
            }
            default: return null;
        }
    }

    private static JsonObject eventos(Map<String, String> q) {
        String srv = q.getOrDefault("servidor", "");
        Set<String> on = new LinkedHashSet<>();
        JsonArray subiu = new JsonArray();
        JsonObject patentes = new JsonObject();
        try {
            JsonParser.parseString(q.getOrDefault("online", "[]")).getAsJsonArray().forEach(n -> on.add(n.getAsString()));
            for (var e : JsonParser.parseString(q.getOrDefault("skins", "{}")).getAsJsonObject().entrySet()) {
                Conta c = conta(e.getKey());
                c.skin = e.getValue().getAsJsonObject().get("id").getAsString();
                c.slim = e.getValue().getAsJsonObject().get("slim").getAsBoolean();
            }
            for (JsonElement el : JsonParser.parseString(q.getOrDefault("eventos", "[]")).getAsJsonArray()) {
                JsonObject ev = el.getAsJsonObject();
                Conta c = conta(ev.get("nome").getAsString());
                int antes = patente(c.xp);
                switch (ev.get("tipo").getAsString()) {
                    case "morte" -> somar(c, "mortes", 1, 0, 0);
                    case "abate" -> {
                        somar(c, "abates", 1, 100, 50);
                        if (ev.has("arma")) c.maisUsados.merge(ev.get("arma").getAsString(), 1L, Long::sum);
                    }
                    case "zumbi" -> somar(c, "zumbis", 1, 10, 5);
                    case "tempo" -> {
                        long s = ev.has("qtd") ? ev.get("qtd").getAsLong() : 0;
                        somar(c, "tempo", s, s / 12, s / 30);
                    }
                    case "posicao" -> c.posicao = ev.has("extra") ? ev.get("extra").getAsString() : null;
                    default -> { }
                }
                if (ev.has("mvp") && ev.get("mvp").getAsBoolean()) somar(c, "mvp", 1, 50, 10);
                int depois = patente(c.xp);
                if (depois > antes) {
                    c.coins += 1000L * depois; // recompensa da patente
                    subiu.add(o("nome", c.nome, "patente", depois));
                }
                patentes.addProperty(c.nome, depois);
            }
        } catch (RuntimeException e) {
            return erro("Lote inválido: " + e.getMessage());
        }
        Set<String> lower = new LinkedHashSet<>();
        on.forEach(n -> { lower.add(low(n)); patentes.addProperty(n, patente(conta(n).xp)); });
        ONLINE.put(srv, lower);
        ONLINE_EM.put(srv, System.currentTimeMillis());
        return o("ok", true, "patentes", patentes, "subiu", subiu);
    }

    private static void somar(Conta c, String stat, long qtd, long xp, long pv) {
        c.stats.merge(stat, qtd, Long::sum);
        c.xp += xp;
        long ganho = pv * (100 + bonus(c)) / 100;
        c.pv += ganho;
        c.pvTotal += ganho;
        avancar(c);
    }

    // ─── contas e sessões ───

    private static JsonObject entrar(Map<String, String> q, boolean registrar) {
        String nome = q.getOrDefault("nome", "").trim(), senha = q.getOrDefault("senha", "");
        boolean dark = DarkLoginBridge.available();
        Conta c = d.contas.get(low(nome));
        if (registrar) {
            if (!nome.matches("\\w{3,16}")) return erro("Nome inválido: use de 3 a 16 letras, números ou _.");
            if (senha.length() < 6) return erro("A senha precisa de pelo menos 6 caracteres.");
            String r = dark ? DarkLoginBridge.register(nome, senha) : c != null && c.senha != null ? "jaRegistrado" : "ok";
            if (r.equals("jaRegistrado")) return erro("Esse nome já tem conta.");
            if (!r.equals("ok")) return erro(r.equals("senhaInvalida") ? "Senha inválida." : "Serviço de login indisponível.");
            if (c == null) c = conta(nome);
            if (c.stats.isEmpty() && c.xp == 0) c.nome = nome;
            if (!dark) c.senha = hash(nome, senha);
        } else {
            String r = dark ? DarkLoginBridge.login(nome, senha)
                : c == null || c.senha == null ? "naoRegistrado" : c.senha.equals(hash(c.nome, senha)) ? "ok" : "senha";
            if (r.equals("naoRegistrado")) return erro("Conta não encontrada.");
            if (r.equals("senha")) return erro("Senha incorreta.");
            if (!r.equals("ok")) return erro("Serviço de login indisponível.");
            if (c == null) c = conta(dark ? DarkLoginBridge.realName(nome) : nome);
        }
        String n = c.nome;
        if (c.banido) return o("erro", "Conta banida.", "banido", true);
        boolean livre = d.staff.stream().anyMatch(n::equalsIgnoreCase) || cfg.devs.stream().anyMatch(n::equalsIgnoreCase);
        if (d.manutencao && !livre) return o("erro", "Servidor em manutenção: " + d.motivo, "manutencao", true);
        if (d.whitelist && !livre && d.lista.stream().noneMatch(n::equalsIgnoreCase))
            return o("erro", "Acesso antecipado: sua conta ainda não foi liberada.", "acesso", true);
        String token = token(16);
        d.sessoes.put(token, low(n));
        c.cliente = q.get("cliente");
        c.visto = System.currentTimeMillis();
        return o("token", token, "nome", n);
    }

    private static Conta sessao(Map<String, String> q) {
        String conta = d.sessoes.get(q.getOrDefault("token", ""));
        return conta == null ? null : d.contas.get(conta);
    }

    private static Conta conta(String nome) {
        return d.contas.computeIfAbsent(low(nome), k -> {
            Conta c = new Conta();
            c.nome = nome;
            return c;
        });
    }

    // ─── respostas ───

    private static JsonObject status() {
        JsonObject r = o("manutencao", d.manutencao, "motivo", d.motivo, "agora", System.currentTimeMillis(), "fim", d.fim, "abertura", d.abertura);
        for (String m : modos().keySet())
            r.add(m, o("emPartida", PARTIDA.getOrDefault(m, Set.of()).size(), "naFila", FILA.getOrDefault(m, Set.of()).size()));
        return r;
    }

    private static JsonObject loja() {
        JsonObject r = cat.deepCopy();
        JsonArray ult = new JsonArray(), top = new JsonArray();
        long agora = System.currentTimeMillis();
        for (int i = d.compras.size() - 1; i >= 0 && ult.size() < 8; i--) {
            long min = (agora - Long.parseLong(d.compras.get(i)[2])) / 60_000;
            ult.add(o("nome", d.compras.get(i)[0], "item", d.compras.get(i)[1], "quando", min < 1 ? "agora" : min < 60 ? min + " min" : min / 60 + " h"));
        }
        d.contas.values().stream().filter(c -> c.xp > 0).sorted((a, b) -> Long.compare(b.xp, a.xp)).limit(3)
            .forEach(c -> top.add(o("nome", c.nome, "patente", patente(c.xp))));
        r.add("ultimas", ult);
        r.add("top", top);
        return r;
    }

    private static JsonObject perfil(Conta c) {
        int p = patente(c.xp);
        JsonObject eq = GSON.toJsonTree(c.equipado).getAsJsonObject();
        eq.add("armas", GSON.toJsonTree(c.armas));
        JsonObject decor = GSON.toJsonTree(c.decor).getAsJsonObject();
        decor.add("compradas", GSON.toJsonTree(c.compradas));
        JsonArray missoes = new JsonArray();
        if (cat.has("missoes")) for (JsonElement e : cat.getAsJsonArray("missoes")) {
            JsonObject m = e.getAsJsonObject();
            long feito = c.stats.getOrDefault(m.get("stat").getAsString(), 0L);
            missoes.add(o("id", m.get("id").getAsString(), "nome", m.get("nome").getAsString(), "progresso", Math.min(feito, num(m, "meta")),
                "meta", num(m, "meta"), "feita", feito >= num(m, "meta")));
        }
        return o("nome", c.nome, "xp", c.xp, "patente", p, "xpAtual", 100L * (p - 1) * (p - 1), "xpProxima", 100L * p * p,
            "stats", GSON.toJsonTree(c.stats), "itens", c.itens, "equipado", eq, "maisUsados", GSON.toJsonTree(c.maisUsados),
            "estoque", GSON.toJsonTree(c.estoque), "decor", decor, "missoes", missoes);
    }

    private static JsonObject ranking(String tipo, Conta eu) {
        if (!List.of("patente", "abates", "mortes", "zumbis", "coins", "cash").contains(tipo)) return erro("Ranking desconhecido.");
        List<Conta> l = new ArrayList<>(d.contas.values());
        l.sort((a, b) -> Long.compare(valor(b, tipo), valor(a, tipo)));
        JsonArray lista = new JsonArray();
        l.stream().limit(10).forEach(c -> lista.add(o("nome", c.nome, "patente", patente(c.xp), "valor", valor(c, tipo))));
        return o("lista", lista, "voce", o("valor", valor(eu, tipo), "posicao", l.indexOf(eu) + 1));
    }

    private static long valor(Conta c, String tipo) {
        return switch (tipo) {
            case "patente" -> c.xp;
            case "coins" -> c.coins;
            case "cash" -> c.cash;
            default -> c.stats.getOrDefault(tipo, 0L);
        };
    }

    private static JsonObject carreira(Conta c) {
        sortear(c);
        JsonArray sorteio = new JsonArray();
        c.sorteio.forEach(id -> sorteio.add(o("id", id, "custo", custo(id))));
        return o("pv", c.pv, "total", c.pvTotal, "alvo", c.alvo, "custo", c.alvo == null ? 0 : custo(c.alvo),
            "podeTrocar", !c.trocou, "bonus", bonus(c), "sorteio", sorteio, "liberados", c.liberados);
    }

    /** Alvo alcançado: libera, desconta o PV e abre um sorteio novo. */
    private static void avancar(Conta c) {
        while (c.alvo != null && c.pv >= custo(c.alvo)) {
            c.pv -= custo(c.alvo);
            c.liberados.add(c.alvo);
            c.alvo = null;
            c.trocou = false;
        }
    }

    private static void sortear(Conta c) {
        if (c.alvo != null || !c.sorteio.isEmpty()) return;
        List<String> livres = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray("acessorios")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (!c.liberados.contains(id)) livres.add(id);
        }
        while (c.sorteio.size() < 3 && !livres.isEmpty()) c.sorteio.add(livres.remove(RNG.nextInt(livres.size())));
    }

    private static long custo(String id) {
        for (JsonElement e : cat.getAsJsonArray("acessorios"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return num(e.getAsJsonObject(), "custo");
        return Long.MAX_VALUE;
    }

    private static int bonus(Conta c) {
        JsonObject v = achar("vips", rank(c));
        return v != null && v.has("bonus") && v.getAsJsonObject("bonus").has("pv") ? v.getAsJsonObject("bonus").get("pv").getAsInt() : 0;
    }

    private static String rank(Conta c) {
        return c.rank != null && c.rankExpira > System.currentTimeMillis() ? c.rank : "";
    }

    private static final String[] LISTAS = {"armas", "armaduras", "facas", "secundarias", "skins", "equipamentos", "pecas"};

    private static JsonObject comprar(Conta c, Map<String, String> q) {
        String id = q.getOrDefault("item", ""), moeda = q.getOrDefault("moeda", "");
        JsonObject item = null;
        for (String l : LISTAS) if (item == null) item = achar(l, id);
        if (item == null) return erro("Item não encontrado.");
        if (!moeda.equals("coins") && !moeda.equals("cash")) return erro("Moeda inválida.");
        boolean consumivel = item.has("consumivel") && item.get("consumivel").getAsBoolean();
        long qtd = consumivel ? Math.max(1, Math.min(99, numero(q.getOrDefault("qtd", "1")))) : 1;
        long preco = num(item, moeda) * qtd;
        if (patente(c.xp) < Math.max(1, num(item, "patente"))) return erro("Precisa da patente " + num(item, "patente") + ".");
        if (!consumivel && c.itens.contains(id)) return erro("Você já tem este item.");
        if (preco <= 0) return erro("Não está à venda por " + moeda + ".");
        if ((moeda.equals("cash") ? c.cash : c.coins) < preco) return erro(moeda.equals("cash") ? "Cash insuficiente." : "Coins insuficientes.");
        if (moeda.equals("cash")) c.cash -= preco; else c.coins -= preco;
        if (consumivel) c.estoque.merge(id, (int) qtd, Integer::sum); else c.itens.add(id);
        d.compras.add(new String[] {c.nome, item.get("nome").getAsString(), String.valueOf(System.currentTimeMillis())});
        return o("ok", true, "saldo", moeda.equals("cash") ? c.cash : c.coins, "qtd", consumivel ? c.estoque.get(id) : 1);
    }

    private static JsonObject equipar(Conta c, Map<String, String> q) {
        if (q.containsKey("classe")) {
            if (!List.of("fuzileiro", "medico", "engenheiro", "sniper").contains(q.get("classe"))) return erro("Classe inválida.");
            c.equipado.put("classe", q.get("classe"));
            return o("ok", true);
        }
        String id = q.getOrDefault("item", "");
        if (id.startsWith("padrao:")) {
            c.armas.remove("skin_" + id.substring(7));
            return o("ok", true);
        }
        for (String l : LISTAS) {
            JsonObject item = achar(l, id);
            if (item == null) continue;
            boolean gratis = num(item, "coins") == 0 && num(item, "cash") == 0;
            if (!gratis && !c.itens.contains(id) && c.estoque.getOrDefault(id, 0) <= 0) return erro("Você não tem este item.");
            switch (l) {
                case "armas" -> c.equipado.put("primaria", id);
                case "facas" -> c.equipado.put("faca", id);
                case "secundarias" -> c.equipado.put("secundaria", id);
                case "armaduras" -> c.equipado.put("armadura", id);
                case "skins" -> c.armas.put("skin_" + item.get("arma").getAsString(), id);
                default -> c.armas.put(q.getOrDefault("espaco", item.has("slot") ? item.get("slot").getAsString() : l), id);
            }
            return o("ok", true);
        }
        return erro("Item não encontrado.");
    }

    private static JsonObject decor(String nomes) {
        JsonObject jog = new JsonObject();
        for (String n : nomes.split(",")) {
            Conta c = d.contas.get(low(n.trim()));
            if (c != null) jog.add(low(c.nome), o("banner", c.decor.get("banner"), "insignia", c.decor.get("insignia"),
                "cor", c.decor.get("cor"), "rank", rank(c)));
        }
        return o("jogadores", jog);
    }

    private static JsonObject decorItem(String tipo, String id) {
        if (cat.has("decor")) for (JsonElement e : cat.getAsJsonArray("decor")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("tipo").getAsString().equals(tipo) && o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    private static JsonObject chat(Conta eu, Map<String, String> q) {
        long desde = numero(q.getOrDefault("desde", "0"));
        String canal = q.getOrDefault("canal", "todos");
        JsonArray msgs = new JsonArray();
        for (JsonObject m : CHAT) {
            boolean priv = m.get("canal").getAsString().equals("privado");
            boolean meu = eu != null && (m.get("nome").getAsString().equals(eu.nome) || m.has("para") && m.get("para").getAsString().equals(eu.nome));
            if (m.get("id").getAsLong() > desde && (canal.equals("todos") ? !priv || meu : m.get("canal").getAsString().equals(canal)))
                msgs.add(m);
        }
        JsonArray on = new JsonArray();
        ONLINE.forEach((srv, nicks) -> { if (System.currentTimeMillis() - ONLINE_EM.get(srv) < 60_000)
            nicks.forEach(n -> on.add(o("nome", d.contas.containsKey(n) ? d.contas.get(n).nome : n, "onde", srv))); });
        d.contas.values().forEach(c -> { if (c.cliente != null && System.currentTimeMillis() - c.visto < 45_000) on.add(o("nome", c.nome, "onde", "launcher")); });
        return o("mensagens", msgs, "ultimo", CHAT.isEmpty() ? 0 : CHAT.get(CHAT.size() - 1).get("id").getAsLong(), "online", on);
    }

    private static JsonObject fila(Conta c) {
        for (String m : modos().keySet()) {
            if (PARTIDA.getOrDefault(m, Set.of()).contains(low(c.nome))) return o("estado", "pronto", "modo", m);
            Set<String> f = FILA.getOrDefault(m, Set.of());
            if (f.contains(low(c.nome))) return o("estado", "fila", "modo", m, "jogadores", f.size(), "minimo", num(modos().getAsJsonObject(m), "minimo"));
        }
        return o("estado", "fora");
    }

    private static void sairFilas(Conta c) {
        FILA.values().forEach(f -> f.remove(low(c.nome)));
        PARTIDA.values().forEach(f -> f.remove(low(c.nome)));
    }

    private static Sala salaDe(Conta c) {
        for (Sala s : SALAS.values()) if (s.membros.containsKey(low(c.nome))) return s;
        return null;
    }

    private static int lado(Sala s, int lado) {
        return (int) s.membros.values().stream().filter(m -> m.time == lado).count();
    }

    private static boolean mapaValido(String modo, String mapa) {
        for (JsonElement e : modos().getAsJsonObject(modo).getAsJsonArray("mapas"))
            if (e.getAsJsonObject().get("id").getAsString().equals(mapa)) return true;
        return false;
    }

    /** Todos prontos e no mínimo: a partida começa e cada pronto recebe "conectar" (uma vez). */
    private static void iniciar(Sala s) {
        long prontos = s.membros.values().stream().filter(m -> m.pronto).count();
        boolean todos = prontos == s.membros.size() && prontos >= num(modos().getAsJsonObject(s.modo), "minimo");
        if (s.fase.equals("WAITING") && todos) s.fase = "RUNNING";
        if (s.fase.equals("RUNNING"))
            s.membros.values().forEach(m -> { if (m.pronto && !m.jogando) { m.jogando = true; m.conectar = true; } });
    }

    private static JsonObject sala(Sala s, Conta c) {
        JsonObject modo = modos().getAsJsonObject(s.modo);
        Membro eu = s.membros.get(low(c.nome));
        Map<String, Integer> votos = new HashMap<>();
        s.membros.values().forEach(m -> { if (!m.voto.isEmpty()) votos.merge(m.voto, 1, Integer::sum); });
        JsonArray mapas = new JsonArray(), jogadores = new JsonArray(), jogando = new JsonArray();
        String mapa = "";
        int mais = -1;
        for (JsonElement e : modo.getAsJsonArray("mapas")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            int v = votos.getOrDefault(id, 0);
            if (v > mais) { mais = v; mapa = id; }
            mapas.add(o("id", id, "nome", e.getAsJsonObject().get("nome").getAsString(), "votos", v));
        }
        s.membros.forEach((k, m) -> {
            Conta j = d.contas.get(k);
            jogadores.add(o("nome", j.nome, "time", m.time, "classe", m.classe, "patente", patente(j.xp), "pronto", m.pronto, "jogando", m.jogando));
            if (m.jogando) jogando.add(j.nome);
        });
        boolean conectar = eu.conectar;
        eu.conectar = false;
        return o("estado", conectar ? "conectar" : "sala", "modo", modo.get("nome").getAsString(), "modoId", s.modo, "mapa", mapa,
            "max", num(modo, "max"), "minimo", num(modo, "minimo"), "meta", num(modo, "meta"), "minutos", num(modo, "minutos"),
            "fase", s.fase, "segundos", s.fase.equals("WAITING") ? -1 : 0, "jogadores", jogadores, "naSala", s.membros.size(),
            "prontos", s.membros.values().stream().filter(m -> m.pronto).count(), "pronto", eu.pronto, "lado", eu.time,
            "mapas", mapas, "voto", eu.voto, "jogando", jogando, "chat", GSON.toJsonTree(s.chat));
    }

    // ─── utilidades ───

    private static JsonObject modos() { return cat.getAsJsonObject("modos"); }

    private static JsonObject achar(String lista, String id) {
        if (!cat.has(lista)) return null;
        for (JsonElement e : cat.getAsJsonArray(lista))
            if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    static int patente(long xp) { return (int) Math.min(90, 1 + (long) Math.sqrt(xp / 100.0)); }

    private static long num(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsLong() : 0; }

    private static long numero(String s) {
        try { return Long.parseLong(s == null ? "" : s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static String low(String s) { return s.toLowerCase(Locale.ROOT); }

    private static String token(int bytes) {
        byte[] b = new byte[bytes];
        RNG.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String hash(String nome, String senha) {
        try {
            return HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256")
                .digest((low(nome) + ":" + senha).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject erro(String msg) { return o("erro", msg); }

    /** Objeto JSON de pares chave/valor (textos, números, booleanos, coleções e elementos JSON). */
    private static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) r.add(k, e);
            else if (v instanceof Collection<?> c) r.add(k, GSON.toJsonTree(c));
            else if (v instanceof Number n) r.addProperty(k, n);
            else if (v instanceof Boolean b) r.addProperty(k, b);
            else if (v != null) r.addProperty(k, v.toString());
            else r.add(k, com.google.gson.JsonNull.INSTANCE);
        }
        return r;
    }

    /** Catálogo de fábrica (loja, ranks, acessórios da carreira, missões e modos), trocado por config/rizomaui/loja.json. */
    private static final String CATALOGO = """
        {"pacotes":[{"cash":500,"preco":"5,00"},{"cash":1100,"bonus":100,"preco":"10,00"},{"cash":2400,"bonus":400,"bonusCoins":5000,"preco":"20,00","tag":"MAIS VENDIDO"},
         {"cash":6500,"bonus":1500,"preco":"50,00"},{"cash":13500,"bonus":3500,"preco":"100,00","tag":"MELHOR VALOR"},{"cash":27775,"bonus":7775,"preco":"200,00"}],
         "promo":{"tag":"","titulo":"","texto":""},"destaques":[],"caixas":[],
         "vips":[{"id":"soldado","nome":"Soldado","cor":"#5CC8F0","cash":600,"dias":30,"bonus":{"pv":10},"beneficios":["+10% de PV"]},
          {"id":"elite","nome":"Elite","cor":"#B07CF0","cash":1400,"dias":30,"destaque":true,"bonus":{"pv":25},"beneficios":["+25% de PV"]}],
         "armas":[{"id":"ak47","nome":"AK-47","tipo":"Fuzil","classe":"Fuzileiro","classeId":"fuzileiro","tacz":"tacz:ak47","patente":1},
          {"id":"m4a1","nome":"M4A1","tipo":"Fuzil","classe":"Fuzileiro","classeId":"fuzileiro","tacz":"tacz:m4a1","patente":2,"coins":4000,"cash":100},
          {"id":"awp","nome":"AWP","tipo":"Sniper","classe":"Sniper","classeId":"sniper","tacz":"tacz:ai_awp","patente":5,"coins":25000,"cash":600}],
         "armaduras":[{"id":"armadura_base","nome":"Uniforme Recruta","tipo":"Armadura base","patente":1},
          {"id":"colete_tatico_1","nome":"Colete Tático I","tipo":"Leve","patente":2,"coins":3000,"cash":80,"defesa":14}],
         "facas":[{"id":"faca","nome":"Faca","tipo":"Faca","patente":1}],"secundarias":[{"id":"glock","nome":"Glock 17","tipo":"Pistola","patente":1}],
         "skins":[{"id":"ak47_dragao","arma":"ak47","nome":"AK-47 Dragão Dourado","raridade":"Lendária","cash":1200}],
         "equipamentos":[{"id":"granada","nome":"Granada","slot":"granada","consumivel":true,"coins":500},
          {"id":"kit_medico","nome":"Kit médico","slot":"tatico","consumivel":true,"coins":300}],
         "pecas":[],
         "decor":[{"tipo":"banner","id":"chamas","coins":2000},{"tipo":"cor","id":"ouro","coins":5000}],
         "missoes":[{"id":"abates10","nome":"Abata 10 jogadores","stat":"abates","meta":10},{"id":"zumbis50","nome":"Elimine 50 zumbis","stat":"zumbis","meta":50}],
         "acessorios":[{"id":"tacz:scope_acog_ta31","custo":100},{"id":"tacz:muzzle_silencer_mirage","custo":100},{"id":"tacz:grip_vertical","custo":100},
          {"id":"tacz:laser_compact","custo":200},{"id":"tacz:stock_tactical","custo":200},{"id":"tacz:scope_elcan","custo":400}],
         "modos":{"tdm":{"nome":"Team Deathmatch","max":10,"minimo":2,"meta":50,"minutos":10,"mapas":[{"id":"deposito","nome":"Depósito"},{"id":"vila","nome":"Vila"}]},
          "ffa":{"nome":"Free for All","max":10,"minimo":2,"meta":30,"minutos":8,"mapas":[{"id":"arena","nome":"Arena"}]}}}
        """;
}
