import javax.microedition.lcdui.Graphics;

/** A one-shot animation of a sprite sheet: the HUD sprites and effects of a Character. */
public final class Effect {
    private final TileLayer sheet;
    private final short anim;
    private final int x;
    private final int y;
    private final boolean flip;
    private final byte mode;
    private final short[] counters = new short[3];
    private int ticks;
    private boolean alive;

    /** Mode 0 makes an idle effect that shows nothing, 1 one drawn where it is asked, -1 one at world x, y. */
    public Effect(TileLayer sheet, short anim, int x, int y, boolean flip, byte mode) {
        this.sheet = sheet;
        this.anim = anim;
        this.x = x;
        this.y = y;
        this.flip = flip;
        this.mode = mode;
        this.alive = mode != 0;
    }

    /** Draws the current frame and plays on at speed percent of the sheet's pace until the animation ends. */
    public final void draw(Graphics g, int x, int y, int speed) {
        if (!alive) {
            return;
        }
        if (mode == -1) {
            x = this.x - Game.cameraX;
            y = this.y - Game.cameraY;
        }
        sheet.drawFrame(g, anim, counters[0], x, y, flip);
        for (ticks += speed; ticks >= 100; ticks -= 100) {
            sheet.applyFrame(anim, counters);
        }
        alive = counters[2] == 0;
    }
}
