// Stand-in for Minecraft's LerpingBossEvent: a client boss bar whose progress eases to the target value.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    private static final long LERP_MS = 100L;
    protected float targetPercent;
    protected long setTime;

    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
        this.targetPercent = progress;
        this.progress = progress;
        this.setTime = Util.getMillis();
    }

    @Override
    public void setProgress(float progress) {
        this.progress = getProgress();
        this.targetPercent = progress;
        this.setTime = Util.getMillis();
    }

    @Override
    public float getProgress() {
        float t = Math.min(1f, (Util.getMillis() - setTime) / (float) LERP_MS);
        return progress + (targetPercent - progress) * t;
    }
}
