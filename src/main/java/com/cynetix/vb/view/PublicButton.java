/*
 * A frame layout that shows itself as pressed only after a touch-down has passed through it,
 * whatever pressed value the framework requests.
 */
package com.cynetix.vb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PublicButton extends FrameLayout {
    boolean bPress = false;
    public PublicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        bPress = false;
    }

    public boolean dispatchTouchEvent (MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) bPress=true;
        return super.dispatchTouchEvent(event);
    }

    public void setPressed(boolean pressed) {
        Log.d("UNA", "setPressed: " + pressed + "," + bPress);
        // Applies the touch-down flag instead of the argument, so a press that did not begin with
        // ACTION_DOWN is not shown.
        super.setPressed(bPress);
        // Clearing only on false means the next gesture needs a fresh ACTION_DOWN.
        if(!pressed) bPress = false;
    }
}
