/*
 * Keeps one shared xUtils DbManager and uses it to save, query, mark and delete LocationBean rows
 * in a database on external storage. The status_bill_id argument picks the key: "1" filters by
 * delegate_id, "2" by dispatch_id, and any other value, null included, either does nothing or runs
 * a query that matches only a fixed placeholder bill_id. Upload state lives in the is_upload
 * column, which updateLocation sets to "1". Every database error is printed and swallowed, so
 * callers get a no-op or a null list instead of an exception.
 */
package com.quatelin.xcfw.userdata;

import android.os.Environment;

import com.quatelin.xcfw.bean.LocationBean;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class GrSQLUtil {


    private DbManager mDbUtils = null;
    /**
     * The database is opened once, on the first getInstance call, with the settings from
     * getDaoConfig.
     */
    private GrSQLUtil(){
        mDbUtils = x.getDb(getDaoConfig());
    }

    private static GrSQLUtil INSTANCE;
    public static GrSQLUtil getInstance(){
        if (INSTANCE == null) {
            INSTANCE = new GrSQLUtil();
        }
        return INSTANCE;
    }

    /**
     * The file sits in a fixed folder under the external storage root, at schema version 1 with
     * transactions enabled; changing the name or folder makes the app open a different file.
     */
    private static DbManager.DaoConfig getDaoConfig() {
        File dbFile = new File(Environment.getExternalStorageDirectory().getPath() + "/guoruan/xcfw/db");
        return new DbManager.DaoConfig()
                .setDbName("guoruan_db_mysql.db")
                .setDbDir(dbFile)
                .setDbVersion(1)
                .setAllowTransaction(true);
    }


    //保存数据
    public void save(Object object){
        // A failed insert is only printed, so the caller cannot tell whether the object was
        // stored.
        try {
            mDbUtils.save(object);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除定位信息
     * */
    public void deleteLocation(String status_bill_id, String bill_id, String delegate_id,String dispatch_id, String tech_id) {
        try {

            // Status "1" deletes by delegate_id, status "2" by dispatch_id; any other value,
            // including null, deletes nothing.
            if(status_bill_id != null && status_bill_id.equals("1")){
                // Both ifs test the same string, so at most one delete runs; each removes only
                // rows that match bill_id, tech_id and the chosen id together.
                mDbUtils.delete(LocationBean.class,
                        WhereBuilder.b("bill_id", "=", bill_id).and("delegate_id", "=", delegate_id).and("tech_id", "=", tech_id));
            }

            if(status_bill_id != null && status_bill_id.equals("2")){
                mDbUtils.delete(LocationBean.class,
                        WhereBuilder.b("bill_id", "=", bill_id).and("dispatch_id", "=", dispatch_id).and("tech_id", "=", tech_id));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取定位信息
     * */
    public List<LocationBean> getLocationBeanList(String status_bill_id, String bill_id, String delegate_id,
                                                  String dispatch_id,String maptype, String is_upload) {
        List<LocationBean> locationBeanList = null;
        try {
            // Rows must match all four columns; they come back in ascending _id order because
            // orderBy's second argument, the descending flag, is false.
            if (status_bill_id != null && status_bill_id.equals("1")) {
                locationBeanList = mDbUtils.selector(LocationBean.class)
                        .where("bill_id", "=", bill_id)
                        .and("maptype", "=", maptype)
                        .and("delegate_id", "=", delegate_id)
                        .and("is_upload", "=", is_upload)
                        .orderBy("_id", false)
                        .findAll();
            } else if (status_bill_id != null && status_bill_id.equals("2")) {
                locationBeanList = mDbUtils.selector(LocationBean.class)
                        .where("bill_id", "=", bill_id)
                        .and("maptype", "=", maptype)
                        .and("dispatch_id", "=", dispatch_id)
                        .and("is_upload", "=", is_upload)
                        .orderBy("_id", false)
                        .findAll();
            } else {
                // An unknown or null status still runs a query, but one that matches only rows
                // whose bill_id is this literal text, rather than leaving the result null.
                locationBeanList = mDbUtils.selector(LocationBean.class)
                        .where("bill_id", "=", "无数据")
                        .orderBy("_id", false)
                        .findAll();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        // Null when a DbException was thrown; callers must check for it.
        return locationBeanList;
    }

    /**
     * 获取定位信息
     * */
    public List<LocationBean> getLocationBeanListAll(String status_bill_id, String bill_id, String delegate_id,
                                                  String dispatch_id,String maptype) {
        // Same as getLocationBeanList without the is_upload filter, so uploaded and pending rows
        // come back together.
        List<LocationBean> locationBeanList = null;
        try {
            if (status_bill_id != null && status_bill_id.equals("1")) {
                locationBeanList = mDbUtils.selector(LocationBean.class)
                        .where("bill_id", "=", bill_id)
                        .and("maptype", "=", maptype)
                        .and("delegate_id", "=", delegate_id)
                        .orderBy("_id", false)
                        .findAll();
            } else if (status_bill_id != null && status_bill_id.equals("2")) {
                locationBeanList = mDbUtils.selector(LocationBean.class)
                        .where("bill_id", "=", bill_id)
                        .and("maptype", "=", maptype)
                        .and("dispatch_id", "=", dispatch_id)
                        .orderBy("_id", false)
                        .findAll();
            } else {
                locationBeanList = mDbUtils.selector(LocationBean.class)
                        .where("bill_id", "=", "无数据")
                        .orderBy("_id", false)
                        .findAll();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return locationBeanList;
    }


    /**
     * 更新定位信息内容
     */
    public void updateLocation(long _id) {
        try {
            // Only is_upload changes, and only on the row with this _id; an unmatched _id updates
            // nothing.
            KeyValue keyValue = new KeyValue("is_upload", "1");
            mDbUtils.update(LocationBean.class, WhereBuilder.b("_id", "=", _id), keyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 清空数据
     */
    public void clearTable(Class<?> clazz) {
        try {
            // Counting first skips the delete call on an empty table; a null count is treated like
            // zero.
            Long itemCount =  mDbUtils.selector(clazz).count();
            if (itemCount != null && itemCount > 0) {
                // Removes every row of clazz's table, not the table itself.
                mDbUtils.delete(clazz);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }



}
