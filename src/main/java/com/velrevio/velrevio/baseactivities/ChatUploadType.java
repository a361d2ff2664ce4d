/*
 * Sources an upload can start from directly, skipping the options dialog.
 */
package com.velrevio.velrevio.baseactivities;

public enum ChatUploadType {

    CAMERA,
    GALLERY,
    VOICE_MESSAGE
}
