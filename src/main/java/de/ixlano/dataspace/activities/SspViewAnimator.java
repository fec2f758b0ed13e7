/*
 * ViewAnimator whose addViewChild casts an IChildContent to View and adds it as a child, so every
 * child passed in must also be a View.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

public class SspViewAnimator extends ViewAnimator {

	public SspViewAnimator(Context context) {
		super(context);
		
	}

	public SspViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	
	public void addViewChild(IChildContent child) {
		View view = (View) child;
		super.addView(view);
	}

}
