/*
 * Callback taking a response string and an int id; it extends Serializable, so implementations can
 * be serialized.
 */
package com.bridafen.sf.www;

import java.io.Serializable;

public interface NetProcess extends Serializable {
    public void process(String response, int id);
}
