import javax.microedition.lcdui.Graphics;

/**
 * A foe on the map. It walks toward hero 0 once he comes near, strikes him on the hit frames of its
 * attack, reacts to his hits through the states Hero sets (9 dodge, 10 grabbed, 13 up hit
 * reactions, 20 knocked down, 1 released), and dies at HP 0: it gives hero 0 its experience
 * (stats[12]) and money (stats[13]) and drops a blue, a red and a green orb. A living enemy
 * carries flag 2048 and counts in Character.enemyCount.
 */
public final class Enemy extends Character {
    private static final int SIGHT = 200;
    private static final int REACH = 24;
    /** The width of a strike, that of the attack boxes in layers.bin. */
    private static final int STRIKE = 30;
    private int rest;

    public Enemy(int id, int x, int y) {
        attrs[1] = (short) id;
        attrs[4] = 1;
        attrs[6] = 2;
        attrs[8] = (short) x;
        attrs[9] = (short) y;
        stats[0] = 1;
        stats[4] = stats[5] = 80;
        stats[8] = 12;
        stats[12] = 20;
        stats[13] = 105;
        stats[18] = 10;
        setFlag(2048);
        enemyCount++;
        place();
    }

    public final boolean update() {
        Hero hero = Game.heroes[0];
        int dx = hero.attrs[8] - attrs[8];
        int dy = hero.attrs[9] - attrs[9];
        if (hasFlag(16384)) {
            if (isTimerDone()) {
                die(hero);
            }
        } else if (attrs[3] == 5) {
            if (isInRange()) {
                short[] box = getBounds();
                launch(attrs[16] == 0, box[0], attrs[9], Math.abs(box[1] - attrs[9]));
            }
            if (isTimerDone()) {
                setState((short) 0);
            }
        } else if (attrs[3] > 1) {
            if (isTimerDone()) {
                setState((short) 0);
            }
        } else if (--rest < 0 && Math.abs(dx) <= REACH && Math.abs(dy) <= 8 && !hero.hasFlag(16384)) {
            spriteFlip = (short) (dx < 0 ? 0 : 1);
            updateSprite();
            setState((short) 5);
            rest = 40;
        } else if (Math.abs(dx) + Math.abs(dy) < SIGHT && (Math.abs(dx) > REACH || Math.abs(dy) > 8)) {
            short dir = (short) (Math.abs(dx) > REACH ? (dx < 0 ? 0 : 1) : (dy < 0 ? 2 : 3));
            setDirection(dir);
            spriteFlip = frameFor(dir);
            updateSprite();
            if (attrs[3] != 1) {
                setState((short) 1);
            }
            moveStep(dir, getTileRow(), getTileRow());
        } else if (attrs[3] != 0) {
            setState((short) 0);
        }
        return isActive();
    }

    public final void setState(short state) {
        attrs[3] = state;
        setAnimation(state);
    }

    /** Takes the hit; at HP 0 it falls (state 33) and can no longer be struck. */
    public final boolean receiveHit(Character attacker, int damage) {
        super.receiveHit(attacker, damage);
        if (stats[4] <= 0 && !hasFlag(16384)) {
            setState((short) 33);
            setFlag(16384);
            clearFlag(16);
        }
        return true;
    }

    private void die(Hero hero) {
        hero.stats[12] += stats[12];
        hero.stats[13] += stats[13];
        clearFlag(2048);
        enemyCount--;
        for (int kind = 1; kind <= 3; kind++) {
            Game.effectList.addElement(new HomingEffect(kind, 0, attrs[8] - 30 + 15 * kind, attrs[9] - 40));
        }
        deactivate();
    }

    /** A staggered (13..16) or knocked-down (20) enemy within the attacker's reach takes a plain blow. */
    public final boolean isHitBy(Character attacker) {
        return attrs[3] >= 13 && attrs[3] <= 20 && Dialog.overlaps(attacker.getBounds(), getHitBox());
    }

    public final void onHit(int power) {
        receiveHit(Game.heroes[0], power);
    }

    /** Frames of this enemy's layer start at 0 for a hero that it carries. */
    public final int getSlotOffset() {
        return 0;
    }

    /** Strikes hero 0 where he stands in the strike that starts at x and rises height above y; it pushes him left or right. */
    public final void launch(boolean left, short x, short y, int height) {
        Hero hero = Game.heroes[0];
        if (Dialog.overlaps(new short[] {x, (short) (y - height), (short) (x + STRIKE), y}, hero.getHitBox())) {
            hero.receiveHit(this, 0);
            hero.moveStep(left ? 0 : 1, 4, 4);
        }
    }

    /** The hero it carries was hit: the carrier stops what it does. */
    public final void onAttackFinished() {
        setState((short) 0);
    }

    public final void render(Graphics g, int x, int y) {
        super.render(g, x, y);
        if (!hasFlag(16384)) {
            drawBar(g, x, y - 52);
        }
    }
}
