/*
 * Declares an empty final class with no constants or methods.
 */
package com.velrevio.giphy;

public final class GiphyConstants {

}
