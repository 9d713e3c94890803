// Stand-in for Minecraft's Util: clock, background executor and the platform's URL opener.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);
    /** Nanosecond clock behind getMillis(); replaceable (as in the game) to control time. */
    public static LongSupplier timeSource = System::nanoTime;
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    public static long getMillis() { return timeSource.getAsLong() / 1_000_000L; }
    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
    public static OS getPlatform() { return OS.UNKNOWN; }

    public enum OS {
        UNKNOWN;

        /** URIs asked to be opened in a browser; headless, so they are only recorded. */
        public static final List<String> OPENED = new ArrayList<>();

        public void openUri(String uri) { OPENED.add(uri); }
    }
}
