// Stand-in for Minecraft's SoundManager: knows sound ids, hands playing sounds to the engine.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();
    private final Map<String, Set<String>> soundsJson = new HashMap<>();
    /** Stand-in: every sound started, in order (for the tests). */
    public final List<SoundInstance> played = new ArrayList<>();

    /** A sound is known when it is registered or listed in assets/<namespace>/sounds.json. */
    @Nullable
    public WeighedSoundEvents getSoundEvent(ResourceLocation id) {
        // Registered ids count as known here without a sounds.json entry, and one file per
        // namespace is read; the game merges every pack's sounds.json.
        boolean known = BuiltInRegistries.SOUND_EVENT.containsKey(id)
                || soundsJson.computeIfAbsent(id.getNamespace(), this::readSoundsJson).contains(id.getPath());
        return known ? new WeighedSoundEvents(id) : null;
    }

    private Set<String> readSoundsJson(String namespace) {
        var res = Minecraft.getInstance().getResourceManager().getResource(ResourceLocation.fromNamespaceAndPath(namespace, "sounds.json"));
        if (res.isEmpty()) return Set.of();
        try (Reader r = new InputStreamReader(res.get().open(), StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            return Set.copyOf(o.keySet());
        } catch (Exception e) {
            return Set.of();
        }
    }

    /** Unknown sounds are not played, like the real game. */
    public void play(SoundInstance sound) {
        if (getSoundEvent(sound.getLocation()) == null) return;
        played.add(sound);
        soundEngine.play(sound);
    }

    public void stop(SoundInstance sound) { soundEngine.stop(sound); }

    public void stop() { soundEngine.stopAll(); }

    public boolean isActive(SoundInstance sound) { return soundEngine.isActive(sound); }

    /** Stand-in: the sounds playing now. */
    public Collection<SoundInstance> getPlaying() { return soundEngine.playing(); }

    public void tick(boolean paused) { if (!paused) soundEngine.tick(); }
}
