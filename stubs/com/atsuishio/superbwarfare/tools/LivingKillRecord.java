// Stand-in for SuperbWarfare's LivingKillRecord: one kill-feed line (who killed whom, and when).
package com.atsuishio.superbwarfare.tools;

import net.minecraft.world.entity.Entity;

public class LivingKillRecord {
    private final Entity attacker, target;
    public int tick;

    public LivingKillRecord(Entity attacker, Entity target) {
        this.attacker = attacker;
        this.target = target;
    }

    public Entity getAttacker() { return attacker; }
    public Entity getTarget() { return target; }
}
