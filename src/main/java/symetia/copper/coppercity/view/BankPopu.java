/*
 * Shows a full-screen, dimmed popup with a title, a message and an acknowledge button. The
 * constructor inflates the layout, fills both texts, wires the button to dismiss, and sizes and
 * styles the window; the caller still has to show it. A touch released above the pop_layout area
 * also dismisses it.
 */
package symetia.copper.coppercity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import symetia.copper.coppercity.R;

public class BankPopu extends PopupWindow {

    private View mMenuView;
    private TextView tx_title,tx_content,tx_know;

    @SuppressLint("InflateParams")
    public BankPopu(final Activity context, String title,String content) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the window's width and height are set explicitly
        // afterwards.
        mMenuView = inflater.inflate(R.layout.bank_cash_popu, null);
        tx_title = mMenuView.findViewById(R.id.tx_title);
        tx_content = mMenuView.findViewById(R.id.tx_content);
        tx_know = mMenuView.findViewById(R.id.tx_know);
        tx_content.setText(content);
        tx_title.setText(title);
        // 设置按钮监听
        tx_know.setOnClickListener(new View.OnClickListener() {

            // The button only dismisses; no result is reported back to the activity.
            public void onClick(View v) { 
                dismiss();
            }

        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Compares the release point with the top of pop_layout. With a top of 400, a
                // release at y=150 closes the popup, while a release at y=600 leaves it open.
                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch is consumed, so no event reaches views beneath the popup.
                return true;
            }
        });

    }

}
