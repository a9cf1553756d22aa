/*
 * Base activity that turns connectivity broadcasts into one callback per change and offers helpers
 * over the activity_main views. The receiver lives between onStart and onStop; each broadcast and
 * each start re-reads the active network, and checkConnection calls the connected or disconnected
 * callback only when the state differs from the last one reported.
 */
package com.garverex.app.util.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garverex.app.R;

/**
 * The app's activity base: connectivity callbacks, the loading and error views of activity_main,
 * its drawer and fragment container.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Null until the first check, so that check always reports; it survives onStop, so a restart
     * in the same state reports nothing.
     */
    private Boolean connected;
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reads the state at once instead of waiting for a broadcast; a later broadcast that
        // repeats it is dropped.
        checkConnection();
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    // Tells the subclass of the current state when it differs from the last one told.
    private void checkConnection() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        if (connected != null && connected == online)
            return;
        connected = online;
        if (online)
            onInternetConnectedCallback();
        else
            onInternetDisconnectedCallback();
    }

    public void onInternetConnectedCallback() {
    }

    /**
     * The default shows a toast; a subclass overriding it without calling super loses the toast.
     */
    public void onInternetDisconnectedCallback() {
        showToast("No internet connection");
    }

    public void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    public void showError() {
        findViewById(R.id.error).setVisibility(View.VISIBLE);
    }

    public void hideError() {
        findViewById(R.id.error).setVisibility(View.GONE);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // The menu button of activity_main (android:onClick).
    public void openDrawer(View button) {
        ((DrawerLayout) findViewById(R.id.drawer)).openDrawer(GravityCompat.START);
    }

    /**
     * Closes the drawer if it is open; true when it did.
     */
    public boolean closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer);
        if (!drawer.isDrawerOpen(GravityCompat.START))
            return false;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void addFragmentWithTag(Fragment fragment, String tag) {
        // Adds over the current content instead of replacing it, and puts the transaction on the
        // back stack under the tag, so one back press removes the fragment and findFragmentByTag
        // finds it by the same tag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.store_link));
        startActivity(Intent.createChooser(share, "Share via"));
    }
}
