/*
 * Builds a "year-month-day" string from the picked date, with no zero padding (1990, 3, 7 gives
 * "1990-3-7"). It then passes the string to setBirthday, which saves immediately.
 */
package com.velrevio.velrevio.settings;

import com.velrevio.velrevio.dialogs.DateSelectListener;

class AgeDateSetListener implements DateSelectListener {

    final AgeClickListener owner;

    AgeDateSetListener(AgeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSelected(int day, int month, int year) {
        owner.fragment.setBirthday(year + "-" + month + "-" + day);
    }
}
