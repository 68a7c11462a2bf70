/*
 * Wraps a vendor audio kit as the IHardwareEarback implementation, so ear monitoring can be
 * switched on, switched off and given a volume through the kit's karaoke feature. One instance is
 * kept per process. getInstance builds it on the first call, and the constructor then initializes
 * the kit and creates the karaoke feature object straight away. Support is learned later from the
 * kit's callback, which writes isPlatformSupported and mState, so isEarBackSupported returns false
 * until that callback succeeds. The start, stop and volume methods return -1 when the feature
 * object is missing or the kit throws; otherwise they pass the kit's own return code through.
 */
package com.netease.lava.nertc.vendor.earback;

import android.content.Context;

import com.huawei.multimedia.audiokit.interfaces.HwAudioKaraokeFeatureKit;
import com.huawei.multimedia.audiokit.interfaces.HwAudioKit;
import com.huawei.multimedia.audiokit.interfaces.IAudioKitCallback;
import com.netease.lava.webrtc.voiceengine.IHardwareEarback;

public class HuaweiEarbackImpl implements IHardwareEarback {
    private Context mContext;
    HwAudioKit mHwAudioKit;
    HwAudioKaraokeFeatureKit mHwAudioKaraokeFeatureKit;
    private IAudioKitCallback callBack;

    /**
     * 华为接口未支持
     */
    public static final int HW_AUDIOKIT_NOT_SUPPORTED = 0;
    /**
     * 初始化成功
     */
    public static final int HW_AUDIOKIT_READY = 1;
    /**
     * 系统服务断开
     */
    public static final int HW_AUDIOKIT_RELEASED = 2;
    /**
     * 华为K歌音效功能开启
     */
    public static final int HW_AUDIOKIT_KARAOKE_READY = 3;

    private static volatile HuaweiEarbackImpl mInstance = null;

    /**
     * Stays false until onResult reports either plain success with the karaoke feature listed, or
     * code 1000.
     */
    private boolean isPlatformSupported = false;

    private int mState = -1;


    private HuaweiEarbackImpl(Context context) {
        try {
            callBack = new IAudioKitCallback() {
                public void onResult(int result) {
                    try {
                        if (result == 0) { /* The initialization is success */
                            mState = HW_AUDIOKIT_READY;
                            // On plain init success, support depends on whether the kit lists the
                            // karaoke feature. A later 1000 result sets it to true either way.
                            isPlatformSupported = mHwAudioKit.isFeatureSupported(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
                        } else if (result == 1000) {
                            // The karaoke feature is ready
                            mState = HW_AUDIOKIT_KARAOKE_READY;
                            isPlatformSupported = true;
                        } else {
                            /* Init failed*/
                            mState = HW_AUDIOKIT_NOT_SUPPORTED;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mContext = context;
            // Any exception in these steps is caught and only printed, so the kit fields may stay
            // null; the null checks in the start, stop and volume methods then make them return
            // -1.
            mHwAudioKit = new HwAudioKit(mContext, callBack);
            mHwAudioKit.initialize();
            mHwAudioKaraokeFeatureKit = (HwAudioKaraokeFeatureKit) mHwAudioKit.createFeature(HwAudioKit.FeatureType.HWAUDIO_FEATURE_KARAOKE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HuaweiEarbackImpl getInstance(Context context) {
        // Double-checked locking on the volatile field. The context from the first call is kept,
        // and contexts passed on later calls are ignored.
        if (mInstance == null) {
            synchronized (HuaweiEarbackImpl.class) {
                if (mInstance == null) {
                    mInstance = new HuaweiEarbackImpl(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void finalize() throws Throwable {
        // Both kit objects are released only when the collector finalizes this instance, and the
        // static mInstance keeps it reachable while it points here.
        if (mHwAudioKit != null) {
            mHwAudioKit.destroy();
        }
        if (mHwAudioKaraokeFeatureKit != null) {
            mHwAudioKaraokeFeatureKit.destroy();
        }
        super.finalize();
    }

    /**
     *  判断是否支持耳返功能
     *  此方法必须在 HwAudioKit 初始化成功并且IAudioKitCallback.onResult 成功回调之后才可以执行
     * @return 是否支持此功能
     */
    @Override
    public boolean isEarBackSupported() {
        return isPlatformSupported;
    }

    /**
     * 设置耳返音量
     */
    @Override
    public int setEarBackVolume(int value) {
        try {
            if (mHwAudioKaraokeFeatureKit == null) {
                return -1;
            }
            return mHwAudioKaraokeFeatureKit.setParameter(HwAudioKaraokeFeatureKit.ParameName.CMD_SET_VOCAL_VOLUME_BASE, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int startHardwareEarBack() {
        try {
            if (mHwAudioKaraokeFeatureKit == null) {
                return -1;
            }
            int result = mHwAudioKaraokeFeatureKit.enableKaraokeFeature(true);
            // Volume is reset to 100 every time the feature is enabled; the enable result is returned.
            setEarBackVolume(100);
            // The volume call's own return code is discarded, and that call catches its own
            // exceptions, so it cannot change the value returned here.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int stopHardwareEarBack() {
        try {
            if (mHwAudioKaraokeFeatureKit == null) {
                return -1;
            }
            return mHwAudioKaraokeFeatureKit.enableKaraokeFeature(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
