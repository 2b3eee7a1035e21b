package server;

/** Paths of one area of the app's server. */
public class InviteApi {
    static void register(AppServer s) {
    }
}
