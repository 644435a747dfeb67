/*
 * Exercises favourites saved to shared preferences, search and genre tabs reordering the list,
 * share chooser intents and incoming share links, the settings panel's dependent switches and
 * discard prompt, the rotation-driven dock, and StationComparator's ordering. Helpers read the
 * latest AlertDialog's list, click its items and read which drawable resource the favourite button
 * shows. StationComparator's filters are static, so the test that sets them resets both at its
 * end.
 */
package com.quareto.zinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.settings.AnimatedPanel;
import app.ui.settings.PlayerPanel;
import app.ui.settings.SettingsPanel;
import c.c.a.tasks.StationComparator;
import playback.Station;

/** Favourites, search, share, share links, settings, dock. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends StubTest {

    static AlertDialog dialog() {
        // The most recent dialog shown in the process, cast on the assumption it is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String item(int index) {
        return dialog().getListView().getAdapter().getItem(index).toString();
    }

    static void pick(int index) {
        ListView list = dialog().getListView();
        // performItemClick needs a row view; getView builds a fresh one from the adapter, which is
        // enough to fire the click listener.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    static int icon(AppHost host) {
        // The resource id the drawable was created from, so tests can compare with R.drawable
        // values.
        return shadowOf(host.core.screens.viewHolder.favoriteButton.getUnderlyingImage().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favourites() {
        // The stub refuses the list, so the app is unsynchronised when the favourite button is
        // pressed.
        server.refuseList = true;
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_MAIN));
        host.core.screens.viewHolder.favoriteButton.performClick();
        host.waitFor("the refusal", () -> host.banner().equals("Unable to favorite while un-synchronised."));
        // Allowing the list again lets a later sync succeed.
        server.refuseList = false;
        host.waitFor("the station list", host::listShown);

        SharedPreferences saved = host.core.getSharedPreferences("TheZinRadioStations_favorites", 0);
        host.play("Jazz Café");
        assertEquals(R.drawable.icon_heart, icon(host));
        host.core.screens.viewHolder.favoriteButton.performClick();
        host.waitFor("the favourite first", () -> host.names().get(0).equals("Jazz Café"));
        // Favourites are saved under indexed keys such as fav_0, with FavCount as a string.
        assertEquals("Jazz Café", saved.getString("fav_0", null));
        host.waitFor("the check mark", () -> icon(host) == R.drawable.checkmark);

        host.row("Rock FM").performLongClick();
        assertEquals("Add to Favourites", item(0));
        assertEquals("Share via", item(1));
        pick(0);
        // The newly added favourite goes first, ahead of Jazz Café.
        assertEquals(Arrays.asList("Rock FM", "Jazz Café"), host.names().subList(0, 2));
        assertEquals("2", saved.getString("FavCount", null));
        // One step runs the work the pick posted before the row is long-pressed again.
        host.step();
        host.row("Rock FM").performLongClick();
        assertEquals("Un-favorite", item(0));
        pick(0);
        assertEquals("1", saved.getString("FavCount", null));

        host.core.screens.viewHolder.favoriteButton.performClick();
        host.waitFor("the heart", () -> icon(host) == R.drawable.icon_heart);
        // The button on the playing station removes Jazz Café, the last favourite, leaving a count
        // of 0.
        assertEquals("0", saved.getString("FavCount", null));
    }

    @Test
    public void search() {
        AppHost host = AppHost.started();
        PlayerPanel home = host.core.screens.viewHolder;
        // A touch down at (10, 10) shows the search controls at once; phase reaches 1 only after
        // the animation.
        home.searchField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, home.controlsLayout.getVisibility());
        assertEquals(View.VISIBLE, home.shuffleButton.getVisibility());
        host.waitFor("the search controls", () -> home.scrollState.phase == 1);

        home.searchField.setText("cafe");
        // The unaccented query "cafe" still ranks Jazz Café first.
        assertEquals("Jazz Café", host.names().get(0));
        home.searchField.setText("talk");
        assertEquals("Rock FM", host.names().get(0));
        home.secondTabButton.performClick();
        assertEquals("News 24/7", host.names().get(0));
        // The active tab is tinted darkCyan and the other lighterGray.
        assertEquals(ContextCompat.getColor(host.core, R.color.settings_darkCyan), home.secondTabButton.getBackgroundTintList().getDefaultColor());
        assertEquals(ContextCompat.getColor(host.core, R.color.lighterGray), home.firstTabButton.getBackgroundTintList().getDefaultColor());
        home.firstTabButton.performClick();
        assertEquals("Rock FM", host.names().get(0));

        home.repeatButton.performClick();
        assertEquals("", home.searchField.getText().toString());
        home.shuffleButton.performClick();
        // The shuffle button closes the controls: phase back to 0 and the layout GONE.
        host.waitFor("the controls closed", () -> home.scrollState.phase == 0 && home.controlsLayout.getVisibility() == View.GONE);

        home.searchField.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitFor("the search controls", () -> home.scrollState.phase == 1);
        // Back also closes open search controls.
        host.core.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitFor("the controls closed", () -> home.scrollState.phase == 0 && home.controlsLayout.getVisibility() == View.GONE);
    }

    static String shared(AppHost host) {
        Intent chooser = shadowOf(host.core).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is EXTRA_TEXT of the intent wrapped inside the chooser.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void share() {
        AppHost host = AppHost.started();
        host.play("Jazz Café");
        host.row("Jazz Café").findViewById(R.id.button_share).performClick();
        // The space in the name is percent-encoded in the shared link.
        assertEquals("http://stations.example/radio/share/station_Jazz%20Café.html", shared(host));
        // shareChecks shows the app also requested the share page for the encoded name.
        host.waitFor("the share check", () -> server.shareChecks.contains("Jazz%20Café"));

        host.row("News 24/7").performLongClick();
        // Item 1 of the long-press menu is "Share via".
        pick(1);
        // The "/" in "News 24/7" is written as "_forward_slash" in the link.
        assertEquals("http://stations.example/radio/share/station_News%2024_forward_slash7.html", shared(host));
        host.waitFor("the share check", () -> server.shareChecks.contains("News%2024_forward_slash7"));
    }

    @Test
    public void opensShareLinks() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://stations.example/radio/share/station_News%2024_forward_slash7.html"));
        // The manifest must resolve a share link to Core.
        assertEquals(Core.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AppHost host = new AppHost().launch(link);
        host.waitFor("the shared station", () -> host.text(R.id.nowplaying_name).equals("News 24/7"));

        // newIntent hands a second link to the running activity, which switches station.
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://stations.example/radio/share/station_Jazz%20Café.html")));
        host.waitFor("the second shared station", () -> host.text(R.id.nowplaying_name).equals("Jazz Café"));
    }

    @Test
    public void settings() {
        AppHost host = AppHost.started();
        SettingsPanel settings = host.core.screens.controlsHolder;
        host.core.findViewById(R.id.titleSettingsButton).performClick();
        // Opening marks the panel animating and makes it visible immediately.
        assertTrue(settings.animating);
        assertEquals(View.VISIBLE, settings.panel.getVisibility());
        // Toggle 2 is enabled only while toggle 1 is checked.
        assertFalse(SettingsPanel.toggles[2].switchView.isEnabled());
        SettingsPanel.toggles[1].switchView.setChecked(true);
        assertTrue(SettingsPanel.toggles[2].switchView.isEnabled());
        SettingsPanel.toggles[1].switchView.setChecked(false);
        assertFalse(SettingsPanel.toggles[2].switchView.isEnabled());
        SettingsPanel.toggles[1].switchView.setChecked(true);
        SettingsPanel.toggles[3].switchView.setChecked(true);
        settings.fab.performClick();
        SharedPreferences saved = host.core.getSharedPreferences("TheZinRadioStations_preferences", 0);
        // The save writes each preference as the string "true" or "false".
        assertEquals("true", saved.getString("P_WATCHMODE", null));
        assertEquals("true", saved.getString("P_SYNC", null));
        assertEquals("false", saved.getString("P_USEANIMATIONS", null));
        host.waitFor("the panel closed", () -> settings.panel.getVisibility() == View.GONE && !settings.animating);

        host.core.findViewById(R.id.titleSettingsButton).performClick();
        SettingsPanel.toggles[4].switchView.setChecked(true);
        host.core.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with an unsaved change asks before leaving; the positive button discards it.
        assertEquals("Are you sure you want to leave? Your changes aren't saved.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("the panel closed", () -> settings.panel.getVisibility() == View.GONE && !settings.animating);
        // The discarded change to toggle 4 is undone while the saved toggle 3 keeps its value.
        assertFalse(SettingsPanel.toggles[4].switchView.isChecked());
        assertTrue(SettingsPanel.toggles[3].switchView.isChecked());

        AppHost.started();
        // toggles is static, so after the new launch these reads show the saved values loaded by
        // the new Core.
        assertTrue(SettingsPanel.toggles[1].switchView.isChecked());
        assertTrue(SettingsPanel.toggles[2].switchView.isEnabled());
        assertTrue(SettingsPanel.toggles[3].switchView.isChecked());
        assertFalse(SettingsPanel.toggles[4].switchView.isChecked());
    }

    static boolean flag(AppHost host, int flag) {
        // Tests one bit of the window's layout flags.
        return (host.core.getWindow().getAttributes().flags & flag) != 0;
    }

    @Test
    public void dock() {
        AppHost host = AppHost.started();
        AnimatedPanel dock = host.core.screens.titleView;
        host.play("Jazz Café");
        // 270 degrees is landscape; with auto-rotate not enabled, no dock appears even after 1700
        // ms.
        host.core.orientationListener.onOrientationChanged(270);
        host.run(1700);
        assertFalse("auto-rotate is off", dock.animating);

        // Turns the system auto-rotate setting on for the rest of the test.
        Settings.System.putInt(host.core.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        host.core.orientationListener.onOrientationChanged(270);
        // Returning to 0 before the delay passes cancels the dock.
        host.core.orientationListener.onOrientationChanged(0);
        host.run(1700);
        assertFalse("turned back in time", dock.animating);

        host.core.orientationListener.onOrientationChanged(270);
        // Holding landscape shows the dock with keep-screen-on set, the station's title, then full
        // screen and the usage text.
        host.waitFor("the dock", () -> dock.animating && dock.panel.getVisibility() == View.VISIBLE);
        assertTrue(flag(host, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals("Jazz Café", dock.titleView.getText().toString());
        host.waitFor("full screen", () -> flag(host, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        host.waitFor("the usage", () -> dock.subtitleView.getText().toString().contains("Listening for"));

        host.core.orientationListener.onOrientationChanged(0);
        // Back to portrait hides the dock and clears both window flags.
        host.waitFor("the dock gone", () -> dock.panel.getVisibility() == View.GONE);
        assertFalse(flag(host, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertFalse(flag(host, WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    static List<String> sorted(String nameFilter, String genreFilter, Station... stations) {
        // The filters are static and read by every StationComparator; the helper sorts a copy so
        // the arguments keep their order.
        StationComparator.nameFilter = nameFilter;
        StationComparator.genreFilter = genreFilter;
        List<Station> list = new ArrayList<>(Arrays.asList(stations));
        Collections.sort(list, new StationComparator());
        List<String> names = new ArrayList<>();
        for (Station s : list) names.add(s.name);
        return names;
    }

    @Test
    public void stationSortRules() {
        Station jazz = new Station("Jazz Café", "u", "Jazz", false, false);
        Station rock = new Station("Rock FM", "u", "Rock", false, true);
        Station classic = new Station("Classic Waves", "u", "Classical Rock", false, false);
        Station abc = new Station("ABC Jazz", "u", "Smooth Jazz", false, false);
        // Name filter "jazz": both Jazz names lead with ABC Jazz ahead, then Rock FM before
        // Classic Waves.
        assertEquals(Arrays.asList("ABC Jazz", "Jazz Café", "Rock FM", "Classic Waves"), sorted("jazz", "", classic, abc, rock, jazz));
        // Genre filter "rock": Rock FM and Classic Waves, whose genres contain Rock, come first.
        assertEquals(Arrays.asList("Rock FM", "Classic Waves", "Jazz Café", "ABC Jazz"), sorted("", "rock", jazz, abc, classic, rock));
        // "cafe" puts Jazz Café first, leaving ABC Jazz second.
        assertEquals("ABC Jazz", sorted("cafe", "", jazz, abc).get(1));
        abc.isFavorite = true;
        // A favourite comes first with no filters set.
        assertEquals(Arrays.asList("ABC Jazz", "Rock FM", "Classic Waves", "Jazz Café"), sorted("", "", jazz, classic, rock, abc));
        // Reset because the static filters would otherwise carry over into later tests.
        StationComparator.nameFilter = "";
        StationComparator.genreFilter = "";
    }
}
