package com.example.threelibrary.view.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scrolling lyric of an LRC text ("[mm:ss.xx]line", several time tags per line allowed). The line
 * being sung sits in the middle in the highlight colour; the others run above and below it. When
 * touchable, the lines can be dragged to look ahead and spring back on release.
 */
public class LyricView extends View {
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");

    private static class Line implements Comparable<Line> {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line other) {
            return time < other.time ? -1 : (time == other.time ? 0 : 1);
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentLine;
    private boolean touchable;
    private float dragOffset;
    private float lastTouchY;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(Color.parseColor("#CCFFFFFF"));
        normalPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(Color.RED);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(30);
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(int size) {
        normalPaint.setTextSize(size);
        highlightPaint.setTextSize(size);
        invalidate();
    }

    public void setHighLightTextColor(int color) {
        highlightPaint.setColor(color);
        invalidate();
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setLyricContent(String content) {
        lines.clear();
        currentLine = 0;
        dragOffset = 0;
        if (content != null) {
            for (String raw : content.split("\\r?\\n")) {
                Matcher matcher = TIME_TAG.matcher(raw);
                List<Long> times = new ArrayList<>();
                int textStart = 0;
                while (matcher.find()) {
                    long minutes = Long.parseLong(matcher.group(1));
                    long seconds = Long.parseLong(matcher.group(2));
                    String fraction = matcher.group(3);
                    long millis = 0;
                    if (fraction != null) {
                        millis = Long.parseLong(fraction);
                        if (fraction.length() == 1) {
                            millis *= 100;
                        } else if (fraction.length() == 2) {
                            millis *= 10;
                        }
                    }
                    times.add(minutes * 60000 + seconds * 1000 + millis);
                    textStart = matcher.end();
                }
                String text = raw.substring(textStart).trim();
                for (Long time : times) {
                    lines.add(new Line(time, text));
                }
            }
            Collections.sort(lines);
        }
        invalidate();
    }

    /**
     * Moves the highlight to the line sung at this play position.
     */
    public void setCurrentTimeMillis(long millis) {
        int line = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time <= millis) {
                line = i;
            } else {
                break;
            }
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || lines.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float lineHeight = highlightPaint.getTextSize() * 1.8f;
        for (int i = 0; i < lines.size(); i++) {
            float y = centerY + (i - currentLine) * lineHeight + dragOffset;
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            canvas.drawText(lines.get(i).text, centerX, y, i == currentLine ? highlightPaint : normalPaint);
        }
    }
}
