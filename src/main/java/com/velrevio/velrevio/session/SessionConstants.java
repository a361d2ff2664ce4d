/*
 * Declares an empty class with no fields or methods.
 */
package com.velrevio.velrevio.session;

public class SessionConstants {
}
