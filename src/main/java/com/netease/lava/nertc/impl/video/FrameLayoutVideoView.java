/*
 * Wraps a LavaSurfaceView in a FrameLayout and draws watermark views over it. Rendering calls such
 * as scaling, mirroring, init, frames and release go straight to the inner surface view.
 * setWatermarkConfig runs on the UI thread, clears every existing overlay, then rebuilds the text,
 * image and timestamp views from the new config. Animated images and the timestamp are driven by
 * runnables posted to the UI thread handler. The clear methods remove those callbacks and the
 * child views, and release also calls them.
 */
package com.netease.lava.nertc.impl.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcImageWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcTextWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcTimestampWatermarkConfig;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.video.render.ILavaVideoRender;
import com.netease.lava.video.render.LavaSurfaceView;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglRenderer;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.VideoFrame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 帧布局渲染视图
 */

public class FrameLayoutVideoView extends FrameLayout implements ILavaVideoRender {
    private static final String TAG = "FrameLayoutVideoView";
    /**
     * Receives the forwarded render calls; created once in init(Context).
     */
    public LavaSurfaceView mVideoView;

    private VideoViewActionListener viewActionListener;

    private long uid = -1; //用户id
    /**
     * Current canvas watermark config; the timestamp runnable reads this field on each tick
     * instead of keeping its own copy.
     */
    private NERtcCanvasWatermarkConfig mWatermarkConfig;

    /**
     * Text overlays currently attached; reset to null whenever they are cleared.
     */
    private ArrayList<TextView> mTextViewArray;
    private ArrayList<ImageView> mImageViewArray;
    /**
     * Runnables posted for animated image watermarks, kept so their callbacks can be removed from
     * the handler.
     */
    private ArrayList<Runnable> mImageRunnableArray;

    private TextView mTimeStampView;
    /**
     * Self-reposting one-second refresher for mTimeStampView; null when no timestamp watermark is
     * active.
     */
    private Runnable mTimeStampRunnable;

    public FrameLayoutVideoView(Context context) {
        super(context);
        init(context);
    }

