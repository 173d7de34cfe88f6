/*
 * Runs a fixed-rate game loop on its own thread and drives a byte-coded state machine: 1 logo, 2
 * intro, 3 title, 4 game-select menu, 5 help, 6 about, 7 the selected Screen, 8 the TextResource
 * profile screen, and 100 to stop. On each tick, run() calls updateState() to act on keys latched
 * in the previous tick, then latches new key bits and requests a repaint. paint() draws the
 * current state, and the logo, intro and menu animations advance their counters inside paint, so
 * they move at repaint pace. setState() also rebuilds the pre-drawn background for the menu and
 * help states. All images go through the static imageCache, which is cleared at several screen
 * changes so the next screen reloads only what it draws.
 */
package unnamed;

import com.dravizo.com.TnSports;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas and state machine.
 *
 * This class:
 *   - Owns the main Thread and implements run()
 *   - Manages the game state ID via setState()
 *   - Input dispatch via keyPressed() / keyReleased()
 *   - Canvas integration for paint() and repaint
 *   - Renders each game state via paintState()
 *   - Resource cleanup via shutdown()
 */
public final class GameCanvas extends Canvas implements Runnable {

    // ---- Core state ----
    public boolean running = true;
    /**
     * Current state code. Change it through setState so that inGame and the background image stay
     * in step with it.
     */
    public byte state = 0;

    // ---- References ----
    public TnSports sports;
    /**
     * Pre-drawn 240x320 backdrop, rebuilt by buildScreenImage on each entry to state 4 or 5.
     * drawMenu and drawHelp draw it first on every frame.
     */
    public Image background;
    /**
     * Set to -1 on entering the game and when hidden during play, and to 0 whenever the canvas is
     * shown again.
     */
    public int resumeState = -1;
    public SoundPlayer sound = null;

    // ---- Sub-systems ----
    public TextResource profile;
    /**
     * Lines read from /sms.txt at startup. handleInput reads entries 0 and 1, so the file must
     * hold at least two lines before a profile confirm is pressed.
     */
    public String[] texts;

    // ---- Screens ----
    public Screen[] screens = new Screen[4];
    /**
     * True only while state is 7, because setState recomputes it. hideNotify and showNotify read
     * it to decide whether to resume the music.
     */
    public boolean inGame = false;

    // ---- UI state ----
    private boolean helpTop = true;
    /**
     * Sub-step of the intro animation, from 0 to 4. It returns to 0 when the intro hands over to
     * the menu.
     */
    private int animPhase = 0;
    /**
     * Per-phase frame counter for the intro. Each phase resets it when it reaches that phase's
     * frame limit.
     */
    private int frame = 0;
    /**
     * Selected mini-game, 0 to 3. It indexes screens for both update and render in state 7, and it
     * is static, so the choice outlives a canvas instance.
     */
    public static int menuIndex = 0;
    /**
     * Menu highlight animation counter, advanced by drawMenu. The value 100 marks the animation as
     * finished and is the only value at which updateState accepts a confirm press.
     */
    private int tick = 0;
    /**
     * Title option, 0 to 3: start, help, about, exit. drawTitle uses it to pick a 32-pixel row of
     * the title image.
     */
    private int mainCursor = 0;
    /**
     * Counts logo paints. Every 20 paints the logo advances one step.
     */
    private int logoTimer = 0;
    // ---- input ----
    private int heldKeys = 0;
    /**
     * Key bits pressed since the previous latch. These are valid for exactly one tick.
     */
    private int pressedKeys = 0;
    private int releasedKeys = 0;
    /**
     * Bits gathered by the key event callbacks between ticks. They are read and zeroed only under
     * the same lock in latchKeys.
     */
    private int pendingPressed = 0;
    private int pendingReleased = 0;
    // ---------- Image cache ----------
    public static final Hashtable imageCache = new Hashtable(); // unified cache for all images

