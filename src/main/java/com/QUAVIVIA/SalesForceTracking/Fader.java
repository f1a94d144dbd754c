/*
 * Starts a one-off animation on a view: the platform slide-in-from-left when isTranslate is true,
 * otherwise the app's anim resource. A null view or animation does nothing, and any running
 * animation is cleared first.
 */
package com.QUAVIVIA.SalesForceTracking;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Fader {
	public static void runAlphaAnimation(Context context, View view, boolean isTranslate) {
		Animation animation;
		if (isTranslate) {
			animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
		} else {
			animation = AnimationUtils.loadAnimation(context, R.anim.anim);
		}

		if (animation != null) {
			animation.reset();
			if (view != null) {
				view.clearAnimation();
				view.startAnimation(animation);
			}
		}
	}
}