    public FrameLayoutVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Adds the centred, wrap-content surface view as the first child, ahead of any watermark view
     * added later.
     */
    private void init(Context context){
        mVideoView = new LavaSurfaceView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mVideoView, params);
    }


    @Override
    public void setScalingType(IVideoRender.ScalingType scalingType) {
        mVideoView.setScalingType(scalingType);
    }

    /**
     * Maps the legacy int code: 2 gives balanced, 1 gives fill, and any other value, such as 0 or
     * -1, falls back to fit.
     */
    @Deprecated
    public void setScalingType(int type) {
        IVideoRender.ScalingType scalingType;
        switch (type) {
            case 2:
                scalingType = IVideoRender.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            case 1:
                scalingType = IVideoRender.ScalingType.SCALE_ASPECT_FILL;
                break;
            default:
                scalingType = IVideoRender.ScalingType.SCALE_ASPECT_FIT;
                break;
        }
        setScalingType(scalingType);
    }

    @Override
    public void setVideoBufferType(IVideoRender.VideoBufferType type) {

    }

    /**
     * Reports raw-data buffers no matter what setVideoBufferType received.
     */
    @Override
    public IVideoRender.VideoBufferType getVideoBufferType() {
        return IVideoRender.VideoBufferType.VIDEO_BUFFER_TYPE_RAW_DATA;
    }

    @Override
    public void setExternalRender(boolean isExternalRender) {

    }

    @Override
    public boolean isExternalRender() {
        return false;
    }

    /**
     * The listener is told about the change only after the inner view has applied it.
     */
    @Override
    public void setMirror(boolean mirror) {
        mVideoView.setMirror(mirror);
        if (viewActionListener != null)
            viewActionListener.mirrorChange(this, mirror);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mVideoView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * Applies the visibility to the inner surface view as well as to the container.
     */
    @Override
    public void setVisibility(int visibility) {
        mVideoView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void clearImage() {
        mVideoView.clearImage();
    }

    @Override
    public void init(EglBase.Context eglContext, RendererCommon.RendererEvents rendererEvents) {
        this.mVideoView.init(eglContext, rendererEvents);

    }

    /**
     * Releases the renderer first, then removes all watermark views and their pending callbacks.
     */
    @Override
    public void release() {
        mVideoView.release();
        clearAllWatermarks();
    }

    @Override
    public boolean hadInit(){
        return mVideoView.hadInit();
    }

    @Override
    public void setLogName(String logName) {
        mVideoView.setLogName(logName);
    }

    @Override
    public void setReportFpsInterval(long interval) {
        mVideoView.setReportFpsInterval(interval);
    }

    /**
     * Keeps the id locally and forwards it to the inner view as its user id.
     */
    @Override
    public void setUId(long uid) {
        this.uid  = uid;
        mVideoView.setUserId(uid);
    }

    public void addFrameListener(final EglRenderer.FrameListener listener, final float scale) {
        mVideoView.addFrameListener(listener,scale);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        mVideoView.onFrame(videoFrame);
    }

    /**
     * Work is posted to the UI thread because it adds and removes child views. Two null configs in
     * a row do nothing. Any other call, even with the same config, tears down all overlays and
     * rebuilds them in the order image, text, timestamp, so later views sit above earlier ones in
     * the FrameLayout.
     */
    public void setWatermarkConfig(final NERtcCanvasWatermarkConfig watermarkConfig) {
        ThreadUtils.getUiThreadHandler().post(()-> {
            if (mWatermarkConfig == null && watermarkConfig == null)
                return;

            // Assigned before rebuilding because the timestamp runnable reads this field rather
            // than taking the config as an argument.
            mWatermarkConfig = watermarkConfig;
            clearAllWatermarks();
            if(mWatermarkConfig != null) {
                if (mWatermarkConfig.imageWatermarks != null)
                    addImageWatermarks(mWatermarkConfig.imageWatermarks);
                if (mWatermarkConfig.textWatermarks != null)
                    addTextWatermarks(mWatermarkConfig.textWatermarks);
                if (mWatermarkConfig.timestampWatermark != null)
                    addTimeStampWatermark();
            }

        });
    }

    @Override
    public boolean isMirror() {
        return mVideoView.isMirror();
    }

    @Override
    public void setViewActionListener(VideoViewActionListener viewEventListener) {
        this.viewActionListener = viewEventListener;
    }

    /**
     * Null entries are skipped. Offsets become left and top margins, so each text is placed
     * relative to the top-left corner.
     */
    private void addTextWatermarks(NERtcTextWatermarkConfig[] textWatermarks) {
        clearTextWatermarks();
        mTextViewArray = new ArrayList<>();
        for (NERtcTextWatermarkConfig watermark : textWatermarks) {
            if (watermark == null)
                continue;

            TextView tv = new TextView(getContext());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            params.leftMargin = watermark.offsetX;
            params.topMargin = watermark.offsetY;
            // A fixed box and its background colour are applied only when both sizes are positive.
            // Otherwise the text wraps its content and has no background.
            if (watermark.wmWidth > 0 && watermark.wmHeight > 0) {
                params.width = watermark.wmWidth;
                params.height = watermark.wmHeight;
                tv.setBackgroundColor(watermark.wmColor);
            }
            tv.setTextSize(watermark.fontSize);
            tv.setTextColor(watermark.fontColor);
            tv.setText(watermark.content);

            addView(tv, params);
            mTextViewArray.add(tv);
        }
    }

    private void clearTextWatermarks() {
        if (mTextViewArray != null && !mTextViewArray.isEmpty()) {
            for (TextView tv : mTextViewArray)
                this.removeView(tv);
        }
        // Reset even when the list was empty, so the next add starts from a fresh list.
        mTextViewArray = null;
    }

    /**
     * Posting delays the first text until the handler's next turn. After that, the runnable
     * reposts itself every second.
     */
    private void addTimeStampWatermark() {
        clearTimeStampWatermark();
        mTimeStampRunnable = new WatermarkTimeStampRunnable();
        ThreadUtils.getUiThreadHandler().post(mTimeStampRunnable);
    }

    private void clearTimeStampWatermark(){
        if (mTimeStampRunnable != null) {
            ThreadUtils.getUiThreadHandler().removeCallbacks(mTimeStampRunnable);
            mTimeStampRunnable = null;
        }

        if (mTimeStampView != null) {
            this.removeView(mTimeStampView);
            mTimeStampView = null;
        }
    }

    /**
     * Single-image configs become static views, and so do multi-image configs whose fps is zero or
     * less. Only multi-image configs with a positive fps get an animation runnable.
     */
    private void addImageWatermarks(NERtcImageWatermarkConfig[] watermark) {
        clearImageWatermarks();
        if(null == watermark)
            return;
        mImageViewArray = new ArrayList<>();
        mImageRunnableArray = new ArrayList<>();
        for (NERtcImageWatermarkConfig wc : watermark) {
            // Entries with no images are skipped.
            if (wc == null || wc.images == null || wc.images.length <= 0)
                continue;

            if(wc.images.length > 1){
                if (wc.fps > 0) {
                    Runnable runnable = new WatermarkImageRunnable(wc);
                    mImageRunnableArray.add(runnable);
                    ThreadUtils.getUiThreadHandler().post(runnable);
                } else
                    addView(createImageView(wc));
            } else
                addView(createImageView(wc));
        }
    }
    /**
     * Shows the last bitmap, which is the final frame for a static multi-image config. The view is
     * recorded in mImageViewArray so that clearing can remove it, but the caller still has to add
     * it to the layout.
     */
    private ImageView createImageView(NERtcImageWatermarkConfig watermark){
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (watermark.imageWidth > 0 && watermark.imageHeight > 0) {
            params.width = watermark.imageWidth;
            params.height = watermark.imageHeight;
        }
        params.gravity = Gravity.LEFT;
        params.leftMargin = watermark.offsetX;
        params.topMargin = watermark.offsetY;
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(watermark.images[watermark.images.length - 1]);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageViewArray.add(imageView);
        return imageView;
    }

    /**
     * Steps through the config's bitmaps once per frame interval of 1000 / fps ms, computed with
     * integer division, so fps 15 gives 66 ms. The image view is created lazily on the first run.
     */
    private class WatermarkImageRunnable implements Runnable {
        private int mIndex = 0;
        private NERtcImageWatermarkConfig mConfig;
        private ImageView mImageView;

        WatermarkImageRunnable(NERtcImageWatermarkConfig conf){
            this.mConfig = conf;
        }

        @Override
        public void run() {
            if (mConfig == null || mConfig.images == null)
                return;

            if(mImageView == null){
                mImageView = createImageView(mConfig);
                addView(mImageView);
            }

            // Shows the current index before advancing it. With three images at fps 10, frames 0,
            // 1 and 2 appear at 0, 100 and 200 ms, and a looping config shows frame 0 again at 300
            // ms.
            mImageView.setImageBitmap(mConfig.images[mIndex]);
            ++mIndex;
            if (mIndex >= mConfig.images.length) {
                if (mConfig.loop) {
                    mIndex = 0;
                    ThreadUtils.getUiThreadHandler().postDelayed(this, 1000 / mConfig.fps);
                } else {
                    // A non-looping animation shows its last image for one frame, then hides the
                    // view and posts nothing more.
                    ThreadUtils.getUiThreadHandler().postDelayed(() -> mImageView.setVisibility(View.GONE), 1000 / mConfig.fps);
                }
            } else {
                ThreadUtils.getUiThreadHandler().postDelayed(this, 1000 / mConfig.fps);
            }
        }
    }

    /**
     * Removing the animation runnables stops further frame updates, and then the image views are
     * detached.
     */
    private void clearImageWatermarks(){
        if (mImageRunnableArray != null && !mImageRunnableArray.isEmpty()) {
            for (Runnable runnable : mImageRunnableArray)
                ThreadUtils.getUiThreadHandler().removeCallbacks(runnable);
            mImageRunnableArray = null;
        }

        if (mImageViewArray != null && !mImageViewArray.isEmpty()) {
            for (ImageView ig : mImageViewArray)
                this.removeView(ig);
            mImageViewArray = null;
        }
    }

    private class WatermarkTimeStampRunnable implements Runnable {
        /**
         * Date with 24-hour time, formatted in the device's default time zone.
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        @Override
        public void run() {
            // Stops without reposting once the config or its timestamp entry is gone.
            if(mWatermarkConfig == null || mWatermarkConfig.timestampWatermark == null)
                return;

            // The view is built once from the config present on the first tick. Later ticks only
            // update its text.
            if (mTimeStampView == null) {
                mTimeStampView = new TextView(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                NERtcTimestampWatermarkConfig watermark = mWatermarkConfig.timestampWatermark;
                params.gravity = Gravity.LEFT;
                mTimeStampView.setTextSize(watermark.fontSize);
                mTimeStampView.setTextColor(watermark.fontColor);
                params.leftMargin = watermark.offsetX;
                params.topMargin = watermark.offsetY;
                if (watermark.wmWidth > 0 && watermark.wmHeight > 0) {
                    params.width = watermark.wmWidth;
                    params.height = watermark.wmHeight;
                    mTimeStampView.setBackgroundColor(watermark.wmColor);
                }
                addView(mTimeStampView, params);
            }

            String timeStamp = simpleDateFormat.format(Calendar.getInstance().getTime());
            mTimeStampView.setText(timeStamp);
            // Reposts every 1000 ms until clearTimeStampWatermark removes the callback.
            ThreadUtils.getUiThreadHandler().postDelayed(this, 1000);
        }
    }

    /**
     * Shared by release and setWatermarkConfig to drop every overlay kind along with its pending
     * callbacks.
     */
    private void clearAllWatermarks() {
        clearTextWatermarks();
        clearTimeStampWatermark();
        clearImageWatermarks();
    }
}
