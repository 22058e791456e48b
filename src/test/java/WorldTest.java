/*
 * Checks the start state and the field: map 0 shown with the hero on it, walking by arrows and
 * digits with the camera following, walls, running, jumping, map loading, tile occupancy and
 * KeyInput's press and hold bookkeeping. Drawing is checked by sampling single pixels from
 * screen()'s image, and movement by reading the hero's attrs, where [8] and [9] are the position
 * and [3] the current action.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The game starts, and its world: map, actors and walking. */
public class WorldTest extends GameTestBase {
    /**
     * The mask drops alpha, so expected colours are written as plain 0xRRGGBB.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void startShowsMapZeroWithTheHeroOnIt() {
        assertTrue(shown instanceof Game);
        assertEquals(4, Game.gameState);
        assertEquals(640, Game.tileMap.pixelWidth);
        step(1);
        assertFalse("empty pool places deactivate", Game.pooledActors[10].isActive());
        Image image = screen();
        // Screen position is world position minus the camera. The hero pixel is sampled 10 above
        // its y, the floor 60 right of and below it, and the wall at world x 5.
        int sx = hero.attrs[8] - Game.cameraX;
        int sy = hero.attrs[9] - Game.cameraY;
        assertEquals("hero", 0x3070ff, pixel(image, sx, sy - 10));
        assertEquals("floor", 0x3c7a32, pixel(image, sx + 60, sy + 60));
        assertEquals("wall", 0x6a6a6a, pixel(image, 5 - Game.cameraX, 200));
    }

    @Test
    public void arrowsAndDigitsWalkAndTheViewFollows() {
        hero.attrs[8] = 200;
        hero.attrs[9] = 300;
        // Ten frames of RIGHT from (200, 300) move at least 30 pixels. One frame later the camera
        // sits 120 left of the hero, and vertically 160 above it, half of the 240 by 320 view.
        hold(key(Canvas.RIGHT), 10);
        assertEquals(1, hero.attrs[3]);
        assertTrue(hero.attrs[8] >= 230);
        step(1);
        assertEquals(hero.attrs[8] - 120, Game.cameraX);
        int y = hero.attrs[9];
        // KEY_NUM8 walks down and KEY_NUM4 walks left, like the arrows.
        hold(Canvas.KEY_NUM8, 10);
        assertTrue(hero.attrs[9] >= y + 30);
        assertEquals(hero.attrs[9] - 160, Game.cameraY);
        int x = hero.attrs[8];
        hold(Canvas.KEY_NUM4, 10);
        assertTrue(hero.attrs[8] <= x - 30);
    }

    @Test
    public void aWallStopsTheHero() {
        // Forty frames left end at x 16 with the tile just left of it blocked, the same edge
        // moveStepRefusesAWallButMovesWithinATile meets.
        hold(key(Canvas.LEFT), 40);
        assertEquals(16, hero.attrs[8]);
        assertTrue(Game.tileMap.isBlocked(hero.attrs[8] - 1, hero.attrs[9]));
    }

    @Test
    public void aDoubleTapRuns() {
        // A tap followed by a second press reads as a double tap. attrs[3] becomes 2 and the hero
        // gains 8 pixels a frame, 40 over five frames. Ten frames after release it is back at 0.
        tap(key(Canvas.RIGHT));
        game.keyPressed(key(Canvas.RIGHT));
        step(1);
        assertEquals(2, hero.attrs[3]);
        int x = hero.attrs[8];
        step(5);
        assertEquals(x + 40, hero.attrs[8]);
        game.keyReleased(key(Canvas.RIGHT));
        step(10);
        assertEquals(0, hero.attrs[3]);
    }

    @Test
    public void zeroJumpsForOneRunOfTheJump() {
        // Holding 0 sets attrs[3] to 13, which still holds after 11 frames and is 0 by frame 13,
        // even though the key stays down.
        game.keyPressed(Canvas.KEY_NUM0);
        step(1);
        assertEquals(13, hero.attrs[3]);
        step(10);
        assertEquals(13, hero.attrs[3]);
        step(2);
        assertEquals(0, hero.attrs[3]);
    }

    @Test
    public void theMapsLoadWithTheirWallsAndTheTown() {
        // The map's left column (x 0) and a point below the map (y 700) both count as blocked. Map
        // 1 is taller than 704 and open at (80, 704).
        TileMap field = TileMap.load(0);
        assertTrue(field.isBlocked(0, 100));
        assertFalse(field.isBlocked(100, 100));
        assertTrue("outside the map", field.isBlocked(100, 700));
        TileMap town = TileMap.load(1);
        assertTrue(town.pixelHeight > 704);
        assertFalse(town.isBlocked(80, 704));
    }

    @Test
    public void moveStepRefusesAWallButMovesWithinATile() {
        // Direction 0 moves left here. From x 17, one pixel reaches 16, while four pixels from 16
        // would enter the wall, so moveStep returns false and the hero stays put.
        hero.attrs[8] = 17;
        assertTrue(hero.moveStep(0, 1, 1));
        assertEquals(16, hero.attrs[8]);
        assertFalse(hero.moveStep(0, 4, 4));
        assertEquals(16, hero.attrs[8]);
    }

    @Test
    public void anActorStandsInTheSlotOfItsTile() {
        // Layer 1 marks an actor's tile with -2 minus its slot, so a before of -2 gives slot 0,
        // whose spriteIndices entry at slot * 5 is 120. After a 16-pixel step, the vacated tile
        // reads -1 and the new one holds a value of -2 or less.
        int before = Game.tileMap.getTileValue((byte) 1, hero.attrs[8], hero.attrs[9]);
        int slot = -before - 2;
        assertEquals(120, TileMap.spriteIndices[slot * 5]);
        hero.moveStep(3, 16, 16);
        assertEquals(-1, Game.tileMap.getTileValue((byte) 1, hero.attrs[8], hero.attrs[9] - 16));
        assertTrue(Game.tileMap.getTileValue((byte) 1, hero.attrs[8], hero.attrs[9]) <= -2);
    }

    @Test
    public void keyInputTellsAPressFromAHold() {
        // isPressed is true only on the first frame after the key goes down, and held stays true
        // while it is down. held is given the mask 512 | 1 and is true with only 5 pressed. A
        // release clears held at once, without a frame.
        game.keyPressed(Canvas.KEY_NUM5);
        KeyInput.nextFrame();
        assertTrue(KeyInput.isPressed(512));
        assertTrue(KeyInput.anyKeyPressed());
        KeyInput.nextFrame();
        assertFalse(KeyInput.isPressed(512));
        assertTrue(KeyInput.held(512 | 1));
        game.keyReleased(Canvas.KEY_NUM5);
        assertFalse(KeyInput.held(512));
    }
}
