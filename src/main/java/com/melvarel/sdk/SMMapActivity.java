/*
 * Shows the points of a notification message as markers on a map and then turns on the user's
 * location layer if location access is granted. onCreate picks a layout by OS version, hands it to
 * the parent activity and asks the map fragment for the map. The fragment later calls onMapReady,
 * which stores the map and requests permissions. onRequestPermissionsResult then uses that stored
 * map, so it relies on onMapReady having run first.
 */
package com.melvarel.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import androidx.core.app.ActivityCompat;

/**
 Activity that shows a map; the user's location is enabled on the map once the location permission is granted.
 */
public class SMMapActivity extends NotificationActivity
        implements OnMapReadyCallback {

    GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle bundle) {
        int layout;
        // Devices on API 23 (M) or newer get mapLayout; older ones get legacyMapLayout.
        if (getDeviceInfo().getSdkVersion() >= Build.VERSION_CODES.M) {
            layout = LayoutResources.mapLayout;
        } else {
            layout = LayoutResources.legacyMapLayout;
        }
        setupActivity(bundle, layout);
        // Loading is asynchronous: this activity is the callback, so onMapReady runs only once the
        // map is available.
        getMapFragment().getMapAsync(this);

    }

    SystemHelper getDeviceInfo() {
        return new SystemHelper();
    }

    MapFragment getMapFragment() {
        return (MapFragment) getFragmentManager().findFragmentById(MapResources.mapFragmentId);
    }

    void setupActivity(Bundle bundle, int mapLayout) {
        super.setupLayout(bundle, mapLayout);
    }

    /**
     * Keeps the map, marks each of the message's points on it and asks for the location
     * permissions; onRequestPermissionsResult turns the location layer on or off.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        if (notification != null && notification.blocks != null) {
            for (GeoPoint point : notification.blocks) {
                map.addMarker(new MarkerOptions().position(new LatLng(point.latitude, point.longitude))
                        .title(point.label).snippet(point.description));
            }
        }
        // The request code comes from an integer resource, and onRequestPermissionsResult reads
        // the same resource to recognise its own answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, getResources().getInteger(DimenIds.resourceId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.buildMenu(menu, ColorIds.mapMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) button closes the activity and consumes the event.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        onButtonClicked(id);
        return superOnOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
        int requestCodeId = getResources().getInteger(DimenIds.resourceId);
        // Location is enabled when the code matches and either fine (index 0) or coarse (index 1)
        // access is granted. For example, fine denied and coarse granted gives true.
        boolean enabled = requestCode == requestCodeId && results.length > 0 && (results[0] == PackageManager.PERMISSION_GRANTED || results[1] == PackageManager.PERMISSION_GRANTED);
        googleMap.setMyLocationEnabled(enabled);
    }
}
