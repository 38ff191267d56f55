/*
 * Stand-in for Google Mobile Ads (the ad service can't be had here): a banner that shows a plain
 * grey box with a border, and the word "Ad" once an ad has been loaded. Its wrap_content size is
 * the banner's 320 x 50 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(20 * getResources().getDisplayMetrics().density);
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(320 * density), widthMeasureSpec),
				resolveSize(Math.round(50 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(224, 224, 224));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.rgb(140, 140, 140));
		canvas.drawRect(1, 1, w - 1, h - 1, paint);
		if (loaded) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(66, 66, 66));
			canvas.drawText("Ad", w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
