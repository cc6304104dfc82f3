package com.example.threelibrary.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Icon button used in layouts like an ImageView (android:src, padding, click listener). setIcon
 * replaces the picture with one of the MaterialIcons, drawn in code so it scales to any size.
 */
public class MaterialIconView extends AppCompatImageView {

    /** Colour of icons set through setIcon: black at 54%, the usual colour of an inactive icon. */
    private static final int ICON_COLOR = 0x8A000000;

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIcon(MaterialIcons.IconValue icon) {
        setImageDrawable(new IconDrawable(icon, ICON_COLOR));
    }

    /**
     * Draws one icon on a 24 x 24 grid scaled to the drawable's bounds.
     */
    private static class IconDrawable extends Drawable {
        private final MaterialIcons.IconValue icon;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        IconDrawable(MaterialIcons.IconValue icon, int color) {
            this.icon = icon;
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float size = Math.min(bounds.width(), bounds.height());
            if (size <= 0) {
                return;
            }
            canvas.save();
            canvas.translate(bounds.left + (bounds.width() - size) / 2f, bounds.top + (bounds.height() - size) / 2f);
            canvas.scale(size / 24f, size / 24f);
            if (icon == MaterialIcons.IconValue.ACCOUNT_CARD_DETAILS) {
                drawCardDetails(canvas);
            }
            canvas.restore();
        }

        private void drawCardDetails(Canvas canvas) {
            // Card outline.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.6f);
            rect.set(2.8f, 4.8f, 21.2f, 19.2f);
            canvas.drawRoundRect(rect, 1.6f, 1.6f, paint);
            paint.setStyle(Paint.Style.FILL);
            // Person: head and shoulders.
            canvas.drawCircle(8.5f, 10f, 2f, paint);
            rect.set(5f, 13f, 12f, 19f);
            canvas.drawArc(rect, 180f, 180f, true, paint);
            // Three text lines.
            rect.set(14f, 8.5f, 19f, 9.9f);
            canvas.drawRect(rect, paint);
            rect.set(14f, 11.3f, 19f, 12.7f);
            canvas.drawRect(rect, paint);
            rect.set(14f, 14.1f, 17.5f, 15.5f);
            canvas.drawRect(rect, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
