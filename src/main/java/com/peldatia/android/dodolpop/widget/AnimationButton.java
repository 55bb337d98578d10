/*
 * Plays a short reflection sweep across a button image, then swaps in a clickable image.
 * startAnimation decodes the bitmaps and posts mAnimationRunnable, which reposts itself every 8 ms
 * and sends an UPDATE_ANIMATION message each time; handleMessage answers each one by redrawing the
 * reflection, masked by the button image, at a further offset. After the last frame the runnable
 * notifies the listener and sends RESTORE_IMAGE, which sets the clickable drawable.
 */
package com.peldatia.android.dodolpop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.peldatia.android.dodolpop.R;

/**
 * 애니메이션이 들어간 이미지 버튼
 * 
 * <ul>
 * <li>애니메이션 마지막 프레임 이후 사용자가 클릭할 수 있도록 drawable 변경</li>
 * <li>버튼의 이미지는 drawable</li>
 * </ul>
 */
public class AnimationButton extends ImageButton implements Handler.Callback {
  public static interface OnAnimationButtonEvent {
    public void onButtonAnimationFinish(AnimationButton button);
  }

  /**
   * Built with this view as its callback, so every message is handled by handleMessage on the
   * looper of the thread that constructed the view.
   */
  private final Handler mAnimationHandler = new Handler(this);
  private static final int UPDATE_ANIMATION = 100;
  private static final int RESTORE_IMAGE = 101;
  /**
   * The frame count runs from 1 to MAX_ANIMATION_FRAME + 1, so nine frames are drawn before the
   * stop branch is taken.
   */
  private static final int MAX_ANIMATION_FRAME = 8;

  private Bitmap mReflectionImage;
  private Bitmap mMaskImage;
  private Bitmap mMaskingResult;
  private int mAnimationFrameCount;
  private int mClickerbleDrawableId;
  private int mMaskDrawable;

  private Canvas mCanvas;
  private Paint mPaint;
  private PorterDuffXfermode mMaskMode;
  /**
   * Kept so the anonymous runnable can pass the button itself to the listener, since inside the
   * Runnable "this" is the Runnable.
   */
  private AnimationButton mInstance;
  private OnAnimationButtonEvent mAnimationEventListener;

  public AnimationButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    mInstance = this;
  }

  public AnimationButton(Context context) {
    super(context);
    mInstance = this;
  }

  /**
   * 
   * @param animationEventListener
   * @param normalImageDrawableId
   * @param clickerbleDrawableId
   *          drawable id for restore image resource
   */
  public void startAnimation(OnAnimationButtonEvent animationEventListener, int normalImageDrawableId, int clickerbleDrawableId) {
    mClickerbleDrawableId = clickerbleDrawableId;
    mMaskDrawable = normalImageDrawableId;
    mAnimationEventListener = animationEventListener;
    mAnimationFrameCount = 0;

    setBackgroundResource(mMaskDrawable);
    mReflectionImage = BitmapFactory.decodeResource(getResources(), R.drawable.intro_reflection);
    mMaskImage = BitmapFactory.decodeResource(getResources(), mMaskDrawable);
    // The result bitmap is sized to the mask, so the mask drawn at 0,0 covers all of it. mCanvas
    // is cleared so that drawReflectionAnimation binds a fresh Canvas to this new bitmap rather
    // than to the previous one.
    mMaskingResult = Bitmap.createBitmap(mMaskImage.getWidth(), mMaskImage.getHeight(), Bitmap.Config.ARGB_8888);
    mCanvas = null;

    mAnimationHandler.postDelayed(mAnimationRunnable, 0);

  }

  private final Runnable mAnimationRunnable = new Runnable() {

    @Override
    public void run() {
      if (mAnimationFrameCount > MAX_ANIMATION_FRAME){
        // 중단
        if(mAnimationEventListener != null) {
          // The listener runs before RESTORE_IMAGE is handled, because that message is only queued
          // below; the old image is still on screen during the callback.
          mAnimationEventListener.onButtonAnimationFinish(mInstance);
        }
        mAnimationHandler.sendEmptyMessage(RESTORE_IMAGE);
      } else {
        mAnimationFrameCount++;
        mAnimationHandler.sendEmptyMessage(UPDATE_ANIMATION);
        mAnimationHandler.postDelayed(mAnimationRunnable, 8);
      }
    }
  };

  private void drawReflectionAnimation() {

    int movingWidth = mMaskImage.getWidth();
    int movingStepWidth = movingWidth / MAX_ANIMATION_FRAME;
    // The offset starts half the width to the left and moves one step per frame. With a 160 px
    // mask the step is 20, so frame 1 draws at -60 and frame 9 at 100. A mask narrower than 8 px
    // gives a step of 0 and no movement.
    int movingOffset = (mAnimationFrameCount * movingStepWidth) - (mMaskImage.getWidth()/2);

    // The result is cleared each frame so the previous frame's reflection does not remain under
    // the new one.
    mMaskingResult.eraseColor(0);

    if (mCanvas == null) {
      mCanvas = new Canvas(mMaskingResult);
    } else {
      mCanvas.drawARGB(0, 0, 0, 0);
    }

    if (mPaint == null) {
      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    if (mMaskMode == null) {
      mMaskMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    /* Keep only the reflection pixels covered by mMaskImage */
    mPaint.setXfermode(mMaskMode);

    // Order matters: the reflection is drawn first, then the mask with DST_IN keeps only the
    // reflection pixels where the mask is opaque.
    mCanvas.drawBitmap(mReflectionImage, movingOffset, 0, null);
    mCanvas.drawBitmap(mMaskImage, 0, 0, mPaint);

    // The mode is cleared so the shared paint does not carry DST_IN into later draws.
    mPaint.setXfermode(null);
    setImageBitmap(mMaskingResult);
    setScaleType(ScaleType.CENTER);

    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == UPDATE_ANIMATION) {
      drawReflectionAnimation();
    } else if (msg.what == RESTORE_IMAGE) {
      setImageResource(mClickerbleDrawableId);
    }
    
    return false;
  }

}
