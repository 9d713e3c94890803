/*
 * Keeps the UI and launcher settings as one lazily created instance. The first get() loads it from
 * the JSON file in the game's config folder through the shared Gson, runs the version migrations
 * in order, reads the session token from its own file under the user's home and saves the result.
 * save() writes the json and the token separately, each through a temporary file. Read and write
 * errors are printed to stderr and never thrown, so callers always get an instance, falling back
 * to the field defaults.
 */
package br.com.lanromex.ui.client;

import br.com.lanromex.ui.MenuData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Configuração da UI / launcher, persistida em {@code rizomaui-launcher.json}
 * (JSON na pasta config do Minecraft). Campos {@code transient} não são gravados.
 */
final class LauncherConfig {
    String ultimoUsuario = "";
    /** Endereços dos servidores. */
    String enderecoDayz = "dayz.jogo.example";
    String enderecoTdm = "minigames.jogo.example";
    String enderecoFfa = "minigames.jogo.example";
    String discord = "https://discord.jogo.example";
    boolean ativo = true;

    /** Saldo do jogador (coins/cash), atualizado pelo servidor ({@code InvClient.saldo}). */
    String coins = "0";
    String cash = "0";

    int nivel = 1;
    boolean fonteNova = true;
    boolean armaNaMaoTeste = false;
    transient int onlineTotal;
    transient boolean dev;
    String enderecoDev = "localhost:25566";

    /** Rank do jogador, vindo do servidor (não persistido). */
    transient String rankId = "";
    transient long rankExpira;
    transient List<long[]> rankDias = new ArrayList<>();
    transient List<String> rankIds = new ArrayList<>();

    /** Bônus vindos do servidor junto com o saldo. */
    int bonusVp;
    int bonusXp;
    int bonusCoins;

    int portaFila = 25586;
    String urlApi = "https://api.jogo.example";
    /** Token da sessão: guardado à parte, em {@code ~/.rizomamc/sessao.txt}, fora do json. */
    transient String token = "";
    /** Versão do formato salvo, usada para migrar valores antigos. */
    int versao;

    private static LauncherConfig instance;

    /**
     * Only the first call touches disk; later calls return the cached instance even if the files
     * change.
     */
    static LauncherConfig get() {
        if (instance == null) {
            instance = new LauncherConfig();
            try {
                Path arquivo = file();
                if (Files.exists(arquivo)) {
                    LauncherConfig lido = MenuData.GSON.fromJson(
                            Files.readString(arquivo, StandardCharsets.UTF_8), LauncherConfig.class);
                    // A file that parses to null, such as an empty file, keeps the fresh instance
                    // with its defaults.
                    if (lido != null) instance = lido;
                }
                // migrações por versão do formato
                if (instance.versao < 3) {
                    // This block does not raise versao on its own, because the later blocks always
                    // end at 4. A file with versao 0 gets its API url reset here, then moves to 2
                    // and then to 4 in a single load.
                    if (instance.urlApi == null || instance.urlApi.contains("localhost"))
                        instance.urlApi = "https://api.jogo.example";
                    instance.token = "";
                }
                // Through the v2 and v4 blocks together, a TDM address equal to the DayZ one is
                // first set to the local address and then, because it now starts with "localhost",
                // replaced by the default minigames address.
                if (instance.versao < 2) {
                    if (instance.enderecoTdm.equals(instance.enderecoDayz))
                        instance.enderecoTdm = "localhost:25566";
                    if (instance.enderecoFfa.equals(instance.enderecoDayz))
                        instance.enderecoFfa = "localhost:25566";
                    instance.versao = 2;
                }
                if (instance.versao < 4) {
                    if (instance.enderecoDayz.startsWith("localhost"))
                        instance.enderecoDayz = "dayz.jogo.example";
                    if (instance.enderecoTdm.startsWith("localhost"))
                        instance.enderecoTdm = "minigames.jogo.example";
                    if (instance.enderecoFfa.startsWith("localhost"))
                        instance.enderecoFfa = "minigames.jogo.example";
                    instance.versao = 4;
                }
                // The token is read after the migrations, so the v<3 reset only clears a value
                // that this read then replaces. A failure here is swallowed separately and does
                // not stop the save.
                try {
                    if (Files.exists(tokenFile()))
                        instance.token = Files.readString(tokenFile(), StandardCharsets.UTF_8).trim();
                } catch (Exception ignorado) {}
                // Saving right after loading writes the migrated values and the new versao back,
                // so the migrations run only once per file.
                save();
            } catch (Exception e) {
                System.err.println("[LanromexUI] Falha ao ler rizomaui-launcher.json: " + e);
            }
        }
        return instance;
    }

    /** Grava o json e o token (via arquivo temporário + move atômico); sem token, apaga o arquivo dele. */
    static void save() {
        try {
            Path arquivo = file();
            Files.createDirectories(arquivo.getParent());
            // The json is written to a sibling temporary file and then moved over the real one, so
            // a failed write never leaves a partly written settings file.
            Path tmp = arquivo.resolveSibling("rizomaui-launcher.json.tmp");
            Files.writeString(tmp, MenuData.GSON.toJson(instance), StandardCharsets.UTF_8);
            Files.move(tmp, arquivo, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            Path sessao = tokenFile();
            if (instance.token != null && !instance.token.isEmpty()) {
                Files.createDirectories(sessao.getParent());
                Path sessaoTmp = sessao.resolveSibling("sessao.txt.tmp");
                Files.writeString(sessaoTmp, instance.token, StandardCharsets.UTF_8);
                Files.move(sessaoTmp, sessao, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } else {
                // An empty or null token removes the session file, so clearing the token and
                // saving ends the stored session.
                Files.deleteIfExists(sessao);
            }
        } catch (Exception e) {
            System.err.println("[LanromexUI] Falha ao salvar rizomaui-launcher.json: " + e);
        }
    }

    private static Path tokenFile() {
        return Path.of(System.getProperty("user.home"), ".rizomamc", "sessao.txt");
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("rizomaui-launcher.json");
    }
}
