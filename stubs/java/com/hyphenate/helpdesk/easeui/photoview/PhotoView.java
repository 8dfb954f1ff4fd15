/*
 * Stand-in for the PhotoView of the customer-service SDK's UI kit, which no registry serves: an
 * ImageView showing the picked photo (without pinch zoom).
 */
package com.hyphenate.helpdesk.easeui.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
