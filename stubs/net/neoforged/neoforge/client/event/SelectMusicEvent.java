// Stand-in for NeoForge's SelectMusicEvent: posted each client tick to pick the background music.
package net.neoforged.neoforge.client.event;

import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;

public class SelectMusicEvent extends Event {
    private Music music;

    /** music: the situational choice; playingMusic: what plays now. */
    public SelectMusicEvent(@Nullable Music music, @Nullable SoundInstance playingMusic) { this.music = music; }

    /**
     * playingMusic is dropped; NeoForge offers getPlayingMusic.
     */
    @Nullable public Music getMusic() { return music; }
    public void setMusic(@Nullable Music music) { this.music = music; }
}
