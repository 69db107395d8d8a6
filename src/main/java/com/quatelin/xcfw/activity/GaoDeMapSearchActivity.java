/*
 * Lets the user pick a map point and returns it to the caller as longitude, latitude and address
 * strings. onCreate binds the views, wires the handlers and starts AMap location. An own-location
 * fix, a map tap or a tap on a keyword-search result moves the single marker and updates
 * mCurrentLat/mCurrentLng and the coordinate labels. The address comes from the intent, from the
 * result, or from a reverse-geocode lookup on a background thread. Map and list taps detach the
 * location listener, and tv_get_location reattaches it through initAMap.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.qiming.xcfw.test.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the three AMap callbacks itself and registers this as POI search listener, map click
 * listener and location listener.
 */
public class GaoDeMapSearchActivity extends GrBaseActivity implements
        PoiSearch.OnPoiSearchListener, AMap.OnMapClickListener,
        AMap.OnMyLocationChangeListener {

    FrameLayout frameLayout;
    EditText searchEt;
    ImageView searchIv, back;
    Button btn;
    Typeface tf;

    /**
     * Results of the latest POI search; MyAdapter reads this list directly, so each change must be
     * followed by notifyDataSetChanged.
     */
    ArrayList<PoiItem> arrayList;

    MyAdapter adapter;

    private MapView mMapView = null;
    private AMap aMap;

    boolean isPoiSearched = false;

    boolean onSearch = false;
    TextView title;

    /**
     * Key/value pairs taken from the last location fix's string form; searchPoi reads only the
     * "cityCode" entry, which is null until a fix supplies that key.
     */
    Map<String, String> currentInfo = new HashMap<>();

    MyHandler myHandler;

    /**
     * Position in arrayList of the chosen result, or -1 for none; getView uses it to redraw the
     * tick after a refresh, and each new result list resets it.
     */
    int selectIndex = -1;

    /**
     * Tick image of the row last shown as chosen; it is hidden before a new search and when
     * another row is tapped.
     */
    ImageView currentSelectItem = null;
    private Button mBtnCommit;
    private TextView mTvJingdu;
    private TextView mTvWeidu;
    /**
     * The point that the commit button returns; both start at 0.0, so committing before any fix or
     * tap sends "0.0".
     */
    private double mCurrentLng;
    private double mCurrentLat;
    private TextView mTvAddress;
    private LinearLayout mLlLocation;
    private ListView listView;
    private GeocodeSearch geocoderSearch;
    /**
     * Created on the first reverse-geocode lookup and shut down in onDestroy; a single thread runs
     * lookups one at a time in submission order.
     */
    private ExecutorService mExecutorService;
    private TextView mTvGetLocation;
    private MyLocationStyle myLocationStyle;
    private final String TAG = "gaodeDemo";
    /**
     * True until the first own-location fix, which alone may take its point and address from the
     * intent extras.
     */
    private boolean isFirstLocation = true;
    private boolean isHideTitle = false;
    /**
     * Latest reverse-geocoded address; written on the worker thread and shown on the UI thread.
     */
    private String mLocationAddress = "";
    /**
     * Previous choice passed in by the caller as strings; only the first location fix uses them.
     */
    private String longitude;
    private String latitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gao_de_map_search);
        Intent intent = getIntent();
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        address = intent.getStringExtra("address");

        findAllView();
        setAllViewOnclickListener();

        // MapView needs the activity lifecycle forwarded, starting here and continuing in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView.onCreate(savedInstanceState);
        PermissionUtils.checkPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // initAMap reads mMapView, so it must run after findAllView.
        initAMap();

    }

    void findAllView() {
        mMapView = (MapView) findViewById(R.id.map);
        frameLayout = (FrameLayout) findViewById(R.id.searchLayout);
        searchEt = (EditText) findViewById(R.id.search_input);
        searchIv = (ImageView) findViewById(R.id.search);
        btn = (Button) findViewById(com.drasarex.R.id.search_go_btn);
        back = (ImageView) findViewById(io.dcloud.R.id.back);
        listView = (ListView) findViewById(R.id.ll);
        arrayList = new ArrayList<PoiItem>();
        // arrayList must exist before the adapter is attached, because getCount reads it as soon
        // as the list asks for rows.
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        title=(TextView)findViewById(io.dcloud.R.id.title);
        // Created here on the UI thread, so its messages are handled on the main looper, where the
        // adapter may be touched.
        myHandler=new MyHandler();
        geocoderSearch=new GeocodeSearch(this);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvGetLocation = (TextView) findViewById(R.id.tv_get_location);
        mTvJingdu = (TextView) findViewById(R.id.tv_jingdu);
        mTvWeidu = (TextView) findViewById(R.id.tv_weidu);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        mLlLocation = (LinearLayout) findViewById(R.id.ll_location);
    }

    void setAllViewOnclickListener() {

        // Toggles between map mode and search mode. After the toggle isHideTitle is true only in
        // search mode, so the list shows and the location panel hides; old results are dropped
        // either way.
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isHideTitle){
                    showTitle();
                }else{
                    hideTitle();
                }
                listView.setVisibility(isHideTitle ? View.VISIBLE : View.GONE);
                arrayList.clear();
                adapter.notifyDataSetChanged();
                mLlLocation.setVisibility(isHideTitle ? View.GONE : View.VISIBLE);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyString = searchEt.getText().toString();
                if (keyString.trim().isEmpty()) {
                    return;
                }
                // The old tick is hidden because the new result list replaces the rows; the search
                // uses the fix's city, page 0 and no distance bound.
                if (currentSelectItem != null) {
                    currentSelectItem.setVisibility(View.INVISIBLE);
                }
                searchPoi(keyString, 0, currentInfo.get("cityCode"), false);
            }
        });
        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Perform action on key press
                    String keyString = searchEt.getText().toString();
                    // Blank input still consumes the Enter key, so the EditText does not act on
                    // it.
                    if (keyString.trim().isEmpty()) {
                        return true;
                    }
                    if (currentSelectItem != null) {
                        currentSelectItem.setVisibility(View.INVISIBLE);
                    }
                    searchPoi(keyString, 0, currentInfo.get("cityCode"), false);
                    return true;
                }
                // Other keys go on to the EditText's normal handling.
                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode back returns to the map view; in map mode it closes without
                // setting a result.
                if(isHideTitle){
                    showTitle();
                    listView.setVisibility(View.GONE);
                    mLlLocation.setVisibility(View.VISIBLE);
                }else{
                    finish();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG,position+"");
                // position indexes arrayList directly, which matches because getCount returns
                // arrayList.size().
                PoiItem item = arrayList.get(position);

                Log.e(TAG,item.getLatLonPoint().toString());
                Log.e(TAG,item.toString());
                Log.e(TAG,item.getAdName());


                MarkerOptions markerOption = new MarkerOptions();
                markerOption.icon(BitmapDescriptorFactory
                        .defaultMarker());
                markerOption.title(item.getAdName() );
                LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
                markerOption.position(latLng);

                // The tapped result becomes the point to commit; the address label gets the
                // result's AdName followed by the item's string form, not a geocoded address.
                mCurrentLat = item.getLatLonPoint().getLatitude();
                mCurrentLng = item.getLatLonPoint().getLongitude();
                mTvJingdu.setText("" + item.getLatLonPoint().getLongitude());
                mTvWeidu.setText("" + item.getLatLonPoint().getLatitude());
                mTvAddress.setText(item.getAdName() + item.toString());

                // Clearing first keeps exactly one marker on the map. Own fixes no longer move the
                // chosen point until tv_get_location asks for them again.
                aMap.clear();
                aMap.setOnMyLocationChangeListener(null);
                // Centres on the result, then zooms to one below the map's maximum level, e.g. 18
                // when the maximum is 19.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                aMap.animateCamera(cameraUpdate);
                aMap.addMarker(markerOption);
                //设置缩放级别
                aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 1.0f));

                // Recorded so getView can redraw this row's tick after the list refreshes.
                selectIndex = position;

                // Shows the tick in the tapped row's own view and hides the tick of the previous
                // choice.
                ImageView imageView = (ImageView) view.findViewById(R.id.yes);
                imageView.setVisibility(View.VISIBLE);
                if (currentSelectItem != null) {
                    currentSelectItem.setVisibility(View.INVISIBLE);
                }
                currentSelectItem = imageView;
                // 显示隐藏的title
                if(isHideTitle){
                    showTitle();
                    mLlLocation.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

            }
        });


        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates go back as decimal strings, e.g. 116.397 becomes "116.397"; the
                // address is whatever the label shows, which may still be empty while a lookup is
                // pending.
                Intent mIntent = new Intent();
                mIntent.putExtra("longitude",""+mCurrentLng);
                mIntent.putExtra("latitude",""+mCurrentLat);
                mIntent.putExtra("address",mTvAddress.getText().toString());
                // 设置结果，并进行传送
                GaoDeMapSearchActivity.this.setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        mTvGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling this again re-attaches the listeners and restarts location on the same
                // map, because aMap is only fetched once; own fixes move the point again.
                initAMap();
            }
        });
    }

    //  初始化地图控制器对象
    void initAMap() {
        // Fetched once; later calls reuse the same controller and only re-register the listeners
        // and the location style.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        aMap.setOnMapClickListener(this);
        // 地图加载完成后开启定位
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Location is enabled again once the map has loaded, in addition to the call
                // further down.
                aMap.setMyLocationEnabled(true);

                //设置缩放级别
                aMap.animateCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 1.0f));
            }
        });


        // 自定义系统定位样式

        myLocationStyle = new MyLocationStyle();
        // 设置定位蓝点的展现模式
        myLocationStyle.myLocationType(1);
        // Type 1 locates once, so onMyLocationChange fires once each time location is enabled; the
        // interval would count only in a continuous mode.
        myLocationStyle.interval(2000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        // Colours are ARGB ints, so the 0x80 alpha makes the accuracy fill about half transparent.
        myLocationStyle.radiusFillColor(0x8070F3FF); //设置位置围绕圆的填充颜色
        myLocationStyle.strokeColor(0xFFE3F9FD); //设置定位蓝点精度圆圈的边框颜色的方法。


        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);

        // Re-registering here undoes the null listener that map and list taps set.
        aMap.setOnMyLocationChangeListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // onSearch mirrors isHideTitle. Back while searching returns to the map, like the back
            // icon.
            if(onSearch){
                showTitle();
                listView.setVisibility(View.GONE);
                mLlLocation.setVisibility(View.VISIBLE);
                return true;
            }else{
                return super.onKeyDown(keyCode, event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a keyword query with no category filter, 50 results per page and the caller's page
     * index. The reply arrives later in onPoiSearched. The query and search objects are kept in
     * fields, replacing earlier ones.
     */
    void searchPoi(String newText, int index, String city, boolean onlyShowNear) {

        Log.e(TAG, "==searchPoi==" + newText);
        isPoiSearched = true;
        query = new PoiSearch.Query(newText, "", city);
        query.setPageSize(50);
        query.setPageNum(index);//设置查询页码
        poiSearch = new PoiSearch(GaoDeMapSearchActivity.this, query);
        poiSearch.setOnPoiSearchListener(this);

        // With onlyShowNear the search is bounded to a radius of 2500 around the current point;
        // the shown callers pass false.
        if (onlyShowNear) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mCurrentLat, mCurrentLng), 2500));//设置周边搜索的中心点以及区域
        }
        poiSearch.searchPOIAsyn();//异步搜索
    }

    /**
     * Required by the listener interface; searchPOIAsyn replies through onPoiSearched instead.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {

        // Runs on every reply. A failed search (a code other than 1000) may give a null
        // poiResult; the list then keeps what it shows.
        if (rCode != 1000) {
            return;
        }
        // Replaces rather than appends, so the list shows only the latest page; selectIndex is
        // reset so no row keeps a tick from the previous list.
        List<PoiItem> items = poiResult.getPois();

        Log.d(TAG, items.size() + "");
        Log.d(TAG, arrayList.size() + "");

        arrayList.clear();
        selectIndex = -1;

        arrayList.addAll(items);

        // The refresh goes through the handler, so notifyDataSetChanged runs on the main looper.
        myHandler.sendEmptyMessage(1);
    }

    /**
     * Builds rows straight from arrayList; getItem returns null and getItemId returns 0, so rows
     * are looked up in arrayList by position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and fills the title and snippet from the item at i.
            View v = LayoutInflater.from(GaoDeMapSearchActivity.this).inflate(R.layout.location_item, null);

            TextView tv1 = (TextView) v.findViewById(R.id.name);
            TextView tv2 = (TextView) v.findViewById(R.id.sub);
            ImageView imageView = (ImageView) v.findViewById(R.id.yes);

            tv1.setText(arrayList.get(i).getTitle());
            tv1.setTypeface(tf);
            tv2.setText(arrayList.get(i).getSnippet());
            tv2.setTypeface(tf);

            // The row at selectIndex shows the tick and becomes currentSelectItem, so a later tap
            // can hide it.
            if (selectIndex == i) {
                imageView.setVisibility(View.VISIBLE);
                currentSelectItem = imageView;
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

            return v;
        }

    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 refreshes the list; other codes are ignored.
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    //重写 onDestroy 方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Null if no lookup ever ran; shutdownNow drops queued lookups and interrupts a running
        // one.
        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
        }
    }

    //重写 onResume 方法
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    //重写 onPause() 方法
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    //重写 onSaveInstanceState(Bundle) 方法
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private PoiSearch poiSearch;

    private PoiSearch.Query query;

    void showTitle(){
        title.setVisibility(View.VISIBLE);
        searchEt.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        // Weight 5 here against 50 in hideTitle; the space this gives depends on the sibling
        // weights in the layout.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 5));
        mMapView.setVisibility(View.VISIBLE);
        // Both flags are cleared together so onKeyDown and the click handlers agree on the mode.
        onSearch = false;
        isHideTitle = false;
    }
    void hideTitle(){
        title.setVisibility(View.GONE);
        searchEt.setVisibility(View.VISIBLE);
        btn.setVisibility(View.VISIBLE);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 50));
                mMapView.setVisibility(View.GONE);
        onSearch = true;
        isHideTitle = true;
    }
    /**
     * 收起键盘
     */

    public void closeKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method reports active, using the focused view's
        // window token.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap makes the tapped point the choice: one marker, location updates detached,
        // labels set and an address lookup started.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory
                .defaultMarker());
        markerOption.position(latLng);

        aMap.clear();
        aMap.setOnMyLocationChangeListener(null);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        aMap.animateCamera(cameraUpdate);
        aMap.addMarker(markerOption);

        //设置缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 1.0f));

        mCurrentLat = latLng.latitude;
        mCurrentLng = latLng.longitude;
        LatLonPoint latLonPoint = new LatLonPoint(mCurrentLat, mCurrentLng);
        mTvJingdu.setText("" + mCurrentLng);
        mTvWeidu.setText("" + mCurrentLat);

        // The lookup is asynchronous, so this shows the new address only if it is already here,
        // else nothing until the worker thread sets it.
        getAddresses(latLonPoint);
        mTvAddress.setText(mLocationAddress);
    }

    /**
     * 逆地里编码
     * @param latLonPoint
     */
    private void getAddresses(final LatLonPoint latLonPoint) {
        // Emptied until this point's address arrives, so no earlier address goes with it.
        mLocationAddress = "";
        mTvAddress.setText(mLocationAddress);
        // Created lazily, so a screen that never looks up an address starts no thread.
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looks up addresses within 200 of the point, given in AMap coordinates;
                    // getFromLocation blocks, which is why it runs on the executor.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                    RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
                    // On any failure the address stays empty.
                    if (regeocodeAddress != null && regeocodeAddress.getFormatAddress() != null) {
                        // City and city code are only logged; the label shows the formatted
                        // address.
                        String addressName = regeocodeAddress.getCity();
                        String cityCode = regeocodeAddress.getCityCode();
                        String formatAddress = regeocodeAddress.getFormatAddress();
                        mLocationAddress = formatAddress;
                        Log.d("======getAddresses", formatAddress + "," + cityCode);
                        Log.d("======getAddresses", mCurrentLat + "," + mCurrentLng);
                        // Views may only be changed on the UI thread, hence runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvAddress.setText(mLocationAddress);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    //   AMap.OnMyLocationChangeListener
    @Override
    public void onMyLocationChange(Location location) {
        // Each fix becomes the chosen point: it sets the coordinates, redraws the single marker,
        // refreshes currentInfo and fills the address.
        Log.e(TAG, "onMyLocationChange" + location.toString());
        Log.e(TAG, "onMyLocationChange" + location.getProvider());
        Log.e(TAG, "onMyLocationChange" + location.getLatitude() + ":" + location.getLongitude());
        mCurrentLat = location.getLatitude();
        mCurrentLng = location.getLongitude();
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BitmapDescriptorFactory
                .defaultMarker());
        //是不是第一次定位(选择了上次定位的位置) 中心点的数值就用上次的
        if (longitude.length() > 0 && latitude.length() > 0 && isFirstLocation) {
            // With extras "120.1" and "30.2" the marker goes to latitude 30.2, longitude 120.1
            // instead of the fix; empty extras skip this.
            mCurrentLng = Double.parseDouble(longitude);
            mCurrentLat = Double.parseDouble(latitude);
        }
        markerOption.position(new LatLng(mCurrentLat, mCurrentLng));
        mTvJingdu.setText("" + mCurrentLng);
        mTvWeidu.setText("" + mCurrentLat);
        // Clearing removes the previous marker so only this one stays.
        aMap.clear();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(mCurrentLat, mCurrentLng));
        aMap.animateCamera(cameraUpdate);
        aMap.addMarker(markerOption);
        //设置缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel() - 1.0f));

        // Splits the location's string form on '#' and each part on '='; "a=b" stores a→b, "a=b=c"
        // stores a→b, and a part without '=' is skipped.
        String[] split = location.toString().split("#");

        for (String s : split) {
            String[] ss = s.split("=");
            if (ss.length >= 2) {
                currentInfo.put(ss[0], ss[1]);
            }
        }
        // A fix hides the search list, except in search mode.
        listView.setVisibility(onSearch ? View.VISIBLE : View.GONE);
        LatLonPoint latLonPoint = new LatLonPoint(mCurrentLat, mCurrentLng);
        //是不是第一次定位(选择了上次定位的位置) 不用获取地址,给上次的地址就可以
        if (address.length() > 0 && isFirstLocation) {
            mTvAddress.setText(address);
        } else {
            getAddresses(latLonPoint);
        }
        // Cleared after the first fix, so later fixes after tv_get_location use the real location
        // and a fresh lookup.
        isFirstLocation = false;
    }
}
