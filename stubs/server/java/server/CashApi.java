package server;

/** Paths of one area of the app's server. */
public class CashApi {
    static void register(AppServer s) {
    }
}
