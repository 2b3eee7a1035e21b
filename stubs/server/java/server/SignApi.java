package server;

/** Paths of one area of the app's server. */
public class SignApi {
    static void register(AppServer s) {
    }
}
