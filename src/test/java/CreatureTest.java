import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A creature beside the player at the start of level 1, inside the emulator.
public class CreatureTest {

    @Test
    public void aCreatureWithAWallBehindItAttacksAndItsAttackHurts() throws Exception {
        ExtraSpatials3D midlet = Phone.start();
        midlet.zorlukdurumu = 2; // HARD: creatures spawn most often
        Phone.press(Phone.FIRE);
        final MazeCanvas game = midlet.gameCanvas;
        assertTrue(Phone.waitFor(Phone.playing(midlet, game)));
        assertTrue(Phone.spawned(game));
        final int slot = ((Integer) Phone.field(game, "enemyCount")).intValue() - 1;
        // The player stands at the start, facing up. The creature goes to the cell below and
        // left, in the corner of the outer walls, as the third kind, whose attack is sequence 6.
        int[][] entities = (int[][]) Phone.field(game, "entities");
        // Positions are in 1024ths of a cell: (14 << 10) + 512 is the centre of cell 14.
        entities[slot][2] = (14 << 10) + 512;
        entities[slot][3] = (1 << 10) + 512;
        ((int[]) Phone.field(game, "enemyType"))[slot] = 15;
        // The test waits until the creature's type changes from 15 to 16.
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() throws Exception {
                return ((int[]) Phone.field(game, "enemyType"))[slot] == 16;
            }
        }));
        // Health is read only after the type change, so only a hit that comes afterwards counts.
        final int health = game.health;
        assertTrue(Phone.waitFor(new Phone.Condition() {
            public boolean holds() {
                return game.health < health;
            }
        }));
    }
}
