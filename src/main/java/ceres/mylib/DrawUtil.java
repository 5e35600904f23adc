/*
 * Draws one line of text between two x positions with a chosen alignment, and can stretch or
 * squeeze it horizontally to fill that span. drawText picks the anchor x from the alignment and,
 * when fitting is requested, measures the string with getStringWidth. It then sets the Paint's
 * text scale, draws, and restores the scale to 1.
 */
package ceres.mylib;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 文字列、グラフィック描画関係
 *
 */
public class DrawUtil {
    public static final int FIT_NEVER = 0, FIT_EXPAND = 1, FIT_SHRINK = 2, FIT_ALWAYS = 3; // fitFlag

    /**
     * 文字列の幅を取得する。
     *
     * @param s  幅を求める対象の文字列
     * @param pt 文字列を描画する際に使うPaint
     * @return 文字列の幅
     */
    public static float getStringWidth(String s, Paint pt) {
        int len = s.length();
        float[] widths = new float[len];
        pt.getTextWidths(s, widths);
        float w = 0;
        // Adds up the per-character advances from getTextWidths to give the full width of the
        // string.
        for (int i = 0; i < len; i++) w += widths[i];
        return w;
    }

    /**
     * 文字列をTextAlignに従って表示する。
     *
     * @param s       表示する文字列
     * @param x1      左端(CENTERの場合はx1,x2間の中心を使う)
     * @param x2      右端(CENTERの場合はx1,x2間の中心を使う)
     * @param y       表示するY座標
     * @param align   表示する位置。
     * @param fitFlag FIT_NEVER/FIT_EXPAND/FIT_SHRINK/FIT_ALWAYSのいずれか。x1,x2間の幅に合わせて横方向に拡大・縮小する
     * @param c       Canvas
     * @param pt      文字列を描画する際に使うPaint
     */
    public static void drawText(String s, float x1, float x2, float y, Paint.Align align, int fitFlag, Canvas c, Paint pt) {
        float x = x1;

        pt.setTextAlign(align);
        switch (align) {
            case LEFT:
                x = x1;
                break;
            case CENTER:
                x = (x1 + x2) / 2.0f;
                break;
            case RIGHT:
                x = x2;
                break;

        }
        // Example: the span runs from 0 to 100 and the measured width is 200. FIT_SHRINK and
        // FIT_ALWAYS set the scale to 0.5, while FIT_EXPAND leaves it at 1 because the text is
        // already wider than the span.
        if (fitFlag != FIT_NEVER) {
            float w = getStringWidth(s, pt);
            switch (fitFlag) {
                case FIT_EXPAND:
                    if (w < x2 - x1)
                        pt.setTextScaleX((x2 - x1) / w);
                    break;
                case FIT_SHRINK:
                    if ((w > x2 - x1))
                        pt.setTextScaleX((x2 - x1) / w);

                    break;
                case FIT_ALWAYS:
                    pt.setTextScaleX((x2 - x1) / w);
            }
        }
        c.drawText(s, x, y, pt);
        // Resets the shared Paint so that later drawing with it is not scaled. The text alignment
        // set above is left in place.
        if (fitFlag != FIT_NEVER) pt.setTextScaleX(1.0f);
    }
}
