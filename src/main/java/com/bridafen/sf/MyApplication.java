/*
 * Application subclass that runs once per process before any activity. It creates the preference
 * and font helpers in ObjectHolder that other classes read statically. It also initialises Realm
 * with a default configuration named "default.realm" at schema version 0.
 */
package com.bridafen.sf;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.bridafen.sf.fonts.OverrideFont;
import com.bridafen.sf.www.ObjectHolder;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application {
    /**
     * Application context kept for static access through getContext; it is null until onCreate has
     * run.
     */
    private static Context mContext;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        MultiDex.install(mContext);
        ObjectHolder.sharedPref = new com.bridafen.sf.www.SharedPref(getApplicationContext());
        ObjectHolder.overrideFonts = new OverrideFont(getApplicationContext());
        ObjectHolder.overrideFontsBold = new OverrideFont(getApplicationContext());
        Realm.init(mContext);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("default.realm")
                .schemaVersion(0)
                .build();
        Realm.setDefaultConfiguration(config);
    }

    public static Context getContext() {
        return mContext;
    }
}
