// Stand-in for TaCZ's ParameterizedCache: a modifier (value + addend) * multiplier.
package com.tacz.guns.api.modifier;

public class ParameterizedCache<T> {
    private final double addend;
    private double multiplier;

    public ParameterizedCache(double addend, double multiplier) {
        this.addend = addend;
        this.multiplier = multiplier;
    }

    public double eval(double value) { return (value + addend) * multiplier; }
}
