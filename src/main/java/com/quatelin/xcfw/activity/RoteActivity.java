package com.quatelin.xcfw.activity;

import android.os.Bundle;

/**
 * 高德路线查看: PaintActivity showing the bill's lines from the backend (look 1).
 */
public class RoteActivity extends PaintActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("look", 1);
        super.onCreate(savedInstanceState);
    }
}
