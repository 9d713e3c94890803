// Stand-in for LWJGL's GLFW binding (the window and input device): the key codes the mods name and the mouse buttons held.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

public final class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0, GLFW_MOUSE_BUTTON_MIDDLE = 2;
    public static final int GLFW_KEY_1 = 49, GLFW_KEY_2 = 50, GLFW_KEY_4 = 52;
    public static final int GLFW_KEY_E = 69, GLFW_KEY_F = 70, GLFW_KEY_H = 72, GLFW_KEY_J = 74, GLFW_KEY_M = 77, GLFW_KEY_Q = 81;
    public static final int GLFW_KEY_ESCAPE = 256, GLFW_KEY_TAB = 258;
    /** Mouse buttons held down now (the stand-in's MouseHandler reports presses and releases here). */
    public static final Set<Integer> BUTTONS = new HashSet<>();

    public static int glfwGetMouseButton(long window, int button) {
        return BUTTONS.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    private GLFW() {}
}
