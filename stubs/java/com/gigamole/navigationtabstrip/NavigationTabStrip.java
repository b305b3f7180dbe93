/*
 * Stand-in for the NavigationTabStrip widget, which no registry here serves: a small working tab
 * strip. It shows the titles side by side and marks the selected one; a tap on a title selects it
 * and reports the start, then the end, of the selection.
 */
package com.gigamole.navigationtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NavigationTabStrip extends View {

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private String[] titles = new String[0];
    private int tabIndex;
    private OnTabStripSelectedIndexListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint();

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library widget, which reads its titles, colours and sizes from XML attributes,
     * this stub reads no custom attributes and uses fixed values.
     */
    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        stripPaint.setColor(Color.parseColor("#1565C0"));
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTabIndex(int index) {
        tabIndex = index;
        invalidate();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0 && getWidth() > 0) {
            int index = Math.min(titles.length - 1, Math.max(0, (int) (event.getX() * titles.length / getWidth())));
            setTabIndex(index);
            if (listener != null) {
                listener.onStartTabSelected(titles[index], index);
                listener.onEndTabSelected(titles[index], index);
            }
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) titles.length;
        float stripHeight = 4 * getResources().getDisplayMetrics().density;
        // The strip jumps straight to the selected tab, without the library's sliding animation.
        canvas.drawRect(tabIndex * tabWidth, getHeight() - stripHeight, (tabIndex + 1) * tabWidth, getHeight(), stripPaint);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = 0; i < titles.length; i++) {
            textPaint.setColor(i == tabIndex ? stripPaint.getColor() : Color.GRAY);
            canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, y, textPaint);
        }
    }
}
