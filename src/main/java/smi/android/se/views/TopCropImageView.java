package smi.android.se.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn through its matrix: the picture is scaled to the view's width and kept to
 * the top, so a picture taller than the view is cut at the bottom.
 */
public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			float scale = (right - left) / (float) drawable.getIntrinsicWidth();
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale, 0, 0);
			setImageMatrix(matrix);
		}
		return super.setFrame(left, top, right, bottom);
	}
}
