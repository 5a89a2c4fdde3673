/*
 * A SurfaceView whose measured size the caller can force with setDimensions; setLand swaps the
 * forced width and height.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewAVStream extends SurfaceView {

	private int mForceHeight = 0;
	private int mForceWidth = 0;
	private boolean island = false;

	public SurfaceViewAVStream(Context context) {
		super(context);

	}

	public SurfaceViewAVStream(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDimensions(int w, int h) {
		this.mForceHeight = h;
		this.mForceWidth = w;
	}

	public void setLand(boolean island) {
		this.island = island;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses the forced size only for an UNSPECIFIED spec. Landscape ignores both
		// specs: setDimensions(1280, 720) then measures 720 wide and 1280 high.
		int width = getDefaultSize(mForceWidth, widthMeasureSpec);
		int height = getDefaultSize(mForceHeight, heightMeasureSpec);
		if (island) {
			setMeasuredDimension(mForceHeight, mForceWidth);
		} else {
			setMeasuredDimension(width, height);
		}

	}

}
