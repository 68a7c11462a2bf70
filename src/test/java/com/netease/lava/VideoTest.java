/*
 * Checks that watermark configs report colours as unsigned 32-bit values and that only the 64-bit
 * ABI names count as 64-bit.
 */
package com.netease.lava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.lava.video.wateramrk.RTCVideoWatermarkTextConfig;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkTimestampConfig;
import com.netease.lava.webrtc.device.CpuFamily;

import org.junit.Test;

public class VideoTest {

    @Test
    public void watermarkColoursStayUnsigned() {
        RTCVideoWatermarkTextConfig text = new RTCVideoWatermarkTextConfig("live", null, 0x80FF0000, 24, 1f, 0, 0x7F000000, 0, 1, 2);
        // 0x80FF0000 has its top bit set, so as an int it is negative; read as unsigned it is
        // 2147483648 + 16711680 = 2164195328.
        assertEquals(2164195328L, text.fontColor());
        assertTrue(text.toString().contains("content='live'") && text.toString().contains("fontColor=2164195328"));

        // Here wmColor comes from the fourth argument; the -1 in the second slot is not what
        // wmColor reports.
        RTCVideoWatermarkTimestampConfig time = new RTCVideoWatermarkTimestampConfig(null, -1, 16, 0x80FF0000, 1f, 0, 0, 3, 4);
        assertEquals(2164195328L, time.wmColor());
        assertTrue(time.toString().contains("wmColor=2164195328"));
    }

    @Test
    public void only64BitAbisCount() {
        assertTrue(CpuFamily.is64BitArch("x86_64"));
        assertTrue(CpuFamily.is64BitArch("arm64-v8a"));
        assertFalse(CpuFamily.is64BitArch("armeabi-v7a"));
        assertFalse(CpuFamily.is64BitArch("x86"));
    }
}
