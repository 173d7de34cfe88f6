/*
 * Draws one frame of an evenly gridded sheet image, chosen from a frame sequence that setAnimation
 * sets and nextFrame steps through, at the position that drawAt last stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帧序列精灵：图片按等大的帧从左到右、从上到下编号，
 * 按帧序列播放并在屏幕上绘制当前帧。
 */
public final class Sprite {

    private Image sheet;
    private int frameWidth;
    private int frameHeight;
    /**
     * Starts as the single frame 0, so draw and nextFrame work before any setAnimation call.
     */
    private int[] sequence = {0};

    // 当前帧在序列中的位置 / 序列长度
    public int frameIndex = 0;
    public int frameCount = 1;

    // 屏幕坐标（上次绘制的位置）
    public int x;
    public int y;
    // 沿赛道跑过的距离
    public int distance;
    // 相对速度
    public int velocity;
    // 是否正在绊倒（跨栏）
    public boolean stumbling;

    public Sprite(Image sheet, int frameWidth, int frameHeight) {
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    // 设置帧序列并从第一帧开始
    public final void setAnimation(int[] frames) {
        this.sequence = frames;
        this.frameCount = frames.length;
        this.frameIndex = 0;
    }

    // 显示当前序列中的第 index 帧
    public final void setAnimation(int index) {
        this.frameIndex = index;
    }

    public final void nextFrame() {
        // Wraps to the start of the sequence: with frameCount 3, index 2 steps to 0.
        this.frameIndex = (this.frameIndex + 1) % this.frameCount;
    }

    public final void drawAt(int x, int y, Graphics g) {
        this.x = x;
        this.y = y;
        draw(g);
    }

    // 在上次的位置绘制当前帧
    public final void draw(Graphics g) {
        int frame = this.sequence[this.frameIndex];
        // Frames are numbered row by row. A sheet 120 wide with frames 40 wide has 3 columns, so
        // frame 4 is taken from column 1, row 1, at source x 40 and y frameHeight.
        int columns = this.sheet.getWidth() / this.frameWidth;
        GameDraw.drawImage(g, this.sheet, frame % columns * this.frameWidth, frame / columns * this.frameHeight,
                this.frameWidth, this.frameHeight, this.x, this.y, 0);
    }
}
