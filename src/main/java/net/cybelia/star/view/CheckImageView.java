/*
 * ImageView that keeps a checked flag, feeds it into the drawable state and paints a tint over
 * itself while checked. setChecked acts only on a real change. It then refreshes the drawable
 * state and redraws, which leads back into onCreateDrawableState and onDraw.
 */
package net.cybelia.star.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import net.cybelia.star.R;

/**
 * ImageView with a checked state. The state is merged into the drawable state (state_checked), so
 * selector drawables follow it, and a checked view is covered with a light tint.
 */
public class CheckImageView extends ImageView implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean mChecked;
	private int mCheckedColor;

	public CheckImageView(Context context) {
		super(context);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
			invalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so that mergeDrawableStates has room for state_checked.
		// Without it, merging the state would overflow the array.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChecked) {
			// The colour is read on the first checked draw and then cached. A resource colour that
			// is itself 0 would be read again on every draw.
			if (mCheckedColor == 0) {
				mCheckedColor = getResources().getColor(R.color.app_check_image_checked_color);
			}
			canvas.drawColor(mCheckedColor);
		}
	}
}
