/*
 * Wraps a Material TextInputLayout and its edit text, inflated from custom_text_input, behind a
 * few delegating getters and setters. The three transformInto methods turn the field into a tap
 * target. openOnTap blocks focus and attaches a click listener, and each click builds a fresh
 * AlertDialog with a picker. That dialog's confirm button formats the value and writes it into the
 * edit text. Backing out of any dialog leaves the text as it was.
 */
package com.belratro.core;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Text input of the core library: a TextInputLayout with its edit text. It can turn into a date,
 * time or date-time picker: a tap then opens the picker and the picked value is written into the
 * field as yyyy-MM-dd, HH:mm or yyyy-MM-dd HH:mm.
 */
public class CustomTextInput extends LinearLayout {
    /**
     * Both views come from the inflated layout. If either id is missing from custom_text_input,
     * the field stays null and every delegate that uses it throws.
     */
    private final TextInputLayout layout;
    private final TextInputEditText editText;

    public CustomTextInput(Context context) {
        this(context, null);
    }

    public CustomTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.custom_text_input, this, true);
        layout = findViewById(R.id.text_input_layout);
        editText = findViewById(R.id.text_input_edit_text);
    }

    public CharSequence getHint() {
        return layout.getHint();
    }

    public void setHint(CharSequence hint) {
        layout.setHint(hint);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Adapts a Kotlin lambda into a TextWatcher. Only afterTextChanged forwards, so the lambda
     * gets the whole Editable once per change, including changes made by setText and by the
     * pickers.
     */
    public void addTextChangedListener(Function1<? super Editable, Unit> onChanged) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onChanged.invoke(s);
            }
        });
    }

    public void changeInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void transformIntoDatePicker() {
        openOnTap(() -> pickDate(date -> editText.setText(date)));
    }

    public void transformIntoTimePicker() {
        openOnTap(() -> pickTime(time -> editText.setText(time)));
    }

    public void transformIntoDateTimePicker() {
        // The time dialog opens only after the date is confirmed. The closure keeps the date
        // string until the time arrives, and the two are then written once, joined by a space.
        openOnTap(() -> pickDate(date -> pickTime(time -> editText.setText(date + " " + time))));
    }

    private interface Picked {
        void onPicked(String value);
    }

    private void openOnTap(Runnable open) {
        // The field takes no typing; a tap opens the picker instead.
        editText.setFocusable(false);
        editText.setClickable(true);
        editText.setOnClickListener(v -> open.run());
    }

    private void pickDate(Picked picked) {
        // Inflated with no parent because the dialog's setView supplies one.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_calander, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.choose_date)
                .setView(view)
                .setPositiveButton(R.string.confirm, (dialog, which) -> picked.onPicked(String.format(
                        Locale.ROOT, "%04d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth())))
                .setNegativeButton(R.string.back, null)
                .show();
    }

    private void pickTime(Picked picked) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_time_picker, null);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        // 24-hour mode matches the HH:mm output. The picker starts at the current hour and minute,
        // while the date picker keeps its own default.
        timePicker.setIs24HourView(true);
        Calendar now = Calendar.getInstance();
        timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(now.get(Calendar.MINUTE));
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.choose_time)
                .setView(view)
                .setPositiveButton(R.string.confirm, (dialog, which) -> picked.onPicked(String.format(
                        Locale.ROOT, "%02d:%02d", timePicker.getHour(), timePicker.getMinute())))
                .setNegativeButton(R.string.back, null)
                .show();
    }
}
