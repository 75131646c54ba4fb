package com.branotor.sdk;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout that scales itself, with what it holds, about its centre.
 */
public class ScalableLinearLayout extends LinearLayout {

	public ScalableLinearLayout(Context context) {
		super(context);
	}

	public void setScale(float scale) {
		// The default pivot is the centre of the view.
		setScaleX(scale);
		setScaleY(scale);
	}

}
