package com.draritia.android.shiptrax.utils;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewHolder {

	private static final long SLIDE_DURATION = 250; // ms

	/**
	 * The child with the given id, looked up once and then kept in the row's tag.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View row, int id) {
		SparseArray<View> children = (SparseArray<View>) row.getTag();
		if (children == null) {
			children = new SparseArray<View>();
			row.setTag(children);
		}
		View child = children.get(id);
		if (child == null) {
			child = row.findViewById(id);
			children.put(id, child);
		}
		return (T) child;
	}

	/**
	 * Shows (VISIBLE) or hides (INVISIBLE) the panel at once; a change slides it in from or out
	 * to the bottom.
	 */
	public static void slideView(View panel, boolean show) {
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		if (panel.getVisibility() == visibility)
			return;

		panel.setVisibility(visibility);
		Animation animation = show
				? new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0)
				: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(SLIDE_DURATION);
		panel.startAnimation(animation);
	}
}
