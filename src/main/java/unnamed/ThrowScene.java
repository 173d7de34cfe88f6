/*
 * Runs a timed-key shot-put minigame with byte state 0 loading, 1 ready, 2 charging, and 3 flight
 * and result. While charging, a marker makes a set number of sweeps across the bottom bar.
 * updateMarker adds one power for the matching direction key in the hit window, and paintHud
 * counts sweeps down on each wrap. When the sweeps run out, the throw animation plays back to
 * frame 0, then paintPlaying launches the ball with ballSpeed twice the power. In flight,
 * paintField scrolls and lowers ballSpeed, paintFlying steps the ball through 12 positions and
 * then shows power with a random two-digit value. update handles keys and the five-item pause menu
 * shared through canvas.resumeState.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 挑战游戏 — 铅球游戏
 * <p>
 * 玩家在限定轮数内按提示方向键命中时机蓄力，
 * 将铅球投出尽可能远的距离获取高分。
 */
public final class ThrowScene
implements Screen {

	public GameCanvas canvas;

	/** 剩余标记轮数（每轮减一，归零后投出） */
	private int sweepsLeft;

	/** 铅球飞行步数（-1=未开始，11=落地） */
	private int ballIndex;

	/** 玩家角色精灵 */
	public Sprite player;

	/** 累计滚动距离 */
	public int bgOffset;

	/** 投掷力度（命中时增加） */
	private int power;

	/** 动画帧计数器 */
	private int tick;

	/** 成绩中随机生成的数值 */
	private int targetValue;

	/** 观众背景滚动偏移 */
	private int bgScroll;

	/** 铅球速度 */
	public int ballSpeed;

	/** 命中结果（-1=未命中, 1=命中加分, 2=失误） */
	private int hitResult;

	/** 随机数生成器 */
	public Random random;

	/** 当前目标方向索引 */
	public int direction;

	/** 标记指针 X 坐标 */
	public int markerX;

	/** 标记移动速度 */
	public int markerSpeed;

	/** 游戏开始时间戳 */
	public long startTime;

	/** 加载动画计数器 */
	private int loadTick;

	/** 当前子状态 */
	private byte state;

	/** 场地背景滚动偏移 */
	private int fieldScroll;

	/**
	 * Defaults only; enter must precede render, because paintLoading draws the sprite that enter
	 * creates.
	 */
	public ThrowScene(GameCanvas host) {
		this.sweepsLeft = 0;
		this.ballIndex = -1;
		this.bgOffset = 0;
		this.power = 0;
		this.tick = 0;
		this.targetValue = 0;
		this.bgScroll = 0;
		this.ballSpeed = 0;
		this.hitResult = -1;
		this.random = new Random();
		this.direction = -1;
		this.markerX = 0;
		this.markerSpeed = 15;
		this.startTime = 0;
		this.loadTick = 0;
		this.fieldScroll = 0;
		this.canvas = host;
	}

	/** 进入铅球游戏场景 */
	public final void enter() {
		this.player = new Sprite(GameCanvas.getImage("qianqiu"), 56, 76);
		this.player.setAnimation(GameDraw.throwFrames);
		this.loadTick = 0;
		this.state = 0;
	}

	/** 重置游戏数据，准备开始 */
	private void reset() {
		this.ballIndex = -1;
		// Power starts at 4, so a throw with no hits launches at ballSpeed 8.
		this.power = 4;
		this.player.setAnimation(GameDraw.throwReadyFrames);
		// sweepsLeft counts the marker sweeps before the throw; paintHud lowers it on
		// every wrap.
		this.sweepsLeft = 15;
		this.canvas.resumeState = -1;
		this.bgOffset = 0;
		this.markerX = 30;
		this.direction = -1;
		this.hitResult = -1;
		this.startTime = 0;
		this.markerSpeed = 15;
		// Entering state 1 ends loading; restart from the pause menu lands here too.
		this.state = 1;
	}

	/** 快捷方式：检查键盘按键按压 */
	private boolean isPressed(int keys) {
		return canvas.isKeyPressed(keys);
	}

	/** 每帧更新逻辑 */
	public final void update() {
		// While an item 0..4 is selected, keys drive the menu with % 5 wrap-around and game logic
		// is skipped; 1056784 equals 1 << 20 plus 8208.
		if (canvas.resumeState != -1) {
			if (isPressed(65538)) {
				canvas.resumeState = ++canvas.resumeState % 5;
			} else if (isPressed(1025)) {
				canvas.resumeState = (-1 + canvas.resumeState + 5) % 5;
			} else if (isPressed(1056784)) {
				switch (canvas.resumeState) {
				case 0:
					canvas.resumeState = -1;
					break;
				case 1:
					canvas.sound.toggle();
					if (canvas.sound.enabled)
						canvas.sound.play("/sbg.mid", -1);
					else
						canvas.sound.stop();
					break;
				case 2:
					reset();
					break;
				case 3:
					canvas.sound.stop();
					// Exit switches the canvas to state 4, then drops the sprite and the image
					// cache.
					canvas.setState((byte) 4);
					release();
					break;
				case 4:
					canvas.running = false;
					break;
				}
			}
			return;
		}
		switch (state) {
		case 1:
			if (isPressed(1 << 20))
				canvas.resumeState = 0;
			// A nonzero startTime is what lets paintHud move the marker; this goes straight to
			// charging.
			if (isPressed(8208)) {
				startTime = System.currentTimeMillis();
				state = 2;
			}
			break;
		case 2:
			if (isPressed(1 << 20)) {
				canvas.resumeState = 0;
				break;
			}
			updateMarker();
			break;
		case 3:
			if (isPressed(1 << 20)) {
				canvas.resumeState = 0;
			}
			// Exit is accepted only once the ball is at position 11 and the field has stopped.
			if (ballSpeed == 0 && ballIndex == 11 && isPressed(8208)) {
				canvas.sound.stop();
				release();
				canvas.setState((byte) 4);
			}
			break;
		}
	}

	/** 每帧渲染游戏画面 */
	public final void render(Graphics g) {
		switch (state) {
		case 0:
			paintLoading(g);
			break;
		case 1:
			paintReady(g);
			break;
		case 2:
			paintPlaying(g);
			break;
		case 3:
			paintFlying(g);
			break;
		}
		paintPauseMenu(g);
	}

	/** 绘制准备画面 */
	private void paintReady(Graphics g) {
		GameDraw.drawImage(g, GameCanvas.getImage("q_bg"), 0, 0, 240, 320, 0, 0, 0);
		// ++tick then reset on even values advances the sprite every second render.
		if (++this.tick % 2 == 0) {
			player.nextFrame();
			this.tick = 0;
		}
		player.drawAt(112, 130, g);
		this.paintHud(g);
		// The start prompt blinks, visible for 200 of every 400 milliseconds.
		if (System.currentTimeMillis() % 400 > 200) {
			GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 67, 14, 130, 290, Graphics.HCENTER | Graphics.TOP);
		}
		if (this.sweepsLeft > 0) {
			// Sweeps left are shown as tens then units, so 15 reads 1 and 5; nothing is drawn at
			// 0.
			GameDraw.drawImage(g, GameCanvas.getImage("num"), (this.sweepsLeft / 10) * 9, 9, 9, 10, 115, 260, 0);
			GameDraw.drawImage(g, GameCanvas.getImage("num"), (this.sweepsLeft % 10) * 9, 9, 9, 10, 125, 260, 0);
		}
	}

	/** 绘制游戏进行画面 */
	private void paintPlaying(Graphics g) {
		GameDraw.drawImage(g, GameCanvas.getImage("q_bg"), 0, 0, 240, 320, 0, 0, 0);
		this.player.draw(g);
		if (this.sweepsLeft > 0) {
			GameDraw.drawImage(g, GameCanvas.getImage("num"), (this.sweepsLeft / 10) * 9, 9, 9, 10, 115, 260, 0);
			GameDraw.drawImage(g, GameCanvas.getImage("num"), (this.sweepsLeft % 10) * 9, 9, 9, 10, 125, 260, 0);
		}
		if (++this.tick % 2 == 0) {
			player.nextFrame();
			this.tick = 0;
			// Once the throw animation selected by paintHud comes back to frame 0, the flight
			// starts with ballSpeed = power * 2 (power 10 gives 20) and a random result value in
			// 0..99.
			if (this.sweepsLeft == 0 && player.frameIndex == 0) {
				this.state = 3;
				this.startTime = 0;
				this.ballIndex = 0;
				this.targetValue = Math.abs(new Random().nextInt()) % 100;
				this.ballSpeed = this.power * 2;
			}
		}
		this.paintHud(g);
	}

	/** 绘制铅球飞行/落地画面 */
	private void paintFlying(Graphics g) {
		// paintField runs first, so ballSpeed is already lowered when the checks below read it.
		paintBackground(g);
		paintField(g);
		paintHud(g);
		// Each step moves the ball 5 right and 10 down, and power shifts it right and up. Power 10
		// puts position 0 at 55,100 and position 11 at 110,210, with the shadow fixed at y 214.
		if (ballSpeed != 0 || ballIndex != 11) {
			GameDraw.drawImage(g, GameCanvas.getImage("qiu"), 0, 0, 16, 16,
					45 + ballIndex * 5 + this.power,
					ballIndex * 10 + 120 - this.power * 2, 0);
			GameDraw.drawImage(g, GameCanvas.getImage("qiu"), 0, 17, 16, 6,
					45 + ballIndex * 5 + this.power,
					220 - this.power * 2 + 14, 0);
		}
		// The ball only advances once ballSpeed drops below 10, and paintField lowers it by 1 per
		// frame. Power 10 (speed 20) therefore holds the ball for 11 frames first.
		if (ballSpeed < 10) {
			// The ball reaches position 11 after eleven steps; from then on, the landing mark and
			// the result with power and targetValue are drawn.
			if (ballIndex <= 10) {
				ballIndex++;
			} else {
				GameDraw.drawImage(g, GameCanvas.getImage("luodi"), 0, 0, 29, 24,
						45 + ballIndex * 5 + this.power - 5,
						ballIndex * 10 + 120 - this.power * 2 - 12, 0);
				paintScore(g, power, targetValue, 40, 80);
				GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 38, 14, 50, 290, Graphics.TOP | Graphics.LEFT);
				GameDraw.drawImage(g, GameCanvas.getImage("start"), 66, 0, 28, 14, 88, 290, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** 绘制背景 */
	private void paintBackground(Graphics g) {
		if (canvas.resumeState == -1) {
			// The crowd scrolls with ballSpeed, slowing with the ball; the beij strip repeats
			// every 458 pixels of bgOffset.
			bgScroll = (bgScroll + ballSpeed) % 240;
		}
		GameDraw.drawImage(g, GameCanvas.getImage("peoples"), bgScroll, 0, 240 - bgScroll, 115, 0, 0, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("peoples"), 0, 0, bgScroll, 115, 240 - bgScroll, 0, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("beij"), 0, 0, 218, 26, 240 - bgOffset % 458, 84, 0);
	}

	/** 更新移动标记（检测玩家按键命中时机） */
	private void updateMarker() {
		// Outside 170..235, after this sweep's judgment, or before start, any listed key past x 80
		// is a miss that only slows the marker toward 15; power is never lowered.
		if (markerX < 170 || markerX > 235 || hitResult != -1 || startTime == 0) {
			if (canvas.isKeyPressed(65536 | 16384 | 4096 | 4 | 8 | 1024 | 2 | 1) && markerX > 80) {
				hitResult = 2;
				if (markerSpeed > 15)
					--markerSpeed;
			}
			return;
		}
		// The matching key adds one power with no cap. hitResult then stays non -1 until the next
		// wrap, so one point per sweep at most, and 15 sweeps can lift power from 4 to 19.
		if ((direction == 3 && isPressed(65538))
				|| (direction == 2 && isPressed(1025))
				|| (direction == 1 && isPressed(4096 | 4))
				|| (direction == 0 && isPressed(16384 | 8))) {
			++power;
			++markerSpeed;
			hitResult = 1;
			return;
		}
		if (isPressed(65536 | 16384 | 4096 | 4 | 8 | 1024 | 2 | 1) && markerX > 80) {
			hitResult = 2;
			if (markerSpeed > 15)
				--markerSpeed;
		}
	}

	/** 绘制 HUD */
	private void paintHud(Graphics g) {
		GameDraw.drawImage(g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		GameDraw.drawImage(g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 135, 320, Graphics.BOTTOM | Graphics.LEFT);
		GameDraw.drawImage(g, GameCanvas.getImage("jt"), 18, 56, 38, 35, 190, 280, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("button"), 56, 0, 28, 28, 2, 284, 0);
		if (startTime != 0 && canvas.resumeState == -1) {
			if (this.direction == -1) {
				this.direction = Math.abs(this.random.nextInt() % 4);
			} else {
				GameDraw.drawImage(g, GameCanvas.getImage("jt"), 28 * this.direction, 0, 28, 28, this.markerX, 280, 0);
			}
			// On wrap the marker returns to 30, the judgment clears and one sweep is used. The
			// last sweep zeros startTime, stopping marker and hits, and selects the throw
			// animation.
			if (this.markerX + this.markerSpeed < 240) {
				markerX += markerSpeed;
			} else {
				markerX = 30;
				hitResult = -1;
				sweepsLeft--;
				if (sweepsLeft == 0) {
					startTime = 0;
					sweepsLeft = 0;
					player.setAnimation(GameDraw.throwFrames);
				}
				direction = Math.abs(random.nextInt() % 4);
				GameDraw.logInfo("LOGCLASS", new StringBuffer().append("JIUTOAOUAD====").append(direction).toString());
			}
			// A miss shows the upper tishi tile; a hit shows the lower one plus a highlight at the
			// arrow box.
			if (hitResult != 1) {
				if (hitResult == 2) {
					GameDraw.drawImage(g, GameCanvas.getImage("tishi"), 0, 0, 52, 25, markerX - 30, 260, 0);
				}
				return;
			}
			GameDraw.drawImage(g, GameCanvas.getImage("tishi"), 0, 50, 52, 25, markerX - 30, 260, 0);
			GameDraw.drawImage(g, GameCanvas.getImage("jt"), 59, 60, 20, 21, 199, 287, 0);
		}
	}

	/** 绘制暂停菜单 */
	private void paintPauseMenu(Graphics g) {
		if (canvas.resumeState == -1)
			return;
		GameDraw.drawImage(g, GameCanvas.getImage("pause"), 0, 0, 137, 158, 0, 120, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("pause"), 65, 158, 15, 26, 4, 127 + 29 * canvas.resumeState, 0);
		if (canvas.sound.enabled)
			GameDraw.drawImage(g, GameCanvas.getImage("pause"), 82, 158, 26, 26, 93, 156, 0);
		else
			GameDraw.drawImage(g, GameCanvas.getImage("pause"), 109, 158, 26, 26, 93, 156, 0);
	}

	/** 绘制加载界面 */
	private void paintLoading(Graphics g) {
		g.setColor(0x0D4F6F);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFCD05);
		GameDraw.drawText(g, "蛮力铅球  载入中...", 120, 180, Graphics.HCENTER | Graphics.TOP);
		GameDraw.drawImage(g, GameCanvas.getImage("load"), 0, 0, 126, 9, 57, 220, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("load"), 0, 9, this.loadTick * 2, 7, 58, 221, 0);
		this.player.drawAt(80, 80, g);
		// The figure advances every other frame; after the 63rd, reset moves to state 1, and
		// forcing resumeState to -1 keeps the menu off.
		if (this.loadTick % 2 == 0)
			this.player.nextFrame();
		switch (++this.loadTick) {
		case 63:
			this.reset();
			this.loadTick = 0;
			break;
		}
		canvas.resumeState = -1;
	}

	/** 绘制投掷场地背景 */
	private void paintField(Graphics g) {
		// Draws with the current offset before advancing it, tiling the 240-wide field with two
		// crops.
		GameDraw.drawImage(g, GameCanvas.getImage("paoqiu"), this.fieldScroll, 0, 240 - this.fieldScroll, 205, 0, 115, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("paoqiu"), 0, 0, this.fieldScroll, 205, 240 - this.fieldScroll, 115, 0);
		if (canvas.resumeState == -1) {
			this.fieldScroll = (this.fieldScroll + this.ballSpeed) % 240;
			this.bgOffset += this.ballSpeed;
			// ballSpeed falls by one per unpaused frame down to 0, which ends scrolling and
			// enables the exit key.
			if (this.ballSpeed > 0)
				--this.ballSpeed;
		}
	}

	/** 绘制分数显示框 */
	private void paintScore(Graphics g, int whole, int fraction, int x, int y) {
		GameDraw.drawImage(g, GameCanvas.getImage("bk"), 0, 0, 99, 31, x, y, 0);
		int digitCount = 0;
		int remainder;
		// Same layout as the jump result, right-aligned at x + 50: whole 19 and fraction 5 at x 40
		// put 5 at 90, the glyph at 81, 9 at 72 and 1 at 63.
		for (remainder = fraction; remainder != 0 || digitCount == 0; remainder /= 10) {
			int offset;
			offset = remainder % 10;
			// This mirrors the jump scene's sweepsLeft layout, but starts at x + 50.
			GameDraw.drawImage(g, GameCanvas.getImage("num"), offset * 9, 9, 9, 10, x + 50 - digitCount * 9, y + 10, 0);
			digitCount++;
		}
		GameDraw.drawImage(g, GameCanvas.getImage("num"), 90, 9, 9, 10, x + 50 - digitCount * 9, y + 10, 0);
		digitCount++;
		for (remainder = whole; remainder != 0; remainder /= 10) {
			int offset;
			offset = remainder % 10;
			GameDraw.drawImage(g, GameCanvas.getImage("num"), offset * 9, 9, 9, 10, x + 50 - digitCount * 9, y + 10, 0);
			digitCount++;
		}
	}

	/** 释放场景资源 */
	private void release() {
		// player becomes null, so enter must run again before render; canvas.background is left as
		// it is.
		this.player = null;
		GameCanvas.imageCache.clear();
		System.gc();
	}
}
