/*
 * Starts an activity for a result, passing the given bundle as a single extra under the key
 * "extras_bundle".
 */
package com.velrevio.imagepicker.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrevio.imagepicker.AnimIds;

public class ActivityLauncher {

    public static void startActivityWithExtras(Activity activity,
                                               Class activityClass,
                                               int enterAnimId,
                                               Bundle extras,
                                               int requestCode) {

        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("extras_bundle", extras);
        activity.startActivityForResult(intent, requestCode);

        // The transition override must come right after the start call to apply to it; an id of 0
        // keeps the default animation, otherwise the current activity uses AnimIds.stay.
        if (enterAnimId != 0)
            activity.overridePendingTransition(enterAnimId, AnimIds.stay);

    }

}
