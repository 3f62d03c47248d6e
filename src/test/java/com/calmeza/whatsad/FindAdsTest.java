/*
 * Robolectric tests that follow each way of finding an ad, starting from Splash and Home, and
 * check the titles each list shows and the intents it starts. Every test begins from
 * Harness.freshStart. A screen is reached by clicking a view, taking the started intent with
 * Harness.nextStarted and launching it through next(). The helpers shown and row bind a
 * RecyclerView adapter directly to read titles. pick and pickInPopup click items in adapter views
 * and popup lists, and Harness.waitFor pumps the main looper until background loads land.
 */
package com.calmeza.whatsad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Every way to find an ad, from the app's start, ends in a list of the backend's ads and an ad's page. */
@RunWith(RobolectricTestRunner.class)
public class FindAdsTest {

    /**
     * Runs before each test so that ads edited in one test, and globals such as the city list, do
     * not carry into the next.
     */
    @Before
    public void setUp() {
        Harness.freshStart();
    }

    @Test
    public void categoryGridLeadsThroughSubCategoriesToAdsAndAnAdsPage() {
        // deepCopy keeps seed ad "1" unchanged while the copy gets id 13 and its own title, so the
        // sedan list has two ads.
        JsonObject second = Backend.store().ad("1").deepCopy();
        second.addProperty("id", "13");
        second.addProperty("title", "Sedan 2012 manual");
        Backend.store().ads().add(second);
        Home home = Harness.startToHome();
        GridView grid = home.findViewById(R.id.categoryGrid);
        // The first category cell is built through the grid's adapter and clicked, rather than
        // found among the grid's children.
        grid.getAdapter().getView(0, null, grid).performClick();

        ChildCategory vehicles = next();
        assertEquals("Vehicles", text(vehicles, R.id.text_2));
        pick(vehicles.findViewById(R.id.manCatList), 0);
        SubChildCategory cars = next();
        pick(cars.findViewById(R.id.manCatList), 0);
        AllCategories sedans = next();
        RecyclerView list = sedans.findViewById(R.id.my_recycler_view);
        // The seed sedan comes first and the copy, which was added last, comes second.
        assertEquals(Arrays.asList("Sedan 2016 automatic, first owner", "Sedan 2012 manual"), shown(list));
        sedans.findViewById(R.id.search).performClick();
        ((EditText) sedans.findViewById(R.id.searchEdit)).setText("MANUAL");
        // The filter may apply after this call returns, so the test waits for the list to shrink
        // to one row.
        Harness.waitFor(() -> shown(list).size() == 1);
        assertEquals("Sedan 2012 manual", shown(list).get(0));
        // row() builds and binds a fresh row, and clicking it starts AdDetails with the id of the
        // filtered ad, "13".
        row(list, 0).performClick();
        Intent page = Harness.nextStarted();
        assertEquals(AdDetails.class.getName(), page.getComponent().getClassName());
        assertEquals("13", page.getStringExtra("ad_id"));

        // Goes back to the Vehicles screen, which is still alive, and picks its second entry. That
        // SubChildCategory lists its ads itself instead of a further level.
        pick(vehicles.findViewById(R.id.manCatList), 1);
        SubChildCategory bikes = next();
        assertEquals(Arrays.asList("Motorbike 125cc 2021"), shown(bikes.findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void homeRowsOpenAdsAndViewAllAndTheCityPickerReloadsThem() {
        Home home = Harness.startToHome();
        TwoWayView vehicles = home.findViewById(R.id.horizontal1);
        // Home rows load in the background, so the test waits until the first row's adapter holds
        // ads.
        Harness.waitFor(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() > 0);
        // The count is kept so the row can be compared with itself after the city changes.
        int ads = vehicles.getAdapter().getCount();
        pick(vehicles, 0);
        Intent page = Harness.nextStarted();
        assertEquals(AdDetails.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("ad_id"));
        home.findViewById(R.id.viewall1).performClick();
        CategoriesInList inLahore = next();
        // View all lists the ads of the current city, which is Lahore after start-up.
        assertEquals("in Lahore", text(inLahore, R.id.text));
        assertEquals(Arrays.asList("Sedan 2016 automatic, first owner"), shown(inLahore.findViewById(R.id.my_recycler_view)));

        home.findViewById(R.id.citieslayout).performClick();
        // The city picker opens as a PopupWindow, and its content is taken from the application's
        // shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SearchView) popup.findViewById(R.id.homecitysearchview)).setQuery("kar", false);
        ListView cities = popup.findViewById(R.id.list);
        Harness.waitFor(() -> cities.getAdapter().getCount() == 1);
        // The query narrows only the adapter, and Globals.allcities still holds all five cities.
        assertEquals(5, Globals.allcities.size());
        // A reload installs a new adapter, which the wait below detects by identity.
        Object before = vehicles.getAdapter();
        pick(cities, 0);
        assertEquals("In Karachi", ((EditText) home.findViewById(R.id.cities)).getText().toString());
        Harness.waitFor(() -> vehicles.getAdapter() != before);
        // The reloaded row has as many ads as before.
        assertEquals(ads, vehicles.getAdapter().getCount());
        home.findViewById(R.id.viewall1).performClick();
        CategoriesInList inKarachi = next();
        assertEquals(Arrays.asList("Motorbike 125cc 2021"), shown(inKarachi.findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void browseAdsListsTheCitysAdsAndItsSearchOpensTheFilter() {
        Home home = Harness.startToHome();
        // Drawer entry 1 opens BrowseAd.
        pick(home.findViewById(R.id.lst_menu_items), 1);
        BrowseAd browse = next();
        assertEquals("in Lahore", text(browse, R.id.areaLocation));
        // All five of the current city's ads are listed.
        assertEquals(Arrays.asList("Sedan 2016 automatic, first owner", "10 Marla house for sale", "Android developer",
                "Labrador puppy", "Five seater sofa set"), shown(browse.findViewById(R.id.my_recycler_view)));
        browse.findViewById(R.id.search).performClick();
        // The search button starts SearchFilter instead of filtering in place.
        assertEquals(SearchFilter.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchFilterSendsKeywordCategoriesPricesAndCityToTheSearch() {
        Home home = Harness.startToHome();
        home.findViewById(R.id.search).performClick();
        SearchFilter filter = next();
        ((EditText) filter.findViewById(R.id.keywordEdit)).setText("flat");
        // Each pick in the category popup opens the next level's list. The picks 1, 0, 1 build the
        // path and ids asserted below.
        filter.findViewById(R.id.categoryEdit).performClick();
        pickInPopup(1);
        pickInPopup(0);
        pickInPopup(1);
        assertEquals("Property-Houses-For Rent", ((EditText) filter.findViewById(R.id.categoryEdit)).getText().toString());
        ((EditText) filter.findViewById(R.id.from)).setText("50000");
        ((EditText) filter.findViewById(R.id.to)).setText("70000");
        ((EditText) filter.findViewById(R.id.cities_auto)).setText("Karachi");
        filter.findViewById(R.id.apply).performClick();

        Intent search = Harness.nextStarted();
        // The chosen category path reaches the search as three id extras.
        assertEquals(Arrays.asList("2", "21", "212"), Arrays.asList(search.getStringExtra("mainid"),
                search.getStringExtra("subid"), search.getStringExtra("subchildid")));
        // The intent has already been taken, so it is launched directly rather than through
        // next().
        HomeSearch results = Harness.launch(search);
        assertEquals(Arrays.asList("Furnished flat for rent"), shown(results.findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void aSecondSearchFromTheSameFilterDropsTheEarlierChildCategory() {
        Harness.startToHome().findViewById(R.id.search).performClick();
        SearchFilter filter = next();
        filter.findViewById(R.id.categoryEdit).performClick();
        // Three picks at position 0 select a full path whose child id, "111", is sent below.
        pickInPopup(0);
        pickInPopup(0);
        pickInPopup(0);
        filter.findViewById(R.id.apply).performClick();
        assertEquals("111", Harness.nextStarted().getStringExtra("subchildid"));
        filter.findViewById(R.id.categoryEdit).performClick();
        // This time only two levels are picked. The field updates once the popup chain closes, so
        // the test waits for the new path text.
        pickInPopup(1);
        pickInPopup(1);
        EditText path = filter.findViewById(R.id.categoryEdit);
        Harness.waitFor(() -> "Property-Plots".equals(path.getText().toString()));
        filter.findViewById(R.id.apply).performClick();
        // Only the plot matches, so the earlier child id "111" did not go with the second search.
        HomeSearch results = next();
        assertEquals(Arrays.asList("5 Marla residential plot"), shown(results.findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void listsAnswerNoMatchWithTheirOwnMessageOrKeepTheirRows() {
        Home home = Harness.startToHome();
        GridView grid = home.findViewById(R.id.categoryGrid);
        // Opens the fourth category cell and follows it to a sub-child with no ads.
        grid.getAdapter().getView(3, null, grid).performClick();
        ChildCategory pets = next();
        pick(pets.findViewById(R.id.manCatList), 0);
        SubChildCategory dogs = next();
        pick(dogs.findViewById(R.id.manCatList), 1);
        AllCategories shepherds = next();
        // An empty list shows the toast and never gets an adapter.
        Harness.waitFor(() -> "You have no add yet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) shepherds.findViewById(R.id.my_recycler_view)).getAdapter());

        home.findViewById(R.id.viewall1).performClick();
        CategoriesInList inLahore = next();
        RecyclerView list = inLahore.findViewById(R.id.my_recycler_view);
        // Lahore lists one ad. A search matching nothing keeps that row instead of clearing the
        // list.
        assertEquals(1, shown(list).size());
        ((EditText) inLahore.findViewById(R.id.searchEdit)).setText("no such title");
        assertEquals(1, shown(list).size());

        home.findViewById(R.id.citieslayout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SearchView) popup.findViewById(R.id.homecitysearchview)).setQuery("fai", false);
        ListView cities = popup.findViewById(R.id.list);
        Harness.waitFor(() -> cities.getAdapter().getCount() == 1);
        pick(cities, 0);
        // Clears the earlier toast so that the wait below can only pass on a new one.
        ShadowToast.reset();
        home.findViewById(R.id.viewall1).performClick();
        CategoriesInList inFaisalabad = next();
        assertEquals("in Faisalabad", text(inFaisalabad, R.id.text));
        Harness.waitFor(() -> "You have no add yet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) inFaisalabad.findViewById(R.id.my_recycler_view)).getAdapter());

        home.findViewById(R.id.search).performClick();
        SearchFilter filter = next();
        ((EditText) filter.findViewById(R.id.keywordEdit)).setText("no such title");
        filter.findViewById(R.id.apply).performClick();
        HomeSearch results = next();
        // A keyword search with no match yields an adapter with zero rows, not a missing adapter.
        assertEquals(0, shown(results.findViewById(R.id.my_recycler_view)).size());
    }

    @Test
    public void homeRowsParseOnlyTheAmountTheyShow() {
        // Blanks ad 1's salary range and ad 7's price. Each row still formats the amount it shows:
        // the price for ad 1 and the salary range for ad 7.
        Backend.store().ad("1").addProperty("salary_range_1", "");
        Backend.store().ad("7").addProperty("price", "");
        Home home = Harness.startToHome();
        assertEquals("Rs 3,250,000", rowPrice(home.findViewById(R.id.horizontal1)));
        assertEquals("Rs 120,000 to 180,000", rowPrice(home.findViewById(R.id.horizontal3)));
    }

    @Test
    public void anAdWithABlankViewCountStillShowsInEveryList() {
        // One blank and one non-numeric view count. Every list below must still show the sedan.
        Backend.store().ad("1").addProperty("view_count", "");
        Backend.store().ad("3").addProperty("view_count", "x");
        List<String> sedan = Arrays.asList("Sedan 2016 automatic, first owner");
        Home home = Harness.startToHome();
        home.findViewById(R.id.viewall1).performClick();
        assertEquals(sedan, shown(FindAdsTest.<CategoriesInList>next().findViewById(R.id.my_recycler_view)));
        pick(home.findViewById(R.id.lst_menu_items), 1);
        // BrowseAd lists more ads, so only its first row is compared.
        assertEquals(sedan, shown(FindAdsTest.<BrowseAd>next().findViewById(R.id.my_recycler_view)).subList(0, 1));
        GridView grid = home.findViewById(R.id.categoryGrid);
        grid.getAdapter().getView(0, null, grid).performClick();
        ChildCategory vehicles = next();
        pick(vehicles.findViewById(R.id.manCatList), 0);
        pick(FindAdsTest.<SubChildCategory>next().findViewById(R.id.manCatList), 0);
        assertEquals(sedan, shown(FindAdsTest.<AllCategories>next().findViewById(R.id.my_recycler_view)));
        pick(vehicles.findViewById(R.id.manCatList), 1);
        assertEquals(Arrays.asList("Motorbike 125cc 2021"),
                shown(FindAdsTest.<SubChildCategory>next().findViewById(R.id.my_recycler_view)));
        home.findViewById(R.id.search).performClick();
        SearchFilter filter = next();
        ((EditText) filter.findViewById(R.id.keywordEdit)).setText("sedan");
        filter.findViewById(R.id.apply).performClick();
        assertEquals(sedan, shown(FindAdsTest.<HomeSearch>next().findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void listsShowTheirRowsBeforeTheCityListHasLoaded() {
        Home home = Harness.startToHome();
        // Clearing the cities after Home has loaded stands for a city list that has not arrived
        // yet.
        Globals.allcities.clear();
        home.findViewById(R.id.viewall1).performClick();
        CategoriesInList inLahore = next();
        assertEquals(Arrays.asList("Sedan 2016 automatic, first owner"), shown(inLahore.findViewById(R.id.my_recycler_view)));
    }

    @Test
    public void theFilterLoadsTheCategoriesWhenNoneAreCached() {
        Harness.startToHome().findViewById(R.id.search).performClick();
        SearchFilter filter = next();
        // An empty homeData makes the filter fetch categories itself. The first pick then sets
        // cat_id to "1".
        Globals.homeData = "";
        filter.findViewById(R.id.categoryEdit).performClick();
        pickInPopup(0);
        assertEquals("1", filter.cat_id);
    }

    static String rowPrice(TwoWayView row) {
        // Builds the first cell of a home row through its adapter and reads its price text.
        Harness.waitFor(() -> row.getAdapter() != null && row.getAdapter().getCount() > 0);
        return ((TextView) row.getAdapter().getView(0, null, row).findViewById(R.id.price)).getText().toString();
    }

    /** Picks an entry of the newest popup list, once it is open. */
    static void pickInPopup(int position) {
        // Waits until the popup has more entries than the position before picking.
        Harness.waitFor(() -> popupList() != null && popupList().getAdapter().getCount() > position);
        ListView list = popupList();
        pick(list, position);
        // A pick closes the list or replaces it with the next level. Waiting for a different list
        // keeps consecutive calls from clicking the old one.
        Harness.waitFor(() -> popupList() != list);
    }

    static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null unless the latest popup is showing and its content is itself a ListView.
        return popup != null && popup.isShowing() && popup.getContentView() instanceof ListView ? (ListView) popup.getContentView() : null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() {
        // The cast is unchecked, so asking for the wrong activity type fails with a
        // ClassCastException where the caller assigns it.
        return (T) Harness.launch(Harness.nextStarted());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void pick(AdapterView<?> list, int position) {
        // The item view comes from the adapter, and the position doubles as the id passed to the
        // item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The row the list shows at a position, as the adapter draws it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is always created with view type 0, bound at the position, and its first
        // child is returned, which is the view that takes row clicks.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return ((ViewGroup) holder.itemView).getChildAt(0);
    }

    /** The titles of the ads a list shows, once it has its adapter. */
    static List<String> shown(RecyclerView list) {
        // Waits for the adapter, then binds every position in turn and reads each row's
        // item_discription text.
        Harness.waitFor(() -> list.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.item_discription)).getText().toString());
        }
        return titles;
    }
}
