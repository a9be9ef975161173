package com.raltarel.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that clears its text when the touch lands on the right compound drawable.
 */
public class CustomEditText extends EditText {

	private Drawable dRight;
	private Context mcontext;

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mcontext = context;
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}

	public CustomEditText(Context context) {
		super(context);
		mcontext = context;
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom) {
		// A resource id of 0, or a null drawable, leaves the previously recorded dRight in place.
		if (right > 0) {
			this.dRight = this.getResources().getDrawable(right);
		}
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top,Drawable right, Drawable bottom) {
		if (right != null) {
			this.dRight = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Log.i("Context", mcontext.getPackageName());
		if (e.getAction() == MotionEvent.ACTION_UP)
		{
			
		}
		// The hit area starts at the width minus the right padding minus the drawable's intrinsic
		// width. For example, width 400, padding 10 and a 48 px drawable hit when x > 342.
		// A touch on the right drawable clears the text
		if (this.dRight != null && e.getX()> (this.getWidth() - getPaddingRight() - this.dRight.getIntrinsicWidth())) 
		{
			setText("");
			// This runs for every action in that area, not only on release. The event becomes a
			// cancel before EditText handles it.
			e.setAction(MotionEvent.ACTION_CANCEL);

		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void finalize() throws Throwable {
		dRight = null;
		super.finalize();
	}

}
