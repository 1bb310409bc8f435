/*
 * Draws the effect nine-patch as a vertically centred bar whose height follows a position between
 * 400 and mMax. init sets the defaults and decodes the bitmap. onDraw needs that bitmap, so after
 * release, call initView before the next draw.
 */
package com.cynetix.vb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cynetix.vb.R;

public class SoundEffectView extends View{
    Bitmap bitmap=null;
    NinePatch np = null;
    int mPos, mMax;
    public SoundEffectView(Context context) {
        super(context);
        init();
    }
    public SoundEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public SoundEffectView(Context context, AttributeSet attrs,int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    protected void init() {
		mMax = 820;
		mPos = 400;
    	// Recycles any earlier bitmap before decoding, so repeated initView calls do not keep old
    	// ones.
    	release();
    	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effect);
		np=new NinePatch(bitmap, bitmap.getNinePatchChunk(), "");
    }
    public void initView() {
    	init();
    	invalidate();
    }
    // values below 400 are ignored, values above mMax are clamped
    public void setPos(int pos) {
    	if(pos< 400) return;
    	if(pos > mMax)
    		mPos = mMax;
    	else
    		mPos = pos;
    	invalidate();
    }
    public int getPos() {
    	return mPos;
    }
    public int getMax()
    {
    	return mMax;
    }
    
    public void release() {
    	if (bitmap != null) bitmap.recycle();
    	bitmap = null;
    }
	@Override
	protected void onDraw(Canvas canvas) {
		RectF rf = new RectF();
	
		rf.left = getPaddingLeft();
		// Width comes from the bitmap, not the view.
		rf.right = bitmap.getWidth() - getPaddingLeft();
		// Bar height is 1.5 bitmap heights at 400 plus one height per 100 above; with height 20
		// and mPos 500 it is 30 + 20 = 50, centred on the view's middle.
		rf.bottom = getHeight()/2 + (bitmap.getHeight()*1.5f + bitmap.getHeight()*(mPos-400)/100 )/2f;
		rf.top = rf.bottom - (bitmap.getHeight()*1.5f + bitmap.getHeight()*(mPos-400)/100);
		np.draw(canvas, rf);
	}
}
