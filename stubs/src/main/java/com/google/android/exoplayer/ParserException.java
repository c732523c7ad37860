/* Stand-in for the exoplayer library's ParserException: input that can't be parsed. */
package com.google.android.exoplayer;

import java.io.IOException;

public class ParserException extends IOException {

  public ParserException(String message) {
    super(message);
  }

  public ParserException(Throwable cause) {
    super(cause);
  }
}
