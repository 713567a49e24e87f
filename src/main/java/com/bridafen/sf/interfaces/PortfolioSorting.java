/*
 * Callback a sortable list implements so it can be re-sorted on demand.
 */
package com.bridafen.sf.interfaces;

import android.view.View;

public interface PortfolioSorting {
    /**
     * Called to sort in the given direction, passing the caller's view.
     */
    void sorting(boolean isAscending, View view);
}
