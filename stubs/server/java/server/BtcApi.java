package server;

/** Paths of one area of the app's server. */
public class BtcApi {
    static void register(AppServer s) {
    }
}
