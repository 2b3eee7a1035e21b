package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** Part of the server replacement. One request: its path, its JSON params and the token header. */
public class Req {
    public final String path;
    public final JSONObject params;
    public final String token;

    Req(String path, String body, String token) {
        this.path = path;
        JSONObject parsed = body.trim().isEmpty() ? null : JSON.parseObject(body);
        this.params = parsed == null ? new JSONObject() : parsed;
        this.token = token == null ? "" : token;
    }

    public String str(String name) {
        String value = params.getString(name);
        return value == null ? "" : value.trim();
    }

    public int integer(String name, int dflt) {
        String value = str(name);
        try {
            return value.isEmpty() ? dflt : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public double number(String name) {
        String value = str(name);
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The logged-in user of this token, or null. */
    public JSONObject user() {
        return token.isEmpty() ? null : AppServer.state.find("users", "token", token);
    }

    public JSONObject requireUser() {
        JSONObject user = user();
        if (user == null) {
            throw new AppServer.NotLoggedIn();
        }
        return user;
    }
}
