/*
 * Single callback with no arguments, invoked when a date is selected.
 */
package com.bridafen.sf.interfaces;

public interface DatePickerListener {

    void onDateSelected();
}
