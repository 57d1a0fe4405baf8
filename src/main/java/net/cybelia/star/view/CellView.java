package net.cybelia.star.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 卡片View
 */
public class CellView extends View {

	private int mWidth; // View宽度
	private int mHeight; // View高度
	private int mColor=0; // 背景颜色
	private int mTextColor=0; // 文本颜色
	private int mTextSize=0; // 文本大小
	private int mImageSize=0; // 图片大小
	private String mText=null; // 文本内容
	private int mIcon; // Icon ID
	private Paint mPaint=null; // 画笔
	/**
	 * Built only in onMeasure, so it is null until the first measure pass and onDraw paints
	 * nothing before then.
	 */
	private Rect mTargetRect; // 背景Rect
	/**
	 * When false, onDraw skips the text and the icon but still fills the background.
	 */
	private boolean mDisplay=true;

	public CellView(Context context) {
		super(context);
		init();
	}

	public CellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// This one Paint is shared by the background and the text in onDraw, so each draw sets its
		// color and text size again before use.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿
	}

	/**
	 * 设置背景色 color
	 * 
	 * @param color
	 *            int 颜色值 eg:#FFFFFF 或者 Color.WHITE
	 */
	public void setColor(int color) {
		mColor = color;
		// The setters only store values and call invalidate, so the next onDraw reads them without
		// asking for a new layout.
		invalidate();
	}

	/**
	 * 设置文本内容
	 * 
	 * @param text
	 *            String 要显示的文本
	 * @param color
	 *            int 文本颜色
	 * @param size
	 *            文本大小 int
	 */
	public void setText(String text, int color, int size){
		mText = text;
		mTextColor = color;
		mTextSize = size;
		invalidate();
	}

	/**
	 * 获取显示的文本内容
	 * 
	 * @return mText String 返回文本
	 */
	public String getText() {
		return mText;
	}

	/**
	 * 设置Icon
	 * 
	 * @param iconId
	 *            int icon R.drawable.xxx
	 * @param iconSize
	 *            int icon的Size
	 * @param display
	 *            boolean icon 显示
	 */
	public void setIcon(int iconId, int iconSize, boolean display) {
		mIcon = iconId;
		// onDraw may later shrink iconSize if it is larger than the view, and the smaller value
		// stays.
		mImageSize = iconSize;
		mDisplay = display;
		invalidate();
	}

	/**
	 * 获取icon ID,也就是 R.drawable.xxx
	 * 
	 * @return mIcon int icon ID
	 */
	public int getIcon() {
		return mIcon;
	}

	/**
	 * 设置是否显示
	 * 
	 * @param display
	 *            默认true，此值设置false，背景照样显示
	 */
	public void setDisplay(boolean display){
		mDisplay = display;
		invalidate();
	}

	/**
	 * 是否显示
	 * 
	 * @return 默认true，此值为false时，背景照样显示
	 */
	public boolean isDisplay(){
		return mDisplay;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 在使用数据前调用父类方法获得size

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Used for any mode other than EXACTLY: the smaller offered size, so 300 wide by 500 tall
		// gives 300 for both.
		int minSize = Math.min(widthSpecSize, heightSpecSize);

		if (widthSpecMode == MeasureSpec.EXACTLY) {
			mWidth = widthSpecSize;
		} else {
			mWidth = minSize;
		}

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			mHeight = heightSpecSize;
		} else {
			mHeight = minSize;
		}

		// Makes the view square by raising the smaller side to the larger one, so EXACTLY 300 by
		// EXACTLY 200 measures as 300 by 300 and the height goes past its spec.
		if (mHeight > mWidth) {
			mWidth = mHeight;
		} else {
			mHeight = mWidth;
		}

		mTargetRect = new Rect(0, 0, mWidth, mHeight);

		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTargetRect != null) {
			mPaint.setColor(mColor);
			canvas.drawRect(mTargetRect, mPaint);

			// 绘制文本
			mPaint.setTextSize(mTextSize);
			mPaint.setColor(mTextColor);
			// 计算居中绘制的Y坐标
			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			// Centers the text between the font's top and bottom: with height 100, top -40 and
			// bottom 10, (100-10-40)/2=25 and the baseline is 25+40=65, so the glyphs span 25 to
			// 75.
			int baseline = mTargetRect.top
					+ (mTargetRect.bottom - mTargetRect.top
							- fontMetrics.bottom + fontMetrics.top) / 2
					- fontMetrics.top;
			// 设置居中绘制
			mPaint.setTextAlign(Paint.Align.CENTER);
			if (mText!=null&&mDisplay) {
				canvas.drawText(mText, mTargetRect.centerX(), baseline, mPaint);
			}

			// 绘制图片
			if (mIcon != 0&&mDisplay) {
				// Clamps only when the icon is larger than both sides, and writes the smaller side
				// back into mImageSize, so later draws keep it.
				if (mImageSize>mWidth&&mImageSize>mHeight) {
					if (mWidth>mHeight) {
						mImageSize = mHeight;
					}else{
						mImageSize = mWidth;
					}
				}
				// 计算居中的矩形范围
				int top = (mHeight - mImageSize) / 2;
				int left = (mWidth - mImageSize) / 2;
				int right = left + mImageSize;
				int bottom = top + mImageSize;
				Rect imgRect = new Rect(left, top, right, bottom);
				// The Drawable is looked up again from resources on every draw.
				Drawable imgDrawable = getContext().getResources()
						.getDrawable(mIcon); // 根据ID获取Drawable
				if (imgDrawable != null) {
					imgDrawable.setBounds(imgRect); // 缩放显示图片
					imgDrawable.draw(canvas);
				}
			}
		}
	}
}
