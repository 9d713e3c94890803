package host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

/** One started game per test JVM (the stand-in's registries and buses are static), with the local player "Dev". */
public final class Jogo {
    private static Host host;
    private static ServerPlayer dev;

    public static synchronized Host host() {
        if (host == null) {
            try {
                host = Host.start(Files.createTempDirectory("lanromex-game"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            dev = host.login("Dev");
        }
        return host;
    }

    public static ServerPlayer dev() {
        host();
        return dev;
    }

    public static Path dir() {
        return host().server.getServerDirectory();
    }

    private Jogo() {}
}
