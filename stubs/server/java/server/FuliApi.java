package server;

/** Paths of one area of the app's server. */
public class FuliApi {
    static void register(AppServer s) {
    }
}
