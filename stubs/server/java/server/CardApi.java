package server;

/** Paths of one area of the app's server. */
public class CardApi {
    static void register(AppServer s) {
    }
}
