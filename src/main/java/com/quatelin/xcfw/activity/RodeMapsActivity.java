package com.quatelin.xcfw.activity;

import android.os.Bundle;

/**
 * 谷歌路线查看: GooglePaintActivity showing the bill's lines from the backend (look 1).
 */
public class RodeMapsActivity extends GooglePaintActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("look", 1);
        super.onCreate(savedInstanceState);
    }
}
