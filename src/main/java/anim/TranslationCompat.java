/*
 * Sets a view's horizontal translation, going through ViewTransformAnimation when NEEDS_COMPAT is
 * true and calling View.setTranslationX otherwise; the nested class keeps that direct call
 * separate from the compat branch.
 */
package anim;

import android.view.View;

import app.ui.compat.animation.ViewTransformAnimation;

public final class TranslationCompat {

    public static void setTranslationX(View view, float translationX) {
		if (ViewTransformAnimation.NEEDS_COMPAT) {
			// Older systems: the translation is applied through an animation
			ViewTransformAnimation.of(view).setTranslationX(translationX);
		} else {
			ViewTranslationImpl.setTranslationX(view, translationX);
		}
    }

	private static final class ViewTranslationImpl{
        
        static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }
    }
}
