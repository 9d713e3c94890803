// Stand-in for Minecraft's EntityBoundSoundInstance: a sound bound to an entity; it stops when the entity is removed.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private final Entity entity;
    private boolean stopped;

    public EntityBoundSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, Entity entity, long seed) {
        super(sound, source, RandomSource.create(seed));
        this.volume = volume;
        this.pitch = pitch;
        this.entity = entity;
        tick();
    }

    @Override public boolean isStopped() { return stopped; }

    @Override
    public void tick() { if (entity.isRemoved()) stopped = true; }
}
