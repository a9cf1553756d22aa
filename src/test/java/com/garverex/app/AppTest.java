/*
 * Robolectric tests of the whole app: each starts TipsServer on its fixed loopback port with a
 * feed file, builds MainActivity, polls until the loading view is gone, then checks views,
 * fragments, toasts, started intents and jobs. Network work runs on real threads, so tests poll
 * with waitFor and drain the paused main looper with idle.
 */
package com.garverex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garverex.app.clickchecker.SofaClickChecker;
import com.garverex.app.clickchecker.SofaClickJobScheduler;
import com.garverex.app.util.AppUtils;
import com.garverex.app.util.GlobalSingleton;
import com.garverex.app.util.storage.Tip;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.TipsServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Resolved against the working directory the tests run in.
     */
    static final String FEED = "stubs/feed.json";
    HttpServer server;
    MainActivity activity;

    /**
     * Frees the fixed port for the next test, even after a failure; tests that stop the server
     * themselves set it to null.
     */
    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    // Serves the feed file on loopback as the tips server, starts the app and waits while it loads.
    void start(String feed) throws Exception {
        server = TipsServer.start(feed);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The failing-server test relies on the loading view also being hidden after the last
        // failed attempt.
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms of real time while moving the main looper's clock 20 ms, so posted and
        // delayed work both run; after 500 polls, about 10 s, it fails with "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // Runs what the main thread has due, and lets the drawer's animation end.
    void idle() {
        // computeScroll advances the drawer's settle animation by the elapsed clock time; two
        // rounds let chained posted steps finish.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.findViewById(R.id.drawer).computeScroll();
        }
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        ((ViewGroup) drawer.getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsWithLayoutAndSideMenu() throws Exception {
        start(FEED);
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));
        openDrawer();
        assertEquals("Privacy Policy", text(R.id.menu_4));
        // Exists only if NotificationHandler.init ran during start.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("tips"));
    }

    @Test
    public void onlineStartShowsTheGamesSorted() throws Exception {
        start(FEED);
        ArrayList<String> times = new ArrayList<>();
        for (Tip tip : GlobalSingleton.getInstance().games)
            times.add(tip.time);
        // Latest day first, and each day's tips from earliest to latest, as AppUtils.sortHours
        // orders them.
        assertEquals(Arrays.asList("2026-12-17 13:30", "2026-12-17 16:00", "2026-12-17 18:30", "2026-12-17 21:00",
                "2026-12-16 19:00", "2026-12-16 20:45", "2026-12-15 18:00"), times);
        assertEquals("2026-12-17", text(R.id.day));
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void failingServerRetriesThenShowsTheError() throws Exception {
        start("stubs/missing.json");
        // The missing file makes the server answer 500, so every attempt fails; the test expects
        // the retry toast and then the error view.
        assertEquals("Please Wait, Loading...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_GAMES"));
    }

    @Test
    public void offlineStartWaitsForTheNetwork() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Saved so the network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the check at onStart reports disconnected, giving the toast and
        // no games fragment.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(FEED);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("F_GAMES"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Reaches BaseActivity's receiver, whose check now finds a network and reports connected,
        // after which the games fragment is expected.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("F_GAMES") != null);
    }

    @Test
    public void sortAndSettledDayRules() {
        Tip early = tip("2026-12-15 09:00", "1"), late = tip("2026-12-15 21:00", "0"), next = tip("2026-12-16 08:00", null);
        // Input late, early, next: next is on a later day so it leads, then early (09:00) and late
        // (21:00) of their day.
        assertEquals(Arrays.asList(next, early, late), AppUtils.sortHours(new ArrayList<>(Arrays.asList(late, early, next))));
        // early and late hold "1" and "0", both numbers; next's null win makes the second list
        // unsettled.
        assertTrue(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(early, late))));
        assertFalse(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(early, next))));
    }

    Tip tip(String time, String win) {
        Tip tip = new Tip();
        tip.time = time;
        tip.win = win;
        return tip;
    }

    @Test
    public void daysPageWithTheArrows() throws Exception {
        File feed = File.createTempFile("feed", ".json");
        // Two games on two different days, neither shown on the first page, which the test expects
        // to be Today with the no-games view.
        Files.write(feed.toPath(), ("[{\"time\":\"2026-12-15 18:00\",\"title\":\"A - B\",\"score\":\"1-0\",\"odd\":\"1.5\",\"win\":\"1\"},"
                + "{\"time\":\"2026-12-14 18:00\",\"title\":\"C - D\",\"score\":\"?\",\"odd\":\"2\"}]").getBytes());
        start(feed.getPath());
        View left = activity.findViewById(R.id.left), right = activity.findViewById(R.id.right);
        assertEquals("Today", text(R.id.day));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_games).getVisibility());
        // At the newest page the right arrow is at half alpha and clicking it leaves the page
        // unchanged.
        assertEquals(0.5f, right.getAlpha(), 0);
        assertEquals(1f, left.getAlpha(), 0);
        click(R.id.right);
        assertEquals("Today", text(R.id.day));
        click(R.id.left);
        assertEquals("2026-12-15", text(R.id.day));
        assertEquals(1f, right.getAlpha(), 0);
        // The first click reaches the older feed day; the second, already at the oldest page,
        // changes nothing and the left arrow dims.
        click(R.id.left);
        click(R.id.left);
        assertEquals("2026-12-14", text(R.id.day));
        assertEquals(0.5f, left.getAlpha(), 0);

        // Back returns straight to Today rather than one page at a time; the next back finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("Today", text(R.id.day));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsShowTheirTipsSettledAndOpen() throws Exception {
        start(FEED);
        // Rows 0 to 3 are expected to be a won, a push, a lost and an open tip of the sorted feed.
        View won = row(0), push = row(1), lost = row(2), open = row(3);
        assertEquals("Odd - push", ((TextView) push.findViewById(R.id.odd)).getText().toString());
        assertEquals(R.drawable.push, icon(push));
        assertEquals("13:30 Premier League Brentford   2 Fulham   1 Home win Odd - 1.80", texts(won));
        assertEquals(R.drawable.won, icon(won));
        assertEquals(View.VISIBLE, won.findViewById(R.id.s4).getVisibility());
        assertEquals(View.INVISIBLE, won.findViewById(R.id.s5).getVisibility());
        assertEquals(View.GONE, won.findViewById(R.id.sofa_banner_live).getVisibility());
        assertEquals("Roma   -", ((TextView) open.findViewById(R.id.team_1)).getText().toString());
        assertEquals(R.drawable.fail, icon(lost));
        assertEquals(View.GONE, lost.findViewById(R.id.s1).getVisibility());
        assertEquals(R.drawable.undisputed, icon(open));
        // Only the open tip shows the live banner.
        assertEquals(View.VISIBLE, open.findViewById(R.id.sofa_banner_live).getVisibility());
    }

    View row(int position) {
        ListView list = activity.findViewById(R.id.list);
        // Builds the row anew with no view to recycle, so it does not depend on what the ListView
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    int icon(View row) {
        // Compares by the drawable's resource id, read from the Robolectric shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.m_icon)).getDrawable()).getCreatedFromResId();
    }

    String texts(View row) {
        String texts = "";
        for (int id : new int[]{R.id.date, R.id.league, R.id.team_1, R.id.team_2, R.id.prediction, R.id.odd})
            texts += " " + ((TextView) row.findViewById(id)).getText();
        return texts.trim();
    }

    @Test
    public void sideMenuItems() throws Exception {
        start(FEED);
        String store = activity.getString(R.string.store_link);
        click(R.id.menu_1);
        // The started intent is the chooser; the share intent sits inside it under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.menu_2);
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.menu_5);
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail chooser's inner intent carries the address as the scheme-specific part of its
        // data.
        assertEquals("contact@mail.example", email.getData().getSchemeSpecificPart());

        // Title and page address pairs for menu_3 and menu_4, read as pages[2*i] and pages[2*i+1].
        String[] pages = {"Terms and Conditions", "http://docs.example/apps/terms/tc.html", "Privacy Policy", "http://docs.example/apps/terms/pp.html"};
        for (int i = 0; i < 2; i++) {
            click(i == 0 ? R.id.menu_3 : R.id.menu_4);
            assertEquals(pages[2 * i], text(R.id.title));
            assertEquals(pages[2 * i + 1], shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
            // Pops the text page so the next menu item opens from the games screen.
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void backClosesTheDrawerThenTheTextPageThenTheApp() throws Exception {
        start(FEED);
        openDrawer();
        activity.onBackPressed();
        idle();
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START));
        click(R.id.menu_3);
        activity.onBackPressed();
        idle();
        // With the text page popped its WebView is gone from the hierarchy.
        assertNull(activity.findViewById(R.id.web));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scoreBannerOpensTheLinkAndSchedulesOneJobABatch() throws Exception {
        start(FEED);
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        click(R.id.sofa_banner);
        assertEquals(MainActivity.SOFA_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, scheduler.getPendingJob(1).getNetworkType());
        // First click: pending goes 0 to 1, so a job is scheduled. After cancelAll the second
        // click makes it 2, which schedules nothing; the count waits for the next report.
        scheduler.cancelAll();
        click(R.id.sofa_banner);
        assertEquals(MainActivity.SOFA_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(scheduler.getPendingJob(1));
        assertEquals(2, activity.getSharedPreferences("sofa_clicks", 0).getInt("pending", 0));
    }

    @Test
    public void liveBannerAsksUntilTheCheckboxIsTicked() throws Exception {
        start(FEED);
        View live = row(3).findViewById(R.id.sofa_banner_live);
        live.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redirect Notice", shadowOf(dialog).getTitle());
        // Positive without the checkbox opens the link, and the notice stays for later clicks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.SOFA_LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        live.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking the checkbox and pressing Negative opens nothing, but later clicks skip the
        // dialog: the latest dialog stays the same one and the link opens at once.
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        live.performClick();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.SOFA_LINK, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clickJobReportsThePendingCountOrKeepsIt() throws Exception {
        server = TipsServer.start(FEED);
        Context context = RuntimeEnvironment.getApplication();
        // Called directly, so no job is scheduled and runJob starts it by hand; each Robolectric
        // test gets fresh preferences, so pending is 2.
        SofaClickChecker.registerClick(context);
        SofaClickChecker.registerClick(context);
        // clicks is a static total that outlives tests, so the check compares with its value
        // before the job.
        int reported = TipsServer.clicks.get();
        // The server took the post: no retry asked, total up by 2 and the key removed.
        assertFalse(runJob());
        assertEquals(reported + 2, TipsServer.clicks.get());
        assertEquals(0, context.getSharedPreferences("sofa_clicks", 0).getInt("pending", 0));

        // With the port closed the POST throws an IOException, so the job asks for a retry and the
        // count stays 1.
        server.stop(0);
        server = null;
        SofaClickChecker.registerClick(context);
        assertTrue(runJob());
        assertEquals(1, context.getSharedPreferences("sofa_clicks", 0).getInt("pending", 0));
    }

    // Runs the click job as the system would; true when it asks to be retried.
    boolean runJob() throws InterruptedException {
        // Each call creates a new service, so the shadow's finished flag starts false.
        SofaClickJobScheduler job = Robolectric.setupService(SofaClickJobScheduler.class);
        job.onStartJob(null);
        waitFor(() -> shadowOf(job).getIsJobFinished());
        return shadowOf(job).getIsRescheduleNeeded();
    }
}
