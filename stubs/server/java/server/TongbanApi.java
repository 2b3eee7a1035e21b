package server;

/** Paths of one area of the app's server. */
public class TongbanApi {
    static void register(AppServer s) {
    }
}
