/*
 * Holds a single static easing function.
 */
package com.mivorio.dev86290.app221258;

public final class EasingUtil {
    // cubic ease-out starting at 0
    public static float easeOutCubic(float time, float change, float duration) {
        // Halfway through, t is -0.5, giving (1 - 0.125) * change = 0.875 * change; at time =
        // duration the result is the full change.
        float t = (time / duration) - 1.0f;
        return (((t * t * t) + 1.0f) * change) + 0.0f;
    }
}
