/*
 * Base activity that sets a theme from the stored font-size preference on each start and resume.
 */
package com.bridafen.sf;

import androidx.appcompat.app.AppCompatActivity;

import com.bridafen.sf.www.ObjectHolder;

public class BaseActivity extends AppCompatActivity {



    @Override
    public void onStart() {
        super.onStart();
        try {
            setActivityTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        setActivityTheme();

    }

    void setActivityTheme() {
        String fontsize=ObjectHolder.sharedPref.getValue(GlobalClass.FontSize,GlobalClass.mediumFont);
        // "s" picks the small theme and "l" the large one, in any case; any other value gets
        // medium.
        int theme = fontsize.equalsIgnoreCase("s")?R.style.SmallFont:fontsize.equalsIgnoreCase("l")?R.style.LargeFont:R.style.MediumFont;
        setTheme(theme);

    }
}
