/*
 * Drives one game, started once on HARD from the menu's first item, through its start values,
 * firing, turning, pausing with the left soft key and losing a life. All tests share that game, so
 * each reads the value it checks just before acting instead of assuming one. The start values are
 * taken before any test runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

// NEW GAME, the game's keys, pause and CONTINUE, inside the emulator.
public class GameTest {

    private static ExtraSpatials3D midlet;
    private static MazeCanvas game;
    private static int startHealth, startAmmo, startLives;
    private static int[] levelTypes;

    @BeforeClass
    public static void newGame() throws Exception {
        midlet = Phone.start();
        midlet.zorlukdurumu = 2; // HARD: creatures spawn most often
        // The menu opens with NEW GAME highlighted, so FIRE starts a new game.
        Phone.press(Phone.FIRE);
        game = midlet.gameCanvas;
        assertTrue(Phone.waitFor(Phone.playing(midlet, game)));
        startHealth = game.health;
        startAmmo = game.ammo;
        startLives = game.lives;
        // Copied so that the game's later changes to enemyType leave the level-start kinds for the
        // lost-life test.
        levelTypes = (int[]) ((int[]) Phone.field(game, "enemyType")).clone();
    }

    @Test
    public void newGamePlaysLevelOneWithTheStartValues() throws Exception {
        assertEquals(1, game.level);
        assertEquals(100, startHealth);
        assertEquals(40, startAmmo);
        assertEquals(3, startLives);
        int[][] map = (int[][]) Phone.field(game, "map");
        assertEquals(10, map[((Integer) Phone.field(game, "tileY")).intValue()][((Integer) Phone.field(game, "tileX")).intValue()]);
        assertTrue(midlet.oyunoynaniyor);
        // the frames reach the screen: the HUD panel, not the black of the loading screen
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] pixel = new int[1];
        ((Image) buffer.get(game)).getRGB(pixel, 0, 1, 100, 190, 1, 1);
        assertTrue((pixel[0] & 0xFFFFFF) != 0);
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
        assertTrue(Phone.waitFor(Phone.playing(midlet, game)));
        assertEquals(level, game.level);
    }

    @Test
    public void losingALifeBringsBackEveryEntityOfTheMap() throws Exception {
        final int lives = game.lives;
        final int count = new LevelLoader().countEnemies(game.level);
        assertTrue(Phone.spawned(game));
        // Setting health to 0 directly costs a life. The wait also needs the game to be playing
        // again before the entities are counted.
        game.health = 0;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return (game.lives == lives - 1) && Phone.playing(midlet, game).holds();
            }
        }));
        int spawns = ((Integer) Phone.field(game, "activeSpawns")).intValue();
        // With activeSpawns taken off, enemyCount must equal the number of entities that
        // LevelLoader counts for the level, and the last of them must again have its kind from the
        // start of the level.
        assertEquals(count, ((Integer) Phone.field(game, "enemyCount")).intValue() - spawns);
        assertEquals(levelTypes[count - 1], ((int[]) Phone.field(game, "enemyType"))[count - 1]);
    }
}
