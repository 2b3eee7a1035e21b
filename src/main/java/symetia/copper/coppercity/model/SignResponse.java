/*
 * Holds a sign-in response read by Gson: an encryption flag plus a nested body with a success
 * flag, a message and sign and task counts. Each getter walks body, then data, then the sign or
 * task part. It returns 0 or false when any link in that chain is null, so callers get a value
 * without checking the tree themselves.
 */
package symetia.copper.coppercity.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignResponse implements Serializable{
    @SerializedName("is_encrypt")
    private boolean encrypt;

    @SerializedName("body")
    @JsonAdapter(SignDataResponse.BodyText.class)
    private Body mBody;

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isSuccess(){
        // A missing body counts as failure.
        return mBody != null ? mBody.success : false;
    }

    public String getErrorMessage(String defaultErrorMessage){
        // The default is used only when the body is absent; a present body with a null msg yields
        // null.
        return mBody != null ? mBody.msg : defaultErrorMessage;
    }

    /**
     * Reads series_sign_count from data.sign, which is separate from data.series_sign_count
     * returned by getPageSeriesSignCount.
     */
    public int getSeriesSignCount(){
        return  mBody != null && mBody.mData != null && mBody.mData.signData != null ? mBody.mData
                .signData.seriesSignCount : 0;
    }

    public int getSeriesSignTongbanCount(){
        return  mBody != null && mBody.mData != null && mBody.mData.signData != null ? mBody.mData
                .signData.mTongbanCount : 0;
    }

    public int getSignTaskCount(){
        return  mBody != null && mBody.mData != null && mBody.mData.taskData != null ? mBody.mData
                .taskData.mTaskCount : 0;
    }

    public int getTaskTongbanTotalCount(){
        return  mBody != null && mBody.mData != null && mBody.mData.taskData != null ? mBody.mData
                .taskData.totalTongban : 0;
    }

    /**
     * Page-level counts sit directly on data, so only body and data need to be non-null.
     */
    public int getPageTotalSignCount(){
        return  mBody != null && mBody.mData != null ? mBody.mData.signCount : 0;
    }

    public int getPageSeriesSignCount(){
        return  mBody != null && mBody.mData != null ? mBody.mData.seriesSignCount : 0;
    }

    public static final class Body implements Serializable{
        @SerializedName("msg")
        private String msg;

        @SerializedName("error_code")
        private int errorCode;

        @SerializedName("success")
        private boolean success;

        @SerializedName("data")
        private Data mData;

        public static final class Data implements Serializable{
            @SerializedName("series_sign_count")
            private int seriesSignCount;

            @SerializedName("sign_count")
            private int signCount;

            @SerializedName("sign")
            private SignData signData;

            @SerializedName("task")
            private TaskData taskData;

            public static final class TaskData implements Serializable{
                @SerializedName("task_nums")
                private int mTaskCount;

                @SerializedName("tongban")
                private int totalTongban;
            }

            public static final class SignData implements Serializable{
                @SerializedName("series_sign_count")
                private int seriesSignCount;

                @SerializedName("tongban")
                private int mTongbanCount;
            }
        }
    }
}
