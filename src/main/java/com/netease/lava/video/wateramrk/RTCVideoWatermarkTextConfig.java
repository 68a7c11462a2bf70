/*
 * Holds the settings of a text watermark: its content, font, colors, size, opacity and top-left
 * placement, each with a getter, plus a toString for logging.
 */
package com.netease.lava.video.wateramrk;

import com.netease.lava.base.util.CommonUtils;

public class RTCVideoWatermarkTextConfig {

    public String content;                  ///< 水印字符串内容，必须设置
    public String fontPath;                 ///< 字体路径，可不设置 (不设置默认系统字体)
    public long fontColor = -1L;            ///< RGBA 值
    public int fontSize = 10;               ///< 水印字号，建议 10~ 96
    public float wmAlpha = 1.0f;            ///< 水印的不透明度，范围在 [0.0, 1.0]
    public int wmWidth = 0;                 ///< 水印的宽度在预览中的像素值，0表示自适应文本内容长度
    public long wmColor = -2004318072L;     ///< 水印的背景颜色 RGBA 值
    public int wmHeight = 0;                ///< 水印的高度在预览中的像素值
    public int offsetX = 0;                 ///< 水印的水平偏移量，水印锚点为左上角
    public int offsetY = 0;                 ///< 水印的垂直偏移量

    /**
     * The only constructor assigns every field, so the field initializers are always replaced on
     * construction. Colors come in as int and are stored as long.
     */
    public RTCVideoWatermarkTextConfig(String content, String fontPath, int fontColor,
            int fontSize, float wmAlpha, int wmWidth, int wmColor, int wmHeight, int offsetX,
            int offsetY) {
        this.content = content;
        this.fontPath = fontPath;
        // fontColor() returns the value produced by CommonUtils.intToUnsignedLong, not the int
        // argument, so compare it as a long.
        this.fontColor = CommonUtils.intToUnsignedLong(fontColor);
        this.fontSize = fontSize;
        this.wmAlpha = wmAlpha;
        this.wmWidth = wmWidth;
        // The background color goes through the same int-to-long conversion as the font color.
        this.wmColor = CommonUtils.intToUnsignedLong(wmColor);
        this.wmHeight = wmHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * The getters mirror the public fields, which callers can still change directly after
     * construction.
     */
    public String content() {
        return content;
    }

    public String fontPath() {
        return fontPath;
    }

    public long fontColor() {
        return fontColor;
    }

    public int fontSize() {
        return fontSize;
    }

    public float wmAlpha() {
        return wmAlpha;
    }

    public int wmWidth() {
        return wmWidth;
    }

    public long wmColor() {
        return wmColor;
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
        // Fields are printed as stored, so the colors appear as their converted long values.
        return "NERtcVideoWatermarkTextConfig{" + "content='" + content + '\'' + ", fontPath='"
                + fontPath + '\'' + ", fontColor=" + fontColor + ", fontSize=" + fontSize
                + ", wmAlpha=" + wmAlpha + ", wmWidth=" + wmWidth + ", wmColor=" + wmColor
                + ", wmHeight=" + wmHeight + ", offsetX=" + offsetX + ", offsetY=" + offsetY + '}';
    }
}
