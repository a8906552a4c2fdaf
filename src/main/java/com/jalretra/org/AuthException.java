/*
 * Checked exception that keeps its cause in its own field, set only by the constructors; getSource
 * returns that cause, and initCause always throws IllegalStateException.
 */
package com.jalretra.org;

public class AuthException extends Exception {

  private Throwable cause = null;

  public AuthException(Throwable cause) {
    this.cause = cause;
  }

  public AuthException(String msg, Throwable cause) {
    super(msg);
    this.cause = cause;
  }

  public AuthException(String msg) {
    super(msg);
  }

  public Throwable getCause() {
    return cause;
  }

  public Throwable getSource() {
    return getCause();
  }

  public Throwable initCause(Throwable cause) {
    throw new IllegalStateException();
  }

}
