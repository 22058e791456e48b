/*
 * Drives the in-game tab menu on a fresh Game from GameTestBase, using key taps only, then checks
 * GameMenu's state fields and the hero's stat arrays. openScreen reaches a tab from play. give
 * fills the hero's equipment or item table directly. earnAndShop fights map 0's first four pooled
 * enemies and spends their exact payout in the shop, and choose and buy walk the lists. Frequent
 * screen() calls paint each state reached, so the drawing code runs alongside the logic.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** GameMenu, its five screens and the shop. */
public class GameMenuTest extends GameTestBase {
    /**
     * Raw negative key codes handed straight to keyPressed. SOFT_LEFT opens the tab menu from
     * play, and SOFT_RIGHT backs out one level, as the state asserts below show.
     */
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    /** Opens the tab menu from play and the screen of tab tab. */
    private void openScreen(int tab) {
        // From play this lands on gameState 5 with the tab list in state 0. DOWN then moves
        // tabIndex until it matches, so a tab that DOWN never reaches would keep this loop
        // turning.
        tap(SOFT_LEFT);
        assertEquals(5, Game.gameState);
        assertEquals(0, GameMenu.state);
        while (GameMenu.tabIndex != tab) {
            tap(key(Canvas.DOWN));
        }
        tap(fire());
        // Paints the newly opened screen so its drawing runs at least once.
        screen();
    }

    /**
     * Ids below 4096 go to the equipment table and the rest to the item table. Each unit is
     * created separately, so repeated gives stack through addEquip or addItem.
     */
    private void give(int id, int count) {
        for (int i = 0; i < count; i++) {
            if (id < 4096) {
                hero.addEquip(Item.createItem((short) id, (short) 0));
            } else {
                hero.addItem(Item.createItem((short) id, (short) 0));
            }
        }
    }

    /** Moves row places down the shop's list and buys count of that item. */
    private void buy(int row, int count) {
        for (int i = 0; i < row; i++) {
            tap(key(Canvas.DOWN));
        }
        // The first FIRE picks the row. Each RIGHT after it adds one to the quantity, which starts
        // at 1, so count 2 gives a single RIGHT.
        tap(fire());
        for (int i = 1; i < count; i++) {
            tap(key(Canvas.RIGHT));
        }
        // The second FIRE confirms, and the last FIRE acknowledges the result so the next buy
        // starts from the list.
        tap(fire());
        screen();
        tap(fire());
    }

    /** Kills map 0's enemies; what they pay buys 布甲, 护身符, the free 新手护符 and two 1级卷轴. */
    private void earnAndShop() {
        // besideEnemy places the hero next to pool slots 0 to 3, and FIRE is tapped while each
        // enemy stays active, capped at 300 taps so a fight that never ends still reaches the
        // asserts.
        for (int n = 0; n < 4; n++) {
            Enemy enemy = besideEnemy(n);
            for (int i = 0; i < 300 && enemy.isActive(); i++) {
                tap(fire());
            }
        }
        // Runs frames while effectList is non-empty, at most 120, so pending effects finish before
        // the totals are read.
        for (int i = 0; i < 120 && Game.effectList.size() > 0; i++) {
            step(1);
            screen();
        }
        assertEquals(0, Character.enemyCount);
        // The exact 420 matters, because the buys below must leave stats[13] at 0.
        assertEquals(420, hero.stats[13]);
        assertEquals(2, hero.stats[0]);
        openScreen(2);
        // KEY_NUM0 on the item tab opens the shop (state 11 in theShopSellsForMoneyOnly).
        tap(Canvas.KEY_NUM0);
        buy(0, 1);
        buy(2, 1);
        buy(1, 1);
        // RIGHT moves to the shop's second list, where row 3 holds the scrolls that
        // theUpgradeSpendsAScroll later finds as 4105.
        tap(key(Canvas.RIGHT));
        buy(3, 2);
        assertEquals(0, hero.stats[13]);
        // Two SOFT_RIGHT taps leave the shop and then the menu, back to play.
        tap(SOFT_RIGHT);
        tap(SOFT_RIGHT);
        assertEquals(4, Game.gameState);
    }

    /** In the equipment screen's open list, moves down to the piece id. */
    private void choose(int id) {
        // candidateId follows the highlighted piece. Up to five DOWN taps look for id, and the
        // assert fails if it is never highlighted.
        for (int i = 0; i < 5 && GameMenu.candidateId != id; i++) {
            tap(key(Canvas.DOWN));
        }
        assertEquals(id, GameMenu.candidateId);
    }

    @Test
    public void theStatsScreenSpendsPoints() {
        // One point waits in stats[14]. FIRE on the stats screen (state 1) spends it on the first
        // row, taking stats[5] to 820, and a second FIRE backs out to the tabs.
        hero.stats[14] = 1;
        openScreen(0);
        assertEquals(1, GameMenu.state);
        tap(fire());
        assertEquals(0, hero.stats[14]);
        assertEquals(820, hero.stats[5]);
        tap(fire());
        assertEquals(0, GameMenu.state);
    }

