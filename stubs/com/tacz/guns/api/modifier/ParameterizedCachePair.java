// Stand-in for TaCZ's ParameterizedCachePair: two modifiers (recoil: left = pitch, right = yaw).
package com.tacz.guns.api.modifier;

public record ParameterizedCachePair<L, R>(ParameterizedCache<L> left, ParameterizedCache<R> right) {
}
