/*
 * Static precondition checks that throw IllegalArgumentException or NullPointerException with a
 * String.format message that is built only when a check fails; the private constructor blocks
 * instantiation.
 */
package com.calmeza.whatsad.JNCryptor;

class Validate {
	  private Validate() {
	  }

	  static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
	    if (!expression) {
	      throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
	    }
	  }

	  static void checkNotNull(Object reference, String errorMessageTemplate, Object... errorMessageArgs) {
	    if (reference == null) {
	      throw new NullPointerException(String.format(errorMessageTemplate, errorMessageArgs));
	    }
	  }

	  /**
	   * Checks for null before reading length; for example, name "IV", length 16 and a 10-byte
	   * array give "IV should be 16 bytes, found 10 bytes."
	   */
	  static void checkLength(byte[] value, int length, String errorMessageForName) {
	    checkNotNull(value,"%s cannot be null.",   errorMessageForName);
	    checkArgument(value.length == length, "%s should be %d bytes, found %d bytes.", errorMessageForName, length, value.length);
	  }
}
