/*
 * Holds the settings of a timestamp watermark: font, colors, size, opacity, box size and top-left
 * placement. Unlike the text config, it has no content field.
 */
package com.netease.lava.video.wateramrk;

import com.netease.lava.base.util.CommonUtils;

public class RTCVideoWatermarkTimestampConfig {

    public String fontPath;                ///< 字体路径，可不设置(不设置默认系统字体)
    public long fontColor = -1L;           ///< RGBA 值
    public int fontSize = 10;              ///< 水印字号，建议 10~ 96
    public long wmColor = -2004318072L;    ///< 水印的背景颜色 RGBA 值
    public float wmAlpha = 1.0f;           ///< 水印的不透明度在 [0.0, 1.0]
    public int wmWidth = 0;                ///< 水印的宽度在预览中的像素值
    public int wmHeight = 0;               ///< 水印的高度在预览中的像素值
    public int offsetX = 0;                ///< 水印的水平偏移量, 水印锚点为左上角
    public int offsetY = 0;                ///< 水印的垂直偏移量

    /**
     * The sole constructor overwrites every field default. Here wmColor comes before wmAlpha
     * rather than after wmWidth, so positional arguments copied from the text config would land on
     * the wrong fields.
     */
    public RTCVideoWatermarkTimestampConfig(String fontPath, int fontColor, int fontSize,
            int wmColor, float wmAlpha, int wmWidth, int wmHeight, int offsetX, int offsetY) {
        this.fontPath = fontPath;
        // Both colors arrive as int and are stored as long through CommonUtils.intToUnsignedLong,
        // and the getters return that converted value.
        this.fontColor = CommonUtils.intToUnsignedLong(fontColor);
        this.fontSize = fontSize;
        this.wmColor = CommonUtils.intToUnsignedLong(wmColor);
        this.wmAlpha = wmAlpha;
        this.wmWidth = wmWidth;
        this.wmHeight = wmHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * The getters mirror the public fields, which stay writable after construction.
     */
    public String fontPath() {
        return fontPath;
    }

    public long fontColor() {
        return fontColor;
    }

    public int fontSize() {
        return fontSize;
    }

    public long wmColor() {
        return wmColor;
    }

    public float wmAlpha() {
        return wmAlpha;
    }

    public int wmWidth() {
        return wmWidth;
    }

    public int wmHeight() {
        return wmHeight;
    }

    public int offsetX() {
        return offsetX;
    }

    public int offsetY() {
        return offsetY;
    }

    @Override
    public String toString() {
        // Colors print as their stored long values.
        return "NERtcVideoWatermarkTimestampConfig{" + "fontPath='" + fontPath + '\''
                + ", fontColor=" + fontColor + ", fontSize=" + fontSize + ", wmColor=" + wmColor
                + ", wmAlpha=" + wmAlpha + ", wmWidth=" + wmWidth + ", wmHeight=" + wmHeight
                + ", offsetX=" + offsetX + ", offsetY=" + offsetY + '}';
    }
}
