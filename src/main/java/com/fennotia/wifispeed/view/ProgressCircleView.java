/*
 * Draws a 270-degree ring track and a colored arc that grows along it, and animates that arc from
 * a stored start value to a requested end value while rotating a view supplied by the caller.
 * setProgress drives a ValueAnimator. Each update sets mCurrentProgress and progressAngle, rotates
 * the bar and posts a redraw, and onDraw then paints both arcs from those fields. The end value
 * becomes the next start, so each call continues from where the last animation stopped. Colors and
 * stroke width are read on every onDraw, because both paints are rebuilt there each time.
 */
package com.fennotia.wifispeed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ProgressCircleView extends View {
	/**
	 * 进度动画结束时的接口回调
	 *
	 */
	public interface ProgressFinishListener{
		void progress(int currentProgress);
		void finished();
	}
	/**
	 * All running animations share this field. Each setProgress call replaces it, so updates from
	 * an earlier animation still running report to the newest listener.
	 */
	ProgressFinishListener mProgressFinishListener;


	private Paint mPaint;
	private Paint mProgressPaint;
	
	private int mainColor;
	private int mCurrentProgress;
	private int progressColor;
	private int strokeWidth;
	/**
	 * Sweep of the progress arc in degrees, at 2.7 per progress unit, so a value of 100 fills the
	 * whole 270-degree track.
	 */
	private float progressAngle;
	private boolean mIsProgressing = false;
	/**
	 * The value the next animation starts from. It is set to the end value only when an animation
	 * actually reaches it.
	 */
	private int mStartProgress = 0;
	private Context mContext;
	
	public ProgressCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mStartProgress = 0;
	}

	public ProgressCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mStartProgress = 0;
	}

	public ProgressCircleView(Context context) {
		super(context);
		mContext = context;
		mStartProgress = 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//Outer circle
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mainColor);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeWidth);
		
		// Canvas angles run clockwise from the 3 o'clock position. Starting at 135 puts the start
		// at the lower left, and a 270 sweep ends at the lower right, leaving a gap at the bottom.
		int startAngle = 135;
		int sweepAngle = 270;
		// Insetting by half the stroke keeps the stroke inside the view bounds. strokeWidth/2 is
		// integer division, so a width of 9 insets by 4.
		RectF outerOval = new RectF((float)(strokeWidth/2), (float)(strokeWidth/2), getWidth()- (float)(strokeWidth/2), getHeight() - (float)(strokeWidth/2));
		  canvas.drawArc(outerOval, startAngle, sweepAngle, false, mPaint);
		
		//Progress Circle
		mProgressPaint = new Paint();
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setColor(progressColor);
		
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setStrokeWidth(strokeWidth);
		RectF progressOval = new RectF((float)(strokeWidth/2),(float)(strokeWidth/2), getWidth() - (float)(strokeWidth/2), getHeight() - (float)(strokeWidth/2));
		// Uses the same start angle as the track, so the progress arc always grows clockwise from
		// the track's beginning.
		canvas.drawArc(progressOval, startAngle, progressAngle, false, mProgressPaint);
	}
	
	public void setBgColor(int value) {
		mainColor = value;
		
		postInvalidate();
	}
	
	
	public void setProgressColor(int value) {
		progressColor = value;
		
		postInvalidate();
	}
	
	public int getCurrentProgress() {
		return mCurrentProgress;
	}

	/**
	 * Does not invalidate the view, so the new width appears only on the next redraw.
	 */
	public void setStrokeWidth(int value) {
		strokeWidth = value;
	}
	
	public boolean isProgressing() {
		return mIsProgressing;
	}
	
	public void setStartProgress(int startProgress) {
		mStartProgress = startProgress;
	}

	/**
	 *
	 * @param endProgress 动画结束位置
	 * @param time 动画时长
	 * @param bar 随进度旋转的视图
	 * @param progressFinishListener 动画结束回调
	 */
	public void setProgress(final int endProgress, long time, final View bar, final ProgressFinishListener progressFinishListener) {
		mProgressFinishListener = progressFinishListener;

		/**
		 * 主动画使用属性动画实现
		 */
		ValueAnimator progressAnimation = ValueAnimator.ofInt(mStartProgress, endProgress);
		progressAnimation.setDuration(time);
		progressAnimation.setInterpolator(new DecelerateInterpolator());
		progressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		    	Integer value = (Integer) animation.getAnimatedValue();
				/*
				进度百分比更新回调
				 */
				if (null != mProgressFinishListener) {
					mProgressFinishListener.progress(value);
				}

		    	mIsProgressing = true;

				mCurrentProgress = value;

				// Only the exact end value clears the flag and moves the start point. If the
				// animation stops before its last frame, mIsProgressing stays true and
				// mStartProgress is unchanged.
				if (mCurrentProgress == endProgress) {
					mIsProgressing = false;
					mStartProgress = endProgress;
				}

				// Example: a value of 50 gives 135 degrees of arc and rotates the bar to 0
				// degrees. A value of 0 rotates it to -135, pointing at the start of the track.
				progressAngle = 2.7f * value;
				ViewHelper.setRotation(bar, progressAngle - 135);
		        postInvalidate();
		    }
		});
		progressAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {

			}
			@Override
			public void onAnimationEnd(Animator animator) {
				if (null != mProgressFinishListener){
					mProgressFinishListener.finished();
				}
			}
			@Override
			public void onAnimationCancel(Animator animator) {

			}
			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		progressAnimation.start();
	}

}
