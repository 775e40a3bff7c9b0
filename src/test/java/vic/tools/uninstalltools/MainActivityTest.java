/*
 * Drives MainActivity under Robolectric through a shadow package manager: startWithAppsInstalled
 * installs the apps and launches the activity, and the tests act only through the UI helpers.
 * Tapping rows, typing into the search field, choosing delete and pressing back are each followed
 * by idle where results arrive asynchronously. Assertions then read the list's rows, the toolbar,
 * toasts, the intents the activity started and the receivers it registered. A tick belongs to an
 * app and not to a row position, and delete acts only on ticked apps the filter still shows.
 */
package vic.tools.uninstalltools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import vic.tools.uninstalltools.activity.MainActivity;

/**
 * Each test starts MainActivity as the launcher does, on a device holding two user apps and one
 * system app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit gives each test a new folder and removes it afterwards, so the fake APK files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can recreate the activity or run it through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startWithAppsInstalled() throws Exception {
        // The size becomes the APK file's length, and the list's size column matches it in decimal
        // megabytes: 1234567 bytes shows as 1.23 MB and 2000000 as 2.00 MB.
        install("com.example.camera", "Camera", 1234567, 0);
        install("com.example.notes", "Notes", 2000000, 0);
        // FLAG_SYSTEM marks this package as a system app, so it should not appear; the list
        // therefore counts two rows.
        install("com.example.settings", "Settings", 10, ApplicationInfo.FLAG_SYSTEM);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup runs create, start, resume and makes the activity visible, so the toolbar menu and
        // its SearchView exist afterwards.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // Lets any queued loading finish before a test reads the list.
        idle();
    }

    private void install(String packageName, String label, long size, int flags) throws Exception {
        File apk = folder.newFile(packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength grows the empty file to exactly size bytes without writing content.
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // Points the package at the file just sized.
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs what is queued, the adapter filter's own thread included. */
    private void idle() {
        // Background loopers run first and the main looper last, so results that the filter thread
        // posts back to the main thread are delivered before a test reads the list.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        ShadowLooper.idleMainLooper();
    }

    private ListView list() {
        return activity.findViewById(R.id.main_listView);
    }

    /**
     * position is a child index among the laid-out rows; with two short rows it matches the
     * adapter position.
     */
    private TextView rowText(int position, int id) {
        return list().getChildAt(position).findViewById(id);
    }

    private CheckBox rowBox(int position) {
        return list().getChildAt(position).findViewById(R.id.list_item_appCheckbox);
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    private SearchView searchView() {
        return (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Uses the same android:id name lookup as SearchViewFormatter to reach the SearchView's
     * built-in children.
     */
    private <T extends View> T searchPart(String name) {
        return searchView().findViewById(activity.getResources().getIdentifier("android:id/" + name, null, null));
    }

    private int iconOf(String name) {
        // Gives the resource id the shown drawable was built from, so icons can be compared with
        // resource constants.
        return shadowOf(this.<ImageView>searchPart(name).getDrawable()).getCreatedFromResId();
    }

    private void type(String text) {
        // Setting text on the inner field fires the SearchView's query-change handling just as
        // typing would, and idle then waits for the filter result.
        this.<TextView>searchPart("search_src_text").setText(text);
        idle();
    }

    private void tap(int position) {
        shadowOf(list()).performItemClick(position);
        idle();
    }

    private void delete() {
        // Triggers the delete menu item as if the user had selected it.
        toolbar().getMenu().performIdentifierAction(R.id.menu_delete, 0);
    }

    private void back() {
        // A full press needs both the down and the up event for the activity's back handling to
        // run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void assertUninstallRequested(String packageName) {
        // getNextStartedActivity removes the earliest recorded intent, so repeated calls walk the
        // started activities in order and give null once none remain.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.getAction());
        assertEquals(Uri.parse("package:" + packageName), request.getData());
    }

    @Test
    public void startShowsToolbarAsActionBarWithListAndMenu() {
        assertEquals("Uninstall apps", activity.getSupportActionBar().getTitle().toString());
        // Relies on the title TextView being the toolbar's first child.
        TextView title = (TextView) toolbar().getChildAt(0);
        assertEquals("Uninstall apps", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(2, list().getCount());
        assertTrue(searchView() != null);
        assertTrue(toolbar().getMenu().findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void listShowsEachUserAppButNotSystemAppsOrItself() {
        assertEquals(2, list().getChildCount());
        assertEquals("Camera", rowText(0, R.id.list_item_appName).getText().toString());
        assertEquals("Version: 1.0", rowText(0, R.id.list_item_appVer).getText().toString());
        assertEquals("1.23 MB", rowText(0, R.id.list_item_appSize).getText().toString());
        assertTrue(((ImageView) list().getChildAt(0).findViewById(R.id.list_item_appIcon)).getDrawable() != null);
        assertFalse(rowBox(0).isChecked());
        assertEquals("Notes", rowText(1, R.id.list_item_appName).getText().toString());
        assertEquals("2.00 MB", rowText(1, R.id.list_item_appSize).getText().toString());
    }

    @Test
    public void tappingRowTicksAndTappingAgainUnticksAndTicksOutliveTheFilter() {
        // Trace: Notes is ticked, then unticked; the filter "note" leaves only Notes at position
        // 0, tap(0) ticks it, and clearing the filter shows it back at position 1 still ticked.
        tap(1);
        assertTrue(rowBox(1).isChecked());
        assertFalse(rowBox(0).isChecked());
        tap(1);
        assertFalse(rowBox(1).isChecked());
        type("note");
        tap(0);
        type("");
        assertTrue(rowBox(1).isChecked());
    }

    @Test
    public void searchKeepsNamesContainingTextInAnyCaseAndClearingShowsAll() {
        // These first checks confirm the look SearchViewFormatter applied: white text, no
        // suggestions, the framework search icon and the white close icon.
        TextView field = searchPart("search_src_text");
        assertEquals(Color.WHITE, field.getCurrentTextColor());
        assertEquals(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
        assertEquals(android.R.drawable.ic_menu_search, iconOf("search_mag_icon"));
        assertEquals(R.mipmap.ic_close_white_48dp, iconOf("search_close_btn"));
        // "aMe" matches "Camera" through "ame" in any case, but not "Notes".
        type("aMe");
        assertEquals(1, list().getCount());
        assertEquals("Camera", rowText(0, R.id.list_item_appName).getText().toString());
        type("");
        assertEquals(2, list().getCount());
    }

    @Test
    public void deleteUninstallsEachTickedRowShownAndNothingWhenNoneIsTicked() {
        // With nothing ticked, delete starts no activity.
        delete();
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(0);
        tap(1);
        // Both apps are ticked, but the filter hides Notes, so only Camera's uninstall is
        // requested and the next started intent is null.
        type("cam");
        delete();
        assertUninstallRequested("com.example.camera");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void removedPackageReloadsListAndClearsSearch() {
        // "o" matches only Notes, the app that is then removed.
        type("o");
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        idle();
        // The broadcast clears the query and reloads the list, leaving only Camera.
        assertEquals("", searchView().getQuery().toString());
        assertEquals(1, list().getCount());
        assertEquals("Camera", rowText(0, R.id.list_item_appName).getText().toString());
    }

    @Test
    public void backWarnsThenExitsWithinTwoSecondsAndWarnsAgainAfter() throws Exception {
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Sleeping past the two-second window makes the next press warn again instead of exiting,
        // so two toasts are counted.
        Thread.sleep(2200);
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // This press falls within two seconds of the last warning, so the activity finishes.
        back();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, no broadcast receiver may remain registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void recreatedActivityKeepsToolbarAsActionBarSoSearchAndDeleteStillWork() {
        controller.recreate();
        // recreate builds a new instance, so the field must be refreshed before the helpers look
        // up views.
        activity = controller.get();
        idle();
        assertEquals("Uninstall apps", toolbar().getTitle().toString());
        tap(0);
        // Upper-case "CAM" still matches "Camera", showing the search field works after
        // recreation.
        type("CAM");
        assertEquals(1, list().getCount());
        delete();
        assertUninstallRequested("com.example.camera");
    }
}
