/*
 * Three stages of an operation: not yet started, running, and finished.
 */
package com.velrevio.velrevio.chatengine.activities;

enum ProgressState {
    ///////////////////////////////////////////////////////////////////////////
    // Values Section
    ///////////////////////////////////////////////////////////////////////////

    INITIAL,
    IN_PROGRESS,
    DONE
}
