/*
 * Checked exception raised when an exchange code or name lookup fails.
 */
package com.bridafen.sf.exception;

public class NotFoundException extends Exception {

    public NotFoundException() {
    }

}
