/*
 * Static helpers for GameCanvas and the screens. drawImage copies one rectangle of a sprite sheet
 * to an anchored spot by setting the clip to that rectangle and drawing the whole image offset,
 * trimmed to a fixed 240x320 screen. keyToMask turns key codes into separate bit flags that
 * GameCanvas ORs into its pressed and released masks. logInfo and logError print tagged lines to
 * standard output.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏通用静态方法：图像绘制、按键映射与日志输出
 */
public final class GameDraw {

    static {
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static final int[] readyFrames = {0, 1, 2};
    public static final int[] throwReadyFrames = {0, 1};
    public static final int[] throwFrames = {0, 1, 0, 1, 2, 3, 4};
    public static final int[] jumpFrames = {16, 17, 4, 5, 6, 7};
    public static final int[] runFrames = {11, 12, 10, 9, 15, 14};
    public static final int[] standFrames = {8};
    public static final int[] hurdleFrames = {0, 0, 1, 1, 1, 1, 1, 2, 2, 2};
    public static final int[] finishFrames = {2, 2, 3, 3};

    // 按锚点绘制图像的一块区域，并裁剪到 240x320 屏幕内
    public static void drawImage(Graphics g, Image image, int srcX, int srcY, int width, int height, int dstX, int dstY, int anchor) {
        // Anchor values other than the five matched ones, including 0 and 20 (LEFT|TOP), leave the
        // point as the top-left corner. For example, anchor 17 with dstX 120 and width 123 gives
        // newX 59.
        int newX = dstX;
        int newY = dstY;

        switch (anchor) {
            case Graphics.HCENTER | Graphics.TOP: {
                newX = dstX - (width >> 1);
                break;
            }
            case Graphics.RIGHT | Graphics.TOP: {
                newX = dstX - width;
                break;
            }
            case Graphics.HCENTER | Graphics.BOTTOM: {
                newX = dstX - (width >> 1);
                newY = dstY - height;
                break;
            }
            case Graphics.LEFT | Graphics.BOTTOM: {
                newY = dstY - height;
                break;
            }
            case Graphics.RIGHT | Graphics.BOTTOM: {
                newX = dstX - width;
                newY = dstY - height;
            }
        }

        // The rectangle is drawn only if some part of it falls within x 0 to 239. Only x is
        // checked before clipping, and y is trimmed afterwards.
        if (newX < 240 && width > 0 && height > 0
                && newX + width > 0 && srcX >= 0 && srcY >= 0) {
            if (newX + width > 240) {
                width = 240 - newX;
            }
            // A left overflow shrinks the width and moves the source start right by the same
            // amount. For example, newX -10, width 50 and srcX 0 become newX 0, width 40 and srcX
            // 10, and the image is drawn at -10 so source x 10 lands at screen x 0.
            if (newX < 0) {
                int offset = newX;
                newX = 0;
                width += offset;
                srcX -= offset;
            }
            if (newY + height > 320) {
                height = 320 - newY;
            }
            if (newY < 0) {
                int offset = newY;
                newY = 0;
                height += offset;
                srcY -= offset;
            }

            // The clip limits drawing to the computed rectangle. Offsetting the image origin by
            // the source corner places that corner at (newX,newY). The clip stays set after the
            // call.
            g.setClip(newX, newY, width, height);
            g.drawImage(image, newX - srcX, newY - srcY, 0);
        }
    }

    // 将裁剪区恢复为全屏后绘制文字
    public static void drawText(Graphics g, String text, int dstX, int dstY, int anchor) {
        // The clip is reset to full screen because drawImage leaves it at the last drawn
        // rectangle, which would otherwise cut off the text.
        g.setClip(0, 0, 240, 320);
        g.drawString(text, dstX, dstY, anchor);
    }

    // ---------- Input mapping ----------
    public static int keyToMask(int keyCode) {
        // Each result is a distinct bit: codes -1 to -5 give bits 0 to 4, digits give 256 << digit
        // (KEY_NUM5 gives 8192), star and pound give bits 18 and 19, and the two soft-key groups
        // give bits 20 and 21. Unlisted codes return 0, so they set no bit.
        switch (keyCode) {
            case -5: {
                return 16;
            }
            case -4: {
                return 8;
            }
            case -3: {
                return 4;
            }
            case -2: {
                return 2;
            }
            case -1: {
                return 1;
            }
            case -22:
            case -7: {
                return 2097152;
            }
            case -21:
            case -6: {
                return 1048576;
            }
            case Canvas.KEY_STAR: {
                return 262144;
            }
            case Canvas.KEY_POUND: {
                return 524288;
            }
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9: {
                int digit = keyCode - Canvas.KEY_NUM0;
                return 256 << digit;
            }
        }
        return 0;
    }

    // ---------- Logging helpers ----------
    public static void logInfo(String tag, String message) {
        System.out.println(new StringBuffer().append("info:[").append(tag).append(".class]-->").append(message).toString());
    }

    public static void logError(String tag, Exception error) {
        // Prints the tag line without a message, then the stack trace.
        System.out.println(new StringBuffer().append("info:[").append(tag).append(".class]-->").toString());
        error.printStackTrace();
    }
}
