/*
 * Finds places near the device and lets the user pick one. onCreate builds the list, attaches row
 * taps, then asks for the fine location permission if it is not yet granted. Once the permission
 * is granted, locate takes the first last-known fix among the enabled providers and
 * reverse-geocodes it on a worker thread. showPlaces fills two lists kept index-aligned, because
 * pick reads both at the tapped position. pick either returns the place to the caller or opens a
 * booking form; an OK result from that form updates the address text.
 */
package cn.mivarex.dnb51;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.mivarex.dnb51.adapter.MapPoiAdapter;
import cn.mivarex.dnb51.model.MapPoi;
import cn.mivarex.dnb51.utils.XToastUtils;

import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks an address among the places near the device's last known location. With a "page" extra the
 * picked place opens that booking form; without one it is handed back as "name" and "address".
 */
public class MapActivity extends AppCompatActivity {

    /**
     * Request code of the location permission prompt.
     */
    private static final int LOCATION_CODE = 1;
    /**
     * Request code of the booking form started from pick; only that result updates the address
     * text.
     */
    private static final int PAGE_CODE = 2;

    private TitleBar titleBar;
    private TextView address;
    private RecyclerView recyclerView;
    /**
     * Row models given to the adapter when it is created. The field is final, so that reference
     * never changes.
     */
    private final List<MapPoi> poiList = new ArrayList<>();
    /**
     * The Address behind each row, at the same index as in poiList, so pick can read province,
     * city and coordinates for the tapped row.
     */
    private final List<Address> addressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        address = findViewById(R.id.address);
        recyclerView = findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MapPoiAdapter(poiList));
    }

    private void initEvent() {
        titleBar.setLeftClickListener(v -> finish());
        // MapPoiAdapter has no click listener of its own: each row gets one as it appears.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The position is read at tap time, not attach time, because rows are reused for
                // other positions. A row no longer bound to a position gives -1, which pick
                // ignores.
                view.setOnClickListener(v -> pick(recyclerView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    private void initData() {
        // Without fine location the system prompt is shown, and locate waits for
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
        } else {
            locate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as a dismissed prompt can give, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            XToastUtils.error("没有定位权限");
        }
    }

    @SuppressWarnings("MissingPermission")
    private void locate() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        // Enabled providers are asked in the order getProviders returns them. Once one gives a
        // fix, the rest are skipped, so the fix can be old or coarse.
        for (String provider : locationManager.getProviders(true)) {
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        if (location == null) {
            XToastUtils.error("无法获取当前位置");
            return;
        }
        final double latitude = location.getLatitude(), longitude = location.getLongitude();
        // Geocoder.getFromLocation can block, so it runs on a plain thread; at most 10 results are
        // requested.
        new Thread(() -> {
            List<Address> list;
            try {
                list = new Geocoder(this, Locale.CHINA).getFromLocation(latitude, longitude, 10);
            } catch (IOException e) {
                // An I/O failure in the geocoder becomes null, which showPlaces reports the same
                // way as an empty result.
                list = null;
            }
            final List<Address> places = list;
            // Back on the main thread, because showPlaces changes the lists and the views.
            runOnUiThread(() -> showPlaces(places));
        }).start();
    }

    private void showPlaces(List<Address> places) {
        if (places == null || places.isEmpty()) {
            XToastUtils.error("附近没有找到地点");
            return;
        }
        // Each Address gives a row made of its feature name and first address line. Both lists get
        // one entry per place, which keeps them aligned; another call would append rather than
        // replace.
        for (Address place : places) {
            MapPoi poi = new MapPoi();
            poi.name = place.getFeatureName();
            poi.address = place.getAddressLine(0);
            poiList.add(poi);
            addressList.add(place);
        }
        // The whole list is redrawn, since rows were only appended.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void pick(int position) {
        // -1 comes from a row that is no longer bound to a position.
        if (position < 0) {
            return;
        }
        MapPoi poi = poiList.get(position);
        String page = getIntent().getStringExtra("page");
        // No page extra means this screen was opened only to choose an address, so the pick goes
        // back as name and address with RESULT_OK.
        if (page == null) {
            Intent data = new Intent();
            data.putExtra("name", poi.name);
            data.putExtra("address", poi.address);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // Any page other than printer or monitor opens the computer form; for example, "computer"
        // or an unknown value both give ComputerActivity.
        Class<?> form = ComputerActivity.class;
        if (page.equals("printer")) {
            form = PrinterActivity.class;
        } else if (page.equals("monitor")) {
            form = MonitorActivity.class;
        }
        Address place = addressList.get(position);
        Intent intent = new Intent(this, form);
        // Province and city come from the geocoder's Address and can be null when it leaves them
        // out.
        intent.putExtra("province", place.getAdminArea());
        intent.putExtra("city", place.getLocality());
        intent.putExtra("address", poi.address);
        intent.putExtra("latitude", place.getLatitude());
        intent.putExtra("longitude", place.getLongitude());
        // An orderId given to this screen is passed through to the form unchanged.
        if (getIntent().getStringExtra("orderId") != null) {
            intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
        }
        // Started for a result, so an address the form returns can be shown here.
        startActivityForResult(intent, PAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the form sets the address text; a cancelled form leaves
        // it as it was.
        if (requestCode == PAGE_CODE && resultCode == RESULT_OK && data != null) {
            address.setText(data.getStringExtra("address"));
        }
    }
}
