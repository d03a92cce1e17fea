/*
 * Draws a horizontal progress bar: a light gray track, a blue line over the filled share and a
 * right-aligned percentage. Each setter changes a paint or the stored value, then calls invalidate
 * so onDraw repaints with it. onDraw derives every position from the current size, padding and
 * stroke width, so nothing is cached between frames.
 */
package com.valdalor.fatawarazwiya.progress_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal line progress bar: the track, the filled part and the percentage. */
public class LineProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and multiplied by the screen density, so at density 2 the lines
        // are 12 px thick and the text is 24 px.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(6 * density);
        progressPaint.setColor(Color.rgb(0, 153, 204));
        progressPaint.setStrokeWidth(6 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setRoundEdge(boolean roundEdge) {
        Paint.Cap cap = roundEdge ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        trackPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setShadow(boolean shadow) {
        if (shadow) {
            progressPaint.setShadowLayer(4, 0, 2, Color.argb(96, 0, 0, 0));
        } else {
            progressPaint.clearShadowLayer();
        }
        invalidate();
    }

    /** The percentage's font, a path in the app's assets. */
    public void setTypeface(String assetPath) {
        textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), assetPath));
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0, so the fill never runs past the end
        // of the track.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke width serves as a margin, so round caps, which reach half a stroke beyond
        // each end, stay inside the view.
        float inset = trackPaint.getStrokeWidth();
        // Room is kept for the widest label, "100%", so the track's length stays the same as the
        // number grows.
        float textWidth = textPaint.measureText("100%") + inset;
        float start = getPaddingLeft() + inset;
        // Example: width 300, no padding, inset 12 and a measured "100%" of 40 give textWidth 52,
        // start 12 and end 300 - 52 - 12 = 236.
        float end = getWidth() - getPaddingRight() - textWidth - inset;
        float y = getHeight() / 2f;
        canvas.drawLine(start, y, end, y, trackPaint);
        // Skipped at 0 so a round cap draws no dot at the start. At 50, with the numbers above,
        // the fill ends at 12 + 224 * 0.5 = 124.
        if (progress > 0) canvas.drawLine(start, y, start + (end - start) * progress / 100f, y, progressPaint);
        // Drawn right-aligned at the inner right edge. Subtracting half of descent plus ascent
        // centers the glyphs on the line's y.
        canvas.drawText(progress + "%", getWidth() - getPaddingRight(), y - (textPaint.descent() + textPaint.ascent()) / 2,
                textPaint);
    }
}
