/*
 * Parcelable contract exposing a profile's id, name and thumbnail as strings.
 */
package com.velrevio.velrevio.engines;

import android.os.Parcelable;

public interface ProfileInterface extends Parcelable {

  String getProfileId();

  String getName();

  String getThumbnail();
}
