/*
 * Tests combat by driving the Game canvas with key presses and stepped frames, then reading the
 * stats and attrs arrays of hero and enemies, Game's effect list and notice, and
 * Character.enemyCount. Cases cover the attack chain, staggered enemies, the hero's death, skill
 * cost, the town, damage spread, orbs and level-up.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Combat: enemies, hits, combos, orbs, level-up, HUD and notices. */
public class CombatTest extends GameTestBase {
    /**
     * Steps and then draws, since the level-up test shows stats changing during screen() alone.
     */
    private void frame() {
        step(1);
        screen();
    }

    @Test
    public void theAttackChainKillsAnEnemyWhoseOrbsFeedTheHero() {
        Enemy enemy = besideEnemy(0);
        enemy.stats[8] = 0;
        hero.stats[4] = 500;
        boolean[] seen = new boolean[8];
        boolean comboShown = false;
        // Fire goes down every third frame and up after each, for at most 300 frames or until the
        // enemy is gone.
        for (int i = 0; i < 300 && enemy.isActive(); i++) {
            if (i % 3 == 0) {
                game.keyPressed(fire());
            }
            frame();
            game.keyReleased(fire());
            // Records which hero states 0 to 7 appeared, folding higher states into slot 0; states
            // 5, 6 and 7 must all occur.
            seen[hero.attrs[3] < 8 ? hero.attrs[3] : 0] = true;
            comboShown |= hero.comboCount >= 20;
        }
        assertTrue(seen[5] && seen[6] && seen[7]);
        assertTrue(comboShown);
        assertFalse(enemy.isActive());
        assertEquals(20, hero.stats[12]);
        assertEquals(105, hero.stats[13]);
        assertEquals(3, Game.effectList.size());
        // Once the three effects are gone, stats[6] reads 50, stats[4] has gone from 500 to 550
        // and stats[12] from 20 to 25.
        for (int i = 0; i < 120 && Game.effectList.size() > 0; i++) {
            frame();
        }
        assertEquals(0, Game.effectList.size());
        assertEquals(50, hero.stats[6]);
        assertEquals(550, hero.stats[4]);
        assertEquals(25, hero.stats[12]);
    }

    @Test
    public void aStaggeredEnemyTakesAPlainBlowAndDeathUncountsIt() {
        Enemy enemy = besideEnemy(0);
        assertEquals(4, Character.enemyCount);
        enemy.stats[4] = 45;
        enemy.setState((short) 13);
        game.keyPressed(fire());
        step(1);
        // One blow takes enemy stats[4] from 45 to 5, 40 damage, and puts the hero in state 19.
        assertEquals(19, hero.attrs[3]);
        assertEquals(5, enemy.stats[4]);
        enemy.stats[4] = 0;
        enemy.receiveHit(hero, 0);
        step(30);
        assertFalse(enemy.isActive());
        assertEquals(3, Character.enemyCount);
    }

    @Test
    public void anEnemyThatReachesTheHeroHurtsHimToDeath() {
        besideEnemy(0);
        hero.stats[4] = 30;
        for (int i = 0; i < 400 && hero.attrs[3] != 33; i++) {
            step(1);
        }
        assertEquals(33, hero.attrs[3]);
        assertTrue(hero.stats[4] <= 0);
        assertTrue(hero.hasFlag(16384));
    }

    @Test
    public void aSkillNeedsSixHundredMp() {
        // With its starting stats[6] the 7 key leaves the hero in state 0 and posts a notice; with
        // 700 the 9 key gives state 12 and leaves 100, a cost of 600.
        tap(Canvas.KEY_NUM7);
        assertEquals(0, hero.attrs[3]);
        assertEquals("内力不足", Game.notice);
        assertTrue(Game.noticeTicks > 0);
        hero.stats[6] = 700;
        game.keyPressed(Canvas.KEY_NUM9);
        step(1);
        assertEquals(12, hero.attrs[3]);
        assertEquals(100, hero.stats[6]);
    }

    @Test
    public void theTownForbidsAttacks() {
        Game.changeMap(1, 80, 704, 1, false);
        assertEquals(1, Game.sceneType);
        for (int i = 0; i < Game.pooledActors.length; i++) {
            assertFalse(Game.pooledActors[i] instanceof Enemy);
        }
        tap(fire());
        assertEquals(0, hero.attrs[3]);
    }

    @Test
    public void aHitLandsUnlessDodgedAndCriticalsDoubleIt() {
        Enemy enemy = besideEnemy(0);
        enemy.stats[4] = 30000;
        enemy.stats[18] = 0;
        hero.setState((short) 5);
        hero.counters[0] = 2;
        Hashtable damages = new Hashtable();
        // Hits and the enemy's state are reset each round so every call can land; the Hashtable
        // only gathers distinct damage values, which must be exactly 20 and its double 40.
        for (int i = 0; i < 100; i++) {
            Character.resetHits();
            enemy.setState((short) 0);
            int before = enemy.stats[4];
            hero.attackNearby();
            damages.put(Integer.valueOf(before - enemy.stats[4]), "");
        }
        assertEquals(2, damages.size());
        assertTrue(damages.containsKey(Integer.valueOf(20)) && damages.containsKey(Integer.valueOf(40)));
        assertEquals(10, hero.stats[8]);
        assertEquals(13, enemy.attrs[3]);
        // With enemy stats[18] at 100 the attack does no damage and the enemy ends in state 9
        // instead of 13.
        enemy.stats[18] = 100;
        enemy.setState((short) 0);
        Character.resetHits();
        int before = enemy.stats[4];
        hero.attackNearby();
        assertEquals(before, enemy.stats[4]);
        assertEquals(9, enemy.attrs[3]);
    }

    @Test
    public void anOrbFillsUpToTheMaximum() {
        // stats[6] starts 10 below stats[7]; two renders of a phase-2 orb must bring it exactly to
        // stats[7], not past it.
        hero.stats[6] = (short) (hero.stats[7] - 10);
        HomingEffect orb = new HomingEffect(1, 0, hero.attrs[8], hero.attrs[9]);
        orb.phase = 2;
        orb.render(screen().getGraphics());
        orb.render(screen().getGraphics());
        assertEquals(hero.stats[7], hero.stats[6]);
    }

    @Test
    public void anOrbThatStopsOnItsTargetIsAbsorbed() {
        HomingEffect orb = new HomingEffect(1, 0, hero.attrs[8] - 13, hero.attrs[9] - 30);
        orb.targetX = orb.posX;
        orb.targetY = orb.posY;
        orb.phase = 1;
        orb.moveTowardTarget();
        assertEquals(2, orb.phase);
    }

    @Test
    public void levelUpAtTheThresholdCarriesTheSurplus() {
        // 49 stays at level 1 while 55 reaches level 2 with 5 left over, so the threshold is 50.
        hero.stats[12] = 49;
        screen();
        assertEquals(1, hero.stats[0]);
        hero.stats[12] = 55;
        screen();
        assertEquals(2, hero.stats[0]);
        assertEquals(5, hero.stats[12]);
        assertEquals(10, hero.stats[14]);
        assertEquals(810, hero.stats[5]);
        assertEquals(810, hero.stats[4]);
    }
}
