package com.velrevio.imagepicker;

/**
 * Anim resource ids of the picker's transitions.
 */
public final class AnimIds {

    public static final int stay = R.anim.stay;

}
