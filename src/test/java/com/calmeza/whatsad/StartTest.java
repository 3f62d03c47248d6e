/*
 * Runs the app against the local Backend and compares Home with Backend.store(): the grid size,
 * the first row's title, the city list with its leading "All" entry, and the view_count rise after
 * an ad click. A second test clears Globals.homeData and opens another Home to see it reload
 * without duplicating cities. A third writes and reads one subcategory through SqliteClass.
 * Globals keeps static state across tests, so each test begins with Harness.freshStart().
 */
package com.calmeza.whatsad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Harness.freshStart();
    }

    @Test
    public void splashReachesHomeWithBackendDataAndCountsAdViews() {
        Home home = Harness.startToHome();
        TwoWayView row1 = home.findViewById(R.id.horizontal1);
        // The row's adapter is filled after startToHome returns, so the test waits for at least
        // one ad before reading item 0.
        Harness.waitFor(() -> row1.getAdapter() != null && row1.getAdapter().getCount() > 0);

        GridView grid = home.findViewById(R.id.categoryGrid);
        assertEquals(Backend.store().categories().size(), grid.getAdapter().getCount());
        String firstRow = ((TextView) home.findViewById(R.id.text1)).getText().toString();
        assertTrue(firstRow, firstRow.equalsIgnoreCase(Backend.store().categories().get(0).getAsJsonObject().get("name").getAsString()));
        // One more than the backend's cities, because index 0 holds the added "All" entry.
        assertEquals(Backend.store().cities().size() + 1, Globals.allcities.size());
        assertEquals("All", Globals.allcities.get(0).getName());
        assertEquals("Lahore", Globals.homegpscity);

        String adId = ((com.calmeza.whatsad.Models.CategoryAds) row1.getAdapter().getItem(0)).getAd_id();
        int views = Backend.store().ad(adId).get("view_count").getAsInt();
        row1.performItemClick(row1.getAdapter().getView(0, null, row1), 0, 0);
        // The count read before the click must rise by exactly one, for example from 5 to 6.
        Harness.waitFor(() -> Backend.store().ad(adId).get("view_count").getAsInt() == views + 1);
    }

    @Test
    public void homeWithoutCachedDataLoadsTheGridAndKeepsOneCityList() {
        Harness.startToHome();
        CitiesCustomClass all = Globals.allcities.get(0);
        Globals.homeData = "";
        GridView grid = Robolectric.buildActivity(Home.class).setup().get().findViewById(R.id.categoryGrid);
        // Comparing by identity with the saved first entry passes only once the city list has been
        // rebuilt.
        Harness.waitFor(() -> grid.getAdapter() != null && Globals.allcities.get(0) != all);
        assertEquals(Backend.store().categories().size(), grid.getAdapter().getCount());
        assertEquals(Backend.store().cities().size() + 1, Globals.allcities.size());
    }

    @Test
    public void subCategoriesAreStoredOnAFreshInstall() {
        SqliteClass db = new SqliteClass(RuntimeEnvironment.getApplication()).open();
        db.insertSubCatData("Cars", "cars.png", "7");
        assertEquals(Arrays.asList("Cars"), db.getSubNamedata());
        assertEquals(Arrays.asList("7"), db.getSubIddata());
        db.close();
    }
}
