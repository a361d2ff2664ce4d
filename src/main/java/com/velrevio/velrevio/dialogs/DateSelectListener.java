/*
 * Receives a picked date as day, 1-based month and year.
 */
package com.velrevio.velrevio.dialogs;

public interface DateSelectListener {
    void onDateSelected(int day, int month, int year);
}
