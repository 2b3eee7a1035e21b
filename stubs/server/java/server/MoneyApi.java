package server;

/** Part of the server replacement. Registers the paths of the money and content areas, one class each. */
public class MoneyApi {
    static void register(AppServer s) {
        HomeApi.register(s);
        HashrateApi.register(s);
        BtcApi.register(s);
        CashApi.register(s);
        CardApi.register(s);
        TongbanApi.register(s);
        SignApi.register(s);
        FuliApi.register(s);
        InviteApi.register(s);
    }
}
