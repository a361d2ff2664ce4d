/*
 * Lists three named environments as plain constants without fields.
 */
package com.velrevio.velrevio.session;

public enum Environment {

    VELREVIO (),

    VELREVIO_TEST (),

    VELREVIO_DEVEL ();
}
