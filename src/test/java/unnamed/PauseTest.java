/*
 * Opens games through Phone and works their pause menu. SOFT_LEFT opens it with resumeState 0, and
 * resumeState -1 means it is closed. As the tests use them, its entries are 0 continue, 1 music on
 * or off, 2 restart, 3 back to the game menu and 4 exit, and UP and DOWN wrap over them. The music
 * is checked through SoundPlayer's private player field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 14 and 15: the games' pause menu and the music. */
public class PauseTest {

    @Test
    public void pauseMenuContinuesRestartsAndGoesBackToTheMenu() throws Exception {
        GameCanvas canvas = menu();
        pick(canvas, 0);
        Screen sprint = canvas.screens[0];
        until("the start", () -> get(sprint, "startStage") == 5);
        press(canvas, FIRE);
        assertEquals(2, get(sprint, "gameState"));

        press(canvas, SOFT_LEFT);
        assertEquals(0, canvas.resumeState);
        int distance = get(sprint, "distance");
        press(canvas, UP);
        assertEquals(4, canvas.resumeState);
        press(canvas, DOWN);
        // While the game is paused the sprint's distance does not change; after continue it grows
        // again.
        assertEquals("the race stands still", distance, get(sprint, "distance"));
        press(canvas, FIRE);
        assertEquals("continue", -1, canvas.resumeState);
        until("the race goes on", () -> get(sprint, "distance") > distance);

        press(canvas, SOFT_LEFT);
        // '8' moves the cursor like DOWN, and '5' selects like FIRE.
        press(canvas, '8');
        press(canvas, DOWN);
        press(canvas, '5');
        assertEquals("restart", -1, canvas.resumeState);
        assertEquals(1, get(sprint, "gameState"));
        assertEquals(0, get(sprint, "distance"));

        press(canvas, SOFT_LEFT);
        press(canvas, UP);
        press(canvas, UP);
        // SOFT_LEFT selects the entry under the cursor, which is entry 3 here.
        press(canvas, SOFT_LEFT);
        assertEquals("back to the menu", 4, canvas.state);
    }

    @Test
    public void musicPlaysInEveryGameAndItsPauseMenuSwitchesItOffAndOn() throws Exception {
        GameCanvas canvas = menu();
        for (int game = 0; game < 4; game++) {
            pick(canvas, game);
            Screen scene = canvas.screens[game];
            // The sprint keeps its state in gameState, and the other games keep theirs in state.
            String state = game == 0 ? "gameState" : "state";
            assertPlaying(canvas);
            until("the start", () -> get(scene, state) == 1);
            press(canvas, SOFT_LEFT);
            press(canvas, DOWN);
            press(canvas, FIRE);
            assertFalse(canvas.sound.enabled);
            assertNull("off", field(canvas.sound, "player"));
            // FIRE on entry 1 a second time turns the music back on with a new, started player.
            press(canvas, FIRE);
            assertTrue(canvas.sound.enabled);
            assertPlaying(canvas);
            press(canvas, DOWN);
            press(canvas, DOWN);
            press(canvas, FIRE);
            assertEquals(4, canvas.state);
            assertNull("stopped on leaving", field(canvas.sound, "player"));
        }
    }

    @Test
    public void hidingStopsTheMusicAndShowingRestartsItWithThePauseMenu() throws Exception {
        GameCanvas canvas = menu();
        pick(canvas, 0);
        until("the countdown", () -> get(canvas.screens[0], "gameState") == 1);
        // Showing another screen hides the canvas and stops the music; showing the canvas again
        // restarts the music and opens the pause menu.
        display().setCurrent(new Form("call"));
        until("stopped", () -> field(canvas.sound, "player") == null);
        display().setCurrent(canvas);
        until("playing again", () -> field(canvas.sound, "player") != null);
        assertPlaying(canvas);
        assertEquals("the pause menu", 0, canvas.resumeState);
    }

    private static void assertPlaying(GameCanvas canvas) throws InterruptedException {
        Player player;
        // Locks the same monitor as the synchronized SoundPlayer.play, so the field is read only
        // after start has returned.
        synchronized (canvas.sound) { // play() holds it until its player has started
            player = (Player) field(canvas.sound, "player");
        }
        // A null player reads as -1, so the assertion fails with a message rather than a
        // NullPointerException.
        assertEquals("music", Player.STARTED, player == null ? -1 : player.getState());
        until("/sbg.mid to play", () -> player.getMediaTime() > 0);
    }
}
