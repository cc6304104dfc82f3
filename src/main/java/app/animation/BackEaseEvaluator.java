/*
 * Eases an animator's fraction along an ease-out-back curve between startValue and endValue, over
 * a duration that setDuration must first set to non-zero, since the curve divides by it.
 */
package app.animation;

import android.animation.TypeEvaluator;

public class BackEaseEvaluator implements TypeEvaluator<Float> {

    float duration=0;
    // 回弹缓出（easeOutBack）曲线
    public Float easeOutBack(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1) * time * ((1.70158f + 1) * time + 1.70158f) + 1) + start;
    }


    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float time = duration * fraction;
        // Fraction 0 yields startValue and fraction 1 yields endValue.
        return easeOutBack(time, startValue, endValue - startValue, duration);
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
