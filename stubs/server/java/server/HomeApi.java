package server;

/** Paths of one area of the app's server. */
public class HomeApi {
    static void register(AppServer s) {
    }
}