    @Test
    public void theEquipmentScreenPreviewsAndEquips() {
        earnAndShop();
        openScreen(1);
        assertEquals(2, GameMenu.state);
        // FIRE opens the slot's list. Highlighting piece 1 previews +3 in statDelta[6] and +20 in
        // statDelta[2] before anything is worn.
        tap(fire());
        choose(1);
        assertEquals(3, GameMenu.statDelta[6]);
        assertEquals(20, GameMenu.statDelta[2]);
        screen();
        // Confirming wears piece 1, so stats[28] records its id and stats[9] and stats[5] move to
        // the asserted totals.
        tap(fire());
        assertEquals(1, hero.stats[28]);
        assertEquals(3, hero.stats[9]);
        assertEquals(830, hero.stats[5]);
    }

    @Test
    public void anItemAboveTheHerosLevelIsRefused() {
        earnAndShop();
        openScreen(1);
        // Two DOWN taps reach the third slot. Piece 4 is worn there (stats[31] = 4), and then the
        // same slot is reopened to offer piece 3.
        tap(key(Canvas.DOWN));
        tap(key(Canvas.DOWN));
        tap(fire());
        choose(4);
        tap(fire());
        assertEquals(4, hero.stats[31]);
        tap(key(Canvas.DOWN));
        tap(key(Canvas.DOWN));
        tap(fire());
        choose(3);
        assertEquals("降 for HP", -10, GameMenu.statDelta[2]);
        // Piece 3 needs more than the level 2 reached in earnAndShop, so confirming raises
        // popupActive and leaves stats[31] at 4.
        tap(fire());
        assertTrue(GameMenu.popupActive);
        assertEquals(4, hero.stats[31]);
        screen();
        // FIRE closes the refusal and SOFT_RIGHT backs out, after which the popup must be down.
        tap(fire());
        tap(SOFT_RIGHT);
        assertFalse(GameMenu.popupActive);
    }

    @Test
    public void theItemScreenUsesAndSells() {
        give(4097, 2);
        // With two units of 4097 and stats[4] at 100, picking and using one takes stats[4] to 200.
        hero.stats[4] = 100;
        openScreen(2);
        assertEquals(3, GameMenu.state);
        tap(fire());
        tap(fire());
        assertEquals(200, hero.stats[4]);
        assertEquals(1, hero.getItemCount(-1) + ((Item) hero.items.get("4097")).counts[2]);
        // After the use, one DOWN reaches the sell row and sellPanelOpen is set. Confirming sells
        // the last unit, removes the 4097 entry and pays 10 into stats[13].
        tap(fire());
        tap(key(Canvas.DOWN));
        tap(fire());
        assertTrue(GameMenu.sellPanelOpen);
        tap(fire());
        assertNull(hero.items.get("4097"));
        assertEquals(10, hero.stats[13]);
    }

    @Test
    public void anUnsellablePieceIsNotSold() {
        give(4, 1);
        openScreen(2);
        // RIGHT moves shopTab to 1, where piece 4 is listed. Trying to sell it sets sellFailed and
        // keeps it in the equipment table.
        tap(key(Canvas.RIGHT));
        assertEquals(1, GameMenu.shopTab);
        tap(fire());
        assertTrue(GameMenu.sellFailed);
        screen();
        // Once the failure has been painted, FIRE clears sellFailed.
        tap(fire());
        assertFalse(GameMenu.sellFailed);
        assertNotNull(hero.equipment.get("4"));
    }

    @Test
    public void theTownScrollTakesTheHeroToTown() {
        give(4099, 1);
        openScreen(2);
        // Using 4099 from the item screen switches sceneType to 1, puts the hero at y 704 (the
        // spot theMapsLoadWithTheirWallsAndTheTown finds open in map 1) and returns the menu to
        // state 0.
        tap(fire());
        tap(fire());
        assertEquals(1, Game.sceneType);
        assertEquals(704, hero.attrs[9]);
        assertEquals(0, GameMenu.state);
    }

    @Test
    public void theUpgradeSpendsAScroll() {
        openScreen(3);
        assertEquals(4, GameMenu.state);
        // Without a scroll, the upgrade screen (state 4) only sets scrollMessageShown, and
        // stats[32] stays 0.
        tap(fire());
        assertTrue(GameMenu.scrollMessageShown);
        assertEquals(0, hero.stats[32]);
        screen();
        tap(fire());
        // These two taps return to play so earnAndShop can start its fights from there.
        tap(SOFT_RIGHT);
        tap(SOFT_RIGHT);
        earnAndShop();
        openScreen(3);
        // With the two bought scrolls, one upgrade takes stats[32] to 1 and stats[8] to 13, and
        // leaves one 4105.
        tap(fire());
        assertEquals(1, hero.stats[32]);
        assertEquals(13, hero.stats[8]);
        assertEquals(1, ((Item) hero.items.get("4105")).counts[2]);
        screen();
        tap(fire());
        // Dismissing the result clears upgradeDone.
        assertFalse(GameMenu.upgradeDone);
    }

