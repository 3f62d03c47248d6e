/*
 * Checks Splash under Robolectric in two cases. With no active network it shows a toast and
 * finishes. When Backend.storePage reports a version set through the system property
 * stubs.storeversion, an "Update App!" dialog appears; its negative button leads to Home and its
 * positive button to the market page.
 */
package com.calmeza.whatsad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calmeza.whatsad.Splash.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutNetworkSplashAsksForInternetAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how the shadow models having no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // setup() runs create, start and resume, so the toast and finish() checked below must come
        // from those callbacks.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertNotNull(splash.findViewById(R.id.avi));
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNewerVersionInTheStoreOffersTheUpdate() {
        Harness.freshStart();
        System.setProperty("stubs.storeversion", "1.1");
        try {
            Robolectric.buildActivity(Splash.class).setup();
            // The dialog is not expected when setup() returns; the condition holds only once
            // ShadowDialog has recorded one.
            Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Update App!", ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(Home.class.getName(), Harness.nextStarted().getComponent().getClassName());

            Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
            // The first offer is still the latest dialog, so only a dialog differing from it shows
            // that the second Splash made its own.
            Harness.waitFor(() -> ShadowDialog.getLatestDialog() != offer);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent market = Harness.nextStarted();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.calmeza.whatsad", market.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            // Cleared in finally so that a failed assertion does not leave 1.1 as the store
            // version for later tests.
            System.clearProperty("stubs.storeversion");
        }
    }
}
