/*
 * Static holders for the drawer list and the selection callback; code calling mCallbacks before
 * MainActivity.onCreate has set it finds null.
 */
package com.bridafen.sf;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * Holds the drawer list and the callbacks that switch MainActivity's view; MainActivity sets
 * mCallbacks to itself.
 */
public class NavigationDrawerFragment extends Fragment {

    public static ListView mDrawerListView;

    public static NavigationDrawerCallbacks mCallbacks;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
