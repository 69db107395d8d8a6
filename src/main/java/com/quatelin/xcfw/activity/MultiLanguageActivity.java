/*
 * Saves a language choice passed in the language extra, then closes at once. attachBaseContext
 * passes the base context through LocalManageUtil.setLocal before the layout is set. change maps
 * "zh" to 1, "en" to 2 and any other non-empty value to 0 before saving.
 */
package com.quatelin.xcfw.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quatelin.xcfw.utils.LocalManageUtil;
import com.qiming.xcfw.test.R;

public class MultiLanguageActivity extends GrBaseActivity {

    private static final int ZH = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    private String languageStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_langeuage);

        languageStr = getIntent().getStringExtra("language");

        // A missing or empty extra finishes without saving anything.
        if(languageStr==null || languageStr.equals("")){
            finish();
            return;
        }

        change();

    }

    private void change(){
        if(languageStr.equals("zh")) {
            LocalManageUtil.saveSelectLanguage(this, ZH);
        }else if(languageStr.equals("en")){
            LocalManageUtil.saveSelectLanguage(this, 2);
        }else {
            LocalManageUtil.saveSelectLanguage(this, 0);
        }

        // The value is read back right after saving and only logged. For example, "fr" saves 0,
        // and the log shows whatever getSelectLanguage then returns.
        int language = LocalManageUtil.getSelectLanguage(this);
        Log.d("com.wxdew.xcfw", "==当前语言" + language);

        finish();
    }

    private void setStatusBar() {
        // 大于5.0才允许修改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            //让内容显示在系统栏后面
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // 由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
