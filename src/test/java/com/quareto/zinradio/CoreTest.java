/*
 * Checks in one launch that Core has put its three panels under the root layout, shows the
 * lifetime usage title, created the playback notification channel, bound six settings switches and
 * the player buttons, filters the list from the search field and cleared it again, and started the
 * service with a player and media session.
 */
package com.quareto.zinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.settings.PlayerPanel;
import app.ui.settings.SettingsPanel;

/** Core starts as the program joins it: panels, settings switches, media buttons, search, service. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest extends StubTest {

    @Test
    public void startsWired() {
        // Launched without waiting, so the checks up to the station-list wait run before the
        // stations arrive.
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_MAIN));
        Core core = host.core;
        assertSame(core.rootLayout, core.screens.viewHolder.panel.getParent());
        assertSame(core.rootLayout, core.screens.controlsHolder.panel.getParent());
        assertSame(core.rootLayout, core.screens.titleView.panel.getParent());
        assertTrue(host.text(R.id.titleUsageText).startsWith("Lifetime data: "));
        NotificationManager nm = (NotificationManager) core.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("ZinRadioPlayback"));

        assertEquals(6, SettingsPanel.toggles.length);
        // toggles is static, so these are the switches bound by the Core just launched.
        for (SettingsPanel.SettingsToggle toggle : SettingsPanel.toggles) assertNotNull(toggle.switchView);
        PlayerPanel home = core.screens.viewHolder;
        assertTrue(home.playButton.hasOnClickListeners() && home.stopButton.hasOnClickListeners()
                && home.nextButton.hasOnClickListeners() && home.previousButton.hasOnClickListeners()
                && home.favoriteButton.hasOnClickListeners());

        host.waitFor("the station list", host::listShown);
        // Setting the text alone re-sorts the list; "rock" brings Rock FM to the top.
        home.searchField.setText("rock");
        assertEquals("Rock FM", host.names().get(0));
        // The repeat button clears the search field.
        home.repeatButton.performClick();
        assertEquals("", home.searchField.getText().toString());

        // Already non-null because launch delivered Core's start request and created the service.
        assertNotNull(host.service.player);
        assertNotNull(host.service.mediaSession);
    }
}
