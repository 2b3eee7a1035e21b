/*
 * Loads the province, city and district tree from the region endpoint into protected fields for
 * subclasses. initProvinceDatas starts the request, but the fields are filled later in
 * MethodCallBack, not by that call. parseNetworkResponse keeps the raw reply in cityBean.
 * onResponse then builds mProvinceDatas, mCitisDatasMap and mDistrictDatasMap, and sets the
 * current province, city and district names to the first entry of each level.
 */
package symetia.copper.coppercity.activity;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class BaseCityActivity  extends Activity {
    /**
     * Raw reply shared between the callback's two steps. It is reset to null at the start of each
     * parse.
     */
    private com.alibaba.fastjson.JSONObject cityBean;
    private List<String> list_pro =new ArrayList<>();
    /**
     * Province names in the order of the reply. The array is null until a reply is parsed, and it
     * is set back to null if parsing fails.
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

    /**
     * key - 区 values - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName = "北京";

    /**
     * 当前市的名称
     */
    protected String mCurrentCityName = "东直门";

    /**
     * 当前区的名称
     */
    protected String mCurrentDistrictName = "沙县";

    /**
     * 当前区的邮政编码
     */
    protected String mCurrentZipCode = "";



    /**
     * 获取省市区数据
     */

    protected void initProvinceDatas()
    {
        geCity();

    }
    //获取城市集合
    private void geCity() {
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent,"https://www.app-api.example/api/base/get_region",false,
                new MethodCallBack<RequestInfo>(RequestInfo.class),BaseCityActivity.this);
    }

    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack(Class<T> clazz) {
            super(clazz);
        }


        @Override
        public T parseNetworkResponse(Response response) {
            cityBean = null;
            try {
                String responseData = response.body().string();
                // An empty body returns early with cityBean left null, so onResponse builds
                // nothing.
                if (TextUtils.isEmpty(responseData)) {
                    return null;
                }
                cityBean = JSON.parseObject(responseData);

            } catch (Exception e) {
            }
            return super.parseNetworkResponse(response);
        }

        @Override
        public void onResponse(boolean success, T result, Request request, @Nullable Response response) {
            // The reply counts as encrypted, and is skipped, unless cityBean exists and is_encrypt
            // is exactly false. A missing flag also counts as encrypted.
            boolean is_ctypt = cityBean == null || !Boolean.FALSE.equals(cityBean.getBoolean("is_encrypt"));

            try {
                if(!is_ctypt){
                    String is_bike =cityBean.getString("body");
                    JSONObject jsonObject = JSON.parseObject(is_bike);
                    boolean is_success = jsonObject.getBoolean("success");
                    // A reply with success false shows msg in a toast and leaves the existing data
                    // unchanged.
                    if(!is_success){
                        Toast.makeText(BaseCityActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each item is a province {name, child:[city {name, child:[district
                    // {name}]}]}. For example, [{name:A, child:[{name:A1, child:[{name:D1}]}]}]
                    // gives mProvinceDatas [A], A→[A1] in mCitisDatasMap, A1→[D1] in
                    // mDistrictDatasMap, and the current names A, A1 and D1.
                    JSONArray jsonArray_pro = JSON.parseArray(jsonObject.getString("data"));
                    mProvinceDatas = new String[jsonArray_pro.size()];
                    for(int i=0;i<jsonArray_pro.size();i++){
                        JSONObject jsonObject_pro = (JSONObject)jsonArray_pro.get(i);  //获取当前省
                        list_pro.add(jsonObject_pro.getString("name"));
                        mProvinceDatas[i] =jsonObject_pro.getString("name");  //存放省名称
                        // This is set again on every pass, but always to element 0, so the default
                        // is the first province.
                        mCurrentProviceName =mProvinceDatas[0]; //默认选中第一个省
                        JSONArray jsonArray_city = JSON.parseArray(jsonObject_pro.getString("child"));//获取该省下的城市
                        String[] city = new String[jsonArray_city.size()]; //存放城市名称
                        for(int j=0;j<jsonArray_city.size();j++){
                            JSONObject jsonObject_city = (JSONObject)jsonArray_city.get(j); //获取当前城市
                            city[j] = jsonObject_city.getString("name");//存放城市名称
                            // Only the first province's cities set the default city, and only the
                            // districts of its first city set the default district.
                            if (i == 0) {
                                mCurrentCityName = city[0]; //默认选中第一个市
                            }
                            JSONArray jsonArray_eare = JSON.parseArray(jsonObject_city.getString("child"));//获取该城市下的区
                            String[] eare = new String[jsonArray_eare.size()]; //存放区名称
                            for(int k=0;k<jsonArray_eare.size();k++){
                                JSONObject jsonObject_eare = (JSONObject)jsonArray_eare.get(k); //获取当前区
                                eare[k] = jsonObject_eare.getString("name");//存放区名称
                                if (i == 0 && j == 0) {
                                    mCurrentDistrictName = eare[0]; //默认选中第一个区
                                }
                            }
                            // Districts are keyed by city name alone. Two cities with the same
                            // name in different provinces share one entry, and the later one
                            // replaces the earlier.
                            mDistrictDatasMap.put(city[j], eare);// 市下面的区域

                        }
                        mCitisDatasMap.put(mProvinceDatas[i], city); //省下面的城市
                    }

                    // Builds a province list and a city list per province from the arrays. Both
                    // lists stay local to this method.
                    List<String> pro = new ArrayList<>();
                    List<List<String>> CC2= new ArrayList<List<String>>();

                    for (int p = 0; p < mProvinceDatas.length; p++) {
                        pro.add(mProvinceDatas[p]);
                        List<String> CC1= new ArrayList<String>();
                        for (int c = 0; c < mCitisDatasMap.get(mProvinceDatas[p]).length; c++) {
                            CC1.add(mCitisDatasMap.get(mProvinceDatas[p])[c]);
                        }
                        CC2.add(CC1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                mProvinceDatas = null;
                mCitisDatasMap.clear();
                mDistrictDatasMap.clear();
            }


        }
    }

}
