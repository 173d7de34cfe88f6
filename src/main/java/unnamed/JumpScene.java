/*
 * Runs a timed-key running-jump minigame, switched on the byte state: 0 shows a loading bar, 1
 * waits for the start key, and 3 runs and jumps. The host calls update for input and render for
 * drawing each frame. Render also moves the world, because paintScenery, paintPlayer and paintHud
 * advance scroll offsets, the marker and the jump as they draw. A marker sweeps the bottom bar
 * showing a random direction, and updateJump raises speed and height for the matching key in the
 * hit window and lowers them for other presses. Past the take-off distance the jump animation
 * plays, and after its last frame the result box appears. While canvas.resumeState is not -1, a
 * five-item pause menu takes all input and nothing moves.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 挑战游戏 — 蓄力跳跃游戏
 * <p>
 * 玩家在前进过程中按提示方向键，命中时提升速度与跳跃力度，
 * 到达起跳点后起跳并显示成绩。
 */
public final class JumpScene
implements Screen {

	public GameCanvas canvas;
	private byte state;

	/** 玩家精灵 */
	private Sprite player;

	/** 水平移动速度（0 = 静止，正值 = 向右移动） */
	private int speed;

	/** 跳跃力度（命中时增加，失误时减少） */
	private int height;

	/** 场景水平滚动偏移（跟随玩家前进） */
	private int scrollX;

	/** 起跳板出现时的滚动距离 */
	private int goalDistance;

	/** 起跳板与终点背景之间的间距 */
	private int gap;

	/** 随机数值（起跳动画期间生成，显示在成绩中） */
	private int randomOffset;

	/** 是否已落地（起跳动画播放完毕） */
	private boolean landed;

	/** 准备阶段子状态（0=等待按键, 1=开始游戏） */
	private int phase;

	// ---------- 背景滚动 ----------

	private int bgScroll;
	private int groundScroll;

	// ---------- 命中检测 ----------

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

	/** 是否已到达终点附近 */
	private boolean arrived;

	/** 帧计数器 */
	public int frameCounter;

	/**
	 * Only stores defaults; enter must run before render, because paintLoading draws the sprite
	 * that enter creates.
	 */
	public JumpScene(GameCanvas host) {
		this.random = new Random();
		this.state = 0;
		this.speed = 0;
		this.height = 0;
		this.scrollX = 0;
		this.goalDistance = 500;
		this.gap = 100;
		this.randomOffset = 0;
		this.landed = false;
		this.phase = 0;
		this.bgScroll = 0;
		this.groundScroll = 0;
		this.hitResult = -1;
		this.direction = -1;
		this.markerX = 0;
		this.markerSpeed = 15;
		this.startTime = 0;
		this.loadTick = 0;
		this.arrived = false;
		this.frameCounter = 0;
		this.canvas = host;
	}

	/** 进入跳跃游戏场景（加载资源并启动加载动画） */
	public final void enter() {
		this.player = new Sprite(GameCanvas.getImage("r0"), 55, 75);
		this.player.setAnimation(GameDraw.runFrames);
		this.loadTick = 0;
		// Composes the 320-pixel finish backdrop into canvas.background once per entry;
		// paintScenery crops it as it slides in.
		buildBackground();
		this.state = 0;
	}

	/** 重置游戏数据，准备开始 */
	private void reset() {
		player.setAnimation(GameDraw.standFrames);
		// distance and x both start at 30, and paintPlayer compares distance against goalDistance
		// to trigger take-off; speed 0 keeps the ready screen still.
		player.x = player.distance = 30;
		player.y = 130;
		this.height = 5;
		this.landed = false;
		this.randomOffset = 0;
		this.scrollX = 0;
		this.phase = 0;
		this.arrived = false;
		this.groundScroll = 0;
		this.direction = -1;
		this.markerSpeed = 15;
		this.hitResult = -1;
		this.canvas.resumeState = -1;
		this.speed = 0;
		this.startTime = 0;
		this.markerX = 30;
		this.state = 1;
	}

	/** 快捷方式：检查键盘按键按压 */
	private boolean isPressed(int keys) {
		return canvas.isKeyPressed(keys);
	}

	/** 每帧更新逻辑 */
	public final void update() {
		// A value other than -1 is the selected pause item, 0 to 4; while paused every key goes to
		// the menu and the return skips the game logic.
		if (canvas.resumeState != -1) {
			if (isPressed(65538)) {
				// The selection steps with wrap-around over five items: from 4, ++ then % 5 gives
				// 0; from 0, adding 5 before % 5 gives 4 rather than a negative value.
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
					this.reset();
					break;
				case 3:
					canvas.sound.stop();
					release();
					canvas.setState((byte) 4);
					break;
				case 4:
					canvas.running = false;
					break;
				}
			}
			return;
		}
		switch (state) {
		case 0:
			break;
		case 1:
			// In the ready state, 8208 only arms phase 1; the actual switch to running happens in
			// paintReady on the next render.
			if (isPressed(1 << 20))
				canvas.resumeState = 0;
			if (phase == 0 && isPressed(8208))
				phase = 1;
			break;
		case 3:
			if (isPressed(1 << 20)) {
				canvas.resumeState = 0;
			} else {
				updateJump();
			}
			// Once landed, 8208 frees the scene's resources and hands the canvas state 4.
			if (landed && isPressed(8208)) {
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
		case 3:
			paintGame(g);
			break;
		}
		paintPauseMenu(g);
	}

	/** 绘制主游戏画面 */
	private void paintGame(Graphics g) {
		paintScenery(g);
		paintBackground(g);
		paintPlayer(g);
		paintHud(g);
		if (landed) {
			paintScore(g, this.height, this.randomOffset, 137, 80);
			GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 38, 14, 60, 290, Graphics.TOP | Graphics.LEFT);
			GameDraw.drawImage(g, GameCanvas.getImage("start"), 66, 0, 28, 14, 98, 290, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 绘制准备画面 */
	private void paintReady(Graphics g) {
		paintScenery(g);
		paintBackground(g);
		paintPlayer(g);
		paintHud(g);
		switch (phase) {
		case 0:
			GameDraw.drawImage(g, GameCanvas.getImage("redly"), 0, 0, 130, 86, 120, 117, Graphics.HCENTER | Graphics.TOP);
			if (canvas.resumeState == -1) {
				GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 67, 14, 110, 290, Graphics.HCENTER | Graphics.TOP);
			}
			break;
		case 1:
			// Starting the run: a nonzero startTime lets paintHud sweep the marker and updateJump
			// judge presses, and speed 8 sets the first scroll step.
			phase = 0;
			player.setAnimation(GameDraw.runFrames);
			startTime = System.currentTimeMillis();
			this.state = 3;
			speed = 8;
			break;
		}
	}

	/** 绘制背景人群图 */
	private void paintBackground(Graphics g) {
		if (canvas.resumeState == -1) {
			bgScroll = (bgScroll + speed) % 240;
		}
		// Two crops tile the 240-wide crowd strip; for bgScroll 100, source 100..239 goes to x 0
		// and source 0..99 goes to x 140.
		GameDraw.drawImage(g, GameCanvas.getImage("peoples"), bgScroll, 0, 240 - bgScroll, 115, 0, 0, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("peoples"), 0, 0, bgScroll, 115, 240 - bgScroll, 0, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("beij"), 0, 0, 218, 26, 240 - scrollX % 458, 86, 0);
	}

	/** 更新跳跃逻辑（根据命中检测调整速度和力度） */
	private void updateJump() {
		// A hit needs the marker in 170..235, no judgment yet in this sweep, and a run in
		// progress. At marker speed 15 from 30, that means four frames, at 180, 195, 210 and 225.
		if (markerX >= 170 && markerX <= 235 && hitResult == -1 && startTime != 0
				&& ((direction == 3 && isPressed(65538))
				|| (direction == 2 && isPressed(1025))
				|| (direction == 1 && isPressed(4096 | 4))
				|| (direction == 0 && isPressed(16384 | 8)))) {
			if (speed < 10)
				++speed;
			hitResult = 1;
			++markerSpeed;
			if (height >= 20)
				return;
			height++;
			return;
		}
		// Any other listed key past x 80 is a miss, including a second press after a hit in the
		// same sweep. It lowers speed to no less than 5, marker speed to no less than 15 and
		// height to no less than 5.
		if (isPressed(65536 | 16384 | 4096 | 4 | 8 | 1024 | 2 | 1) && markerX > 80) {
			hitResult = 2;
			if (speed > 5)
				--speed;
			if (markerSpeed > 15)
				--markerSpeed;
			if (height <= 5)
				return;
			--height;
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

	/** 绘制 HUD */
	private void paintHud(Graphics g) {
		GameDraw.drawImage(g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		GameDraw.drawImage(g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 135, 320, Graphics.BOTTOM | Graphics.LEFT);
		GameDraw.drawImage(g, GameCanvas.getImage("jt"), 18, 56, 38, 35, 190, 280, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("button"), 56, 0, 28, 28, 2, 284, 0);
		// The marker moves only while the run is on and unpaused; paintPlayer zeros startTime at
		// take-off, which freezes it.
		if (startTime != 0 && canvas.resumeState == -1) {
			if (this.direction == -1) {
				this.direction = Math.abs(random.nextInt() % 4);
			} else {
				GameDraw.drawImage(g, GameCanvas.getImage("jt"), 28 * this.direction, 0, 28, 28, this.markerX, 280, 0);
			}
			// On wrap the marker returns to 30 and hitResult clears, so the new sweep can be
			// judged again.
			if (this.markerX + this.markerSpeed < 240) {
				markerX += markerSpeed;
			} else {
				this.markerX = 30;
				this.hitResult = -1;
				this.direction = Math.abs(this.random.nextInt() % 4);
				GameDraw.logInfo("LOGCLASS", new StringBuffer().append("JIUTOAOUAD====").append(direction).toString());
			}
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

	/** 绘制加载界面 */
	private void paintLoading(Graphics g) {
		g.setColor(0x0D4F6F);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFCD05);
		GameDraw.drawText(g, "超级跳跃  载入中...", 120, 180, Graphics.HCENTER | Graphics.TOP);
		GameDraw.drawImage(g, GameCanvas.getImage("load"), 0, 0, 126, 9, 57, 220, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("load"), 0, 9, this.loadTick * 2, 7, 58, 221, 0);
		this.player.drawAt(80, 80, g);
		this.player.nextFrame();
		// The bar grows 2 pixels per frame, 124 of 126 at tick 62; after the 63rd frame, reset
		// moves to state 1.
		switch (++this.loadTick) {
		case 63:
			this.reset();
			this.loadTick = 0;
			break;
		}
		canvas.resumeState = -1;
	}

	/** 构建背景图像（拼接大背景） */
	private void buildBackground() {
		this.canvas.background = Image.createImage(320, 165);
		Graphics g = this.canvas.background.getGraphics();
		for (int i = 0; i < 4; i++) {
			g.setClip(120 * i, 0, 120, 165);
			g.drawImage(GameCanvas.getImage("cp"), 120 * i, 0, 0);
		}
		GameDraw.drawImage(g, GameCanvas.getImage("tpd"), 0, 0, 120, 43, 0, 65, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("shaken"), 0, 0, 105, 139, 0, 10, 0);
		for (int i = 0; i < 5; i++) {
			g.setClip(105 + 42 * i, 10, 42, 139);
			g.drawImage(GameCanvas.getImage("shaken"), 105 + 42 * i - 45, 10, 0);
		}
		g.setClip(215, 10, 105, 139);
		g.drawImage(GameCanvas.getImage("shaken"), 160, 10, 0);
	}

	/** 绘制滚动场景（地面、起跳板与终点背景） */
	private void paintScenery(Graphics g) {
		if (canvas.resumeState == -1) {
			this.groundScroll = (this.groundScroll + this.speed) % 120;
			this.scrollX += speed;
			// scrollX is capped at goalDistance + gap + 320 = 920; past the cap the sprite itself
			// moves right instead.
			if (this.scrollX >= this.goalDistance + this.gap + 320) {
				this.scrollX = this.goalDistance + this.gap + 320;
				player.x += speed;
			}
		}
		// Three crops tile the 120-wide ground across 240 pixels; for groundScroll 40, source
		// 40..119 goes to x 0, a full tile to x 80, and source 0..39 to x 200.
		GameDraw.drawImage(g, GameCanvas.getImage("cp"), this.groundScroll, 0, 120 - this.groundScroll, 165, 0, 115, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("cp"), 0, 0, 120, 165, 120 - this.groundScroll, 115, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("cp"), 0, 0, this.groundScroll, 165, 240 - this.groundScroll, 115, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("tpd"), this.groundScroll, 0, 120 - this.groundScroll, 43, 0, 180, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("tpd"), 0, 0, 120, 43, 120 - groundScroll, 180, 0);
		GameDraw.drawImage(g, GameCanvas.getImage("tpd"), 0, 0, this.groundScroll, 43, 240 - this.groundScroll, 180, 0);
		if (this.scrollX < 60)
			GameDraw.drawImage(g, GameCanvas.getImage("qipao"), 0, 0, 13, 43, 60 - this.scrollX - this.groundScroll, 180, 0);
		// With dx = scrollX - goalDistance, the 48-wide board slides in whole at x 240 - dx while
		// dx is below 240. Beyond that its left side is cropped: dx 260 shows source 20..47 at x
		// 0, and by 288 nothing remains.
		if (this.scrollX > this.goalDistance && this.scrollX - this.goalDistance < 288) {
			int dx = this.scrollX - this.goalDistance;
			GameDraw.drawImage(g, GameCanvas.getImage("qitiao"),
					240 - dx < 0 ? dx - 240 : 0, 0,
					240 - dx <= 0 ? 48 - (dx - 240) : 48, 73,
					240 - dx > 0 ? 240 - dx : 0,
					157, 0);
		}
		// For dx up to 340, the backdrop is drawn from its left edge, dx - 100 wide, at x 340 -
		// dx. Beyond that, a 240-wide window starts at dx - 340. At the cap dx is 420, so the
		// window is 80..319, ending at the backdrop's right edge.
		if (this.scrollX > this.goalDistance + this.gap) {
			int dx = this.scrollX - this.goalDistance;
			GameDraw.drawImage(g, this.canvas.background,
					240 - dx + this.gap >= 0 ? 0 : dx - this.gap - 240,
					0,
					240 - dx + this.gap > 0 ? dx - this.gap : 240, 165,
					240 - dx + this.gap >= 0 ? 240 - dx + this.gap : 0,
					115, 0);
		}
	}

	/** 绘制玩家精灵及跳跃动画 */
	private void paintPlayer(Graphics g) {
		// Take-off fires once distance passes goalDistance + 200 = 700: jump frames, 3 extra
		// speed, and startTime 0, which stops the marker and further hits.
		if (!this.arrived && player.distance > this.goalDistance + 240 - 40) {
			player.setAnimation(GameDraw.jumpFrames);
			this.speed += 3;
			this.arrived = true;
			this.startTime = 0;
		}
		if (canvas.resumeState == -1) {
			player.distance += this.speed;
			if (this.arrived) {
				// A jump frame advances every third render, each advance rerolling randomOffset in
				// 0..99. x grows by height / 3 per frame, so height 20 gives 6 pixels and height 5
				// gives 1.
				if (player.frameIndex != player.frameCount - 1) {
					if (++this.frameCounter % 3 == 0) {
						player.nextFrame();
						this.frameCounter = 0;
						this.randomOffset = Math.abs(new Random().nextInt() % 100);
					}
					player.x += this.height / 3;
				} else {
					this.speed = 0;
					this.landed = true;
				}
			} else {
				player.nextFrame();
			}
		}
		player.drawAt(player.x, player.y, g);
	}

	/** 绘制分数显示框 */
	private void paintScore(Graphics g, int whole, int fraction, int x, int y) {
		int offset;
		GameDraw.drawImage(g, GameCanvas.getImage("bk"), 0, 0, 99, 31, x, y, 0);
		int digitCount = 0;
		int remainder;
		// Fraction digits go right to left from x + 55, at least one, so 0 still shows; then the
		// glyph at source x 90, then whole's digits, none if whole is 0. For 12 and 7: 7 at x+55,
		// glyph at x+46, 2 at x+37, 1 at x+28.
		for (remainder = fraction; remainder != 0 || digitCount == 0; remainder /= 10) {
			offset = remainder % 10;
			GameDraw.drawImage(g, GameCanvas.getImage("num"), offset * 9, 9, 9, 10, x + 55 - digitCount * 9, y + 10, 0);
			digitCount++;
		}
		GameDraw.drawImage(g, GameCanvas.getImage("num"), 90, 9, 9, 10, x + 55 - digitCount * 9, y + 10, 0);
		digitCount++;
		for (remainder = whole; remainder != 0; remainder /= 10) {
			offset = remainder % 10;
			GameDraw.drawImage(g, GameCanvas.getImage("num"), offset * 9, 9, 9, 10, x + 55 - digitCount * 9, y + 10, 0);
			digitCount++;
		}
	}

	/** 释放场景资源 */
	private void release() {
		// After this, player is null, so enter must run again before the scene renders.
		this.player = null;
		this.canvas.background = null;
		GameCanvas.imageCache.clear();
		System.gc();
	}
}
