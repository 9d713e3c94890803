/*
 * Registers one variable-range sound event for each top-level key in the bundled sounds.json, in
 * file order, and records each holder in ALL under that key.
 */
package br.com.lanromex.rizomamc.registry;

import br.com.lanromex.rizomamc.LanromexMC;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LanromexSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
        DeferredRegister.create(Registries.SOUND_EVENT, "rizomamc");
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> ALL = new LinkedHashMap<>();

    static {
        for (String sound : LanromexCatalog.sounds()) {
            // The event's id is the key passed through LanromexMC.id, while ALL keeps the bare key
            // for lookups.
            ALL.put(sound, SOUNDS.register(sound, () -> SoundEvent.createVariableRangeEvent(LanromexMC.id(sound))));
        }
    }

    private LanromexSounds() {
    }
}
