/*
 * RadioButton that draws a filled dot over its normal content while mNew is set. Every constructor
 * calls init, which reads the dot's colour and radius from resources once. setNew redraws only
 * when the flag actually changes.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import net.cybelia.star.R;

/**
 * Tab button that can show a small red "new" dot at the top-right corner of its top icon (or of
 * the button when it has no top icon).
 */
public class FlagRadioButton extends RadioButton {

	private boolean mNew; // 是否显示新标记
	private Paint mPaint;
	private float mRadius;

	public FlagRadioButton(Context context) {
		super(context);
		init();
	}

	public FlagRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FlagRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getResources().getColor(R.color.app_flag_dot_color));
		mRadius = getResources().getDimension(R.dimen.app_flag_dot_radius);
	}

	public void setNew(boolean isNew) {
		if (mNew != isNew) {
			mNew = isNew;
			invalidate();
		}
	}

	public boolean isNew() {
		return mNew;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mNew) {
			float cx;
			float cy;
			// Index 1 of the compound drawables array is the top drawable.
			Drawable top = getCompoundDrawables()[1];
			if (top != null) {
				// The top drawable is centred horizontally between the paddings.
				int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
				// The icon's right edge lies at paddingLeft + (contentWidth + iconWidth) / 2, and
				// the dot's centre is placed on that edge. For example, width 100, paddings 10 and
				// icon width 40 give 10 + (80 + 40) / 2 = 70.
				cx = getPaddingLeft() + (contentWidth + top.getBounds().width()) / 2f;
				cy = getPaddingTop() + mRadius;
			} else {
				// Without a top icon, the dot sits in the top-right corner just inside the
				// paddings, touching both.
				cx = getWidth() - getPaddingRight() - mRadius;
				cy = getPaddingTop() + mRadius;
			}
			canvas.drawCircle(cx, cy, mRadius, mPaint);
		}
	}
}
