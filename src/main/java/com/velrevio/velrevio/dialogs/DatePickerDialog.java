/*
 * Confirm dialog that wraps a DatePicker. The picker starts at the given day, month and year, and
 * pressing ok reports the picked date to a DateSelectListener before the dialog closes.
 */
package com.velrevio.velrevio.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.velrevio.velrevio.R;

public class DatePickerDialog extends ConfirmDialog {
    DateSelectListener listener;
    private int day;
    private int month;
    private int year;

    public DatePickerDialog(Activity activity, String title, int day, int month, int year, DateSelectListener listener) {
        super(activity, title, null, -1);
        this.day = day;
        this.month = month;
        this.year = year;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DatePicker picker = (DatePicker) findViewById(R.id.dp_dialog);
        // The month goes to DatePicker unchanged, and DatePicker counts January as 0, so callers
        // pass January as 0.
        picker.updateDate(this.year, this.month, this.day);
        picker.setCalendarViewShown(false);
        // Replaces the ok button's click handling. The listener gets a 1-based month, so January
        // is reported as 1. The dialog is dismissed even when no listener is set.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && picker != null)
                    listener.onDateSelected(picker.getDayOfMonth(), picker.getMonth() + 1, picker.getYear());

                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_date_picker;
    }

}
