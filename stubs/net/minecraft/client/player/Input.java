// Stand-in for Minecraft's Input (KeyboardInput): the movement keys read each client tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class Input {
    public boolean jumping, shiftKeyDown;

    public void tick(Options options) {
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
    }
}
