import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// NEW GAME, the game's keys, pause and CONTINUE, inside the emulator.
public class GameTest {

    private static ExtraSpatials3D midlet;
    private static MazeCanvas game;

    @BeforeClass
    public static void newGame() throws Exception {
        midlet = Phone.start();
        Phone.press(Phone.FIRE);
        game = midlet.gameCanvas;
        assertTrue(Phone.waitFor(playing()));
    }

    private static Phone.Condition playing() {
        return new Phone.Condition() {
            public boolean holds() throws Exception {
                return Phone.shown(midlet) == game && ((Boolean) Phone.field(game, "playing")).booleanValue();
            }
        };
    }

    @Test
    public void newGamePlaysLevelOneWithTheStartValues() throws Exception {
        assertEquals(1, game.level);
        assertEquals(100, game.health);
        assertEquals(3, game.lives);
        int[][] map = (int[][]) Phone.field(game, "map");
        assertEquals(10, map[((Integer) Phone.field(game, "tileY")).intValue()][((Integer) Phone.field(game, "tileX")).intValue()]);
        assertTrue(midlet.oyunoynaniyor);
    }

    @Test
    public void holdingFireSpendsAmmo() throws Exception {
        int ammo = game.ammo;
        Phone.hold(Phone.FIRE, 500);
        assertTrue(game.ammo < ammo);
    }

    @Test
    public void turningChangesTheHeading() throws Exception {
        int heading = ((Integer) Phone.field(game, "heading")).intValue();
        Phone.hold(Phone.RIGHT, 300);
        assertTrue(heading != ((Integer) Phone.field(game, "heading")).intValue());
    }

    @Test
    public void leftSoftKeyShowsTheMenuAndContinueResumesTheSameGame() throws Exception {
        int level = game.level;
        Phone.press(Phone.SOFT1);
        assertSame(midlet.mainCanvas, Phone.shown(midlet));
        assertTrue(midlet.oyunoynaniyor);
        // CONTINUE
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertSame(game, midlet.gameCanvas);
        assertTrue(Phone.waitFor(playing()));
        assertEquals(level, game.level);
    }
}
