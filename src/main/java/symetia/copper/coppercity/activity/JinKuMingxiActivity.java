/*
 * Shows money details in two tabs: a paged earnings list and a dividend total with a monthly line
 * chart. The earnings tab loads first and pages like a pull-to-refresh list: pull-down clears
 * seven parallel lists and resets the counters, and pull-up asks for the next ten rows until
 * updatetotal reaches the reply's total_counts. fenMethodCallBack keeps each earnings reply in
 * shouyiBean, appends its rows and ends the refresh through handler message 1. Tapping the
 * dividend tab makes an unpaged request whose MethodCallBack stores fenhongBean, fills date and
 * score, rebuilds the axis labels and points, and then redraws the chart. Tapping a row opens
 * JinKuMinxiDetailActivity with all seven fields of that row.
 */
package symetia.copper.coppercity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.adpter.JinkuMinxiAdapter;
import symetia.copper.coppercity.commond.RequestInfo;
import symetia.copper.coppercity.http.callback.JsonCallback;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshBase;
import symetia.copper.coppercity.pulltorefresh.PullToRefreshListView;
import symetia.copper.coppercity.utils.BaseTitleother;
import symetia.copper.coppercity.utils.LazyRequest;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class JinKuMingxiActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2 {
    private View line1,line2;
    private TextView tx_title_shouyi,tx_title_fenhong,tx_fenhong;
    private LinearLayout linear_fenhong;
    PullToRefreshListView my_jinku_list;
    /**
     * These are parallel per-row lists; only mTime, mNum and mType go to the adapter, and the rest
     * exist only for the click extras.
     */
    private List<String> mType,mNum,mTime,mChengyu,mZhexian, mBeizhu,mSn;
    private int startPosition = 0;
    private int perlimit = 10;
    JinkuMinxiAdapter adapter;
    String flag = "0";
    private int uptime = 0;
    /**
     * Holds the total_counts of the latest earnings reply.
     */
    private int pertotal = 0;
    boolean isUpLoad = true;
    /**
     * End of the most recently requested page (offset plus perlimit), compared against
     * total_counts in the earnings response.
     */
    private int updatetotal = perlimit;
    private LineChartView lineChart;
    /**
     * date and score are reallocated on every dividend reply to the length of its list, and they
     * feed getAxisXLables and getAxisPoints.
     */
    String[] date;//X轴的标注
    int[] score;//图表的数据
    /**
     * Each callback writes its bean in parseNetworkResponse and reads it in onResponse: shouyiBean
     * for earnings and fenhongBean for dividends.
     */
    JSONObject shouyiBean,fenhongBean;
    /**
     * These list objects are reused: they are cleared and refilled before initLineChart hands them
     * to the Line and the X Axis.
     */
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
    /**
     * Only the earnings list refreshes, so only fenMethodCallBack and a refused pull-up send
     * message 1.
     */
    public Handler mHandler=new Handler() {
        //定义一个处理消息的方法 handleMessage
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1) {
                if (my_jinku_list.isRefreshing()) {
                    my_jinku_list.onRefreshComplete();
                }
            }
        }
    };
    @Override
    protected void initView() {
        setContentView(R.layout.jinku_mingxi);
        BaseTitleother.setTitle(this,true,"资金明细","说明");
        BaseTitleother.other_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JinKuMingxiActivity.this,JinkuExplanActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Must run before clear() or any earnings reply, which is why initData calls it first.
     */
    private void setData() {
        mTime = new ArrayList<>();
        mNum = new ArrayList<>();
        mType = new ArrayList<>();
        mChengyu = new ArrayList<>();
        mZhexian = new ArrayList<>();
        mBeizhu = new ArrayList<>();
        mSn = new ArrayList<>();
    }
    private void clear() {
        mTime.clear();
        mNum.clear();
        mType.clear();
        mChengyu.clear();
        mZhexian.clear();
        mBeizhu.clear();
        mSn.clear();
    }
    @Override
    void initData() {
        setData();
        tx_title_shouyi = (TextView) findViewById(R.id.tx_title_shouyi);
        tx_title_fenhong = (TextView) findViewById(R.id.tx_title_fenhong);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        linear_fenhong = (LinearLayout) findViewById(R.id.linear_fenhong);
        tx_fenhong = (TextView) findViewById(R.id.tx_fenhong);
        tx_title_shouyi.setOnClickListener(this);
        tx_title_fenhong.setOnClickListener(this);
        my_jinku_list = (PullToRefreshListView) findViewById(R.id.my_jinku_list);
        my_jinku_list.setOnRefreshListener(this);
        // Only earnings are loaded at start; dividend data waits for a tap on its tab.
        getFenhong(startPosition,perlimit);
        my_jinku_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JinKuMingxiActivity.this,JinKuMinxiDetailActivity.class);
                // One is subtracted from the clicked position, so a click at position 1 reads
                // index 0 of every list.
                intent.putExtra("chuzhang",mNum.get(position-1));
                intent.putExtra("zhexian",mZhexian.get(position-1));
                intent.putExtra("type",mType.get(position-1));
                intent.putExtra("time",mTime.get(position-1));
                intent.putExtra("sn",mSn.get(position-1));
                intent.putExtra("balance",mChengyu.get(position-1));
                intent.putExtra("beizhu",mBeizhu.get(position-1));
                startActivity(intent);
            }
        });
        // lineChart is only used by initLineChart, which runs from a dividend reply after this
        // assignment.
        lineChart = (LineChartView)findViewById(R.id.line_chart);//折线图
    }
    @Override
    public void onClick(View view) {
        // The selected tab's title gets login_color and its underline is made visible; earnings
        // shows the list and hides the dividend layout, and dividend does the reverse.
        switch (view.getId()){
            case R.id.tx_title_shouyi:
                tx_title_shouyi.setTextColor(getResources().getColor(R.color.login_color));
                tx_title_fenhong.setTextColor(getResources().getColor(R.color.black));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.INVISIBLE);
                my_jinku_list.setVisibility(View.VISIBLE);
                linear_fenhong.setVisibility(View.GONE);
                break;
            case R.id.tx_title_fenhong:
                tx_title_shouyi.setTextColor(getResources().getColor(R.color.black));
                tx_title_fenhong.setTextColor(getResources().getColor(R.color.login_color));
                line1.setVisibility(View.INVISIBLE);
                line2.setVisibility(View.VISIBLE);
                my_jinku_list.setVisibility(View.GONE);
                linear_fenhong.setVisibility(View.VISIBLE);
                // Every tap requests the dividend data again, and the chart is rebuilt from the
                // new reply.
                getList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Works like the other pull-down: the rows empty at once and paging returns to offset 0.
        clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        startPosition=0;
        updatetotal = perlimit;
        uptime=0;
        isUpLoad = true;
        getFenhong(startPosition,perlimit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The second pull-up sends offset 20 and sets updatetotal to 30; uptime keeps growing even
        // after loading stops.
        uptime++;
        startPosition = uptime * perlimit;
        updatetotal = (uptime + 1) * perlimit;
        if (isUpLoad) {
            getFenhong(startPosition, perlimit);
        } else {
            mHandler.sendEmptyMessage(1);
            Toast.makeText(this,"已经没有啦",Toast.LENGTH_SHORT).show();
        }
    }

    //获取分红
    private void getFenhong(int startPosition,int perPageNums){
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        try {
            paramsContent.put("offset", startPosition);
            paramsContent.put("limit", perPageNums);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The earnings reply goes to fenMethodCallBack, which is the only callback here that
        // touches the rows and the paging state.
        LazyRequest.requestukAes(paramsContent, "https://api.app-host.example/api/coffers/earnings", false, new fenMethodCallBack<RequestInfo>(RequestInfo.class), this);
    }

    /**
     * 初始化折线图的属性
     */
    private void initLineChart(){
        // The line reads mPointValues, so getAxisPoints must fill that list before this runs.
        Line line = new Line(mPointValues).setColor(Color.parseColor("#D6D6D9"));  //折线的颜色
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形 （有三种 ：ValueShape.SQUARE  ValueShape.CIRCLE  ValueShape.DIAMOND）
        line.setCubic(false);//曲线是否平滑，即是曲线还是折线
        line.setPointRadius(5);  //折线上坐标点的大小
        line.setStrokeWidth(2);
        line.setFilled(false);//是否填充曲线的面积
        line.setHasLabels(true);//曲线的数据坐标是否加上备注
        line.setHasLines(true);// 是否用线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否显示圆点 如果为false 则没有原点只有点显示
        lines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(lines);
        //坐标轴
        Axis axisX = new Axis();  //X轴
        axisX.setHasTiltedLabels(false);  //X坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(Color.parseColor("#D6D6D9"));  //设置字体颜色
        axisX.setTextSize(11);//设置字体大小
        axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部

        Axis axisY = new Axis();  //Y轴
        axisY.setName("");//y轴标注
        axisY.setTextSize(11);//设置字体大小

        lineChart.setInteractive(true);
        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);
        // 当前视口只显示X轴上0到7的范围
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.left = 0;
        v.right= 7;
        lineChart.setCurrentViewport(v);
    }

    /**
     * X 轴的显示
     */
    private void getAxisXLables(){
        // Label i is placed at x value i with month text, matching the point at index i.
        mAxisXValues.clear();
        for (int i = 0; i < date.length; i++) {
            mAxisXValues.add(new AxisValue(i).setLabel(date[i]));
        }
    }
    /**
     * 图表的每个点的显示
     */
    private void getAxisPoints(){
        mPointValues.clear();
        // Each point's x is its list index, so it sits above the label for the same month.
        for (int i = 0; i < score.length; i++) {
            mPointValues.add(new PointValue(i, score[i]));
        }
    }
    //分红明细
    private void getList(){
        // The body is empty, with no offset or limit, so the whole dividend list arrives in one
        // reply.
        org.json.JSONObject paramsContent = new org.json.JSONObject();
        LazyRequest.requestukAes(paramsContent, "https://api.app-host.example/api/coffers/dividend", true, new MethodCallBack<RequestInfo>(RequestInfo.class), this);
    }
    /**
     * Handles dividend replies only and sends no handler message.
     */
    public class MethodCallBack<T> extends JsonCallback<T> {
        public MethodCallBack( Class<T> clazz)
        {
            super(clazz);
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String str = response.body().string();
                if (TextUtils.isEmpty(str))
                    return null;

                fenhongBean = JSON.parseObject(str);
            }catch (Exception e) {
            }

            return super.parseNetworkResponse(response);
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            // is_encrypt is read before the try, so a missing fenhongBean is not caught here.
            boolean is_encrypt = fenhongBean.getBoolean("is_encrypt");
            try {
                if (!is_encrypt) {
                    JSONObject jsonObjectbody = JSON.parseObject(fenhongBean.getString("body"));

                    if (!jsonObjectbody.getBoolean("success")) {
                        Toast.makeText(JinKuMingxiActivity.this,jsonObjectbody.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{

                        JSONObject jsData = JSON.parseObject(jsonObjectbody.getString("data"));
                        String sum_tongban = jsData.getString("sum_tongban");
                        JSONArray jsonlist = JSON.parseArray(jsData.getString("list"));
                        // Both arrays match the list length; an empty list gives a chart with no
                        // points.
                        date = new String[jsonlist.size()];
                        score = new int[jsonlist.size()];
                        if(jsData.getString("sum_tongban").isEmpty()){
                            tx_fenhong.setText("0");
                        }else{
                            tx_fenhong.setText(jsData.getString("sum_tongban"));
                        }

                        for(int j=0;j< jsonlist.size();j++){
                            JSONObject jsonList = (JSONObject) jsonlist.get(j);
                            date[j] = jsonList.getString("month");
                            String status =jsonList.getString("status");
                            // tongban is parsed as a float and truncated, so "12.7" is plotted as
                            // 12.
                            score[j] = (int) Float.parseFloat(jsonList.getString("tongban"));
                        }
                        // Labels and points must be filled before initLineChart reads them.
                        getAxisXLables();//获取x轴的标注
                        getAxisPoints();//获取坐标点
                        initLineChart();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Handles earnings pages and owns the paging check and the row appends.
     */
    public class fenMethodCallBack<T> extends JsonCallback<T> {
        public fenMethodCallBack( Class<T> clazz)
        {
            super(clazz);
        }
        @Override
        public T parseNetworkResponse(Response response) {
            try {
                String str = response.body().string();
                if (TextUtils.isEmpty(str))
                    return null;

                shouyiBean = JSON.parseObject(str);
            }catch (Exception e) {
            }

            return super.parseNetworkResponse(response);
        }
        @Override
        public void onResponse(boolean isFromCache, T t, Request request, @Nullable Response response) {

            boolean is_encrypt = shouyiBean.getBoolean("is_encrypt");
            try {
                if (!is_encrypt) {
                    JSONObject jsonObjectbody = JSON.parseObject(shouyiBean.getString("body"));

                    if (!jsonObjectbody.getBoolean("success")) {
                        Toast.makeText(JinKuMingxiActivity.this,jsonObjectbody.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        // total_counts is parsed from its string form.
                        pertotal = Integer.parseInt(jsonObjectbody.getString("total_counts"));
                        // With total_counts 20, the pull-up that requests offset 10 sets
                        // updatetotal to 20, so its response turns further loading off.
                        if (updatetotal > pertotal || updatetotal == pertotal) {
                            isUpLoad = false;
                        }
                        // Here data is the row array itself, whereas the dividend reply nests its
                        // list inside data.
                        JSONArray dataList = JSON.parseArray(jsonObjectbody.getString("data"));
                        for(int j=0;j< dataList.size();j++){

                            JSONObject jsonObjectList = (JSONObject) dataList.get(j);
                            mTime.add(jsonObjectList.getString("create_time"));
                            mNum.add(jsonObjectList.getString("amount"));
                            mType.add(jsonObjectList.getString("type"));
                            mChengyu.add(jsonObjectList.getString("tongban_balance"));
                            mZhexian.add(jsonObjectList.getString("cash"));
                            mBeizhu.add(jsonObjectList.getString("remark"));
                            mSn.add(jsonObjectList.getString("sales_sn"));

                        }
                        Log.i("defrf",""+String.valueOf(mType));
                       if(adapter ==null ){
                           // Only time, amount and type are shown; the other four lists are used
                           // only when a row is clicked.
                           adapter = new JinkuMinxiAdapter(JinKuMingxiActivity.this, mTime,mNum,mType);

                           my_jinku_list.setAdapter(adapter);
                       }else{
                           adapter.notifyDataSetChanged();
                       }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block ends the refresh even when parsing fails or the flag checks
                // skip the body.
                mHandler.sendEmptyMessage(1);
            }
        }

    }
}
