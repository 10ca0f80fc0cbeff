/*
 * Image view that can force its measured size to a width-to-height ratio. The ratio comes from a
 * styled attribute, from setAspectRatio, or from the drawable's intrinsic size in
 * setImageResource. onMeasure lets the superclass measure first, then recomputes whichever
 * dimension is not exact.
 */
package dk.tv2.mad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import dk.tv2.mad.R;

public class ConstrainedImageView extends AppCompatImageView {
	/**
	 * Width divided by height; 0 means no aspect ratio.
	 */
	private double aspectRatio = 0;

	public ConstrainedImageView(Context context) {
		super(context);
	}

	public ConstrainedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConstrainedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attributes = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.ConstrainedImageView,
				defStyle, 0);

		try {
			// Reads the first attribute of the styleable; when it is absent the value is 0, so no
			// ratio applies.
			aspectRatio = attributes.getFloat(0, 0f);
		} finally {
			attributes.recycle();
		}
	}

	public double getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(double aspectRatio) {
		// Negative input is stored as its absolute value; an unchanged value skips relayout.
		double absAspectRatio = Math.abs(aspectRatio);
		if (absAspectRatio != this.aspectRatio) {
			this.aspectRatio = absAspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Forces the anti-alias paint flag on for everything drawn in this pass.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		double aspectRatio = getAspectRatio();
		if (aspectRatio == 0) {
			return;
		}

		int w = MeasureSpec.getMode(widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec);

		int paddingWidth = this.getPaddingLeft() + this.getPaddingRight();
		int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();

		// Where height is not fixed, make it proportional to width.
		if (h != MeasureSpec.EXACTLY) {
			int width = getMeasuredWidth();
			// Height follows content width: width 300, horizontal padding 20, ratio 1.4 and
			// vertical padding 10 give 280 / 1.4 + 10 = 210.
			int height = (int) Math.round(Math.max(0, width - paddingWidth) / aspectRatio) + paddingHeight;
			setMeasuredDimension(width, height);

		} else if (w != MeasureSpec.EXACTLY) {
			// Reached only when height is exact and width is not; when both are exact, the
			// superclass size stands.
			int height = getMeasuredHeight();
			int width = (int) Math.round(Math.max(0, height - paddingHeight) * aspectRatio) + paddingWidth;
			setMeasuredDimension(width, height);
		}
	}


	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);

		Drawable d = getDrawable();
		if (d == null) {
			return;
		}

		// The float cast avoids integer division, so a 400 by 200 drawable gives 2.0; this
		// replaces any ratio set earlier.
		float aspectRatio = ((float) d.getIntrinsicWidth()) / d.getIntrinsicHeight();
		if (aspectRatio != this.aspectRatio) {
			this.aspectRatio = aspectRatio;

			requestLayout();
			invalidate();
		}
	}
}
