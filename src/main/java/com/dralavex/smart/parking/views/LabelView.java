/*
 * Inflates view_label into itself and sets the left TextView once from the android:text attribute;
 * after construction only the right TextView is reachable, through getValue and setValue.
 */
package com.dralavex.smart.parking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralavex.smart.parking.R;

/** A row of a label (its android:text) on the left and a value on the right. */
public class LabelView extends LinearLayout {
    private final TextView valueTv;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_label, this);
        TextView labelTv = findViewById(R.id.label_view_label);
        valueTv = findViewById(R.id.label_view_value);
        // With attrs null (the one-argument constructor) this still works and gives no label text;
        // recycle sits in finally so the array is returned even if setText throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        try {
            labelTv.setText(a.getText(R.styleable.LabelView_android_text));
        } finally {
            a.recycle();
        }
    }

    public CharSequence getValue() {
        return valueTv.getText();
    }

    public void setValue(CharSequence value) {
        valueTv.setText(value);
    }
}
