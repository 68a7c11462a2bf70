package com.netease.lava;

import com.netease.lava.video.wateramrk.RTCVideoWatermarkTextConfig;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkTimestampConfig;
import com.netease.lava.webrtc.device.CpuFamily;

import org.junit.Test;

/**
 * Makes a text and a timestamp watermark with colours whose high bit is set, and asks
 * CpuFamily.is64BitArch about a few ABI names.
 * mvn -q test -Dtest=VideoExample
 */
public class VideoExample {

    @Test
    public void run() {
        int red = 0x80FF0000;
        int grey = 0x88888888;
        System.out.println(new RTCVideoWatermarkTextConfig("直播中", null, red, 24, 0.8f, 0, grey, 0, 10, 20));
        System.out.println(new RTCVideoWatermarkTimestampConfig(null, red, 16, grey, 1.0f, 0, 0, 10, 60));
        for (String abi : new String[] {"arm64-v8a", "armeabi-v7a", "armeabi", "x86_64", "x86"}) {
            System.out.println("is64BitArch(" + abi + ") = " + CpuFamily.is64BitArch(abi));
        }
    }
}
