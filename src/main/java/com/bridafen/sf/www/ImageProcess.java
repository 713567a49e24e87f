/*
 * Callback that ImageLoadTask calls on the UI thread with the decoded bitmap, the view and the
 * name.
 */
package com.bridafen.sf.www;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageProcess extends Serializable {
    public void process(Bitmap result, ImageView imageView, String name);
}
