/*
 * Drives each of the four games with the Phone helpers: menu buys the game, pick opens one, and
 * press, tap and play send keys while until polls private fields read by reflection. Each test
 * walks a game from its start through play to its result. It then checks that FIRE or '5' on the
 * result returns the canvas to the game menu, state 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

/** Jobs 10-13: each game from the menu through its start to its result, and back to the menu. */
public class GamesTest {

    /**
     * These are field names for Phone.play, in the order it indexes them: marker x, marker step,
     * the arrow asked for, and the result.
     */
    private static final String[] SPRINT = {"xRibbon", "rulerSpeed", "arrowDirection", "hitResult"};
    private static final String[] HURDLES = {"barX", "barStep", "targetIndex", "tipState"};
    private static final String[] FIELD = {"markerX", "markerSpeed", "direction", "hitResult"};

    @Test
    public void sprintCountsDownRunsAndEnds() throws Exception {
        GameCanvas canvas = menu();
        pick(canvas, 0);
        Screen sprint = canvas.screens[0];
        until("the countdown", () -> get(sprint, "gameState") == 1);
        // FIRE during the countdown is a false start and gives stage 6; a second FIRE restarts the
        // countdown at stage 0.
        press(canvas, FIRE);
        assertEquals("a false start", 6, get(sprint, "startStage"));
        press(canvas, FIRE);
        assertEquals("the countdown again", 0, get(sprint, "startStage"));
        until("the start", () -> get(sprint, "startStage") == 5);
        // In the sprint, '5' also starts the run, moving gameState to 2.
        press(canvas, '5');
        assertEquals(2, get(sprint, "gameState"));

        // The miss comes first and the hit second, and the speed checks follow that order, so the
        // hit's 10 is one above the miss's 9.
        play(canvas, sprint, SPRINT, false, "a miss", () -> get(sprint, "hitResult") == 2);
        assertEquals("a miss slows down", 9, get(sprint, "speed"));
        play(canvas, sprint, SPRINT, true, "a hit", () -> get(sprint, "hitResult") == 1);
        assertEquals("a hit speeds up", 10, get(sprint, "speed"));
        play(canvas, sprint, SPRINT, true, "all four across the line", () -> get(sprint, "gameState") == 3);
        press(canvas, FIRE);
        assertEquals(4, canvas.state);
    }

    @Test
    public void hurdlesRunnersClearTheHurdles() throws Exception {
        GameCanvas canvas = menu();
        pick(canvas, 1);
        RaceGame race = (RaceGame) canvas.screens[1];
        until("the start", () -> get(race, "stage") == 5);
        press(canvas, FIRE);
        assertEquals(2, get(race, "state"));
        // A one-element array lets the lambda record a stumble seen at any poll, not only at the
        // end of the race.
        boolean[] cleared = {false};
        play(canvas, race, HURDLES, true, "all four across the line", () -> {
            for (int i = 0; i < 4; i++) {
                cleared[0] |= race.horses[i].stumbling;
            }
            return get(race, "state") == 3;
        });
        assertTrue("a runner took a hurdle with the k0 animation", cleared[0]);
        press(canvas, '5');
        assertEquals(4, canvas.state);
    }

    @Test
    public void shotPutHitsAddPowerAndTheBallLands() throws Exception {
        GameCanvas canvas = menu();
        pick(canvas, 2);
        Screen shotPut = canvas.screens[2];
        until("ready", () -> get(shotPut, "state") == 1);
        press(canvas, FIRE);
        assertEquals(2, get(shotPut, "state"));
        play(canvas, shotPut, FIELD, true, "a hit", () -> get(shotPut, "hitResult") == 1);
        assertEquals("a hit adds power", 5, get(shotPut, "power"));
        // The throw and the landing are waited for, not keyed: ballSpeed is 10 as the ball leaves
        // and 0 once ballIndex reaches 11.
        until("the throw", () -> get(shotPut, "state") == 3);
        assertEquals(10, get(shotPut, "ballSpeed"));
        until("the landing", () -> get(shotPut, "ballIndex") == 11 && get(shotPut, "ballSpeed") == 0);
        press(canvas, FIRE);
        assertEquals(4, canvas.state);
    }

    @Test
    public void longJumpTakesOffAtTheBoardAndLands() throws Exception {
        GameCanvas canvas = menu();
        pick(canvas, 3);
        Screen jump = canvas.screens[3];
        until("ready", () -> get(jump, "state") == 1);
        // In the long jump, FIRE moves from state 1 straight to state 3.
        press(canvas, FIRE);
        assertEquals(3, get(jump, "state"));
        play(canvas, jump, FIELD, true, "a hit", () -> get(jump, "hitResult") == 1);
        assertEquals("a hit adds speed", 9, get(jump, "speed"));
        assertEquals("and height", 6, get(jump, "height"));
        // arrived and landed are booleans, which get reads as 0 or 1.
        until("the take-off", () -> get(jump, "arrived") == 1);
        until("the landing", () -> get(jump, "landed") == 1);
        press(canvas, FIRE);
        assertEquals(4, canvas.state);
    }
}
