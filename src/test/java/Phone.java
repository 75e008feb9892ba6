import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the MIDlet inside MicroEmulator's in-process headless launcher and presses its keys.
final class Phone {

    /**
     * Arrow, fire and soft keys have negative codes; * and # use their character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7,
            STAR = '*', POUND = '#';

    private Phone() {
    }

    // Starts the MIDlet and waits for its menu.
    static ExtraSpatials3D start() throws Exception {
        // With in-memory record stores, each JVM starts with none, yet they outlast a MIDlet
        // restart.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "ExtraSpatials3D"});
        return menu();
    }

    // The current MIDlet, once it shows its menu.
    static ExtraSpatials3D menu() throws Exception {
        final ExtraSpatials3D midlet = (ExtraSpatials3D) MIDletBridge.getCurrentMIDlet();
        if (!waitFor(new Condition() {
            public boolean holds() {
                return shown(midlet) == midlet.mainCanvas;
            }
        })) {
            throw new AssertionError("the menu is not shown");
        }
        return midlet;
    }

    static Displayable shown(ExtraSpatials3D midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Presses and releases the key, then waits until the emulator's event queue has handled it
    // and the page that it showed, if any.
    static void press(int key) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        settle();
        settle();
    }

    private static void settle() throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        // The lock is taken before callSerially, so notifyAll cannot come before wait; the flag
        // also covers a run finished before wait.
        synchronized (done) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            while (!ran[0]) {
                // This waits in ten-second rounds and never gives up until the runnable has run.
                done.wait(10000);
            }
        }
    }

    /**
     * Unlike press, this does not wait for the event queue afterwards.
     */
    static void hold(int key, long millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
    }

    // Reads a private field of the game.
    static Object field(Object owner, String name) throws Exception {
        // Finds only fields declared by the owner's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // Waits up to ten seconds for the condition to hold.
    static boolean waitFor(Condition condition) throws Exception {
        // 200 checks 50 ms apart, ten seconds in all.
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }

    // The game canvas is shown and its player can play.
    static Condition playing(final ExtraSpatials3D midlet, final MazeCanvas game) {
        return new Condition() {
            public boolean holds() throws Exception {
                return (shown(midlet) == game) && ((Boolean) field(game, "playing")).booleanValue();
            }
        };
    }

    // Waits up to a minute for a creature to spawn: on HARD, one frame in 150 spawns one.
    static boolean spawned(final MazeCanvas game) throws Exception {
        Condition spawned = new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field(game, "activeSpawns")).intValue() > 0;
            }
        };
        // Five ten-second waits plus the final one make the minute.
        for (int i = 0; (i < 5) && !waitFor(spawned); i++) {
        }
        return waitFor(spawned);
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
