/*
 * Shared setup for the game tests. The first class to run boots the headless phone with GameMidlet
 * and polls up to 200 times, 50 ms apart, until a Game is current. It then keeps that Game in
 * shown and pauses the midlet so only the tests drive frames. Each test then gets a new Game whose
 * update, key and paint methods the helpers call directly, with hero bound to Game.heroes[0].
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Starts GameMidlet on the headless phone once, stops its loop, and plays a new Game frame by frame. */
public abstract class GameTestBase {
    static GameMidlet midlet;
    static Game shown;
    Game game;
    Hero hero;

    @BeforeClass
    public static void startPhone() throws Exception {
        // Checking the device stops a second test class in the same JVM from booting the emulator
        // again.
        if (DeviceFactory.getDevice() == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--device",
                    "org/microemu/device/large/device.xml", GameMidlet.class.getName()});
        }
        // shown is static, so once it is set, a later class skips this wait.
        for (int i = 0; i < 200 && shown == null; i++) {
            if (MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof Game) {
                midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
                shown = (Game) Display.getDisplay(midlet).getCurrent();
                midlet.pauseApp();
            } else {
                Thread.sleep(50);
            }
        }
    }

    @Before
    public void newGame() {
        // KeyInput's state outlives a Game, so it is released and advanced two frames before each
        // new Game reads input.
        KeyInput.release(-1);
        KeyInput.nextFrame();
        KeyInput.nextFrame();
        game = new Game();
        hero = Game.heroes[0];
    }

    /** Puts the hero just left of the enemy in pool slot n. */
    Enemy besideEnemy(int n) {
        Enemy enemy = (Enemy) Game.pooledActors[n];
        // attrs[8] and attrs[9] are the position pair that WorldTest also reads.
        hero.attrs[8] = (short) (enemy.attrs[8] - 20);
        hero.attrs[9] = enemy.attrs[9];
        return enemy;
    }

    void step(int frames) {
        for (int i = 0; i < frames; i++) {
            game.update();
        }
    }

    /** Presses a key for one frame, then lets it go for a frame. */
    void tap(int keyCode) {
        game.keyPressed(keyCode);
        step(1);
        game.keyReleased(keyCode);
        step(1);
    }

    /**
     * Unlike tap, no frame runs after the release, so the next step is the first to see it.
     */
    void hold(int keyCode, int frames) {
        game.keyPressed(keyCode);
        step(frames);
        game.keyReleased(keyCode);
    }

    int fire() {
        return game.getKeyCode(Canvas.FIRE);
    }

    int key(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    Image screen() {
        // A 240 by 320 off-screen image, which InventoryMenuTest and WorldTest sample pixel by
        // pixel.
        Image image = Image.createImage(240, 320);
        game.paint(image.getGraphics());
        return image;
    }
}
