/*
 * Reproduces view transforms on platforms without them by attaching a zero-duration, fill-after
 * Animation to the view. Its Transformation receives the stored alpha and a matrix built from
 * pivot, rotation, scale and translation. of() hands out one instance per view from a weak cache.
 * A setter records the new value and then invalidates the parent over the union of the bounds
 * before and after the change, so both the old and the new area repaint. applyTransformation
 * rebuilds the matrix from the current fields on every frame.
 */
package app.ui.compat.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

	// True below API 11, where views have no translation properties
	public static final boolean NEEDS_COMPAT =  Integer.valueOf(Build.VERSION.SDK).intValue() < 11; 
    /**
     * Weak keys let views be garbage-collected. of() still replaces a cached entry when the view's
     * current animation is a different object.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animationCache = new WeakHashMap<View, ViewTransformAnimation>();

    private final Camera              camera = new Camera();
    private final RectF              boundsRect = new RectF();
    private final RectF              tempRect = new RectF();
    private final Matrix             matrix = new Matrix();
    private final WeakReference<View> viewRef;

    // Values
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;
    private float alpha = 1f;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translationX;
    private float translationY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private ViewTransformAnimation(View view) {
        // Zero duration with fill-after keeps the final transformation applied, so the view stays
        // transformed after the animation ends.
        this.setDuration(0);
        this.setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public static ViewTransformAnimation of(View view) {
        ViewTransformAnimation anim = animationCache.get(view);
        if ((anim == null) || (anim != view.getAnimation())) {
            anim = new ViewTransformAnimation(view);
            animationCache.put(view, anim);
        }
        return anim;
    }

    private void refreshBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(boundsRect, view);
        }
    }

    @Override
    protected void applyTransformation(float factor, Transformation trans) {
        View view = viewRef.get();
        if (view == null) {
            return;
        }

        trans.setAlpha(alpha);
        applyTransform(trans.getMatrix(), view);
    }

    public void setTranslationX(float value) {
        if (translationX != value) {
            // Stores the bounds from before the change in boundsRect; invalidateParent then unions
            // them with the new bounds.
            refreshBounds();

            translationX = value;
            invalidateParent();
        }
    }

    private void invalidateParent() {
        View view = viewRef.get();
        if ((view != null) && (view.getParent() != null)) {
            RectF transformedBounds = tempRect;
            computeBounds(transformedBounds, view);
            transformedBounds.union(boundsRect);
			((View) view.getParent()).invalidate(
            (int) Math.floor(transformedBounds.left),
            (int) Math.floor(transformedBounds.top),
            (int) Math.ceil(transformedBounds.right),
            (int) Math.ceil(transformedBounds.bottom));
        }
    }

    /**
     * Maps the untransformed view rectangle through the current transform, shifts it into the
     * parent's coordinates by left and top, and swaps edges that a negative scale or a rotation
     * has flipped.
     */
    private void computeBounds(RectF result, View view) {
        result.set(0, 0, view.getWidth(), view.getHeight());

        Matrix m = matrix;
        m.reset();
        applyTransform(m, view);
        matrix.mapRect(result);

        result.offset(view.getLeft(), view.getTop());

        if (result.right < result.left) {
            final float f = result.right;
            result.right = result.left;
            result.left = f;
        }

        if (result.bottom < result.top) {
            final float f = result.top;
            result.top = result.bottom;
            result.bottom = f;
        }
    }

    /**
     * Applies rotation about the pivot first, then scale, then translation. The scale step adds a
     * shift that keeps the pivot fixed: with width 100, pivot 50 and scaleX 2, adjX = -(50/100) ×
     * (200 − 100) = -50, so the pivot point 50 is scaled to 100 and shifted back to 50.
     */
    private void applyTransform(Matrix m, View view) {
        float w = view.getWidth();
        float h = view.getHeight();
        float px = hasPivot ? pivotX : (w / 2);
        float py = hasPivot ? pivotY : (h / 2);

        float rx = rotationX;
        float ry = rotationY;
        float rz = rotationZ;
        if ((rx != 0) || (ry != 0) || (rz != 0)) {
            Camera c = camera;
            c.save();
            c.rotateX(rx);
            c.rotateY(ry);
            c.rotateZ(-rz);
            c.getMatrix(m);
            c.restore();

            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }

        float sx = scaleX;
        float sy = scaleY;
        if ((sx != 1f) || (sy != 1f)) {
            m.postScale(sx, sy);
            float adjX = -(px / w) * ((w * sx) - w);
            float adjY = -(py / h) * ((h * sy) - h);
            m.postTranslate(adjX, adjY);
        }

        m.postTranslate(translationX, translationY);
    }

}
