/*
 * Draws a circular countdown timer whose length is set by dragging around the dial and which
 * counts down once started. A touch angle, measured clockwise from the top, maps to total seconds
 * at ten seconds per degree, so one full turn is 3600 seconds. Once started, a Runnable posted
 * through mHandler adds one to current every second until it reaches total. Both values are copied
 * into the attached GrillTimer, and each tick or touch triggers a redraw that paints the dial
 * bitmap, an arc for total, an arc for elapsed time and the time text.
 */
package com.bellarex.thermometer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.bellarex.GrillNow2.R;
import com.bellarex.thermometer.entities.GrillTimer;
import com.bellarex.thermometer.util.CBXManageLog;
import com.bellarex.thermometer.util.LogUtil;

public class TouchCircleView extends View {
	
	private static final String TAG = "TouchCircleView";
	
	public Context context;

    private boolean mPress;

    public static final int STATE_CHANGED = 0;//旋转改变

    public static float SPEED = 0f;

    /**
     * Angle in degrees of the last touch, with -90 at the top. It is static, so every instance of
     * this view shares it.
     */
    static public float mRotate = -90f;
    protected float mRadius = 180;
    public RectF mRectF;
    public RectF mArcsRectF;
    public RectF mProgressRectF;
    /**
     * init() replaces this with 9/11 of the radius derived from the screen width.
     */
    protected float mArcsRadius = 10*mRadius/11;
    private float mOutterRadius, mInnerRadius;

    private Paint mMainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//主画笔
    private Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  //可滑动的扇形画笔
    private Paint mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //中间显示的时间的画笔
    private Paint mTimeSPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTipsTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//中间显示的提示的画笔
    private Paint mProgressTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//进度圈的画笔
    
    protected float mXoffset;
    private Shader mShader;
    public float mMidPointX, mMidPointY;

    private Matrix mMatrix = new Matrix();
    
    private final float TRACKBALL_SCALE_FACTOR = 36.0f;
    
    Bitmap bmp = null;
    
    /**
     * Set from the touch angle in checkTouchPoint, so it ranges from 0 to 3600 seconds.
     */
    private int total = 0;//总时间
    public GrillTimer mCurrentTimer;//当前的timer
    
    private int current = 0;//当前时间
    
    String tips = getResources().getString(R.string.timer_setting_flag);
    
