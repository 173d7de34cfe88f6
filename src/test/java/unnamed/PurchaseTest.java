/*
 * Buys the full game from the title, and single games from the menu, through the pay screen (state
 * 8), with the phone's SMS handler either paid or refusing. It then checks the flags that a new
 * TextResource reads back from the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

/** Jobs 6 and 9: buying the game behind "start", and buying games 2-4 behind the menu. */
public class PurchaseTest {

    @Test
    public void unpaidActivationFailsAndEndsTheGame() throws Exception {
        GameCanvas canvas = title(false);
        press(canvas, FIRE);
        assertEquals(8, canvas.state);
        assertEquals(0, canvas.profile.loginStep);
        // With the refusing handler the send fails, loginStep reaches 3 and the MIDlet ends.
        tap(canvas, SOFT_LEFT);
        until("sending", () -> canvas.profile.loginStep != 0);
        until("not sent", () -> canvas.profile.loginStep == 3);
        until("the loop ends", () -> !canvas.running);
        untilDestroyed();
        assertEquals(2, new TextResource().loginState);

        GameCanvas second = title(false);
        // '5' opens the pay screen just as FIRE does, and SOFT_RIGHT there also ends the MIDlet.
        press(second, '5');
        tap(second, SOFT_RIGHT);
        untilDestroyed();
    }

    @Test
    public void paidActivationPlaysTheIntroAndIsKept() throws Exception {
        GameCanvas canvas = title(true);
        press(canvas, FIRE);
        tap(canvas, '5');
        until("the intro", () -> canvas.state == 2);
        assertEquals("sms://10658000|TNSPORTS", sent);
        until("the game menu", () -> canvas.state == 4);
        assertEquals(1, new TextResource().loginState);

        // Once the game is bought, FIRE on the title goes straight to the intro without the pay
        // screen.
        press(canvas, SOFT_RIGHT);
        press(canvas, FIRE);
        assertEquals(2, canvas.state);
    }

    @Test
    public void aGameBoughtFromTheMenuOpensAndStaysBought() throws Exception {
        GameCanvas canvas = menu();
        press(canvas, DOWN);
        until("the highlight sweep", () -> get(canvas, "tick") == 100);
        tap(canvas, FIRE);
        until("the pay screen", () -> canvas.state == 8);
        press(canvas, SOFT_RIGHT);
        assertEquals(4, canvas.state);

        paid(false);
        until("the highlight sweep", () -> get(canvas, "tick") == 100);
        tap(canvas, FIRE);
        until("the pay screen", () -> canvas.state == 8);
        tap(canvas, SOFT_LEFT);
        until("not sent", () -> canvas.profile.loginStep == 3);
        until("back in the menu", () -> canvas.state == 4);
        // A failed send returns to the menu and leaves slotOne, the flag of menu game 1, at 2.
        assertEquals(2, new TextResource().slotOne);

        paid(true);
        pick(canvas, 1);
        // The paid pick sets only slotOne, and slotTwo stays 2.
        assertEquals(1, new TextResource().slotOne);
        assertEquals(2, new TextResource().slotTwo);
    }
}
