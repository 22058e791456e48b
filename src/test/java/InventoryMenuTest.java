/*
 * Drives the pop-up panel that # opens from play (gameState 51) and its screens, gameStates 52 to
 * 56 here, with taps on a fresh Game. open() paints and steps frames around opening, and only then
 * are panelOpen and the chosen screen's state checked. The tests read InventoryMenu's static
 * fields and the hero's potions vector and stat array.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** InventoryMenu, the pop-up panel and its screens. */
public class InventoryMenuTest extends GameTestBase {
    /**
     * Same raw code as SOFT_RIGHT in GameMenuTest. It leaves a screen for the panel, or the panel
     * for play.
     */
    private static final int BACK = -7;

    /** Opens the panel with # and, when tab >= 0, the screen of that tab. */
    private void open(int tab) {
        tap(Canvas.KEY_POUND);
        assertEquals(51, Game.gameState);
        // panelOpen is asserted only after these ten painted frames.
        for (int i = 0; i < 10; i++) {
            screen();
            step(1);
        }
        assertTrue(InventoryMenu.panelOpen);
        for (int i = 0; i < tab; i++) {
            tap(key(Canvas.DOWN));
        }
        if (tab >= 0) {
            tap(fire());
        }
        // Twelve more painted frames pass after the screen is picked, before the caller reads any
        // state.
        for (int i = 0; i < 12; i++) {
            screen();
            step(1);
        }
    }

    @Test
    public void thePanelOpensChangesTabsAndCloses() {
        open(-1);
        int[] rgb = new int[1];
        // Samples (120, 225) and expects red near 0x1e and green near 0xbc, each within 2. Blue is
        // not checked.
        screen().getRGB(rgb, 0, 1, 120, 225, 1, 1);
        assertEquals("half floor, half panel", 0x1e, (rgb[0] >> 16) & 255, 2);
        assertEquals(0xbc, (rgb[0] >> 8) & 255, 2);
        tap(key(Canvas.DOWN));
        tap(key(Canvas.DOWN));
        assertEquals(2, InventoryMenu.tabIndex);
        tap(key(Canvas.UP));
        assertEquals(1, InventoryMenu.tabIndex);
        // Keeping x checks that BACK closed the panel without also moving the hero.
        int x = hero.attrs[8];
        tap(BACK);
        assertEquals(4, Game.gameState);
        assertEquals(x, hero.attrs[8]);
    }

    @Test
    public void theStatsScreenSpendsPoints() {
        hero.stats[14] = 1;
        open(0);
        assertEquals(52, Game.gameState);
        assertNotNull(InventoryMenu.promptImage);
        // Two DOWN taps reach the row that puts the single point into stats[8], giving 11. The
        // second FIRE returns to the panel and clears promptImage.
        tap(key(Canvas.DOWN));
        tap(key(Canvas.DOWN));
        tap(fire());
        assertEquals(11, hero.stats[8]);
        assertEquals(0, hero.stats[14]);
        tap(fire());
        assertEquals(51, Game.gameState);
        assertNull(InventoryMenu.promptImage);
    }

    @Test
    public void theEquipmentScreenSwapsThePieceOfASlot() {
        open(1);
        assertEquals(53, Game.gameState);
        // DOWN picks the second slot. FIRE lists its two pieces (equipMode 1, equipCount 2), and
        // the next FIRE wears the first, giving stats[5] 830 and stats[9] 3.
        tap(key(Canvas.DOWN));
        tap(fire());
        assertEquals(1, InventoryMenu.equipMode);
        assertEquals(2, InventoryMenu.equipCount);
        screen();
        tap(fire());
        assertEquals(0, InventoryMenu.equipMode);
        assertEquals(830, hero.stats[5]);
        assertEquals(3, hero.stats[9]);
        // The next slot swaps to stats[5] 860, stats[9] 6 and stats[7] 820. The slot after it
        // offers nothing, so equipMode stays 0.
        tap(fire());
        tap(key(Canvas.DOWN));
        tap(fire());
        assertEquals(860, hero.stats[5]);
        assertEquals(6, hero.stats[9]);
        assertEquals(820, hero.stats[7]);
        tap(key(Canvas.DOWN));
        tap(fire());
        assertEquals("no spare ornament", 0, InventoryMenu.equipMode);
    }

    @Test
    public void theItemScreenUsesAndDiscardsUntilTheBagIsEmpty() {
        // Starting at 750, using the first potion stops stats[4] at 800 and leaves 2 in that
        // stack.
        hero.stats[4] = 750;
        open(2);
        assertEquals(54, Game.gameState);
        assertEquals(7, hero.potions.items.size());
        tap(fire());
        tap(fire());
        assertEquals("capped", 800, hero.stats[4]);
        assertEquals(2, ((InventoryItem) hero.potions.items.elementAt(0)).count);
        // FIRE, RIGHT and FIRE discard one more. Each loop round of two FIREs then removes a unit
        // until the bag is empty and the screen falls back to the panel, within 20 rounds.
        tap(fire());
        tap(key(Canvas.RIGHT));
        tap(fire());
        assertEquals(1, ((InventoryItem) hero.potions.items.elementAt(0)).count);
        for (int i = 0; i < 20 && Game.gameState == 54; i++) {
            tap(fire());
            tap(fire());
        }
        assertEquals(0, hero.potions.items.size());
        assertEquals(51, Game.gameState);
    }

    @Test
    public void discardingFromTheBottomOfAScrolledListKeepsTheRestInView() {
        open(2);
        // Six DOWN taps put the highlight low enough to scroll the list by 2. Discarding from
        // there until one item remains must pull both itemIndex and itemScroll back to 0.
        for (int i = 0; i < 6; i++) {
            tap(key(Canvas.DOWN));
        }
        assertEquals(2, InventoryMenu.itemScroll);
        tap(fire());
        tap(key(Canvas.RIGHT));
        for (int i = 0; i < 20 && hero.potions.items.size() > 1; i++) {
            tap(fire());
            tap(fire());
        }
        assertEquals(1, hero.potions.items.size());
        assertEquals(0, InventoryMenu.itemIndex);
        assertEquals(0, InventoryMenu.itemScroll);
    }

    @Test
    public void theSkillSlotsRiseToTheirMaximum() {
        open(3);
        assertEquals(56, Game.gameState);
        // RIGHT moves slotIndex to 6. Three presses of 5 leave slots[6].count at 1, and RIGHT then
        // DOWN lands on slot 4.
        tap(key(Canvas.RIGHT));
        assertEquals(6, InventoryMenu.slotIndex);
        for (int i = 0; i < 3; i++) {
            tap(Canvas.KEY_NUM5);
        }
        assertEquals(1, InventoryMenu.slots[6].count);
        tap(key(Canvas.RIGHT));
        tap(key(Canvas.DOWN));
        assertEquals(4, InventoryMenu.slotIndex);
        tap(BACK);
        assertEquals(51, Game.gameState);
    }

    @Test
    public void anExperiencePillCanLevelUp() {
        // With stats[12] at 45, the fifth item (four DOWN taps) lifts the level to 2, leaves 25 in
        // stats[12] and uses one of its stack.
        hero.stats[12] = 45;
        open(2);
        for (int i = 0; i < 4; i++) {
            tap(key(Canvas.DOWN));
        }
        tap(fire());
        tap(fire());
        assertEquals(2, hero.stats[0]);
        assertEquals(25, hero.stats[12]);
        assertEquals(1, ((InventoryItem) hero.potions.items.elementAt(4)).count);
    }
}
