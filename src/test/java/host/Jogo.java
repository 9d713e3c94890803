package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

/**
 * The game a test class plays: started once per test JVM (surefire forks one per class) in a new temporary
 * game folder, with the local player "Dev" logged in. {@link #iniciar} lets a class write files (configs) first.
 */
public final class Jogo {
    /**
     * Static, so a test JVM holds one game and one player for all its tests.
     */
    private static Host host;
    private static ServerPlayer dev;

    public interface Preparo {
        void em(Path pasta) throws IOException;
    }

    public static synchronized Host iniciar(Preparo preparo) {
        // Files are written before the start, so a second preparo could not take effect; it throws
        // instead.
        if (host != null) throw new IllegalStateException("o jogo já começou");
        try {
            Path pasta = Files.createTempDirectory("lanromex-jogo");
            // the account server the game posts to (stats, ingress) is this machine, on a closed port, unless a test says otherwise
            escrever(pasta, "config/rizomaui/api.json", "{\"urlAutoridade\":\"http://localhost:" + portaLivre() + "\"}");
            // Runs after the default api.json is written, so a test can overwrite that file.
            preparo.em(pasta);
            host = Host.start(pasta);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dev = host.login("Dev");
        host.tick(1);
        return host;
    }

    public static synchronized Host host() {
        // The first call without iniciar starts the game with nothing written beyond the default
        // config.
        return host != null ? host : iniciar(pasta -> {});
    }

    public static ServerPlayer dev() {
        // Starts the game if needed, so dev is set before it is returned.
        host();
        return dev;
    }

    /** A loopback port nothing listens on (free when asked). */
    public static int portaLivre() throws IOException {
        // Port 0 lets the system choose a free port. The socket is closed on return, so the port
        // is free but not reserved.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Writes a text file under the game folder, creating its folders. */
    public static void escrever(Path pasta, String caminho, String texto) throws IOException {
        Path f = pasta.resolve(caminho);
        Files.createDirectories(f.getParent());
        // Replaces an existing file.
        Files.writeString(f, texto);
    }

    private Jogo() {}
}
