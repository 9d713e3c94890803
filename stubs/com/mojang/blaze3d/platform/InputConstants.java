// Stand-in for Blaze3D's InputConstants: key identities and a plain pressed-key set.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    /** Stand-in state: GLFW codes of the keyboard keys currently held. */
    public static final Set<Integer> DOWN = new HashSet<>();

    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }
        public int getValue() { return value; }

        public String getName() {
            return switch (type) {
                case MOUSE -> "key.mouse." + (value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value + 1));
                case SCANCODE -> "scancode." + value;
                case KEYSYM -> value == -1 ? "key.keyboard.unknown" : "key.keyboard." + label().toLowerCase().replace(' ', '.');
            };
        }

        /** Plain English label of the key (GLFW key codes). */
        String label() {
            if (type == Type.MOUSE) return value == 0 ? "Left Button" : value == 1 ? "Right Button" : value == 2 ? "Middle Button" : "Button " + (value + 1);
            if (type == Type.SCANCODE) return "Scancode " + value;
            if ((value >= 48 && value <= 57) || (value >= 65 && value <= 90)) return String.valueOf((char) value);
            if (value >= 290 && value <= 314) return "F" + (value - 289);
            if (value >= 320 && value <= 329) return "Keypad " + (value - 320);
            return switch (value) {
                case -1 -> "Not Bound";
                case 32 -> "Space"; case 39 -> "'"; case 44 -> ","; case 45 -> "-"; case 46 -> "."; case 47 -> "/";
                case 59 -> ";"; case 61 -> "="; case 91 -> "["; case 92 -> "\\"; case 93 -> "]"; case 96 -> "`";
                case 256 -> "Escape"; case 257 -> "Enter"; case 258 -> "Tab"; case 259 -> "Backspace"; case 260 -> "Insert";
                case 261 -> "Delete"; case 262 -> "Right Arrow"; case 263 -> "Left Arrow"; case 264 -> "Down Arrow"; case 265 -> "Up Arrow";
                case 266 -> "Page Up"; case 267 -> "Page Down"; case 268 -> "Home"; case 269 -> "End"; case 280 -> "Caps Lock";
                case 340 -> "Left Shift"; case 341 -> "Left Control"; case 342 -> "Left Alt"; case 344 -> "Right Shift";
                case 345 -> "Right Control"; case 346 -> "Right Alt";
                default -> "Key " + value;
            };
        }

        public Component getDisplayName() { return Component.literal(label()); }

        @Override public String toString() { return getName(); }
    }
}
