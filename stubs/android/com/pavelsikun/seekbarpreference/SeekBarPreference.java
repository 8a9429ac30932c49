/*
 * Shows a preference with its title and summary above a SeekBar and the current value, mapping
 * each bar step to minValue plus step times interval (range 0..100 and interval 1 when the
 * attributes are absent). A value dragged by the user is checked with the change listener and
 * persisted without a rebind, while setCurrentValue and the initial value persist and then rebind
 * the view.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellarex.droidjoy_demo.R;

/**
 * Stands in for the seek bar preference library (com.pavelsikun.seekbarpreference), which cannot be
 * had: a preference showing its title and summary over a SeekBar and the current value, with the
 * range from the seekBarMinValue / seekBarMaxValue / seekBarInterval attributes. A value the user
 * picks is persisted as an int.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private final int minValue;
    private final int maxValue;
    private final int interval;
    private int currentValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
        minValue = a.getInt(R.styleable.SeekBarPreference_seekBarMinValue, 0);
        maxValue = a.getInt(R.styleable.SeekBarPreference_seekBarMaxValue, 100);
        interval = Math.max(1, a.getInt(R.styleable.SeekBarPreference_seekBarInterval, 1));
        a.recycle();
        currentValue = minValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int value) {
        currentValue = value;
        persistInt(value);
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        View titleAndSummary = super.onCreateView(layout);
        layout.addView(titleAndSummary);

        LinearLayout row = new LinearLayout(getContext());
        row.setPadding(titleAndSummary.getPaddingStart(), 0, titleAndSummary.getPaddingEnd(), 0);
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setId(android.R.id.progress);
        row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView valueText = new TextView(getContext());
        valueText.setId(android.R.id.text1);
        row.addView(valueText);
        layout.addView(row);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(android.R.id.progress);
        seekBar.setMax((maxValue - minValue) / interval);
        seekBar.setProgress((currentValue - minValue) / interval);
        seekBar.setOnSeekBarChangeListener(this);
        ((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(currentValue));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        int value = minValue + progress * interval;
        if (value != currentValue && callChangeListener(value)) {
            // Not notifyChanged: rebinding the list would interrupt the drag.
            currentValue = value;
            persistInt(value);
            ((TextView) ((View) seekBar.getParent()).findViewById(android.R.id.text1)).setText(String.valueOf(value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, minValue);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setCurrentValue(restoreValue ? getPersistedInt(currentValue) : (Integer) defaultValue);
    }
}
