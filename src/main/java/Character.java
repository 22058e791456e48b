import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of the world: the heroes, the enemies and the empty places of the actor pool. attrs
 * holds [1] its id (heroes 120 up), [3] its state, [4] its draw layer (0 in scan order, 100 behind,
 * anything else in front and blocking its tile), [6] its TileLayer, [7] its animation, [8]/[9] its
 * world position and [15]/[16] its direction and horizontal facing (0 = left). An actor stands in
 * TileMap.spriteCounts/spriteIndices at its tile so that TileMap draws it.
 */
public abstract class Character {
    public static boolean blackout;
    public static boolean redFlash;
    public static boolean whiteFlash;
    public static boolean menuOpen;
    public static boolean dialogOpen;
    public static int enemyCount;
    /** The characters hit since the attacker last changed state: each is hit once per attack. */
    private static final Vector hitList = new Vector();

    public short[] attrs = new short[25];
    public short[] stats = new short[42];
    public short[] counters = new short[3];
    public short animRow;
    public short spriteFlip;
    public short prevState;
    public short homeDirection;
    public short targetX;
    public short targetY;
    public int posX;
    public int posY;
    public int moveFails;
    public int waitTicks;
    public boolean visible;
    public Effect[] hudSprites = new Effect[9];
    private int spawnedSprites;
    private int flags = 8 | 16;
    private boolean active = true;
    /** Where place() entered the actor; -1 while it stands in no slot. */
    private short placedX = -1;
    private short placedY;

    public abstract boolean update();

    public static final void resetHits() {
        hitList.removeAllElements();
    }

    public final boolean receiveHitAllowed(Character target) {
        return target != this && !hitList.contains(target);
    }

    /** Takes the attacker's attack plus damage, less this character's defence. */
    public boolean receiveHit(Character attacker, int damage) {
        hitList.addElement(this);
        stats[4] -= Math.max(0, attacker.stats[8] + damage - stats[9]);
        return true;
    }

