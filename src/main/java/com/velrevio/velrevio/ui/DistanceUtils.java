/*
 * Chooses and converts distance units from the device's default Locale: the country code picks
 * imperial or metric, and kilometres convert to whole miles.
 */
package com.velrevio.velrevio.ui;

import com.velrevio.velrevio.models.User;

import java.util.Locale;

/**
 * Helpers for distance units based on the device locale.
 */
public class DistanceUtils {

    public static final User.DistanceUnit DEFAULT_DISTANCE_UNIT = User.DistanceUnit.IMPERIAL;

    /**
     * Joins language and country with an underscore, e.g. en and US give en_US.
     */
    public static String getLocaleCode() {
        Locale currentLocale = Locale.getDefault();
        return currentLocale.getLanguage() + "_" + currentLocale.getCountry();
    }

    /**
     * Country codes US, GB, LR and MM give IMPERIAL and any other country gives METRIC;
     * DEFAULT_DISTANCE_UNIT is returned only when the locale or its country is null.
     */
    public static User.DistanceUnit getLocaleDistanceUnit() {
        User.DistanceUnit distanceUnit = DEFAULT_DISTANCE_UNIT;
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            String country = currentLocale.getCountry();
            if (country != null) {
                country = country.toUpperCase();
                if (country.equals("US") || country.equals("GB") || country.equals("LR") || country.equals("MM")) {
                    distanceUnit = User.DistanceUnit.IMPERIAL;
                } else {
                    distanceUnit = User.DistanceUnit.METRIC;
                }
            }
        }
        return distanceUnit;
    }

    /**
     * Divides by 1.609 and truncates toward zero: 100 km gives 62.15, returned as 62.
     */
    public static int kilometersToMiles(int kmDistance) {
        return (int) (kmDistance / 1.609f);
    }

}
