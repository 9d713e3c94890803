// Stand-in for Blaze3D's Window: a fixed-size headless window with a gui scale.
package com.mojang.blaze3d.platform;

public class Window {
    private int width = 1920, height = 1080;
    private double guiScale = 2;

    public long getWindow() { return 0L; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public double getGuiScale() { return guiScale; }
    public void setGuiScale(double scale) { guiScale = scale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
