/*
 * Loads each of the nine levels and checks the map rules that MazeCanvas relies on: a 16 by 16
 * grid walled at its edges, only known cell codes, one start, one key and one fetus, at most five
 * entities matching countEnemies, a floor cell beside every open cell, every open cell reachable
 * from the start, and a positive bonus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// What MazeCanvas needs of every level's map.
public class LevelLoaderTest {

    private final LevelLoader loader = new LevelLoader();

    /**
     * Codes 40 to 44 are walls, and every other allowed code counts as walkable.
     */
    private static boolean wall(int code) {
        return (code >= 40) && (code <= 44);
    }

    @Test
    public void everyLevelIsAPlayableMap() {
        for (int level = 1; level <= 9; level++) {
            int[][] map = loader.loadMap(level);
            assertEquals(16, map.length);
            int entities = 0, starts = 0, keys = 0, fetuses = 0, startRow = 0, startColumn = 0;
            for (int i = 0; i < 16; i++) {
                assertEquals(16, map[i].length);
                for (int j = 0; j < 16; j++) {
                    int code = map[i][j];
                    // Walls on every edge also keep the neighbour scan and the flood fill below
                    // inside the array, because both only look around non-wall cells.
                    if ((i == 0) || (j == 0) || (i == 15) || (j == 15)) {
                        assertTrue("edge of level " + level, wall(code));
                    }
                    if ((code == 20) || (code == 21) || ((code >= 30) && (code <= 35))) {
                        entities++;
                    }
                    if (code == 10) {
                        starts++;
                        startRow = i;
                        startColumn = j;
                    }
                    keys += (code == 32) ? 1 : 0;
                    fetuses += (code == 33) ? 1 : 0;
                    assertTrue("code " + code, wall(code) || (code == 10) || (code == 11) || (code == 20) || (code == 21)
                            || ((code >= 30) && (code <= 35)));
                    if (!wall(code)) {
                        // spawnEnemy picks a floor cell among the player's eight neighbours
                        int floors = 0;
                        for (int a = i - 1; a <= i + 1; a++) {
                            for (int b = j - 1; b <= j + 1; b++) {
                                // Only code 11 counts, and the cell itself is skipped, so a cell
                                // whose eight neighbours are all walls, starts or entities fails.
                                floors += (((a != i) || (b != j)) && (map[a][b] == 11)) ? 1 : 0;
                            }
                        }
                        assertTrue("no floor beside " + i + "," + j + " of level " + level, floors > 0);
                    }
                }
            }
            assertEquals(entities, loader.countEnemies(level));
            // with the one spawned enemy, no more than the six sprites that drawSprites sorts
            assertTrue(entities <= 5);
            assertEquals(1, starts);
            assertEquals(1, keys);
            assertEquals(1, fetuses);
            // Java evaluates the arguments left to right, so walkable cells are counted before
            // countReachable overwrites visited cells with -1; a pocket of floor closed off by
            // walls makes the reachable count fall short.
            assertEquals(countWalkable(map), countReachable(map, startRow, startColumn));
            assertTrue(loader.bonusFor(level) > 0);
        }
    }

    private static int countWalkable(int[][] map) {
        int count = 0;
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                count += wall(map[i][j]) ? 0 : 1;
            }
        }
        return count;
    }

    // Cells that the player reaches from the start, one step up, down, left or right at a time.
    private static int countReachable(int[][] map, int row, int column) {
        // Walls and cells already marked -1 end the search, so each cell is counted once; no
        // bounds check is needed because the edge cells are walls.
        if (wall(map[row][column]) || (map[row][column] < 0)) {
            return 0;
        }
        map[row][column] = -1;
        return 1 + countReachable(map, row - 1, column) + countReachable(map, row + 1, column)
                + countReachable(map, row, column - 1) + countReachable(map, row, column + 1);
    }
}
