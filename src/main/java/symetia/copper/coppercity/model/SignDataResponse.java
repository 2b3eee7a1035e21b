package symetia.copper.coppercity.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reply of the sign calendar request: the month's sign days, extra reward days and the counts.
 */
public class SignDataResponse {
    private boolean is_encrypt;

    @JsonAdapter(BodyText.class)
    private BodyBean body;

    public boolean isIs_encrypt() {
        return is_encrypt;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private boolean success;
        private String msg;
        private DataBean data;

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private int sign_count;
            private int series_sign_count;
            private List<SignBean> sign;
            /** Extra reward dates, "yyyy-MM-dd". */
            private List<String> reward;

            public int getSign_count() {
                return sign_count;
            }

            public int getSeries_sign_count() {
                return series_sign_count;
            }

            public List<SignBean> getSign() {
                return sign;
            }

            public List<String> getReward() {
                return reward;
            }

            public static class SignBean {
                /** "yyyy-MM-dd" */
                private String sign_date;
                /** "1" when that day earned a reward */
                private String is_reward;

                public String getSign_date() {
                    return sign_date;
                }

                public String getIs_reward() {
                    return is_reward;
                }
            }
        }
    }

    /**
     * The envelope carries body as JSON text (or as an object); an empty array as data means none.
     * Gives the field's own type (also used by SignResponse's body).
     */
    static final class BodyText implements JsonDeserializer<Object> {
        @Override
        public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json.isJsonPrimitive()) {
                json = JsonParser.parseString(json.getAsString());
            }
            if (json.isJsonObject() && json.getAsJsonObject().has("data")
                    && json.getAsJsonObject().get("data").isJsonArray()) {
                JsonObject copy = json.getAsJsonObject().deepCopy();
                copy.remove("data");
                json = copy;
            }
            return context.deserialize(json, type);
        }
    }
}
