/*
 * Lets the user pick the icon scale between 0.5 and 2.5 in steps of 0.01 on a seek bar, previewed
 * on an icon. The value is persisted only on a positive close that the change listener accepts.
 * The seek bar holds integer progress, and getScale maps it back: progress 50 gives 0.5 + 50/100 =
 * 1.0.
 */
package com.draritia.android.shiptrax.utils;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.draritia.android.shiptrax.R;

/**
 * Dialog preference that picks the icon scale with a slider and stores it as a float
 */
public class SliderPreference extends DialogPreference {

	private static final float SCALE_MIN = 0.5f;
	private static final float SCALE_MAX = 2.5f;
	// seekbar steps per 1.0 of scale
	private static final int STEPS = 100;

	private SeekBar seekBar;

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.slider_preference_dialog);
		setDialogTitle(R.string.slider_title);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		final ImageView icon = view.findViewById(R.id.slider_preference_icon);
		seekBar = view.findViewById(R.id.slider_preference_seekbar);
		// (2.5 - 0.5) * 100 gives a maximum of 200 steps.
		seekBar.setMax((int) ((SCALE_MAX - SCALE_MIN) * STEPS));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// the icon previews the chosen scale
				icon.setScaleX(getScale());
				icon.setScaleY(getScale());
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		// Not persisted yet (or locked): the scale in use is shown.
		float scale = getPersistedFloat(AppConstants.IMAGE_SCALE);
		// Inverse of getScale, rounded to a step: a stored 1.25 gives progress 75. SeekBar clamps
		// values outside 0..200.
		seekBar.setProgress(Math.round((scale - SCALE_MIN) * STEPS));
		icon.setScaleX(getScale());
		icon.setScaleY(getScale());
	}

	private float getScale() {
		// The float cast keeps the fraction: progress 75 gives 0.75, not 0.
		return SCALE_MIN + (float) seekBar.getProgress() / STEPS;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			float scale = getScale();
			// A listener that returns false discards the value, and nothing is stored.
			if (callChangeListener(scale)) {
				persistFloat(scale);
			}
		}
	}
}
