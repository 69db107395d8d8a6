package com.quatelin.xcfw.activity;

/**
 * 谷歌定位: GaodeLocationActivity whose on_type "0" opens GooglePaintActivity.
 */
public class GoogleLocationActivity extends GaodeLocationActivity {
    @Override
    protected Class<?> paintActivityClass() {
        return GooglePaintActivity.class;
    }
}
