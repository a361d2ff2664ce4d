package com.google.android.gms.common;

/**
 * A certificate table entry; the tables subclass it with their own b().
 */
abstract class bi extends g {

    bi(byte[] bytes) {
    }
}
