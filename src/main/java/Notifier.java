/** Reports errors of the game's own code on the console of the phone's host. */
public final class Notifier {
    public static final void report(String text) {
        System.err.println("error: " + text);
    }
}