    public void setState(short state) {
        attrs[3] = state;
        resetFrames();
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    public boolean canStrike() {
        return hasFlag(16) && hasFlag(8) && !hasFlag(8192);
    }

    public boolean canSkill() {
        return canStrike();
    }

    public final boolean isActive() {
        return active;
    }

    public final void deactivate() {
        active = false;
        unplace();
    }

    public final TileLayer getLayer() {
        return Game.tileLayers[attrs[6]];
    }

    public final void setAnimation(short anim) {
        attrs[7] = anim;
        resetFrames();
    }

    public final void resetFrames() {
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
    }

    /** Commits the requested row and flip as the actor's direction and facing. */
    public final void updateSprite() {
        attrs[15] = animRow;
        attrs[16] = spriteFlip;
    }

    public void updateTile() {
        getLayer().applyFrame(attrs[7], counters);
    }

    /** The animation has played through at least once. */
    public final boolean isTimerDone() {
        return counters[2] > 0;
    }

    public boolean isGrounded() {
        return counters[1] == 0 && getLayer().checkFrame(attrs[7], counters[0]);
    }

    public boolean isInRange() {
        int level = getLayer().getFrameLevel(attrs[7], counters[0]);
        return counters[1] == 0 && level > 0 && level < 8;
    }

    public int getTileValue() {
        return getLayer().getFrameValue(attrs[7], counters[0]);
    }

    public int getTileRow() {
        return getLayer().getStep(attrs[7]);
    }

    public short[] getBounds() {
        return toWorld(getLayer().getBox((byte) 2, attrs[7], counters[0]));
    }

    public final short[] getHitBox() {
        return toWorld(getLayer().getBox((byte) 1, attrs[7], counters[0]));
    }

    private short[] toWorld(short[] box) {
        if (attrs[16] == 0) {
            short left = box[0];
            box[0] = (short) -box[2];
            box[2] = (short) -left;
        }
        Dialog.clampBox(box, attrs[8], attrs[9]);
        return box;
    }

    public final int getTickStep() {
        return 1;
    }

    /** On a frame that lets hits resolve, the frame's value names the sound it plays. */
    public final void handleLanding() {
        int sound = getTileValue();
        if (sound > 0) {
            Game.playSound(sound, 100);
        }
    }

    /** Keeps HP and MP within their maximums after a change of equipment or items. */
    public final void refreshStats() {
        if (stats[4] > stats[5]) {
            stats[4] = stats[5];
        }
        if (stats[6] > stats[7]) {
            stats[6] = stats[7];
        }
    }

    /** Moves by sx, sy along dir (0 left, 1 right, 2 up, 3 down, 4..7 the diagonals); false when blocked. */
    public final boolean moveStep(int dir, int sx, int sy) {
        int x = attrs[8] + (dir == 0 || dir == 4 || dir == 6 ? -sx : dir == 1 || dir == 5 || dir == 7 ? sx : 0);
        int y = attrs[9] + (dir == 2 || dir == 4 || dir == 5 ? -sy : dir == 3 || dir == 6 || dir == 7 ? sy : 0);
        TileMap map = Game.tileMap;
        boolean sameTile = x / map.tileWidth == attrs[8] / map.tileWidth && y / map.tileHeight == attrs[9] / map.tileHeight;
        if (x < 0 || y < 0 || !sameTile && map.isBlocked(x, y)) {
            return false;
        }
        unplace();
        attrs[8] = (short) x;
        attrs[9] = (short) y;
        posX = x;
        posY = y;
        place();
        return true;
    }

    /** Enters this actor in the actor slot of the tile it stands on. */
    public final void place() {
        TileMap map = Game.tileMap;
        placedX = -1;
        int value = map.getTileValue((byte) 1, attrs[8], attrs[9]);
        int slot = -value - 2;
        if (value == -1) {
            for (slot = 0; TileMap.spriteCounts[slot] > 0; slot++) {
            }
            map.setTileValue((byte) 1, attrs[8], attrs[9], (byte) -(slot + 2));
        } else if (value >= 0 || TileMap.spriteCounts[slot] == 5) {
            return;
        }
        TileMap.spriteIndices[slot * 5 + TileMap.spriteCounts[slot]++] = attrs[1];
        placedX = attrs[8];
        placedY = attrs[9];
    }

    private void unplace() {
        if (placedX < 0) {
            return;
        }
        TileMap map = Game.tileMap;
        int slot = -map.getTileValue((byte) 1, placedX, placedY) - 2;
        int n = 0;
        while (TileMap.spriteIndices[slot * 5 + n] != attrs[1]) {
            n++;
        }
        for (TileMap.spriteCounts[slot]--; n < TileMap.spriteCounts[slot]; n++) {
            TileMap.spriteIndices[slot * 5 + n] = TileMap.spriteIndices[slot * 5 + n + 1];
        }
        if (TileMap.spriteCounts[slot] == 0) {
            map.setTileValue((byte) 1, placedX, placedY, (byte) -1);
        }
        placedX = -1;
    }

    /** The row that points from x toward otherX: 0 left, 1 right. */
    public final short directionTo(short x, short otherX) {
        return (short) (otherX < x ? 0 : 1);
    }

    /** The row of a horizontal facing flag. */
    public final short rowFor(short facing) {
        return (short) (facing == 0 ? 0 : 1);
    }

    /** The facing that turns a character toward one who faces this way. */
    public final short flipFor(short facing) {
        return (short) (facing == 0 ? 1 : 0);
    }

    /** The facing for a direction 0..3: left and right set it, up and down keep it. */
    public final short frameFor(short dir) {
        return dir == 0 ? 0 : dir == 1 ? 1 : spriteFlip;
    }

    public final void setDirection(short dir) {
        attrs[15] = dir;
        animRow = dir;
    }

    /** Fills the next of the nine HUD sprite slots with an idle effect of animation anim in layer. */
    public final void spawnObject(short layer, short anim, int x, int y, int vx, int vy, boolean flip, byte mode, int speed) {
        hudSprites[spawnedSprites++ % hudSprites.length] = new Effect(Game.tileLayers[layer], anim, x, y, flip, mode);
    }

    /** Restarts the effect in a HUD slot: mode 1 at the place it is drawn, -1 at world position x, y. */
    public final void spawnEffect(int slot, TileLayer sheet, short anim, int x, int y, boolean flip, byte mode) {
        hudSprites[slot] = new Effect(sheet, anim, x, y, flip, mode);
    }

    /** Draws the actor's frame with its feet at screen x, y. */
    public void render(Graphics g, int x, int y) {
        getLayer().drawFrame(g, attrs[7], counters[0], x, y, attrs[16] == 0);
    }

    /** Hero 0's panel in the top left corner: HP, MP and experience bars, level and money. */
    public final void drawStats(Graphics g, int x, int y) {
        g.setClip(0, 0, 240, 320);
        fillBar(g, 4, 4, 80, stats[4], stats[5], 0xe02020);
        fillBar(g, 4, 12, 80, stats[6], stats[7], 0x2040e0);
        fillBar(g, 4, 20, 80, stats[12], (stats[0] + 1) * 30 - 10, 0x20c020);
        g.setFont(UiFonts.plainSmallFont);
        g.setColor(0xffffff);
        g.drawString("Lv" + stats[0] + "  $" + stats[13], 90, 2, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawLabel(Graphics g, int x, int y) {
        g.setColor(0xffff00);
        g.drawString("Lv" + stats[0], x, y - 6, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void drawBar(Graphics g, int x, int y) {
        fillBar(g, x - 15, y, 30, stats[4], stats[5], 0xe02020);
    }

    private static void fillBar(Graphics g, int x, int y, int width, int value, int max, int rgb) {
        g.setColor(0x202020);
        g.fillRect(x, y, width, 5);
        g.setColor(rgb);
        g.fillRect(x, y, max <= 0 ? 0 : width * Math.max(0, Math.min(value, max)) / max, 5);
    }
}
