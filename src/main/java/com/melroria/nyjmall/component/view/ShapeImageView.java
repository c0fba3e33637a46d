/*
 * ImageView that clips its picture to a rounded rectangle, circle or rectangle, or to a mask image
 * for CUSTOM, using SRC_IN compositing so the picture shows only where the shape is painted. For
 * the built-in shapes, onDraw builds a shaped copy of the bitmap, installs it with
 * setImageDrawable and returns; the following draw finds that copy installed and draws it
 * normally. CUSTOM instead scales the bitmap and decodes the mask on every draw. Both paths take
 * the view size from onSizeChanged.
 */
package com.melroria.nyjmall.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melroria.nyjmall.R;

public class ShapeImageView extends ImageView {
	public static final String TAG = ShapeImageView.class.getSimpleName();

	/**
	 * These match the integer values of the shape attribute read in the styled-attribute
	 * constructor.
	 */
	public static final int CIRCLE = 2;
	public static final int RECTANGLE = 0;
	public static final int ROUND_RECTANGLE = 1;
	public static final int CUSTOM = 3;
	/**
	 * Shaped bitmap last installed; onDraw compares the drawable's bitmap with it to know whether
	 * shaping is already done.
	 */
	private Bitmap mShapeBmp = null;
	private BitmapDrawable mBmpDrawable = null;
	private int mShape = ShapeImageView.ROUND_RECTANGLE;
	/**
	 * Corner radii in view pixels; getShapeBitmap converts them to bitmap pixels.
	 */
	private static final int RADIUS_X = 20;
	private static final int RADIUS_Y = 20;
	private int mRadiusX = RADIUS_X;
	private int mRadiusY = RADIUS_Y;
	private boolean resize = false;
	private PorterDuffXfermode xfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);// 模式为顶层图像与上层图像交集部分。
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * View size from onSizeChanged; 0 until the first layout.
	 */
	private int mWidth;
	private int mHeight;
	private Bitmap mMask;
	private int mMaskSource;	
	private int mRatioWidth;
	private int mRatioHeight;

	public ShapeImageView(Context context) {
		super(context);

	}

	/**
	 * Only this constructor reads attributes; the other two keep ROUND_RECTANGLE and mask id 0.
	 */
	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.shapeImageView);
		// 按shapeImageView属性数组的下标读取
		mShape = typedArray.getInt(R.styleable.shapeImageView_shape, ROUND_RECTANGLE);
		// 0 when the attribute is absent; CUSTOM needs a real mask resource here.
		mMaskSource = typedArray.getResourceId(R.styleable.shapeImageView_shapeMask, 0);
		mRatioWidth = typedArray.getInt(R.styleable.shapeImageView_shapeRatioOfWidth, -1);
		mRatioHeight = typedArray.getInt(R.styleable.shapeImageView_shapeRatioToHeight, -1);
		typedArray.recycle();
	}

	public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getShape() {
		return mShape;
	}

	/**
	 * Only stores the value; no redraw is requested.
	 */
	public void setShape(int mShape) {
		this.mShape = mShape;
	}

	public int getRadiusX() {
		return mShape == ROUND_RECTANGLE ? mRadiusX : 0;
	}

	public int getRadiusY() {
		return mShape == ROUND_RECTANGLE ? mRadiusY : 0;
	}

	/**
	 * Ignored unless the shape is already ROUND_RECTANGLE, so set the shape first.
	 */
	public void setRadius(int x, int y) {
		if (mShape == ROUND_RECTANGLE) {
			mRadiusX = x;
			mRadiusY = y;
		}
	}

	/**
	 * 根据参数获取形状bitmap.
	 * 
	 * @param width
	 *            　ImageView的实际宽度
	 * @param height
	 *            　ImageView的实际高度
	 * @param bitmapSrc
	 *            　用户设置的图片bitmap,缩放为用户希望的比例
	 * @param shape
	 *            　画框形状，形状配置
	 * @return　由于ImageView本身的bitmap位图和显示的位图大小可能不一致，需要缩放到一致,以显示效果为主。
	 */
	private Bitmap getShapeBitmap(int width, int height, Bitmap bitmapSrc,
			int shape) {
		int bmpSrcWidth = bitmapSrc.getWidth();
		int bmpSrcHeight = bitmapSrc.getHeight();
		// The result keeps the source bitmap's size, so the radii are scaled from view to bitmap
		// pixels: a 400 px wide bitmap in a 200 px wide view gives ratio 2, so radius 20 becomes
		// 40 and shows as 20 once drawn at view size.
		Bitmap bmpDst = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpDst);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#ffffffff"));
		float widthScaleRatio = 1.0f * bmpSrcWidth / (1.0f * width);
		float heightScaleRatio = 1.0f * bmpSrcHeight / (1.0f * height);

		canvas.setDrawFilter(drawFilter);
		// Any other shape value draws no shape, so the SRC_IN step below leaves the result fully
		// transparent.
		switch (shape) {
		case ROUND_RECTANGLE:
			// 圆角矩形
			canvas.drawRoundRect(
					new RectF(0, 0, bmpSrcWidth, bmpSrcHeight),
					mRadiusX * widthScaleRatio,
					mRadiusY * heightScaleRatio,
					paint);
			break;
		case CIRCLE:
			canvas.drawOval(new RectF(0, 0, bmpSrcWidth, bmpSrcHeight), paint); // 画圆
			break;
		case RECTANGLE:
			canvas.drawRect(new RectF(0, 0, bmpSrcWidth, bmpSrcHeight), paint);
			break;
		}
		// The white shape is the destination; drawing the source with SRC_IN keeps only its pixels
		// inside that shape.
		paint.setXfermode(xfermode);
		canvas.drawBitmap(bitmapSrc, null, new RectF(0, 0, bmpSrcWidth,
				bmpSrcHeight), paint); // 将源位图画上去。
		paint.setXfermode(null);

		return bmpDst;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShape == CUSTOM) {
			drawCustomMaskBitmap(canvas);
		} else {
			// 保证不重复进入到onDraw中，屏蔽onSizeChanged引起的调用。
			if (getDrawable() instanceof BitmapDrawable) {
				mBmpDrawable = (BitmapDrawable) getDrawable();
				// A BitmapDrawable without a bitmap is drawn the plain way.
				if (mBmpDrawable.getBitmap() == null) {
					super.onDraw(canvas);
					return;
				}
				// First pass builds and installs the shaped copy; setImageDrawable asks for a
				// redraw, and that pass finds the drawable holding mShapeBmp and draws it below. A
				// newly set image brings a different bitmap, so it is shaped again.
				if (!mBmpDrawable.getBitmap().equals(mShapeBmp)) {
					mShapeBmp = getShapeBitmap(mWidth, mHeight,
							mBmpDrawable.getBitmap(), mShape);
					BitmapDrawable drawable = new BitmapDrawable(mShapeBmp);
					setImageDrawable(drawable);
					return;
				}
			}
			// Drawables other than BitmapDrawable are drawn unshaped.
			super.onDraw(canvas);
		}
	}

	/**
	 * draw custom mask bitmap
	 * 
	 * @param canvas
	 */
	private void drawCustomMaskBitmap(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// CUSTOM needs the drawable to be a BitmapDrawable for this cast.
		Bitmap bmpSrc = ((BitmapDrawable) drawable).getBitmap();
		if (bmpSrc == null) {
			return;
		}
		// Scaled to the full view size, then drawn into the padded area below.
		bmpSrc = zoomImage(bmpSrc, mWidth, mHeight, canvas);
		int x = 0;
		int y = 0;
		// This saves the entire layer's contents, the SRC_IN does the masking.
		int sc = canvas.saveLayer(x, y, x + getWidth(), y + getHeight(), null,
				Canvas.ALL_SAVE_FLAG);
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The following xfermode (SRC_IN) causes the bitmap to not be drawn
		// where
		// the outline is not drawn...
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Draw the outline (essentially a mask for the bitmap)
		mMask = BitmapFactory.decodeResource(getResources(), mMaskSource);
		byte[] maskChunk = mMask.getNinePatchChunk();
		// A nine-patch mask is stretched over the padded area; a plain mask is drawn at its own
		// size from the top-left corner, ignoring padding.
		if (NinePatch.isNinePatchChunk(maskChunk)) {
			NinePatch npMask = new NinePatch(mMask, maskChunk, null);
			npMask.draw(canvas, new Rect(paddingLeft, paddingTop, mWidth
					- paddingRight, mHeight - paddingBottom), null);
		} else
			canvas.drawBitmap(mMask, 0, 0, null);

		Rect bmpSrcBounds = new Rect(0, 0, bmpSrc.getWidth(),
				bmpSrc.getHeight());
		// Actually draw the bitmap, as part of the mask.
		canvas.drawBitmap(bmpSrc, bmpSrcBounds,
				new Rect(paddingLeft, paddingTop, mWidth - paddingRight,
						mHeight - paddingBottom), paint);
		paint.setXfermode(null);
		// Merges the masked layer back onto the view's canvas.
		canvas.restoreToCount(sc);
	}

	/**
	 * 缩放图片：ImageView的大小不确定时，需要提前将图片资源进行缩放
	 * 
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @param canvas
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap bm, int newWidth, int newHeight,
			Canvas canvas) {
		// 获得图片的宽高
		int width = bm.getScaledWidth(canvas);
		int height = bm.getScaledHeight(canvas);
		if (width == 0 || height == 0) {
			width = bm.getWidth();
			height = bm.getHeight();
		}
		// Matching either dimension is enough to skip scaling: a scaled size of 300 by 200 with
		// target 300 by 150 comes back unchanged.
		if (width == newWidth || height == newHeight) {
			return bm;
		}
		// The scale and the crop below work on the bitmap's own pixels.
		width = bm.getWidth();
		height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

}
