/*
 * Package-private lifecycle states that a ChatSnapshot stores and tests through isResumed and
 * isPaused.
 */
package com.velrevio.velrevio.chatengine.events;

enum ChatLifecycleState {
    RESUMED,
    PAUSED,
    DESTROYED
}
