/**
 * Key state for the game loop. Every key owns one bit: 1 up, 2 down, 4 left, 8 right, 16 the 0
 * key, 32..8192 the keys 1..9, 16384 *, 32768 #, 65536 the left soft key, 131072 the right soft
 * key and 262144 fire. A mask passed to the queries means "any of these keys".
 */
public final class KeyInput {
    private static int down;
    private static int latched;
    private static int fresh;

    public static final synchronized void press(int bit) {
        down |= bit;
        latched |= bit;
    }

    public static final void release(int bit) {
        down &= ~bit;
    }

    /** Called once per frame: the presses since the last frame become this frame's presses. */
    public static final synchronized void nextFrame() {
        fresh = latched;
        latched = 0;
    }

    /** A key of the mask was newly pressed this frame. */
    public static final boolean isPressed(int mask) {
        return (fresh & mask) != 0;
    }

    /** A key of the mask is down, or was tapped since the last frame. */
    public static final boolean held(int mask) {
        return ((down | fresh) & mask) != 0;
    }

    public static final boolean anyKeyPressed() {
        return fresh != 0;
    }
}
