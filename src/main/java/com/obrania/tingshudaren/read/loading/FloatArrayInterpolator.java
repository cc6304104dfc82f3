/*
 * Maps an animation fraction onto a piecewise-linear curve through evenly spaced sample values,
 * returning exactly 0 and 1 for inputs outside (0, 1).
 */
package com.obrania.tingshudaren.read.loading;

import android.view.animation.Interpolator;

/**
 * An interpolator that maps the input linearly between output values given
 * at regular intervals of the input.
 */
abstract class FloatArrayInterpolator implements Interpolator {
    private final float[] values;
    private final float step;

    public FloatArrayInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }

        if (input <= 0f) {
            return 0f;
        }

        // Index of the segment holding input; the min keeps position + 1 inside the array.
        // Example: five values (step 0.25), input 0.6 gives position 2 and progress (0.6 - 0.5) /
        // 0.25 = 0.4.
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

        float intermediateProgress = (input - position * step) / step;
        float from = values[position];
        float to = values[position + 1];
        return from + intermediateProgress * (to - from);
    }
}
