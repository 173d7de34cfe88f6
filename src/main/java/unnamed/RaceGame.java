/*
 * Runs a single four-lane race screen: loading, countdown, a timed key-press race, and a results
 * picture. The canvas calls update for input and render for drawing, and render also advances most
 * of the race: countdown stages, scrolling, distances, the key bar and the finish. The flow is
 * enter, then state 0 for 63 rendered frames, then resetRace and state 1 (countdown stages 0 to
 * 6), then state 2 (racing), state 3 (results), and finally canvas state 4. Shared values are
 * speed and distance for the view, each horse's distance, velocity and x, and canvas.resumeState,
 * which is -1 when no pause menu is open and otherwise the menu cursor 0 to 4. The race-side
 * updates in drawTrack, drawCrowd, drawHud and drawRace are skipped while that menu is open.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class RaceGame implements Screen {
    public GameCanvas canvas; // 画布引用
    
    // 比赛核心数据
    public Sprite[] horses;         // 选手精灵数组
    /**
     * Same indices as horses; drawn at the matching horse's x and y in place of it while that
     * horse's stumbling flag is set.
     */
    public Sprite[] horseStumbled;  // 选手绊倒动画精灵数组
    public Sprite loadingSprite;    // 加载动画精灵

    // 赛道布局坐标 {x, y} - 4条跑道位置
    public static final int[][] lanePositions = new int[][]{
        {79, 89}, {85, 119}, {91, 153}, {97, 189}
    };
    
    /**
     * A horse counts as finished once its distance reaches trackLength + 200 = 2400, and the
     * view's distance is clamped to that same value.
     */
    private int trackLength = 2200; // 赛道总长度
    
    // 游戏状态变量
    private int speed = 0;          // 当前速度
    /**
     * Always 0 to 3; the other three horses are reached as (playerIndex + i) % 4 for i = 1 to 3.
     */
    private int playerIndex = 0;    // 玩家控制的选手索引
    /**
     * View distance: grows by speed on each unpaused drawTrack and places the start, obstacle and
     * finish graphics; clamped to 2400 at the end.
     */
    private int distance = 0;       // 已跑距离
    /**
     * Only drives the results animation, where it stops at 19.
     */
    private int frameTick = 0;      // 动画帧计数
    /**
     * -1 while the current bar sweep is unjudged, 1 after a hit, 2 after a miss; reset to -1 each
     * time the bar wraps.
     */
    private int tipState = -1;      // 提示状态
    /**
     * Frames spent in the current countdown stage; cleared whenever stage advances.
     */
    private int waitTicks = 0;      // 等待时间计数
    private int stage = 0;          // 起跑阶段 (0-6)
    private int crowdOffset = 0;     // 背景滚动偏移
    /**
     * Selects how drawRunIn advances horse animations; resetRace does not reset it.
     */
    private int phase = 0;          // 比赛阶段控制
    
    public Random random = new Random(); // 随机数生成器
    /**
     * 0 to 3 chooses which of four key codes counts as a hit and which arrow column is drawn; -1
     * until the first bar frame of a race.
     */
    public int targetIndex = -1;    // 目标索引
    /**
     * Moves from 30 toward 240 by barStep each frame; a hit is only accepted while it lies in 170
     * to 235.
     */
    public int barX = 0;            // 进度条X坐标
    /**
     * Starts at 15, rises by one per hit and falls by one per miss but never below 15, so hits
     * make the bar sweep faster.
     */
    public int barStep = 15;        // 进度条步进
    
    /**
     * Nonzero only while the race runs; drawHud and handleTap use it to enable the bar, and
     * drawTrack clears it when the view reaches the finish.
     */
    public long startTime = 0L;     // 计时开始时间
    
    /**
     * Counts rendered loading frames; the load ends when it reaches 63.
     */
    private int loadFrame = 0;      // 加载帧计数

    private byte state = 0;          // 当前场景状态：0=加载, 1=起跑准备, 2=比赛进行, 3=结算
    private int trackOffset = 0;     // 赛道滚动偏移
    /**
     * Stays -1 until the view reaches the finish; then it equals the number of horses already at
     * 2400 at that moment, and drawResult picks its picture on the value 1.
     */
    private int finishState = -1;    // 终点状态
    /**
     * Recounted from zero on every unpaused drawTrack, so it reaches 4 only in a frame where all
     * horses are at the finish.
     */
    private int finishCount = 0;     // 完成计数
    
    /**
     * 构造函数
     * @param canvas 画布引用
     */
    public RaceGame(GameCanvas canvas) {
        this.canvas = canvas;
        loadFrame = 0;
    }
    
    /**
     * 进入游戏画面
     */
    public final void enter() {
        // 初始化加载动画精灵
        loadingSprite = new Sprite(GameCanvas.getImage("r0"), 55, 75);
        // The loading sprite plays runFrames while the bar fills; loadFrame is not reset here, so
        // it is 0 either from the constructor or from the end of a previous load.
        loadingSprite.setAnimation(GameDraw.runFrames);
        state = 0; // 进入加载状态
    }
    
    /**
     * 重置比赛数据和变量
     */
    private void resetRace() {
        // 创建4个选手精灵
        horses = new Sprite[4];
        horseStumbled = new Sprite[4];

        // Each lane i gets a running sprite and a separate stumble sprite; the running sprite
        // starts on readyFrames and moves to other frames during the countdown.
        for(int i = 0; i < 4; ++i) {
            horses[i] = new Sprite(GameCanvas.getImage("r0"), 55, 75);
            horseStumbled[i] = new Sprite(GameCanvas.getImage("k0"), 68, 80);
            horseStumbled[i].setAnimation(GameDraw.hurdleFrames);
            horses[i].setAnimation(GameDraw.readyFrames);
            horses[i].x = lanePositions[i][0];
            horses[i].y = lanePositions[i][1];
            horses[i].distance = 0; // 初始位置
        }

        // 随机选择玩家控制的选手
        playerIndex = Math.abs((new Random()).nextInt() % 4);
        GameDraw.logInfo("gamezjcc", (new StringBuffer("myrole=")).append(playerIndex).toString());

        stage = 0; // 重置阶段
        waitTicks = 0;
        distance = 0; // 重置距离
        frameTick = 0;
        finishState = -1;
        finishCount = 0;
        // Clearing the menu here also closes it when the restart comes from the pause menu itself.
        canvas.resumeState = -1; // 关闭暂停菜单
        speed = 0;
        startTime = 0L; // 重置计时
        targetIndex = -1;
        // barX starts at 30, the same value drawHud wraps it back to.
        barX = 30;
        tipState = -1;
        System.gc(); // 垃圾回收
        // Moves from loading or a finished race straight to the countdown at stage 0.
        state = 1; // 切换到起跑准备状态
        barStep = 15;
    }

    /**
     * 检查按键是否被按下
     * @param key 按键代码
     * @return 按键是否被按下
     */
    private boolean isPressed(int key){
        return canvas.isKeyPressed(key);
    }

    /**
     * 更新游戏逻辑
     */
    public final void update() {
        // While the menu is open it takes all input and the race branch below is skipped; each
        // handled key returns, so one action is taken per frame.
        if (canvas.resumeState != -1) { // 暂停菜单状态
            if (isPressed(65538)) { // 下键
                ++canvas.resumeState;
                canvas.resumeState %= 5; // 循环选择
                return;
            }

            if (isPressed(1025)) { // 上键
                --canvas.resumeState;
                // Adding 5 before the modulo keeps the cursor non-negative, e.g. 0 - 1 + 5 = 4,
                // and 4 % 5 = 4 wraps to the last item.
                canvas.resumeState += 5;
                canvas.resumeState %= 5; // 循环选择
                return;
            }

            if (isPressed(1056784)) { // 确认键
                switch(canvas.resumeState) {
                    case 0: // 继续游戏
                        canvas.resumeState = -1;
                        break;
                    case 1: // 音效开关
                        // After toggling, the music restarts or stops to match the new enabled
                        // flag.
                        canvas.sound.toggle();
                        if (canvas.sound.enabled) {
                            canvas.sound.play("/sbg.mid", -1);
                        } else {
                            canvas.sound.stop();
                        }
                        break;
                    case 2: // 重新开始
                        // resetRace also sets resumeState to -1, so the menu closes.
                        resetRace();
                        break;
                    case 3: // 返回菜单
                        releaseSprites();
                        canvas.sound.stop();
                        // Sprites are released first because this screen is left without further
                        // rendering of the race.
                        canvas.setState((byte)4);
                        break;
                    case 4: // 退出游戏
                        // Only clears the canvas running flag; this screen does nothing else on
                        // exit.
                        canvas.running = false;
                }
            }

            return;
        }

        switch(state) {
            case 1: // 起跑准备状态
                // Both checks run in the same frame, so opening the menu does not block the start
                // key being handled too.
                if (isPressed(1048576)) {
                    canvas.resumeState = 0; // 打开暂停菜单
                }

                if (isPressed(8208)) { // 确认键
                    // Stages 0 to 4 are the countdown, so a press there is a false start; stage 5
                    // is the go signal.
                    if (stage <= 5) {
                        if (stage < 5) {
                            // 过早按键，玩家抢跑
                            horses[playerIndex].setAnimation(GameDraw.runFrames);

                            for(int i = 1; i < 4; ++i) {
                                horses[(playerIndex + i) % 4].setAnimation(GameDraw.standFrames);
                            }

                            // drawTrack adds velocity to x each frame, so the player's horse moves
                            // 15 pixels right per frame during stage 6 while the others stand.
                            horses[playerIndex].velocity = 15;
                            stage = 6;
                        } else {
                            // 开始比赛
                            horses[playerIndex].setAnimation(GameDraw.runFrames);
                            stage = 0;
                            // speed is the shared scroll speed. The per-horse velocity fields are
                            // offsets added to it.
                            speed = 15;
                            startTime = System.currentTimeMillis(); // 开始计时
                            state = 2; // 进入比赛进行状态

                            for(int i = 1; i < 4; ++i) {
                                // i - 2 gives -1, 0 and 1, replacing the 10 to 12 set in stage 4;
                                // these are now offsets on top of speed.
                                horses[(playerIndex + i) % 4].velocity = i - 2; // 设置其他选手的初始速度
                            }
                        }
                    } else if (stage == 6) {
                        // 重新开始
                        resetRace();
                    }
                }

                break;
            case 2: // 比赛进行状态
                if (isPressed(1048576)) {
                    canvas.resumeState = 0; // 打开暂停菜单
                } else {
                    // Taps are ignored in the frame that opens the menu.
                    handleTap();
                }
                break;
            case 3: // 结算状态
                // Leaving by this key takes the same steps as the pause menu's fourth item.
                if (isPressed(8208)) { // 确认键
                    releaseSprites();
                    canvas.sound.stop();
                    canvas.setState((byte)4);
                }
        }
    }

    /**
     * 绘制比赛结果
     * @param g 图形对象
     */
    private void drawResult(Graphics g) {
        // The image cache is cleared on every frame of this screen, so each getImage below is
        // asked for its image again every frame.
        GameCanvas.imageCache.clear(); // 清空图像缓存
        g.setColor(0); // 黑色背景
        g.fillRect(0, 0, 240, 320);

        // Chooses between two pictures by whether exactly one horse had finished when the view
        // reached the line.
        if (finishState != 1) {
            // 绘制比赛结果动画
            if ((frameTick + 1) / 4 < 5) {
                ++frameTick;
            }

            GameDraw.drawImage(g, GameCanvas.getImage("sb"), 0, 0, 240, 171, 0, 75, 0);
            // frameTick / 4 selects rows 0 to 4 of 129-pixel frames, each held for four frames.
            GameDraw.drawImage(g, GameCanvas.getImage("sb0"), 0, 129 * (frameTick / 4), 141, 129, 49, 117, 0);
            if ((frameTick + 1) / 4 < 5) {
                GameDraw.drawImage(g, GameCanvas.getImage("yl"), 34 * (frameTick % 2), 0, 34, 23, 103, 175, 0);
            }
        } else {
            // 绘制另一种结果画面（闪烁）
            GameDraw.drawImage(g, GameCanvas.getImage("sl"), 0, 0, 240, 171, 0, 75, 0);
            // Alternates the two pictures every 300 ms within a 600 ms cycle.
            if (System.currentTimeMillis() % 600L > 300L) {
                GameDraw.drawImage(g, GameCanvas.getImage("cd0"), 0, 0, 225, 170, 5, 76, 0);
                GameDraw.drawImage(g, GameCanvas.getImage("sl0"), 0, 0, 188, 139, 19, 111, 0);
            } else {
                frameTick = 100;
                GameDraw.drawImage(g, GameCanvas.getImage("cd1"), 0, 0, 225, 170, 5, 76, 0);
                GameDraw.drawImage(g, GameCanvas.getImage("sl0"), 0, 136, 188, 153, 19, 95, 0);
            }
        }

        GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 38, 14, 88, 280, 20);
        GameDraw.drawImage(g, GameCanvas.getImage("start"), 66, 0, 28, 14, 126, 280, 20);
    }

    /**
     * 处理玩家按键操作
     */
    private void handleTap() {
        // A hit needs the bar in its window, no press yet in this sweep, and a running race; any
        // other press of 87055 past barX 80 counts as a miss, including a second press after a
        // hit.
        if (barX >= 170 && barX <= 235 && tipState == -1 && startTime != 0L) {
            // 检查按键是否匹配当前目标
            if ((targetIndex == 3 && isPressed(65538)) || 
                (targetIndex == 2 && isPressed(1025)) || 
                (targetIndex == 1 && isPressed(4100)) || 
                (targetIndex == 0 && isPressed(16392))) {

                // speed starts at 15; misses lower it by one only while above 5, and hits raise it
                // only while below 10, so after misses it stays between 5 and 10.
                if (speed < 10) {
                    ++speed; // 增加速度
                }

                // Each opponent's velocity offset is kept in -2 to 2, e.g. -2 after a hit stays
                // -2.
                for(int i = 1; i < 4; ++i) {
                    horses[(playerIndex + i) % 4].velocity--; // 降低其他选手的速度
                    if (horses[(playerIndex + i) % 4].velocity > 2) {
                        horses[(playerIndex + i) % 4].velocity = 2;
                    } else if (horses[(playerIndex + i) % 4].velocity < -2) {
                        horses[(playerIndex + i) % 4].velocity = -2;
                    }
                }

                // A faster bar gives fewer frames inside the 170 to 235 window.
                ++barStep;
                tipState = 1; // 成功提示
            } else if (isPressed(87055) && barX > 80) {
                tipState = 2; // 失败提示
                if (speed > 5) {
                    --speed; // 减少速度
                }

                for(int i = 1; i < 4; ++i) {
                    horses[(playerIndex + i) % 4].velocity++; // 提升其他选手的速度
                    if (horses[(playerIndex + i) % 4].velocity > 2) {
                        horses[(playerIndex + i) % 4].velocity = 2;
                    } else if (horses[(playerIndex + i) % 4].velocity < -2) {
                        horses[(playerIndex + i) % 4].velocity = -2;
                    }
                }

                if (barStep > 15) {
                    --barStep;
                }
            }
        } else if (isPressed(87055) && barX > 80) {
            tipState = 2; // 失败提示
            if (speed > 5) {
                --speed; // 减少速度
            }

            for(int i = 1; i < 4; ++i) {
                horses[(playerIndex + i) % 4].velocity++; // 提升其他选手的速度
                if (horses[(playerIndex + i) % 4].velocity > 2) {
                    horses[(playerIndex + i) % 4].velocity = 2;
                } else if (horses[(playerIndex + i) % 4].velocity < -2) {
                    horses[(playerIndex + i) % 4].velocity = -2;
                }
            }

            if (barStep > 15) {
                --barStep;
            }
        }
    }

    /**
     * 渲染游戏界面
     * @param g 图形对象
     */
    public final void render(Graphics g) {
        // Case 3 falls through to default, which only returns.
        switch(state) {
            case 0: // 加载状态
                drawLoading(g);
                return;
            case 1: // 起跑准备状态
                drawRace(g);
                drawPauseMenu(g);
                return;
            case 2: // 比赛进行状态
                drawRunIn(g);
                drawPauseMenu(g);
                return;
            case 3: // 结算状态
                drawResult(g);
            default:
                return;
        }
    }

    /**
     * 绘制起跑准备画面
     * @param g 图形对象
     */
    private void drawRace(Graphics g) {
        drawCrowd(g); // 绘制背景
        GameDraw.drawImage(g, GameCanvas.getImage("p_0"), 0, 0, 240, 165, 0, 115, 0);
        drawTrack(g); // 绘制赛道
        drawHorses(g); // 绘制选手
        drawHud(g); // 绘制HUD

        switch(stage) {
            case 0: // 预备状态
                GameDraw.drawImage(g, GameCanvas.getImage("redly"), 0, 0, 130, 104, 120, 108, 17);
                if (canvas.resumeState != -1) {
                    return;
                }

                // Post-increment means the stage changes when waitTicks was 11, so each countdown
                // stage lasts 12 unpaused frames.
                if (waitTicks++ > 10) {
                    ++stage;
                    waitTicks = 0;
                    return;
                }
                break;
            case 1: // 倒计时
            case 2: // 倒计时
                // Stages 1 to 3 pick 16-pixel columns 0, 16 and 32 of the sheet's lower strip.
                GameDraw.drawImage(g, GameCanvas.getImage("redly"), 16 * (stage - 1), 104, 16, 18, 120, 100, 17);
                if (canvas.resumeState != -1) {
                    return;
                }

                if (waitTicks++ > 10) {
                    ++stage;
                    waitTicks = 0;
                }

                if (canvas.resumeState == -1) {
                    GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 67, 14, 50, 290, 20);
                }
                break;
            case 3: // 倒计时最后一步
                if (canvas.resumeState != -1) {
                    return;
                }

                // All four horses get setAnimation(1) on each frame of stage 3.
                for(int i = 0; i < 4; ++i) {
                    horses[i].setAnimation(1); // 设置选手动画
                }

                GameDraw.drawImage(g, GameCanvas.getImage("redly"), 16 * (stage - 1), 104, 16, 18, 120, 100, 17);
                if (canvas.resumeState != -1) {
                    return;
                }

                if (waitTicks++ > 10) {
                    ++stage;
                    waitTicks = 0;
                }

                if (canvas.resumeState == -1) {
                    GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 67, 14, 50, 290, 20);
                }
                break;
            case 4: // 准备起跑
                if (canvas.resumeState != -1) {
                    return;
                } else {
                    // Stage 4 lasts one frame: it sets opponents running and moves to stage 5 at
                    // once.
                    stage = 5;
                    // 设置其他选手的速度
                    for(int i = 1; i < 4; ++i) {
                        horses[(playerIndex + i) % 4].setAnimation(GameDraw.runFrames);
                        // Velocities 10 to 12 move the opponents right along their lanes through
                        // drawTrack while speed is still 0.
                        horses[(playerIndex + i) % 4].velocity = 9 + i;
                    }

                    if (canvas.resumeState == -1) {
                        GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 67, 14, 50, 290, 20);
                    }
                }
                break;
            case 5: // 等待玩家起跑
                if (canvas.resumeState == -1) {
                    GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 67, 14, 50, 290, 20);
                }

                if (canvas.resumeState != -1) {
                    return;
                }

                for(int i = 1; i < 4; ++i) {
                    // Only the three opponents animate while the game waits for the start key.
                    horses[(playerIndex + i) % 4].nextFrame();
                }
                break;
            case 6: // 抢跑提示
                GameDraw.drawImage(g, GameCanvas.getImage("qp"), 0, 0, 129, 54, 120, 100, 33);
                if (canvas.resumeState == -1) {
                    GameDraw.drawImage(g, GameCanvas.getImage("start"), 0, 0, 38, 14, 50, 290, 20);
                    GameDraw.drawImage(g, GameCanvas.getImage("start"), 66, 0, 28, 14, 88, 290, 20);
                }

                if (canvas.resumeState != -1) {
                    return;
                }

                // Advances the player's frames until the last one and then holds it.
                if (horses[playerIndex].frameCount - 1 != horses[playerIndex].frameIndex) {
                    horses[playerIndex].nextFrame();
                }
        }
    }
    
    /**
     * 绘制背景
     * @param g 图形对象
     */
    private void drawCrowd(Graphics g) {
        if (canvas.resumeState == -1) {
            // Two draws tile the 240-wide image: with offset 40, source 40 to 240 goes at x 0 and
            // source 0 to 40 at x 200.
            crowdOffset = (crowdOffset + speed) % 240; // 更新滚动偏移
        }

        GameDraw.drawImage(g, GameCanvas.getImage("peoples"), crowdOffset, 0, 240 - crowdOffset, 115, 0, 0, 0);
        GameDraw.drawImage(g, GameCanvas.getImage("peoples"), 0, 0, crowdOffset, 115, 240 - crowdOffset, 0, 0);
        // Placed at 240 - distance % 458, it slides left as distance grows and reappears from the
        // right every 458 units.
        GameDraw.drawImage(g, GameCanvas.getImage("beij"), 0, 0, 218, 26, 240 - distance % 458, 86, 0);
    }
    
    /**
     * 绘制比赛进行阶段
     * @param g 图形对象
     */
    private void drawRunIn(Graphics g) {
        drawCrowd(g);
        drawTrack(g);
        if (canvas.resumeState == -1) {
            if (phase == 0) {
                // A stumble overlay plays to its last frame, then the horse drops back to its
                // running sprite.
                for(int i = 0; i < 4; ++i) {
                    horses[i].nextFrame(); // 更新选手动画
                    if (horses[i].stumbling) {
                        horseStumbled[i].nextFrame();
                        if (horseStumbled[i].frameIndex == horseStumbled[i].frameCount - 1) {
                            horses[i].stumbling = false;
                        }
                    }
                }
            } else if (phase == 1) {
                if (distance + speed >= 240) {
                    ++phase; // 进入下一阶段
                }

                for(int i = 0; i < 4; ++i) {
                    if (horses[i].frameCount - 1 != horses[i].frameIndex) {
                        horses[i].nextFrame();
                    }
                }
            }
        }

        drawHorses(g);
        drawHud(g);
    }
    
    /**
     * 绘制所有选手
     * @param g 图形对象
     */
    private void drawHorses(Graphics g) {
        // The stumble sprite is drawn at the running sprite's x and y, so lane position is kept
        // during a stumble.
        for(int i = 0; i < 4; ++i) {
            ((horses[i].stumbling) ? horseStumbled : horses)[i].drawAt(horses[i].x, horses[i].y, g);
        }
    }
    
    /**
     * 绘制HUD界面元素
     * @param g 图形对象
     */
    private void drawHud(Graphics g) {
        // 遮罩
        GameDraw.drawImage(g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 0, 320, 36);
        GameDraw.drawImage(g, GameCanvas.getImage("ba"), 0, 0, 135, 40, 135, 320, 36);
        
        // 按键
        GameDraw.drawImage(g, GameCanvas.getImage("jt"), 18, 56, 38, 35, 190, 280, 0);
        GameDraw.drawImage(g, GameCanvas.getImage("button"), 56, 0, 28, 28, 2, 284, 0);
        
        if (startTime != 0L && canvas.resumeState == -1) {
            // The first frame of a race only picks a target; its arrow appears from the next
            // frame.
            if (targetIndex == -1) {
                targetIndex = Math.abs(random.nextInt() % 4);
            } else {
                GameDraw.drawImage(g, GameCanvas.getImage("jt"), 28 * targetIndex, 0, 28, 28, barX, 280, 0);
            }

            // With barStep 15 the bar visits 30, 45 up to 225, then wraps because 240 is not below
            // 240; of these, 180, 195, 210 and 225 are in the hit window.
            if (barX + barStep < 240) {
                barX += barStep;
            } else {
                barX = 30;
                // A sweep with no press at all is charged the same penalty as a miss.
                if (tipState == -1) {
                    if (speed > 5) {
                        --speed;
                    }

                    for(int i = 1; i < 4; ++i) {
                        horses[(playerIndex + i) % 4].velocity++;
                        if (horses[(playerIndex + i) % 4].velocity > 2) {
                            horses[(playerIndex + i) % 4].velocity = 2;
                        } else if (horses[(playerIndex + i) % 4].velocity < -2) {
                            horses[(playerIndex + i) % 4].velocity = -2;
                        }
                    }

                    if (barStep > 15) {
                        --barStep;
                    }
                }

                tipState = -1;
                // nextInt() % 4 lies in -3 to 3, so the absolute value gives 0 to 3.
                targetIndex = Math.abs(random.nextInt() % 4);
                GameDraw.logInfo("LOGCLASS", (new StringBuffer("JIUTOAOUAD====")).append(targetIndex).toString());
            }

            // A hit shows the lower-left part of the tip sheet trailing the bar and an extra mark;
            // a miss shows the top part only.
            if (tipState == 1) {
                GameDraw.drawImage(g, GameCanvas.getImage("tishi"), 0, 50, 52, 25, barX - 30, 260, 0);
                GameDraw.drawImage(g, GameCanvas.getImage("jt"), 59, 60, 20, 21, 199, 287, 0);
            } else {
                if (tipState != 2) {
                    return;
                }

                GameDraw.drawImage(g, GameCanvas.getImage("tishi"), 0, 0, 52, 25, barX - 30, 260, 0);
            }
        }
    }
    
    /**
     * 绘制暂停菜单
     * @param g 图形对象
     */
    private void drawPauseMenu(Graphics g) {
        if (canvas.resumeState == -1) {
            return;
        }

        GameDraw.drawImage(g, GameCanvas.getImage("pause"), 0, 0, 137, 158, 0, 120, 0);
        // The cursor mark sits at y = 127 + 29 * resumeState, so item 0 is at 127 and item 4 at
        // 243.
        GameDraw.drawImage(g, GameCanvas.getImage("pause"), 65, 158, 15, 26, 4, 127 + 29 * canvas.resumeState, 0);
        if (canvas.sound.enabled) {
            GameDraw.drawImage(g, GameCanvas.getImage("pause"), 82, 158, 26, 26, 93, 156, 0);
        } else {
            GameDraw.drawImage(g, GameCanvas.getImage("pause"), 109, 158, 26, 26, 93, 156, 0);
        }
    }

    /**
     * 绘制加载界面
     * @param g 图形对象
     */
    private void drawLoading(Graphics g) {
        g.setColor(872303); // 深蓝色背景
        g.fillRect(0, 0, 240, 320);
        g.setColor(16764165); // 金色文字
        GameDraw.drawText(g, "极限跨栏  载入中...", 120, 180, 17);
        GameDraw.drawImage(g, GameCanvas.getImage("load"), 0, 0, 126, 9, 57, 220, 0); // 加载条框
        // The filled width is loadFrame * 2, at most 124 at frame 62, inside the 126-wide frame.
        GameDraw.drawImage(g, GameCanvas.getImage("load"), 0, 9, loadFrame * 2, 7, 58, 221, 0); // 加载进度
        
        loadingSprite.drawAt(80, 80, g); // 绘制加载动画
        loadingSprite.nextFrame();
        
        // 根据加载帧执行不同操作
        switch(++loadFrame) {
            // The returned image is not used; only the call is made.
            case 10:
                GameCanvas.getImage("r0"); // 预加载资源
                break;
            // At frame 63 the race is set up and state becomes 1, so the next render draws the
            // countdown.
            case 63:
                loadingSprite = null;
                resetRace(); // 加载完成后重置比赛
                loadFrame = 0;
            default:
                break;
        }
        
        // Forced every loading frame, so no pause menu can stay open while loading.
        canvas.resumeState = -1; // 重置暂停状态
    }

    /**
     * 绘制赛道
     * @param g 图形对象
     */
    private void drawTrack(Graphics g) {
        if (canvas.resumeState == -1) {
            // trackOffset wraps at 120, the width of the tiled strip drawn below.
            trackOffset = (trackOffset + speed) % 120; // 更新赛道滚动偏移
            distance += speed; // 更新距离
            finishCount = 0; // 重置完成计数
            
            // 更新每个选手的位置和状态
            for(int i = 0; i < 4; ++i) {
                // A horse advances by the common speed plus its own offset; before the start speed
                // is 0 and only the offset counts.
                horses[i].distance += speed + horses[i].velocity;
                // Past 2400 a horse is finished. Otherwise a stumble starts when its distance modulo
                // 312 falls between 145 and 145 plus this tick's advance, so each obstacle can
                // trip a horse at most once. This only happens while distance lies between 325 and
                // 1875.
                if (horses[i].distance - 200 >= trackLength) {
                    // 选手完成比赛
                    horses[i].setAnimation(GameDraw.finishFrames);
                    // Clamping holds finished horses at 2400.
                    horses[i].distance = 200 + trackLength;
                    // Before the view arrives, -speed cancels the scroll in x so the horse stays
                    // put on screen; afterwards the scroll has stopped, so 0.
                    horses[i].velocity = (finishState == -1) ? -speed : 0;
                    ++finishCount;
                    if (finishCount == 4) {
                        // 所有选手完成比赛
                        state = 3; // 进入结算状态
                        canvas.sound.stop();
                    }
                } else if (distance > 325 && distance < trackLength - 240 - 85 && 
                         !horses[i].stumbling && 
                         horses[i].distance % 312 <= horses[i].velocity + speed + 145 && 
                         horses[i].distance % 312 >= 145) {
                    // 选手绊倒
                    horses[i].stumbling = true;
                }

                // x changes only by the offset, since speed is the shared scroll and moves the
                // background instead.
                horses[i].x += horses[i].velocity;
            }

            // 检查画面是否已跑到终点
            if (distance - 200 >= trackLength && finishState == -1) {
                // This loop runs before speed is zeroed, so unfinished horses take on the last
                // scroll speed as screen velocity and keep moving toward the finish.
                for(int i = 0; i < 4; ++i) {
                    if (horses[i].distance - 200 >= trackLength) {
                        ++finishState;
                        horses[i].velocity = 0;
                    } else {
                        horses[i].velocity += speed;
                    }
                }

                // Clamping and zeroing speed stop all further scrolling; clearing startTime turns
                // off the bar and taps.
                distance = trackLength + 200;
                speed = 0;
                startTime = 0L; // 重置计时
                // The extra increment lifts finishState from -1 to the count of horses already
                // finished, e.g. one finished horse gives -1 + 1 + 1 = 1.
                ++finishState;
            }
        }

        // 绘制赛道各部分
        GameDraw.drawImage(g, GameCanvas.getImage("p_1"), trackOffset, 0, 120 - trackOffset, 165, 0, 115, 0);
        // trackOffset wraps at 120. Together with the draw above, these tile the 120-wide strip
        // across 240 pixels.
        GameDraw.drawImage(g, GameCanvas.getImage("p_1"), 0, 0, 120, 165, 120 - trackOffset, 115, 0);
        GameDraw.drawImage(g, GameCanvas.getImage("p_1"), 0, 0, trackOffset, 165, 240 - trackOffset, 115, 0);
        // The start section slides off to the left as distance goes from 0 to 240.
        if (distance < 240) {
            GameDraw.drawImage(g, GameCanvas.getImage("p_0"), distance, 0, 240 - distance, 165, 0, 115, 0);
        }

        // The finish section enters from the right between distance 2200 and 2400, reaching x = 40
        // at 2400.
        if (distance > trackLength && distance <= trackLength + 200) {
            GameDraw.drawImage(g, GameCanvas.getImage("p_2"), 0, 0, 68, 165, 240 - (distance - trackLength), 115, 0);
        }

        // One obstacle drawn at 240 - distance % 312, repeating every 312 units between distance
        // 312 and 1888.
        if (distance > 312 && distance < trackLength - 240 - 72) {
            GameDraw.drawImage(g, GameCanvas.getImage("lan"), 0, 0, 72, 159, 240 - distance % 312, 118, 0);
        }
    }
    
    /**
     * 释放精灵资源
     */
    private void releaseSprites() {
        // The arrays are kept but emptied, so nothing may draw horses again until resetRace
        // refills them.
        for(int i = 0; i < 4; ++i) {
            horses[i] = null;
            horseStumbled[i] = null;
        }

        GameCanvas.imageCache.clear(); // 清空图像缓存
        System.gc(); // 垃圾回收
    }

}
