/*
 * Starts the MIDlet afresh for each test and drives the title, help, about and game menu through
 * Phone, asserting on canvas.state and on private cursor fields. The tests expect state 1 for the
 * logos, 3 for the title, 4 for the game menu, 5 for help and 6 for about. The exit tests wait for
 * the MIDlet to be destroyed before the next start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1-5 and 16: launch, title, help, about, exit, and the host pausing the MIDlet. */
public class MenuTest {

    @Test
    public void launchShowsBothLogosThenTheTitle() throws Exception {
        GameCanvas canvas = start(false);
        // The canvas takes the full 240x320 of the device that start loads.
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        // The two logos are cached one after the other, and state stays 1 until both have shown.
        until("logo0", () -> GameCanvas.imageCache.containsKey("logo0"));
        assertEquals(1, canvas.state);
        until("logo1", () -> GameCanvas.imageCache.containsKey("logo1"));
        assertEquals(1, canvas.state);
        until("the title", () -> canvas.state == 3);
    }

    @Test
    public void titleCursorWrapsAndOpensAnEntry() throws Exception {
        GameCanvas canvas = title(false);
        // The title has four entries and its cursor wraps: LEFT from 0 gives 3, and '6' from 3
        // gives 0; '4' and '6' move the cursor like LEFT and RIGHT.
        press(canvas, LEFT);
        assertEquals(3, get(canvas, "mainCursor"));
        press(canvas, '6');
        assertEquals(0, get(canvas, "mainCursor"));
        press(canvas, RIGHT);
        press(canvas, '4');
        press(canvas, '6');
        assertEquals(1, get(canvas, "mainCursor"));
        press(canvas, '5');
        assertEquals(5, canvas.state);
    }

    @Test
    public void helpTurnsItsTwoPagesAndGoesBack() throws Exception {
        GameCanvas canvas = title(false);
        press(canvas, RIGHT);
        press(canvas, FIRE);
        assertEquals(5, canvas.state);
        press(canvas, DOWN);
        assertEquals(0, get(canvas, "helpTop"));
        press(canvas, '2');
        assertEquals(1, get(canvas, "helpTop"));
        press(canvas, '8');
        assertEquals(0, get(canvas, "helpTop"));
        press(canvas, UP);
        assertEquals(1, get(canvas, "helpTop"));
        press(canvas, '8');
        press(canvas, SOFT_RIGHT);
        assertEquals(3, canvas.state);
        assertEquals(1, get(canvas, "helpTop"));
    }

    @Test
    public void aboutGoesBackToTheTitle() throws Exception {
        GameCanvas canvas = title(false);
        press(canvas, RIGHT);
        press(canvas, RIGHT);
        // SOFT_LEFT opens the entry under the cursor, which is entry 2 here.
        press(canvas, SOFT_LEFT);
        assertEquals(6, canvas.state);
        press(canvas, SOFT_RIGHT);
        assertEquals(3, canvas.state);
    }

    @Test
    public void gameMenuWrapsWaitsForTheHighlightAndGoesBack() throws Exception {
        GameCanvas canvas = menu();
        // The game menu wraps over four games, and '8' and '2' move the cursor like DOWN and UP.
        press(canvas, UP);
        assertEquals(3, GameCanvas.menuIndex);
        press(canvas, '8');
        assertEquals(0, GameCanvas.menuIndex);
        press(canvas, '8');
        press(canvas, '2');
        assertEquals(0, GameCanvas.menuIndex);
        // Phone.pick waits for tick to reach 100 before it presses FIRE; a FIRE pressed earlier
        // leaves the menu in place.
        press(canvas, FIRE);
        assertEquals("no pick before the sweep ends", 4, canvas.state);
        press(canvas, SOFT_RIGHT);
        assertEquals(3, canvas.state);
    }

    @Test
    public void exitEndsTheLoopAndDestroysTheMidletASecondLater() throws Exception {
        GameCanvas canvas = title(false);
        press(canvas, LEFT);
        // Uses tap, not press, because once the loop stops nothing clears the latched key that
        // press waits on.
        tap(canvas, FIRE);
        until("the loop ends", () -> !canvas.running);
        until("the images are dropped", GameCanvas.imageCache::isEmpty);
        // The MIDlet is still current after the images are dropped and is destroyed only later.
        assertTrue("a second to go", display() != null);
        untilDestroyed();

        GameCanvas second = title(false);
        tap(second, SOFT_RIGHT);
        until("the loop ends", () -> !second.running);
        untilDestroyed();
    }

    @Test
    public void exitFromThePauseMenuStopsTheMusic() throws Exception {
        GameCanvas canvas = menu();
        pick(canvas, 0);
        until("music", () -> field(canvas.sound, "player") != null);
        until("the countdown", () -> get(canvas.screens[0], "gameState") == 1);
        press(canvas, SOFT_LEFT);
        // UP wraps the pause cursor from entry 0 to entry 4, which exits.
        press(canvas, UP);
        assertEquals(4, canvas.resumeState);
        tap(canvas, FIRE);
        until("the loop ends", () -> !canvas.running);
        until("the music stops", () -> field(canvas.sound, "player") == null);
        untilDestroyed();
    }

    @Test
    public void resumingShowsTheScreenThatShowedAtPause() throws Exception {
        GameCanvas canvas = title(false);
        // Pauses and restarts the MIDlet through the emulator's MIDlet access, with another screen
        // shown in between, as an incoming call would do.
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
        display().setCurrent(new Form("call"));
        MIDletBridge.getMIDletAccess(midlet()).startApp();
        until("the canvas again", () -> display().getCurrent() == canvas);
        assertSame(canvas, display().getCurrent());
    }
}
