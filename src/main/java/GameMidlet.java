/*
 * Runs the MIDlet lifecycle: startApp shows one Game canvas, created on the first call, and starts
 * a new loop thread on it each time, while pauseApp and destroyApp clear game.running and wait for
 * that thread to end.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Starts the game: creates the Game canvas, shows it and runs its loop. */
public final class GameMidlet extends MIDlet {
    private Game game;
    private Thread loop;

    protected void startApp() {
        if (game == null) {
            game = new Game();
        }
        Display.getDisplay(this).setCurrent(game);
        game.running = true;
        loop = new Thread(game);
        loop.start();
    }

    protected void pauseApp() {
        game.running = false;
        try {
            loop.join();
        } catch (InterruptedException e) {
        }
    }

    protected void destroyApp(boolean unconditional) {
        pauseApp();
    }
}
