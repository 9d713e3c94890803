// Stand-in for Minecraft's OptionInstance: one option value with get/set.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initial) {
        this.caption = caption;
        this.value = initial;
    }

    public T get() { return value; }
    public void set(T value) { this.value = value; }

    @Override public String toString() { return caption + "=" + value; }
}
