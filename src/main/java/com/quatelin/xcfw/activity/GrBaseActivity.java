/*
 * Base activity that locks the screen to portrait, sets the title TextView R.id.top_title through
 * setHeader, and closes itself through back.
 */
package com.quatelin.xcfw.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.qiming.xcfw.test.R;

/**
 *    必须在setContentView方法之后调用setHeader方法
 */

public class GrBaseActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
    }

    public void setHeader(String title){
        TextView txt = (TextView) findViewById(R.id.top_title);
        txt.setText(title);
    }

    public void back(View v){
        finish();
    }
}
