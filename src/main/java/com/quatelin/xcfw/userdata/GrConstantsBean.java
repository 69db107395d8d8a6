/*
 * Holds one process-wide is_open_map flag in a lazily created shared instance; the flag is false
 * until setIs_open_map changes it.
 */
package com.quatelin.xcfw.userdata;

/*
 *静态常量参数
 */

public class GrConstantsBean {

    private static GrConstantsBean INSTANCE;
    public static GrConstantsBean getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new GrConstantsBean();
        }
        return INSTANCE;
    }

    private boolean is_open_map;

    public boolean isIs_open_map() {
        return is_open_map;
    }

    public void setIs_open_map(boolean is_open_map) {
        this.is_open_map = is_open_map;
    }


}