    @Test
    public void anUpgradeWaitsWhileTheWeaponIsAtTheHerosLevel() {
        give(4105, 2);
        openScreen(3);
        // The first upgrade goes through. The next try raises levelLow, because the weapon is now
        // at the hero's level. levelUp plus one frame lifts the block, and the second scroll is
        // then used, which empties the 4105 entry.
        tap(fire());
        tap(fire());
        assertEquals(1, hero.stats[32]);
        tap(fire());
        assertTrue(GameMenu.levelLow);
        tap(fire());
        assertEquals(1, hero.stats[32]);
        hero.levelUp();
        step(1);
        tap(fire());
        assertEquals(2, hero.stats[32]);
        assertNull(hero.items.get("4105"));
        tap(fire());
    }

    @Test
    public void theQuestScreenShowsTheQuest() {
        // The quest tab is state 6, and SOFT_RIGHT returns straight to the tabs.
        openScreen(4);
        assertEquals(6, GameMenu.state);
        tap(SOFT_RIGHT);
        assertEquals(0, GameMenu.state);
    }

    @Test
    public void theShopSellsForMoneyOnly() {
        openScreen(2);
        tap(Canvas.KEY_NUM0);
        assertEquals(11, GameMenu.state);
        tap(key(Canvas.RIGHT));
        // A first try at buying 4097 from the list RIGHT selects leaves the bag without it. With
        // stats[13] at 25 the same buy succeeds, costs 20 and leaves 5.
        tap(fire());
        tap(fire());
        assertNull(hero.items.get("4097"));
        screen();
        tap(fire());
        hero.stats[13] = 25;
        tap(fire());
        tap(fire());
        assertEquals(5, hero.stats[13]);
        assertEquals(1, ((Item) hero.items.get("4097")).counts[2]);
        screen();
    }

    @Test
    public void theQuickMenuOpensTheFiveScreens() {
        // Maps each quick-menu row to the GameMenu state it opens.
        int[] screens = {1, 2, 3, 4, 6};
        // SOFT_RIGHT from play opens the quick menu (gameState 8), and FIRE on row i enters
        // gameState 9 at screens[i].
        tap(SOFT_RIGHT);
        assertEquals(8, Game.gameState);
        screen();
        for (int i = 0; i < 5; i++) {
            assertEquals(i, InventoryMenu.menuIndex);
            tap(fire());
            assertEquals(9, Game.gameState);
            assertEquals(screens[i], GameMenu.state);
            screen();
            tap(SOFT_RIGHT);
            // Screens 1 and 3 back out to the tab list, so two more taps are needed to reach the
            // quick menu. The others return there in one.
            if (screens[i] == 1 || screens[i] == 3) {
                assertEquals("these two go back to the tabs", 0, GameMenu.state);
                tap(SOFT_RIGHT);
                tap(SOFT_RIGHT);
            }
            assertEquals(8, Game.gameState);
            // DOWN moves menuIndex to the next row, which is checked at the top of the loop.
            tap(key(Canvas.DOWN));
        }
        tap(SOFT_RIGHT);
        assertEquals(4, Game.gameState);
    }

    @Test
    public void itemsStackAndLeaveTheirTableAtZero() {
        // counts[2] holds a stack's size. Three gives make one 4097 entry of 3, discardItem lowers
        // it and removes the entry at 0, and removeEquip lowers an equipment stack the same way,
        // leaving one of two.
        give(4097, 3);
        assertEquals(3, ((Item) hero.items.get("4097")).counts[2]);
        hero.discardItem(4097, 2);
        assertEquals(1, ((Item) hero.items.get("4097")).counts[2]);
        hero.discardItem(4097, 1);
        assertNull(hero.items.get("4097"));
        give(1, 2);
        hero.removeEquip(1, 1);
        assertEquals(1, hero.findEquip(1).counts[2]);
    }

    @Test
    public void higherUpgradesTakeMoreScrollsOfTheirTier() {
        // At upgrade 10 and level 20, a single 4106 leaves scrollShort set and a second clears it,
        // so requiredScrolls is 2 here.
        hero.stats[32] = 10;
        hero.stats[0] = 20;
        give(4106, 1);
        GameMenu.checkUpgrade();
        assertTrue(GameMenu.scrollShort);
        give(4106, 1);
        GameMenu.checkUpgrade();
        assertFalse(GameMenu.scrollShort);
        assertEquals(2, GameMenu.requiredScrolls);
    }

    @Test
    public void theShopRateIsTheListPriceUnlessDiscounted() {
        // listForShop(0, 1) returns four items with 4097 first, the one the shop tests buy after
        // RIGHT.
        assertEquals(100, Item.getPriceRate((byte) 0));
        assertEquals(4, Item.listForShop((byte) 0, (byte) 1).length);
        assertEquals(4097, Item.listForShop((byte) 0, (byte) 1)[0].getId());
    }
}