    /**
     * Each message with what == 1 counts one elapsed second, copies it into mCurrentTimer and
     * redraws.
     */
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CBXManageLog.D(TAG, "handleMessage current:"+current);
				current++;
				if (mCurrentTimer != null) {
					mCurrentTimer.current = current;
				}
				invalidate();
				// With total at 0 this guard skips stop(), so only a real duration ends the count.
				if (total > 0 && current > 0) {
					if (current >= total) {
						stop();
					}
				}
			}
		};
	};
	
    int pxWidth = 0;
    
    /**
     * Only 0 has any effect here: it switches the text to the remaining time and blocks touch
     * edits. Any other value, including the initial 2, behaves as idle.
     */
    int state = 2;//0: 计时中, 1: 已停止
    
    public int getState() {
		return state;
	}
    
    public void setState(int state) {
		this.state = state;
	}
    
    /**
     * Copies the timer's values into the view and redraws; it does not schedule any ticks.
     */
    public void init(GrillTimer timer) {
    	mCurrentTimer = timer;
    	total = timer.total;
    	current = timer.current;
    	CBXManageLog.D(TAG, "init: "+total+","+current);
    	state = timer.state;
    	invalidate();
    }
    
    /**
     * Clears elapsed time but keeps total, so the same duration can run again.
     */
    public void reset() {
    	CBXManageLog.D(TAG, "reset");
		current = 0;
		if (mCurrentTimer != null) {
			mCurrentTimer.current = current;
		}
		invalidate();
	}
    
    public void start() {
    	CBXManageLog.D(TAG, "start");
    	// Nothing is scheduled when no duration is set or the time has already run out. The first
    	// tick arrives one second after this call.
    	if (total > 0 && current != total) {
    		mHandler.postDelayed(Timer, 1000);
    		state = 0;
    	}
    }
    
    /**
     * Pauses or resumes the tick loop without touching state or current.
     */
    public void onTimer(boolean isCancel) {
    	if (isCancel) {
    		mHandler.removeCallbacks(Timer);
		}else {
			mHandler.postDelayed(Timer, 1000);
		}
	}
    
	public void stop() {
		CBXManageLog.D(TAG, "stop");
		mHandler.removeCallbacks(Timer);
		state = 1;
	}
	
	/**
	 * Checks the same guard as start(), sends one tick message, then re-posts itself. The counting
	 * itself happens in handleMessage.
	 */
	Runnable Timer = new Runnable() {
		
		@Override
		public void run() {
			if (total > 0 && current != total) {
				mHandler.sendEmptyMessage(1);
	    		mHandler.postDelayed(this, 1000);
			}
		}
	};

    public TouchCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TouchCircleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TouchCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    
	int startAngle = -90;//起始角度
	int drawAngle = 30;//默认画的角度
	int Offset = 10;
		
	private void init() {

        setFocusable(true);
        setFocusableInTouchMode(true);
        LogUtil.i("当前手机宽度-->");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer maths before widening: a width of 1080 gives 324, an arc radius of about 265.1
        // and an inner radius of 226.8.
        mRadius = dm.widthPixels * 3 /10 ;
        mArcsRadius = 9 * mRadius / 11;
        mOutterRadius = mRadius;
        mInnerRadius = mRadius * 7 / 10;
        // getWidth() returns 0 until layout, so onDraw recomputes these every frame. The gradient
        // below keeps the values read here.
        mMidPointX = getWidth() / 2;
        mMidPointY = getHeight() / 2;

        bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.timer_circle_base);
        mShader = new SweepGradient(mMidPointX, mMidPointY, new int[] { Color.GREEN, Color.RED, Color.BLUE, Color.GREEN}, null);

        mMainPaint.setStrokeWidth(4);
        mMainPaint.setColor(0xFFFD7D32);

        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(Color.parseColor("#00469B"));

        mTimeTextPaint.setColor(0xFFF6581C);
        mTimeTextPaint.setStyle(Paint.Style.STROKE);
        mTimeTextPaint.setTextSize(30);

        mTimeSPaint.setColor(0xFFF6581C);
        mTimeSPaint.setStyle(Paint.Style.STROKE);
        mTimeSPaint.setTextSize(24);

        mTipsTextPaint.setColor(0xFFB4B4B4);
        mTipsTextPaint.setTextSize(24);

        mProgressTextPaint.setStyle(Paint.Style.STROKE);
        mProgressTextPaint.setColor(0xFFE8CCB8);
    }
	
    public boolean isPress() {
        return mPress;
    }

    public float getMidPointX() {
        return mMidPointX;
    }
    
    public float getMidPointY() {
        return mMidPointY;
    }
    
    public float getOutterRadius() {
    	return mOutterRadius;
    }
    
    public float getInnerRadius() {
    	return mInnerRadius;
    }    
  
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Adds a scaled angle to the shared mRotate without recomputing total or redrawing.
        mRotate += (float) (Math.atan2(event.getY() - mMidPointY, event.getX() - mMidPointX) * 360 / Math.PI) * TRACKBALL_SCALE_FACTOR;
        return true;
    }

    float x1, y1, x2, y2;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Down and move take the same path, so dragging keeps updating the duration. Returning
        // true keeps the move events coming.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                checkTouchPoint(event);
                break;
            case MotionEvent.ACTION_MOVE:
            	checkTouchPoint(event);
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	mMidPointX = getWidth() / 2;
        mMidPointY = getHeight() / 2;
        
        // Layers are painted bottom to top, so the text ends up over both arcs.
        onDrawBackGroundLevel(canvas);
        onDrawMainCircleLevel(canvas);
        onDrawSlideLineLevel(canvas);
        onDrawSlideArcLevel(canvas);
        onDrawProgressArcLevel(canvas);
        onDrawTimeLevel(canvas);
        onDrawTipsLevel(canvas);

    }

    /**
     * 绘制背景
     * @param canvas
     */
    private void onDrawBackGroundLevel(Canvas canvas) {
    	canvas.drawColor(Color.WHITE);
        // Turns the sweep gradient to follow the current angle.
        mMatrix.setRotate(mRotate, mMidPointX, mMidPointY);
        mShader.setLocalMatrix(mMatrix);
    }

    /**
     * 绘制主要的大的圆
     * @param canvas
     */
	private void onDrawMainCircleLevel(Canvas canvas) {
		// Built once, from the center at the first draw.
		if (mRectF == null) {
			mRectF = new RectF(mMidPointX - mRadius,
					mMidPointY - mRadius,
					mMidPointX + mRadius,
					mMidPointY + mRadius);
		}

		canvas.drawBitmap(bmp, null, mRectF, mMainPaint);
		canvas.save();
	}
	
	/**
	 * 计算滑动线段的两个端点
	 * @param canvas
	 */
	private void onDrawSlideLineLevel(Canvas canvas) {
		// Both points lie on the same ray at mRotate. Only their distance is used, as the ring
		// thickness.
		x1 = (float) (mMidPointX + mInnerRadius
				* Math.cos(mRotate * Math.PI / 180));
		y1 = (float) (mMidPointY + mInnerRadius
				* Math.sin(mRotate * Math.PI / 180));

		x2 = (float) (mMidPointX + mArcsRadius
				* Math.cos(mRotate * Math.PI / 180));
		y2 = (float) (mMidPointY + mArcsRadius
				* Math.sin(mRotate * Math.PI / 180));
	}

	/**
	 * 绘制可移动的扇形区域
	 * @param canvas
	 */
	private void onDrawSlideArcLevel(Canvas canvas) {
		// Equals mArcsRadius minus mInnerRadius, truncated: about 265.1 - 226.8 gives 38 for a
		// radius of 324.
		int strokeWidth = (int) (Math.sqrt(Math.pow(
				Math.abs(x2 - x1), 2)
				+ Math.pow(Math.abs(y2 - y1), 2)));

		// Pulls the circle inward by half the stroke so the ring's outer edge sits on mArcsRadius.
		// With a stroke of 38 that gives int(265.1 - 19) = 246.
		int newArcsRadius = (int) (mArcsRadius - strokeWidth / 2);

		mArcPaint.setStrokeWidth(strokeWidth);

		mArcsRectF = new RectF(mMidPointX - newArcsRadius,
				mMidPointY - newArcsRadius,
				mMidPointX + newArcsRadius,
				mMidPointY + newArcsRadius);

		// Integer division gives whole degrees swept clockwise from the top: a total of 900 draws
		// a 90 degree arc.
		float mCurrentRoat = total / 10;
		canvas.drawArc(mArcsRectF, startAngle, mCurrentRoat, false, mArcPaint);
		canvas.save();
	}

	/**
	 * 绘制进度条
	 * @param canvas
	 */
	private void onDrawProgressArcLevel(Canvas canvas) {

		int strokeWidth = (int) (Math.sqrt(Math.pow(
				Math.abs(x2 - x1), 2)
				+ Math.pow(Math.abs(y2 - y1), 2)));
		// The progress ring is 5/6 as thick: 38 becomes 31.
		strokeWidth = strokeWidth * 5 / 6;

		// Places the ring Offset pixels inside the dial edge: int(324 - 15 - 10) = 299.
		int newArcsRadius = (int) (mRadius  - strokeWidth / 2 - Offset);

		mProgressTextPaint.setStrokeWidth(strokeWidth);

		mProgressRectF = new RectF(mMidPointX - newArcsRadius,
				mMidPointY - newArcsRadius,
				mMidPointX + newArcsRadius,
				mMidPointY + newArcsRadius);

		// Float division, so the progress arc grows by 0.1 degree each second.
		float mCurrentRoat = current / 10f;
		canvas.drawArc(mProgressRectF, startAngle, mCurrentRoat , false, mProgressTextPaint);
	}


	/**
	 * 绘制时间字体
	 * @param canvas
	 */
	private void onDrawTimeLevel(Canvas canvas) {
		CBXManageLog.D(TAG, "onDrawTimeLevel state:"+state+", total:"+total+", current:"+current);
		// While running, the remaining time is shown; in any other state the full duration is
		// shown.
		int time = total - current;
		if (state != 0) {
			time = total;
		}
		//将秒数拆分为时、分、秒
		int H = time / 3600;
		// For a time of 3725: H = 1, M = (3725 - 3600) / 60 = 2, S = 3725 - 3600 - 120 = 5, shown
		// as "01:02" and "05".
		int M = (time - H * 3600) / 60;
		int S = time - H * 3600 - M * 60;
		
		String sf = String.format("%02d:%02d", H,M);//时分
		String s = String.format("%02d", S);//秒
		
		// The combined width of both strings is used to center them as one line.
		int width = (int) (mTimeSPaint.measureText(s) + mTimeTextPaint
				.measureText(sf));
		canvas.drawText(sf, (int) (mMidPointX - width / 2),
				(int) mMidPointY, mTimeTextPaint);
		// This x equals the end of the hours:minutes text, so the seconds follow it directly,
		// raised 5 px.
		canvas.drawText(s, (int) (mMidPointX  + mTimeTextPaint
				.measureText(sf) / 2f - mTimeSPaint.measureText(s) / 2f),
				(int) mMidPointY - 5, mTimeSPaint);
		
	}

	/**
	 * 绘制提示的内容
	 * @param canvas
	 */
	private void onDrawTipsLevel(Canvas canvas) {
		// Centered horizontally, with its baseline 30 px below the center.
		canvas.drawText(tips, (int) (mMidPointX - mTipsTextPaint
				.measureText(tips) / 2f), (int) mMidPointY + 30,
				mTipsTextPaint);
	}

	public void checkTouchPoint(MotionEvent event) {
		// The dial can be edited only while not running. Touching it also clears any elapsed
		// progress.
		if (state != 0) {
			if (current != 0) {
				current = 0;
				if (mCurrentTimer != null) {
					mCurrentTimer.current = current;
				}
			}
			float x = event.getX();
			float y = event.getY();

			mPress = true;
			LogUtil.w(String.format("touch  x=%h,y=%h", x, y));

			// Converts the touch into degrees from the center, in the range -180 to 180, with 0 at
			// the right and 90 at the bottom, since y grows downward.
			mRotate = (float) ((Math.atan2(y - mMidPointY, x - mMidPointX) * 180f) / Math.PI);
			// Maps the upper-left quadrant to 180..270, so the angle rises steadily clockwise from
			// -90 at the top. For example, -135 becomes 225.
			if (-180.0f < mRotate && mRotate < -90.0f) {
				mRotate = 360 + mRotate;
			}
			CBXManageLog.D(TAG, "mRotate:"+mRotate);
			// Maps the angle to seconds: the right side (0) gives 900, the bottom (90) gives 1800,
			// and 225 gives 3150.
			total = (int) ((mRotate + 90) * 10);
			CBXManageLog.D(TAG, "total:"+total);
			if (mCurrentTimer != null) {
				mCurrentTimer.total = total;
			}
			// Requests a redraw so both arcs and the text reflect the new duration.
			postInvalidate();
		}
	}
}
