// Stand-in for Minecraft's SoundEngine: no audio; keeps the playing sounds and ends them after a plain duration.
package net.minecraft.client.sounds;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundEngine {
    /** Ticks a non-looping sound stays playing (there is no audio to measure). */
    public static final int PLAY_TICKS = 40;
    private final Map<SoundInstance, Channel> instanceToChannel = new LinkedHashMap<>();
    private int tickCount;

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        instanceToChannel.put(sound, new Channel(tickCount));
    }

    public void stop(SoundInstance sound) {
        Channel c = instanceToChannel.remove(sound);
        if (c != null) c.stopped = true;
    }

    public void stopAll() {
        instanceToChannel.values().forEach(c -> c.stopped = true);
        instanceToChannel.clear();
    }

    public boolean isActive(SoundInstance sound) { return instanceToChannel.containsKey(sound); }

    java.util.List<SoundInstance> playing() { return java.util.List.copyOf(instanceToChannel.keySet()); }

    public void tick() {
        tickCount++;
        instanceToChannel.entrySet().removeIf(e -> {
            SoundInstance s = e.getKey();
            if (s instanceof TickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) return e.getValue().stopped = true;
            }
            return !s.isLooping() && tickCount - e.getValue().start >= PLAY_TICKS && (e.getValue().stopped = true);
        });
    }

    /** The (silent) channel of one playing sound. */
    public static final class Channel {
        final int start;
        boolean stopped;

        Channel(int start) { this.start = start; }

        public boolean isStopped() { return stopped; }
    }
}
