/*
 * Callback contract carrying an activity result's request code, result code and Intent.
 */
package com.bridafen.sf.interfaces;

import android.content.Intent;

public interface ActivityResult {
    public void onActivityResult(int reqCode, int resultCode, Intent data);
}
