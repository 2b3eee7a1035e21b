package symetia.copper.coppercity.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import symetia.copper.coppercity.R;
import symetia.copper.coppercity.view.BankPopu;

/**
 * The card help behind the "?" of the card forms, shown as view.BankPopu; the
 * screen closes with the popup.
 */
public class BankPopuActivity extends BaseActivity {
    private BankPopu bankPopu;

    @Override
    protected void initView() {
        setContentView(R.layout.bank_popu_activity);
    }

    @Override
    void initData() {
        bankPopu = new BankPopu(this, "持卡人说明",
                "为了您的账户资金安全，只能绑定实名认证本人的银行卡，请填写本人名下的银行卡号");
        bankPopu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        // The popup needs the window attached, so it is shown once the root view is laid out.
        final View root = findViewById(R.id.bank_popu_root);
        root.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    bankPopu.showAtLocation(root, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        bankPopu.setOnDismissListener(null);
        bankPopu.dismiss();
        super.onDestroy();
    }
}
