/*
 * A dialog preference that edits an integer with a NumberPicker limited to 1024–49151. It persists
 * the value as an int and shows it after the summary text from XML. setValue remembers the value
 * it replaces, so revertValue can go back one step. The picker is rebuilt each time the dialog
 * opens, and its value is read only when the dialog is confirmed.
 */
package com.bellarex.droidjoy_demo.patch;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

public class NumberPickerPreference extends DialogPreference {

    /**
     * Captured once, so repeated updateSummary calls add only the current value instead of
     * stacking numbers.
     */
    private final String baseSummary;

    private NumberPicker picker;
    /**
     * Stays 0 until onSetInitialValue or setValue assigns it.
     */
    private int value = 0;
    private int previousValue = 0;

    public NumberPickerPreference(Context context) {
        this(context, null, 0);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        baseSummary = getSummary() != null ? getSummary().toString() : "";
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            // Lets long titles wrap onto more lines.
            title.setSingleLine(false);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        }
    }

    @Override
    protected View onCreateDialogView() {
        picker = new NumberPicker(getContext());
        picker.setMinValue(1024);
        picker.setMaxValue(49151);
        picker.setValue(value);
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus commits any number still being typed in the picker's text field
            // before getValue reads it.
            picker.clearFocus();
            setValue(picker.getValue());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An XML default without an int value becomes 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValueObject) {
        int defaultValue;
        if (restoreValue) {
            // The stored int is used, or the current value if nothing is stored.
            defaultValue = getPersistedInt(value);
        } else if (defaultValueObject instanceof Integer) {
            defaultValue = (Integer) defaultValueObject;
        } else {
            // With no saved value and no integer default, value stays 0 and the summary is left
            // untouched.
            return;
        }
        setValue(defaultValue);
    }

    public int getValue() {
        return value;
    }

    public void revertValue(boolean forceChange) {
        // Goes back only one step: previousValue is not changed, so a second call leaves the value
        // the same.
        value = previousValue;

        // Persistence happens only when the caller passes forceChange.
        if (shouldPersist() && forceChange) persistInt(value);

        notifyChanged();
        // The listener is told after the value has already changed, and its result is not used.
        callChangeListener(previousValue);
        updateSummary();
    }

    public void setValue(int value) {
        // An equal value does nothing: no persisting, no summary update, and previousValue keeps
        // its old value.
        if (value != this.value) {

            // The listener's boolean result does not stop the change.
            callChangeListener(value);

            previousValue = this.value;
            this.value = value;

            if (shouldPersist()) persistInt(this.value);

            notifyChanged();
            updateSummary();
        }
    }

    private void updateSummary() {
        setSummary(baseSummary + " " + value);
    }
}
