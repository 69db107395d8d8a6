/*
 * Shows one chosen point on a Google map and returns it. Three sources feed showPoint: a
 * fused-location fix, a tap on the map, and a place picked from the Places autocomplete list. A
 * fix is requested by onMapReady and by 重新定位, and its callback takes one and removes itself.
 * showPoint is the only writer of mCurrentLat and mCurrentLng; it redraws the single marker and
 * fills in the address, reverse-geocoding on a worker thread when none is given. A tap or a picked
 * place cancels any pending fix so it cannot replace the choice.
 */
package com.quatelin.xcfw.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.qiming.xcfw.test.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Google twin of GaoDeMapSearchActivity: a point is picked by own fix, a map tap or a keyword
 * search, and commit returns longitude, latitude and address strings with RESULT_OK. The extras
 * longitude/latitude/address, when not empty, stand for the first fix (an earlier pick).
 */
public class GoogleMapsSearchActivity extends GrBaseActivity implements OnMapReadyCallback,
        GoogleMap.OnMapClickListener {

    /**
     * This is null until onMapReady. startLocation and showPoint use it, which is why location
     * waits for the map.
     */
    private GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    private GeoDataClient mGeoDataClient;
    private Geocoder mGeocoder;
    private LocationCallback mLocationCallback;
    private EditText searchEt;
    private ListView listView;
    private TextView mTvAddress;
    private TextView mTvJingdu;
    private TextView mTvWeidu;
    /**
     * Replaced by a fresh list on each search; the adapter reads this field on every call, so
     * notifyDataSetChanged is enough.
     */
    private List<AutocompletePrediction> predictions = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * The row showing the check mark; -1 means none, as after a new search.
     */
    private int selectIndex = -1;
    /**
     * The point shown now, set only by showPoint. Commit returns these values, and both are 0.0
     * before any point is shown.
     */
    private double mCurrentLng;
    private double mCurrentLat;
    /**
     * Extras of an earlier pick, read once in onCreate and used only for the first fix.
     */
    private String longitude;
    private String latitude;
    private String address;
    /**
     * The first fix clears this, so later fixes show the device's own position.
     */
    private boolean isFirstLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps_search);
        setHeader(getString(R.string.search_title));
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        address = getIntent().getStringExtra("address");

        searchEt = (EditText) findViewById(R.id.search_input);
        listView = (ListView) findViewById(R.id.ll);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvJingdu = (TextView) findViewById(R.id.tv_jingdu);
        mTvWeidu = (TextView) findViewById(R.id.tv_weidu);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mGeoDataClient = Places.getGeoDataClient(this);
        mGeocoder = new Geocoder(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One fix is enough; "重新定位" asks for another.
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                Location location = locationResult.getLastLocation();
                // The first fix shows the earlier pick, if the caller sent one.
                if (isFirstLocation && longitude.length() > 0 && latitude.length() > 0) {
                    // Example: extras longitude "10.5" and latitude "20.25" put the marker there
                    // instead of at the device. An empty address extra falls back to reverse
                    // geocoding.
                    showPoint(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                            address.length() > 0 ? address : null);
                } else {
                    // A null address makes showPoint look one up.
                    showPoint(new LatLng(location.getLatitude(), location.getLongitude()), null);
                }
                isFirstLocation = false;
            }
        };

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return predictions.size();
            }

            @Override
            public Object getItem(int position) {
                return predictions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // Each row gets a newly inflated view, and the check mark appears only on
                // selectIndex.
                View v = LayoutInflater.from(GoogleMapsSearchActivity.this).inflate(R.layout.location_item, parent, false);
                ((TextView) v.findViewById(R.id.name)).setText(predictions.get(i).getPrimaryText(null));
                ((TextView) v.findViewById(R.id.sub)).setText(predictions.get(i).getSecondaryText(null));
                v.findViewById(R.id.yes).setVisibility(selectIndex == i ? View.VISIBLE : View.INVISIBLE);
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row hides the list and cancels a pending fix, so the place's own point
                // stays shown.
                selectIndex = position;
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                // The success listener is bound to this activity, so the Tasks API drops it when
                // the activity stops.
                mGeoDataClient.getPlaceById(predictions.get(position).getPlaceId()).addOnSuccessListener(
                        GoogleMapsSearchActivity.this, new OnSuccessListener<PlaceBufferResponse>() {
                            @Override
                            public void onSuccess(PlaceBufferResponse result) {
                                if (result.getCount() > 0) {
                                    Place place = result.get(0);
                                    // The address and name are joined with nothing between them.
                                    // Because the text is non-null, reverse geocoding is skipped.
                                    showPoint(place.getLatLng(), place.getAddress() + "" + place.getName());
                                }
                                // The buffer is released whether or not a place came back.
                                result.release();
                            }
                        });
            }
        });

        findViewById(R.id.search_go_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyString = searchEt.getText().toString();
                // Blank input sends no request.
                if (keyString.trim().isEmpty()) {
                    return;
                }
                // No bounds and no filter are given, so predictions are not limited to the area
                // shown.
                mGeoDataClient.getAutocompletePredictions(keyString, null, null).addOnSuccessListener(
                        GoogleMapsSearchActivity.this, new OnSuccessListener<AutocompletePredictionBufferResponse>() {
                            @Override
                            public void onSuccess(AutocompletePredictionBufferResponse result) {
                                // The rows are kept as frozen copies, so the buffer can be released.
                                predictions = new ArrayList<>();
                                for (int i = 0; i < result.getCount(); i++) {
                                    predictions.add(result.get(i).freeze());
                                }
                                result.release();
                                // The old selection is reset because row indexes now refer to the
                                // new list.
                                selectIndex = -1;
                                adapter.notifyDataSetChanged();
                                listView.setVisibility(View.VISIBLE);
                            }
                        });
            }
        });
        findViewById(R.id.tv_get_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a fresh fix; the callback removes itself after one.
                startLocation();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is whatever the text view shows, which can be empty while a look-up
                // is still running.
                Intent mIntent = new Intent();
                mIntent.putExtra("longitude", "" + mCurrentLng);
                mIntent.putExtra("latitude", "" + mCurrentLat);
                mIntent.putExtra("address", mTvAddress.getText().toString());
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        // The permission request and the map load both finish later, in either order.
        // startLocation is tried in onMapReady, and again after the permission answer if the map
        // is ready by then.
        PermissionUtils.checkPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This runs whatever the answer was; after a denial, startLocation simply reaches its
        // SecurityException again.
        if (mMap != null) {
            startLocation();
        }
    }

    private void startLocation() {
        try {
            // If the request throws, the own-location layer is not enabled either.
            mFusedLocationClient.requestLocationUpdates(new LocationRequest().setInterval(2000), mLocationCallback, null);
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // Without the permission there is no own fix; tap and search still work.
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A chosen point is kept against a fix still on its way; "重新定位" asks for one again.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        showPoint(latLng, null);
    }

    /**
     * Marks the point and shows it; a null address is emptied and then looked up by the platform's
     * reverse geocoder off the main thread, so the point is never shown with an older address.
     */
    private void showPoint(final LatLng latLng, String pointAddress) {
        mCurrentLat = latLng.latitude;
        mCurrentLng = latLng.longitude;
        mTvJingdu.setText("" + mCurrentLng);
        mTvWeidu.setText("" + mCurrentLat);
        // Clearing first keeps a single marker on the map.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(latLng));
        // Each point is shown at zoom level 17.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        // A null address leaves the field empty until the look-up answers.
        mTvAddress.setText(pointAddress);
        if (pointAddress != null) {
            return;
        }
        // Geocoder.getFromLocation blocks, so each point gets a new thread, and the result is
        // posted back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = "";
                try {
                    // Only one match is requested, and only its first address line is used.
                    List<Address> addresses = mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        found = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    // No network or no geocoder service: the point stays without an address.
                }
                final String text = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later point may have been shown meanwhile; its own look-up answers for it.
                        if (latLng.latitude == mCurrentLat && latLng.longitude == mCurrentLng) {
                            mTvAddress.setText(text);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any fix still pending, so the callback does not run after the screen is gone.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }
}
