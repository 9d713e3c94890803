// Stand-in for Minecraft's Score: value, optional display name and number format of one score.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public class Score implements ScoreAccess {
    private int value;
    private Component display;
    private NumberFormat numberFormat;

    @Override
    public int get() { return value; }
    @Override
    public void set(int value) { this.value = value; }
    public int value() { return value; }
    public Component display() { return display; }
    public void display(Component display) { this.display = display; }
    public NumberFormat numberFormat() { return numberFormat; }
    public void numberFormatOverride(NumberFormat format) { numberFormat = format; }
}
