/*
 * Helper that prints an exception's stack trace to standard error; it is not itself an exception
 * type.
 */
package com.bridafen.sf.sudip;

public class SFException {
    public static void print(Exception e){
        e.printStackTrace();
    }
}
