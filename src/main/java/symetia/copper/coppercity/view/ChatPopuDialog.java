/*
 * Builds the popup's content in code as a white vertical column of four text rows: a grey header
 * with the number, then rows that open a chat, copy the number, or close. Each action row
 * dismisses the popup before acting. The window fills the width, wraps its content height, and is
 * focusable and outside-touchable with a transparent background drawable, so a tap outside closes
 * it.
 */
package symetia.copper.coppercity.view;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Bottom popup showing a customer-service QQ number, with rows to open a QQ chat with it, copy it,
 * or cancel.
 */
public class ChatPopuDialog extends PopupWindow {

    private final Context mContext;

    public ChatPopuDialog(Context context, final String qq, String title) {
        super(context);
        mContext = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // With an empty title the header is a fixed label followed by qq; otherwise it is the
        // title, a line break, then qq. setClickable(false) undoes addRow's setClickable(true), so
        // the header takes no taps.
        addRow(root, TextUtils.isEmpty(title) ? "客服QQ：" + qq : title + "\n" + qq, 0xff888888).setClickable(false);
        addRow(root, "打开QQ聊天", 0xff333333).setOnClickListener(v -> {
            dismiss();
            try {
                // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
                // When no installed app handles the URI, a toast is shown instead.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "未安装QQ", Toast.LENGTH_SHORT).show();
            }
        });
        addRow(root, "复制QQ号", 0xff333333).setOnClickListener(v -> {
            dismiss();
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The number goes on the clipboard as plain text with the label "qq".
            clipboard.setPrimaryClip(ClipData.newPlainText("qq", qq));
            Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
        });
        addRow(root, "取消", 0xff333333).setOnClickListener(v -> dismiss());
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that the outside-touch setting takes effect.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView addRow(LinearLayout root, CharSequence text, int color) {
        TextView row = new TextView(mContext);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        // The 14dp padding is converted to pixels for every side; at density 2.0 that is 28 px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                mContext.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setClickable(true);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
