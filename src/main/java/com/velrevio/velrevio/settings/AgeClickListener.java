/*
 * Reacts to taps on the age row. It opens a birthday date picker when the user is loaded and the
 * age is not yet locked. Otherwise it turns the age hint red.
 */
package com.velrevio.velrevio.settings;

import android.graphics.Color;
import android.view.View;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.dialogs.Dialogs;

class AgeClickListener implements View.OnClickListener {

    final EditProfileFragment fragment;

    AgeClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.user != null && !fragment.user.isAgeLocked()) {
            // The stored month is lowered by one before it reaches the picker, so a stored 5 is
            // passed as 4. AgeDateSetListener writes back whatever month the picker reports.
            Dialogs.showDatePickerDialog(
                    fragment.getActivity(),
                    fragment.getString(R.string.edit_profile_change_age_picker_title),
                    fragment.user.getBirthdayDay(), fragment.user.getBirthdayMonth() - 1, fragment.user.getBirthdayYear(),
                    new AgeDateSetListener(this)
            );
        } else {
            // This covers both a missing user and a locked age, where updateAgeViews has already
            // set the "already changed" text.
            fragment.ageInfo.setTextColor(Color.RED);
        }
    }
}
