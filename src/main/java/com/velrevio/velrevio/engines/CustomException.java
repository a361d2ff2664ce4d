/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.velrevio.velrevio.engines;

public class CustomException extends Exception {
  public CustomException(String s) {
    super(s);
  }
}
