package server;

import com.alibaba.fastjson.JSONObject;

/** Part of the server replacement. The body of an enveloped reply: {"success":..,"error_code":..,"msg":..,"data":..}. */
public class Reply {
    final JSONObject body = new JSONObject(true);

    private Reply(boolean success, String code, String msg, Object data) {
        body.put("success", success);
        body.put("error_code", code);
        body.put("msg", msg);
        body.put("data", data);
    }

    public static Reply ok(Object data) {
        return new Reply(true, "00", "成功", data);
    }

    public static Reply ok(String msg, Object data) {
        return new Reply(true, "00", msg, data);
    }

    public static Reply fail(String code, String msg) {
        return new Reply(false, code, msg, null);
    }

    public static Reply fail(String msg) {
        return fail("01", msg);
    }
}
