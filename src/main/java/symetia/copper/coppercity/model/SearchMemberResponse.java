package symetia.copper.coppercity.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reply of the city member search: the matching members.
 */
public class SearchMemberResponse {
    private boolean is_encrypt;

    @JsonAdapter(BodyText.class)
    private BodyBean body;

    public boolean isIs_encrypt() {
        return is_encrypt;
    }

    public boolean isSuccess() {
        return body != null && body.success;
    }

    /** The server's msg, or the default when there is no body. */
    public String getErrorMessage(String defaultErrorMessage) {
        return body != null ? body.msg : defaultErrorMessage;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private boolean success;
        private String msg;
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /** The member's chat user name. */
            private String usernames;
            private String nickname;
            private String avatar;

            public String getUsernames() {
                return usernames;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }

    /**
     * The envelope carries body as JSON text; an object is read as it is.
     */
    static final class BodyText implements JsonDeserializer<BodyBean> {
        @Override
        public BodyBean deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json.isJsonPrimitive()) {
                json = JsonParser.parseString(json.getAsString());
            }
            return context.deserialize(json, BodyBean.class);
        }
    }
}
