/*
 * Runs the main screen: it sets the layout, initialises notifications, wires the side menu, and
 * stores itself in GlobalSingleton.activity. When the base class reports internet connectivity, it
 * starts a single games download. That download's success callback sorts the tips into the
 * GlobalSingleton instance and adds the games fragment, while its other callbacks show loading or
 * error state. initSofaBanners wires banner views inside a given root to openSofaScore, which
 * registers the click, may schedule a job, and then opens SOFA_LINK.
 */
package com.garverex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.garverex.app.clickchecker.SofaClickChecker;
import com.garverex.app.clickchecker.SofaClickJobScheduler;
import com.garverex.app.ui.GamesFragment;
import com.garverex.app.ui.TextFragment;
import com.garverex.app.util.AppUtils;
import com.garverex.app.util.GamesDownloader;
import com.garverex.app.util.GlobalSingleton;
import com.garverex.app.util.NotificationHandler;
import com.garverex.app.util.storage.Tip;
import com.garverex.app.util.ui.base.BaseActivity;
import com.garverex.app.util.ui.base.BaseFragment;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    public static final String SOFA_LINK = "https://play.google.com/store/apps/details?id=com.sofascore.results&referrer=utm_source%3Dtipstero%26utm_medium%3Dbanner%26utm_campaign%3Dapp_banner";
    static int[] sofaIds = {R.id.sofa_banner};
    /**
     * Guards startDownload. It is never reset in this class, so only the first connection callback
     * leads to a download.
     */
    boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NotificationHandler.init(this);
        initSideMenu();

        GlobalSingleton.activity = this;
    }

    private void initSideMenu() {
        findViewById(R.id.menu_1).setOnClickListener(v -> shareApp());
        findViewById(R.id.menu_2).setOnClickListener(v -> AppUtils.rateUs(MainActivity.this));
        // Both text pages share the tag "F_TEXT", and the drawer is closed before the fragment is
        // added.
        findViewById(R.id.menu_3).setOnClickListener(v -> {
            TextFragment tos = new TextFragment();
            tos.title = "Terms and Conditions";
            tos.content = "http://docs.example/apps/terms/tc.html";
            closeDrawer();
            addFragmentWithTag(tos, "F_TEXT");
        });
        findViewById(R.id.menu_4).setOnClickListener(v -> {
            TextFragment pp = new TextFragment();
            pp.title = "Privacy Policy";
            pp.content = "http://docs.example/apps/terms/pp.html";
            closeDrawer();
            addFragmentWithTag(pp, "F_TEXT");
        });
        findViewById(R.id.menu_5).setOnClickListener(v -> {
            String myEmail = "contact@mail.example";
            // A mailto SENDTO intent offers only apps that handle mail addresses; the subject is
            // fixed and the body empty.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", myEmail, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        });
    }

    @Override
    public void onInternetConnectedCallback() {
        super.onInternetConnectedCallback();
        // Runs on every connection event; startDownload ignores all calls after the first.
        startDownload();
    }

    @Override
    public void onInternetDisconnectedCallback() {
        super.onInternetDisconnectedCallback();
    }

    private void startDownload() {
        if (started) return;
        started = true;
        showLoading();
        // The first callback receives an array whose first element is the tip list. The second
        // shows the loading view again with a toast. The third hides loading and shows the error
        // view.
        GamesDownloader.downloadGames(this,
                data -> {
                    hideLoading();
                    hideError();
                    initGames(data[0]);
                },
                () -> {
                    showLoading();
                    showToast("Please Wait, Loading...");
                },
                () -> {
                    hideLoading();
                    showError();
                });
    }

    private void initGames(ArrayList<Tip> tips) {
        // Order matters: the sorted list is stored on the singleton before GamesFragment is added.
        GlobalSingleton.getInstance().games = AppUtils.sortHours(tips);
        addFragmentWithTag(new GamesFragment(), "F_GAMES");
    }

    @Override
    public void onBackPressed() {
        // A true result means the press only closed the drawer.
        if (closeDrawer()) return;
        // With exactly one fragment, the activity finishes unless a GamesFragment consumes the
        // press through willReturnToHome. With more fragments, only the default back handling
        // runs.
        if (getSupportFragmentManager().getFragments().size() == 1) {
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof GamesFragment) if (((GamesFragment) fragment).willReturnToHome()) return;
            finish();
        }
        super.onBackPressed();
    }

    public void initSofaBanners(View root) {
        // Each banner lookup has its own try, so a root without one banner still gets the other
        // wired; exceptions are swallowed silently.
        try {
            root.findViewById(R.id.sofa_banner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSofaScore();
                }
            });
        } catch (Exception e) {

        }
        try {
            root.findViewById(R.id.sofa_banner_live).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip the redirect notice once the user has ticked the checkbox
                    if (getSharedPreferences(getPackageName() + "trfegfr45", Context.MODE_PRIVATE).getBoolean("show123", false)) {
                        openSofaScore();
                        return;
                    }
                    View checkBoxView = View.inflate(MainActivity.this, R.layout.checkbox, null);
                    CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
                    // The flag is written synchronously with commit on every change, even if the
                    // user then picks No.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> getSharedPreferences(getPackageName() + "trfegfr45", Context.MODE_PRIVATE).edit().putBoolean("show123", isChecked).commit());
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Redirect Notice");
                    // The dialog is not cancelable, so it can only be dismissed with Yes or No.
                    builder.setMessage("This will redirect to SofaScore. Continue?").setView(checkBoxView)
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    openSofaScore();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {

        }
    }

    public void openSofaScore() {
        // The job is scheduled only when registerClick returns true on API 21 or newer; the link
        // opens in every case.
        if (SofaClickChecker.registerClick(this))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) SofaClickJobScheduler.scheduleJob(this);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SOFA_LINK)));
    }
}
