package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

import com.dravizo.com.TnSports;

/**
 * Test helper: starts TnSports in MicroEmulator's headless phone (240x320 device) and presses
 * its keys through GameCanvas.keyPressed / keyReleased.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The key that matches each arrow direction of the games' marker: right, left, up, down. */
    static final int[] ARROWS = {RIGHT, LEFT, UP, DOWN};

    /** The last SMS that the paid handler took, as "number|text". */
    static String sent;

    /** An sms handler that sends every message: test code only, so that a purchase succeeds. */
    private static final ConnectorAdapter PAID_SMS = new ConnectorAdapter() {
        public Connection open(final String name, int mode, boolean timeouts) {
            return new MessageConnection() {
                private String text;

                public Message newMessage(String type) {
                    return new TextMessage() {
                        public void setPayloadText(String payload) {
                            text = payload;
                        }
                    };
                }

                public void send(Message message) {
                    sent = name + "|" + text;
                }

                public void close() {
                }
            };
        }
    };

    private Phone() {
    }

    /** A new phone (fresh memory RMS) running the MIDlet; returns its canvas. */
    static GameCanvas start(boolean smsPaid) throws Exception {
        // A new phone VM starts its statics afresh; this one shares the test JVM.
        GameCanvas.menuIndex = 0;
        GameCanvas.imageCache.clear();
        paid(smsPaid);
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", TnSports.class.getName()});
        until("the canvas shows", () -> display() != null && display().getCurrent() instanceof GameCanvas);
        return (GameCanvas) display().getCurrent();
    }

    static void paid(boolean smsPaid) {
        if (smsPaid) {
            ImplFactory.registerGCF("sms", PAID_SMS);
        } else {
            ImplFactory.unregistedGCF("sms", PAID_SMS);
        }
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Display display() {
        return midlet() instanceof TnSports ? Display.getDisplay(midlet()) : null;
    }

    static void untilDestroyed() throws InterruptedException {
        until("the MIDlet is destroyed", () -> !(midlet() instanceof TnSports));
    }

    static GameCanvas title(boolean smsPaid) throws Exception {
        GameCanvas canvas = start(smsPaid);
        until("the title", () -> canvas.state == 3);
        return canvas;
    }

    /** Buys the game through the pay screen with the paid handler, then waits out the intro. */
    static GameCanvas menu() throws Exception {
        GameCanvas canvas = title(true);
        press(canvas, FIRE);
        press(canvas, SOFT_LEFT);
        until("the game menu", () -> canvas.state == 4);
        return canvas;
    }

    /** Moves the menu to game {@code index} and confirms it once the highlight sweep is done. */
    static void pick(GameCanvas canvas, int index) throws Exception {
        while (GameCanvas.menuIndex != index) {
            press(canvas, DOWN);
        }
        until("the highlight sweep", () -> get(canvas, "tick") == 100);
        tap(canvas, FIRE);
        until("the game or its pay screen", () -> canvas.state != 4);
        if (canvas.state == 8) {
            press(canvas, SOFT_LEFT);
        }
        until("the game opens", () -> canvas.state == 7);
    }

    static void tap(GameCanvas canvas, int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Presses and releases a key, then waits until the game has acted on it. */
    static void press(GameCanvas canvas, int key) throws InterruptedException {
        tap(canvas, key);
        // A tick latches the key, the next one acts on it and then latches nothing.
        until("the key latched", () -> get(canvas, "pendingPressed") == 0);
        until("the key acted on", () -> get(canvas, "pressedKeys") == 0);
        Thread.sleep(100); // and painted
    }

    /**
     * Plays a game's marker until {@code done}: once a sweep, presses the arrow it asks for,
     * judged inside the hit window (x 170..235), or, with {@code right} false, another one,
     * judged before the window and past x 80. The names are the scene's fields for the marker x,
     * its step, the arrow asked for and the result (-1 none, 1 hit, 2 miss). A key pressed right
     * after a paint is judged one step later.
     */
    static void play(GameCanvas canvas, Screen scene, String[] names, boolean right, String what,
            BooleanSupplier done) throws InterruptedException {
        final int[] seen = {get(scene, names[0]), 0}; // marker x, pressed in this sweep
        until(what, () -> {
            int x = get(scene, names[0]);
            if (x != seen[0]) {
                seen[1] = x < seen[0] ? 0 : seen[1];
                seen[0] = x;
                int next = x + get(scene, names[1]);
                if (seen[1] == 0 && get(scene, names[3]) == -1
                        && (right ? next >= 170 && next <= 235 : next > 95 && next < 170)) {
                    tap(canvas, ARROWS[(get(scene, names[2]) + (right ? 0 : 1)) % 4]);
                    seen[1] = 1;
                }
            }
            return done.getAsBoolean();
        });
    }

    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(1);
        }
    }

    /** Reads a field of the game's own classes, private ones too, as an int (booleans as 0/1). */
    static int get(Object owner, String name) {
        Object value = field(owner, name);
        return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue();
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