    /**
     * Builds all four Screen instances before starting the loop thread, so updateState and
     * paintState never see an empty slot in screens. setState(1) runs after init, so the texts and
     * profile already exist when the logo state begins.
     */
    public GameCanvas(TnSports client) {
        setFullScreenMode(true);
        this.sports = client;
        this.init();
        this.setState((byte) 1); // STATE_LOGO

        Image.createImage(240, 320);

        screens = new Screen[4];
        screens[0] = new GameScene(this);
        screens[1] = new RaceGame(this);
        screens[2] = new ThrowScene(this);
        screens[3] = new JumpScene(this);

        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Assigning the state first matters: buildScreenImage switches on the new value. States other
     * than 4 and 5 keep the previous background.
     */
    public final void setState(byte newState) {
        this.state = newState;
        this.inGame = this.state == 7; // STATE_GAME
        this.buildScreenImage();
    }

    /**
     * Loads the text lines and then closes the profile resource. From then on, only the in-memory
     * texts array is used.
     */
    private void init() {
        this.getWidth();
        this.getHeight();

        this.sound = new SoundPlayer();
        this.profile = new TextResource();
        this.texts = this.profile.load("/sms.txt");
        this.profile.close();
    }

    public final void paint(Graphics g) {
        this.paintState(g);
    }

    /**
     * Dispatches drawing by state code. State 100 draws nothing and ends the run loop, which then
     * calls shutdown and exitAfterDelay.
     */
    private void paintState(Graphics g) {
        switch (this.state) {
            case 1: {
                this.drawLogo(g);
                break;
            }
            case 2: {
                this.drawIntro(g);
                break;
            }
            case 3: {
                this.drawTitle(g);
                break;
            }
            case 4: {
                this.drawMenu(g);
                break;
            }
            case 5: {
                this.drawHelp(g);
                break;
            }
            case 6: {
                this.drawAbout(g);
                break;
            }
            case 8: {
                this.profile.render(g);
                break;
            }
            case 7: {
                this.screens[menuIndex].render(g);
                break;
            }
            case 100: {
                this.running = false;
                break;
            }
        }
    }

    /**
     * Five-phase intro animation whose frame counts are 8, 6, 10, 6 and 30. Because frame advances
     * in paint, its length depends on how often paints happen, not on the 80 ms tick alone.
     */
    private void drawIntro(Graphics g) {
        switch (this.animPhase) {
            case 0: {
                unnamed.GameDraw.drawImage(g, getImage("k_bg"), 0, 0, 240, 264, 0, 0, 0);
                unnamed.GameDraw.drawImage(g, getImage("k_p"), 0, 14 - this.frame, 240, 56, 0, 264, 0);
                unnamed.GameDraw.drawImage(g, getImage("deng"), 13 * (this.frame % 3), 0, 13, 13, 30, 250, 0);
                unnamed.GameDraw.drawImage(g, getImage("deng"), 13 * (this.frame % 3), 0, 13, 13, 80, 240, 0);
                // This image is anchored at its bottom centre (anchor 33). It rises 4 pixels per
                // frame: at frame 0 its bottom edge is at y 292, and at frame 7 it is at 264.
                unnamed.GameDraw.drawImage(g, getImage("k_f0"), 0, 0, 240, 132, 120, 292 - this.frame * 4, 33);
                ++this.frame;

                // Moving to the next phase resets frame, so each phase counts from 0.
                if (this.frame == 8) {
                    ++this.animPhase;
                    this.frame = 0;
                }
                break;
            }
            case 1: {
                // frame/2 picks the image k_t0, k_t1 or k_t2 in turn for two frames each over the
                // six frames. The same tile is drawn at y 0 and y 160 to fill the 320-pixel
                // height.
                unnamed.GameDraw.drawImage(g, getImage(new StringBuffer().append("k_t").append(this.frame / 2).toString()), 0, 0, 240, 160, 0, 0, 20);
                unnamed.GameDraw.drawImage(g, getImage(new StringBuffer().append("k_t").append(this.frame / 2).toString()), 0, 0, 240, 160, 0, 160, 20);
                ++this.frame;

                if (this.frame == 6) {
                    this.frame = 0;
                    ++this.animPhase;
                }
                break;
            }
            case 2: {
                unnamed.GameDraw.drawImage(g, getImage("k_bg"), 0, 0, 240, 264, 0, 0, 0);
                // The source x moves 2 pixels per frame, scrolling this strip left across the
                // phase's ten frames.
                unnamed.GameDraw.drawImage(g, getImage("k_p"), this.frame * 2, 14, 240, 56, 0, 264, 0);
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("k_f1"), 0, 0, 177, 54, 0, 20, 20);
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("deng"), 13 * (this.frame / 2 % 3), 0, 13, 13, 30, 250, 0);
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("deng"), 13 * (this.frame / 2 % 3), 0, 13, 13, 90, 245, 0);
                ++this.frame;

                if (this.frame == 10) {
                    this.frame = 0;
                    ++this.animPhase;
                }
                break;
            }
            case 3: {
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage(new StringBuffer().append("k_t").append(this.frame / 2).toString()), 0, 0, 240, 160, 0, 0, 20);
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage(new StringBuffer().append("k_t").append(this.frame / 2).toString()), 0, 0, 240, 160, 0, 160, 20);
                ++this.frame;

                if (this.frame == 6) {
                    this.frame = 0;
                    ++this.animPhase;
                }
                break;
            }
            case 4: {
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("k_bg1"), 0, 0, 240, 320, 0, 0, 0);

                // For frames 0 to 20 the sprite moves from (160,230) by (-5,-3) per frame, ending
                // at (60,170). It stays there until frame 25, then is hidden for frames 26 to 29.
                if (this.frame <= 20) {
                    unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("k_f2"), 0, 0, 56, 56, 160 - this.frame * 5, 230 - this.frame * 3, 0);
                } else if (this.frame <= 25) {
                    unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("k_f2"), 0, 0, 56, 56, 60, 170, 0);
                }
                ++this.frame;

                if (this.frame == 30) {
                    this.frame = 0;
                    this.animPhase = 0;
                    // The cache is cleared before setState(4), so the menu background is built
                    // from freshly loaded images and the intro images are released.
                    imageCache.clear();
                    setState((byte) 4); // STATE_MENU
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The backdrop already holds every label. Each paint overdraws the selected row with a
     * highlight bar that widens from 40 to 220 pixels as tick advances. Each stage lasts two
     * ticks, so after eight paints the default case runs and pins tick at 100.
     */
    private void drawMenu(Graphics g) {
        unnamed.GameDraw.drawImage(g, background, 0, 0, 240, 320, 0, 0, 0);

        switch (this.tick / 2) {
            case 0: {
                unnamed.GameDraw.drawImage(g, getImage("games"), 124, 32 * menuIndex, 123, 32, 120, 60 + menuIndex * 50, 17);

                this.tick++;
                break;
            }
            case 1: {
                unnamed.GameDraw.drawImage(g, getImage("s_guang"), 0, 0, 40, 19, 200, 70 + menuIndex * 50, 20);
                unnamed.GameDraw.drawImage(g, getImage("games"), 124, 32 * menuIndex, 123, 32, 120, 60 + menuIndex * 50, 17);

                this.tick++;
                break;
            }
            case 2: {
                unnamed.GameDraw.drawImage(g, getImage("s_guang"), 0, 0, 110, 19, 130, 70 + menuIndex * 50, 20);
                unnamed.GameDraw.drawImage(g, getImage("games"), 124, 32 * menuIndex, 123, 32, 120, 60 + menuIndex * 50, 17);

                this.tick++;
                break;
            }
            case 3: {
                unnamed.GameDraw.drawImage(g, getImage("s_guang"), 0, 0, 180, 19, 60, 70 + menuIndex * 50, 20);
                unnamed.GameDraw.drawImage(g, getImage("games"), 0, 32 * menuIndex, 123, 32, 120, 60 + menuIndex * 50, 17);

                this.tick++;
                break;
            }
            default: {
                unnamed.GameDraw.drawImage(g, getImage("s_guang"), 0, 0, 220, 19, 20, 70 + menuIndex * 50, 20);
                unnamed.GameDraw.drawImage(g, getImage("games"), 0, 32 * menuIndex, 123, 32, 120, 60 + menuIndex * 50, 17);

                // Setting tick to 100 keeps later paints in this default case and enables the
                // confirm check in updateState. An up or down press sets tick back to 0 to replay
                // the animation.
                this.tick = 100;
                break;
            }
        }
    }

    /**
     * Draws the current title option from a strip of four 32-pixel rows. The two 15x22 icons come
     * from the region at y 128 of the same image. Anchor 33 places each of them by its bottom
     * centre.
     */
    private void drawTitle(Graphics g) {
        unnamed.GameDraw.drawImage(g, getImage("t_bg"), 0, 0, 240, 320, 0, 0, 0);
        unnamed.GameDraw.drawImage(g, getImage("title"), 0, this.mainCursor * 32, 120, 32, 120, 290, 33);
        unnamed.GameDraw.drawImage(g, getImage("title"), 0, 128, 15, 22, 49, 288, 33);
        unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("title"), 15, 128, 15, 22, 191, 288, 33);
    }

    private void drawLogo(Graphics g) {
        // The counter is pre-incremented, so paints 1 to 19 show logo0 and paints 20 to 39 show
        // logo1 on white. The 40th paint reaches the default case, which resets the counter and
        // switches to the title.
        switch (++this.logoTimer / 20) {
            case 0: {
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("logo0"), 0, 0, 240, 320, 0, 0, 0);
                break;
            }
            case 1: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("logo1"), 0, 0, 240, 320, 0, 0, 0);
                break;
            }
            default: {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 240, 320);
                unnamed.GameDraw.drawImage(g, getImage("logo1"), 0, 0, 240, 320, 0, 0, 0);

                this.logoTimer = 0;
                this.setState((byte) 3); // STATE_TITLE
                break;
            }
        }
    }

    /**
     * Loops until running is false. Each pass takes at least 80 ms: the sleep covers only the time
     * left, and no sleep happens if the work took longer.
     */
    public final void run() {
        while (this.running) {
            try {
                long frameStart = System.currentTimeMillis();
                this.updateState();
                // Keys are latched after updateState, so a press is acted on in the following tick
                // and stays visible to isKeyPressed for that one tick only.
                this.latchKeys();
                this.repaint();

                // Forces a collection when free heap drops below 307200 bytes, which is 300 KB.
                if (Runtime.getRuntime().freeMemory() < 307200L) {
                    System.gc();
                }
                // 80ms per frame = 12.5fps
                long now = System.currentTimeMillis();
                if (frameStart + 80L > now) {
                    Thread.sleep(frameStart + 80L - now);
                }
            } catch (InterruptedException interruptedexception) {
                // An interrupted sleep is logged and the loop carries on. Only running=false ends
                // it.
                unnamed.GameDraw.logError("AbstractClient", interruptedexception);
            }
        }

        // Runs on the loop thread after it leaves, releasing images and sound before the exit
        // request.
        this.shutdown();
        this.sports.exitAfterDelay();
    }

    private void shutdown() {
        clearImages();
        if (this.sound != null) {
            this.sound.stop();
        }
    }

    /**
     * Acts on pressedKeys as latched at the end of the previous tick. The masks combine bits from
     * keyToMask: 1056784 is the bit for -6/-21 plus KEY_NUM5 (8192) plus -5 (16), and 2097152 is
     * the bit for -7/-22.
     */
    private void updateState() {

        switch (this.state) {
            case 1: {
                break;
            }
            case 3: {
                // The mask 1056784 lets any of three keys confirm.
                if (this.isKeyPressed(1056784)) {
                    switch (this.mainCursor) {
                        case 0: {
                            // The cache is cleared before leaving the title. If loginState is
                            // neither 1 nor 2, the title stays up and simply reloads its images.
                            imageCache.clear();
                            if (profile.loginState == 2) {
                                setState((byte) 8);
                            }
                            if (profile.loginState == 1) {
                                this.setState((byte) 2);
                            }

                            break;
                        }
                        case 1: {
                            this.setState((byte) 5);
                            break;
                        }
                        case 2: {
                            this.setState((byte) 6);
                            break;
                        }
                        case 3: {
                            this.running = false;
                            break;
                        }
                    }
                } else if (this.isKeyPressed(4100)) {
                    // The index wraps downward: from 0 it becomes -1 + 4 = 3, and 3 % 4 = 3. The
                    // mask 4100 is KEY_NUM4 (4096) plus -3 (4), and 16392 is KEY_NUM6 plus -4.
                    this.mainCursor = --this.mainCursor + 4;
                    this.mainCursor %= 4;
                } else if (this.isKeyPressed(16392)) {
                    ++this.mainCursor;
                    this.mainCursor %= 4;
                } else if (this.isKeyPressed(2097152)) {
                    this.running = false;
                }
                break;
            }
            case 4: {
                // The mask 1025 is KEY_NUM2 (1024) plus -1, and 65538 is KEY_NUM8 plus -2. Moving
                // the selection restarts the highlight animation.
                if (this.isKeyPressed(1025)) {
                    --menuIndex;
                    menuIndex += 4;
                    menuIndex %= 4;
                    this.tick = 0;
                } else if (this.isKeyPressed(65538)) {
                    ++menuIndex;
                    menuIndex %= 4;
                    this.tick = 0;
                } else if (this.isKeyPressed(1056784) && this.tick == 100) {
                    if (this.sound.enabled) {
                        this.sound.play("/sbg.mid", -1);
                    }
                    imageCache.clear();
                    profile.clearSession();

                    // Game 0 always starts at once. Games 1 to 3 go to the profile screen (state
                    // 8) when their slot value in the profile is 2, and otherwise start directly.
                    // enter() runs before setState(7), so the screen is prepared before its first
                    // update.
                    if (menuIndex == 0) {
                        this.screens[menuIndex].enter();
                        this.inGame = true;
                        this.resumeState = -1;
                        this.setState((byte) 7);
                        unnamed.GameDraw.logInfo("AbstractClient", "进入游戏");
                    } else {
                        switch (menuIndex) {
                            case 1: {
                                if (profile.slotOne == 2) {
                                    this.setState((byte) 8);
                                } else {
                                    this.screens[menuIndex].enter();
                                    this.inGame = true;
                                    this.resumeState = -1;
                                    this.setState((byte) 7);
                                    unnamed.GameDraw.logInfo("AbstractClient", "进入游戏");
                                }
                                break;
                            }
                            case 2: {
                                if (profile.slotTwo == 2) {
                                    this.setState((byte) 8);
                                } else {
                                    this.screens[menuIndex].enter();
                                    this.inGame = true;
                                    this.resumeState = -1;
                                    this.setState((byte) 7);
                                    unnamed.GameDraw.logInfo("AbstractClient", "进入游戏");
                                }
                                break;
                            }
                            case 3: {
                                if (profile.slotThree == 2) {
                                    this.setState((byte) 8);
                                } else {
                                    this.screens[menuIndex].enter();
                                    this.inGame = true;
                                    this.resumeState = -1;
                                    this.setState((byte) 7);
                                    unnamed.GameDraw.logInfo("AbstractClient", "进入游戏");
                                }
                                break;
                            }
                        }
                    }
                } else if (this.isKeyPressed(2097152)) {
                    this.setState((byte) 3);
                }
                break;
            }
            // Switches between the two help pages. Leaving resets helpTop, so the next visit opens
            // on the first page.
            case 5: {
                if (this.isKeyPressed(2097152)) {
                    this.helpTop = true;
                    this.setState((byte) 3);
                } else if (this.isKeyPressed(65538)) {
                    this.helpTop = false;
                } else if (this.isKeyPressed(1025)) {
                    this.helpTop = true;
                }
                break;
            }
            case 6: {
                if (this.isKeyPressed(2097152)) {
                    this.setState((byte) 3);
                }
                break;
            }
            case 7: {
                // Delegates the whole tick to the chosen mini-game. No key handling happens here,
                // so leaving state 7 is up to that screen.
                this.screens[menuIndex].update();
                break;
            }
            case 8: {
                this.handleInput();
                break;
            }
        }
    }

    // Input on the profile screen (state 8)
    private void handleInput() {
        // The first branch handles the profile screen reached from the title (loginState 2). The
        // second handles one reached from the menu, when any slot value is 2. If neither applies,
        // state 8 ignores all input.
        if (this.profile.loginState == 2) {
            // This class only reads loginStep and never assigns it. Step 0 waits for a key, step 1
            // does nothing, step 2 continues and step 3 gives up.
            switch (this.profile.loginStep) {
                case 0: {
                    if (this.isKeyPressed(2097152)) {
                        this.sports.exitAfterDelay();
                    } else if (this.isKeyPressed(1048576) || this.isKeyPressed(8208)) {
                        this.profile.setAccount(texts[1]);
                        this.profile.account = texts[0];
                        this.profile.saveAccount();
                        System.out.println(this.texts[1]);
                        System.out.println(this.texts[0]);
                    }
                    break;
                }
                case 1: {
                    break;
                }
                // Marks the login done and resets it, then plays the intro, which hands over to
                // the menu.
                case 2: {
                    this.profile.loginState = 1;
                    this.profile.resetLogin();
                    this.setState((byte) 2);
                    break;
                }
                case 3: {
                    this.running = false;
                    break;
                }
            }
        } else if (this.profile.slotOne == 2 || this.profile.slotTwo == 2
                || this.profile.slotThree == 2) {
            // Same step handling as above, except that the back key and step 3 return to the menu
            // instead of exiting.
            switch (this.profile.loginStep) {
                case 0: {
                    if (this.isKeyPressed(2097152)) {
                        this.setState((byte) 4);
                    } else if (this.isKeyPressed(1048576) || this.isKeyPressed(8208)) {
                        this.profile.setAccount(texts[1]);
                        this.profile.account = texts[0];
                        this.profile.saveAccount();
                        System.out.println(this.texts[1]);
                        System.out.println(this.texts[0]);
                    }
                    break;
                }
                case 1: {
                    break;
                }
                // Sets the selected game's slot to 1, resets the slot and enters that screen, then
                // switches to the game state exactly as the menu does.
                case 2: {
                    switch (menuIndex) {
                        case 1: {
                            this.profile.slotOne = 1;
                            this.profile.resetSlot();
                            this.screens[menuIndex].enter();
                            break;
                        }
                        case 2: {
                            this.profile.slotTwo = 1;
                            this.profile.resetSlot();
                            this.screens[menuIndex].enter();
                            break;
                        }
                        case 3: {
                            this.profile.slotThree = 1;
                            this.profile.resetSlot();
                            this.screens[menuIndex].enter();
                            break;
                        }
                    }
                    this.inGame = true;
                    this.resumeState = -1;
                    this.setState((byte) 7);
                    unnamed.GameDraw.logInfo("AbstractClient", "进入游戏");
                    break;
                }
                case 3: {
                    this.setState((byte) 4);
                    break;
                }
            }

        }
    }

    /**
     * The help image holds two pages stacked 148 pixels apart, and helpTop chooses the source y.
     * The 16x12 indicator uses the row at y 12 on the first page and the row at y 0 on the second.
     */
    private void drawHelp(Graphics g) {
        unnamed.GameDraw.drawImage(g, background, 0, 0, 240, 320, 0, 0, 0);
        if (this.helpTop) {
            unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("help"), 0, 0, 161, 148, 38, 77, 0);
            unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("ud"), 0, 12, 16, 12, 109, 284, 0);
        } else {
            unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("help"), 0, 148, 161, 148, 38, 77, 0);
            unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("ud"), 0, 0, 16, 12, 109, 284, 0);
        }
    }

    private void drawAbout(Graphics g) {
        unnamed.GameDraw.drawImage(g, unnamed.GameCanvas.getImage("about"), 0, 0, 240, 320, 0, 0, 0);
    }

    /**
     * Runs on the event thread. Bits are only ORed into the pending mask, and keys that keyToMask
     * does not map add 0 and are ignored.
     */
    public final synchronized void keyPressed(int keyCode) {
        this.pendingPressed |= unnamed.GameDraw.keyToMask(keyCode);
    }

    public final synchronized void keyReleased(int keyCode) {
        this.pendingReleased |= unnamed.GameDraw.keyToMask(keyCode);
    }

    /**
     * Shares the canvas lock with the key callbacks, so no event lands between the copy and the
     * reset of the pending masks.
     */
    private synchronized void latchKeys() {
        this.pressedKeys = this.pendingPressed;
        this.releasedKeys = this.pendingReleased;
        // Presses are added before releases are removed. A key pressed and released within one
        // tick therefore still appears in pressedKeys for that tick, but not in heldKeys.
        this.heldKeys |= this.pressedKeys;
        this.heldKeys &= ~this.releasedKeys;
        this.pendingPressed = 0;
        this.pendingReleased = 0;
    }

    /**
     * True if any bit of the mask was pressed in the current tick. Callers pass ORed masks to
     * accept several keys.
     */
    public final boolean isKeyPressed(int keyMask) {
        return (this.pressedKeys & keyMask) != 0;
    }

    // Get image from unified cache; loads and caches if not present
    public static Image getImage(String name) {
        // Loads on the first request and then serves the cached object until the next
        // imageCache.clear().
        Object obj = null;
        if ((obj = imageCache.get(name)) == null) {
            imageCache.put(name, loadImage(name));
            obj = imageCache.get(name);
        }
        return (Image) obj;
    }

    // Load image resource from jar; called only from getImage when missing in cache
    private static Image loadImage(String name) {
        // Builds the path "/" + name + ".png" from the jar root. On any failure it logs and
        // returns null.
        Image img = null;
        try {
            StringBuffer s = new StringBuffer();
            s.append("/");
            s.append(name);
            s.append(".png");
            img = Image.createImage(s.toString());
            unnamed.GameDraw.logInfo("AbstractClient", "导入图片" + name + ".png");
        } catch (Exception exception) {
            GameDraw.logInfo("AbstractClient", "找不到图片文件" + name);
            exception.printStackTrace();
        }
        return img;
    }

    // Clear all images from the cache
    private static void clearImages() {
        // Clears repeatedly until the table reports empty, then requests a collection. Any
        // exception is logged rather than thrown.
        try {
            do {
                if (imageCache.isEmpty()) {
                    break;
                }
                imageCache.clear();
            } while (true);
            System.gc();
            return;
        } catch (Exception exception) {
            GameDraw.logInfo("AbstractClient", "清楚图片失败");
        }
    }

    /**
     * Pre-draws the static part of the menu (state 4) or help (state 5) screen into a new 240x320
     * image. Other states leave background unchanged.
     */
    private void buildScreenImage() {
        switch (this.state) {
            case 4: {
                this.background = Image.createImage(240, 320);
                Graphics g = this.background.getGraphics();

                GameDraw.drawImage(g, getImage("s_bg"), 0, 0, 240, 320, 0, 0, 0);
                GameDraw.drawImage(g, getImage("games"), 0, 129, 110, 27, 4, 6, 0);
                // The four bars sit 50 pixels apart starting at y 52. The labels at 60 + i*50
                // match the rows that drawMenu highlights.
                for (int i = 0; i < 4; i++) {
                    GameDraw.drawImage(g, getImage("s_tiao"), 0, 0, 240, 45, 0, 52 + i * 50, 20);

                    GameDraw.drawImage(g, getImage("games"), 124, 32 * i, 123, 32, 120, 60 + i * 50, 17);
                }
                break;
            }
            case 5: {
                this.background = Image.createImage(240, 320);
                Graphics g = this.background.getGraphics();

                GameDraw.drawImage(g, getImage("a_bg"), 0, 0, 240, 320, 0, 0, 0);
                GameDraw.drawImage(g, getImage("title"), 0, 32, 120, 32, 4, 4, 0);
                // Anchor 40 is RIGHT|BOTTOM, so the 28x28 button sits in the bottom-right corner
                // at (212,292).
                GameDraw.drawImage(g, getImage("button"), 28, 0, 28, 28, 240, 320, 40);
                break;
            }

        }
    }

    public final void hideNotify() { // called when the canvas is hidden
        if (this.inGame) {
            this.resumeState = -1;
        }
        // Sound stops whenever the canvas is hidden. showNotify restarts it only during a game.
        this.sound.stop();
    }

    /**
     * Music resumes only when a game is in progress and sound is enabled. It loops because -1 is
     * passed as the count.
     */
    public final void showNotify() { // called when the canvas is shown again
        this.resumeState = 0;
        if (this.inGame) {
            this.resumeState = 0;
            if (this.sound.enabled) {
                this.sound.play("/sbg.mid", -1);
            }
        }
    }

}
