package com.dralavex.smart.parking.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dralavex.smart.parking.R;

/** A row of page dots; the checked one is drawn in the primary colour. */
public class DotGroup extends LinearLayout {
    private int count;

    public DotGroup(Context context) {
        this(context, null);
    }

    public DotGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    public int getCount() {
        return count;
    }

    /** Rebuilds the row with count dots, the first one checked. */
    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        int size = (int) (getResources().getDisplayMetrics().density * 8);
        for (int i = 0; i < count; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), lp);
        }
        check(0);
    }

    /** Checks the dot at position (a position outside the dots checks none). */
    public void check(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : 0xFFCCCCCC);
            getChildAt(i).setBackground(dot);
        }
    }
}
