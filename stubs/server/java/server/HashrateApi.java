package server;

/** Paths of one area of the app's server. */
public class HashrateApi {
    static void register(AppServer s) {
    }
}
