/*
 * Settings screen whose click handler clears WebView session cookies, opens the about screen, or
 * signs the account out. Sign-out starts only after the user confirms the prompt, and the activity
 * closes only when AccountBLL.sign_out reports no error.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.callera.esate.AccountBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;

public class MySettingActivity extends B8Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
    }

    /*-------
     |  事件处理
     *-------*/
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.set_clear_cache:
                // The sync manager must exist before getInstance().sync() below is called, so
                // createInstance comes first.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Only session cookies are removed here; persistent cookies stay in the store.
                cookieManager.removeSessionCookie();
                CookieSyncManager.getInstance().sync();
                DIALOG.toast("清除成功!");
                break;
            case R.id.set_about:
                Intent intent = new Intent(MySettingActivity.this, MyAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.set_Logout:
                // Two nested callbacks: the confirm result gates the sign-out request, and that
                // request's result gates finish(), so a failed sign-out leaves the user on this
                // screen.
                DIALOG.confirm("确认退出?", new CALLBACK() {
                    @Override
                    public void run(boolean isError, Object result) {
                        if (!isError) {
                            AccountBLL.sign_out(new CALLBACK() {
                                @Override
                                public void run(boolean isError, Object result) {
                                    if (!isError) {
                                        finish();
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }
    }
}
