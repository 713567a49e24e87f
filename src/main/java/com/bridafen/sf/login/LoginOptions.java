/*
 * Tells the user that the entered mobile number or email was not found, then offers client login
 * or guest login. Both paths first make sure the phone-state and storage permissions are held.
 * clientLogin and guestLogin record the chosen path in currentRequestedClass, then either go ahead
 * at once or request the permissions. onRequestPermissionsResult reads that field back to resume
 * the same path once phone-state access is granted. Client login only shows a bottom popup, while
 * guest login sets up global values and replaces this screen with GuestLogin.
 */
package com.bridafen.sf.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.www.ObjectHolder;

public class LoginOptions extends Activity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored.
     */
    private final int REQUEST_PERMISSION = 101;
    private Context con;
    private ImageView backarrow;
    /**
     * Records which button started the permission flow: LoginOptions.class marks client login and
     * GuestLogin.class marks guest login, and the permission callback branches on it. It is null
     * until a button is pressed.
     */
    private Class<?> currentRequestedClass = null;

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginoption_new);
        TextView help = findViewById(R.id.help);
        TextView numbertxt = findViewById(R.id.numbertxt);

        if (getIntent().getStringExtra(Keys.mobile).contains("@")) {
            numbertxt.setText("Email Id not found");
        } else {
            numbertxt.setText("Mobile Number not found");
        }
        backarrow = findViewById(R.id.left_arrow);

        con = this;
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GlobalClass.goToHelpScreen(con);
            }
        });
        backarrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    public void clientLogin(View v) {
        // Stored preferences are cleared before the client path starts, even if permission is
        // later refused.
        ObjectHolder.sharedPref.clearPref();
        // LoginOptions.class serves here only as a marker for the client path; gotoNextScreen is
        // never reached with it, so no activity is started from this value.
        currentRequestedClass = LoginOptions.class;
        // Below Android M permissions are granted at install time, so the runtime check is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                sendsms();
            } else {
                requestPermission();
            }
        } else {
            sendsms();
        }
    }

    public void guestLogin(View v) {
        currentRequestedClass = GuestLogin.class;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                gotoNextScreen();
            } else {
                requestPermission();
            }
        } else {
            gotoNextScreen();
        }
    }

    private void sendsms() {
        try {
            // The popup uses the mytheme style, sits at the bottom at full width and cannot be
            // cancelled by back or an outside touch, so only the OK button closes it. Any failure
            // while building it is printed, and the screen stays as it is.
            final Dialog mBottomSheetDialog = new Dialog(LoginOptions.this, R.style.mytheme);
            mBottomSheetDialog.setContentView(R.layout.smspopup);
            mBottomSheetDialog.setCancelable(false);
            mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomSheetDialog.setCanceledOnTouchOutside(false);
            mBottomSheetDialog.show();

            TextView okButton = mBottomSheetDialog.findViewById(R.id.ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when all three permissions are granted; the first missing one returns
     * false straight away.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    /**
     * Only grantResults[0], the READ_PHONE_STATE result, decides whether the chosen path resumes;
     * the two storage results are not read. If phone state is denied and the system would show a
     * rationale, an OK/Cancel dialog lets the user ask again. Otherwise nothing further happens
     * and the user stays on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // An empty result array, which Android delivers when the request is interrupted,
                // is skipped.
                if (grantResults.length > 0) {
                    boolean phoneStateGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (phoneStateGranted) {
                        // Client login shows its popup; guest login opens its screen.
                        if (currentRequestedClass == LoginOptions.class)
                            sendsms();
                        else
                            gotoNextScreen();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            showMessageOKCancel("You need to allow access the permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestPermission();
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LoginOptions.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Depends on currentRequestedClass, so guestLogin must set it first. This screen is finished
     * so that back does not return to it.
     */
    private void gotoNextScreen() {
        GlobalClass.initvals(this);
        startActivity(new Intent(LoginOptions.this, currentRequestedClass));
        finish();
    }

    /**
     * Back does not close this screen; it opens ClientLogin on top with request code 0.
     */
    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(getApplicationContext(), ClientLogin.class), 0);
    }
}
