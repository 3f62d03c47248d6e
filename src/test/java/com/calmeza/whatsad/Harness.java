/*
 * Shared setup and synchronisation for the Robolectric tests. freshStart runs before each test. It
 * registers providers, builds Api_Service against Globals.baseUrl with callbacks on the main
 * looper, starts and resets the local backend, and clears globals. waitFor is how tests let
 * background work land: it polls a condition while idling the main looper. nextStarted, launch and
 * startToHome together follow the app's navigation from one intent to the next.
 */
package com.calmeza.whatsad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calmeza.whatsad.Pojo.Api_Service;
import com.calmeza.whatsad.Splash.Splash;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What the host does around the app in the tests: the backend on this machine, a fresh start,
 * and running the main looper while background work finishes.
 */
final class Harness {

    private Harness() {
    }

    /** Backend up with its seed data, an empty session and a fresh Realtime Database. */
    static void freshStart() {
        // These content providers are set up by hand so that the libraries which initialise from
        // them are ready before any activity runs.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Retrofit answers on the main thread on Android; under Robolectric it can't tell it is on
        // Android, so the host hands it the main thread as the callback executor.
        Handler main = new Handler(Looper.getMainLooper());
        Api_Service.postservice = new Retrofit.Builder().baseUrl(Globals.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build()
                .create(Api_Service.Postservice.class);
        // The backend is started first and then reset to its seed data, so each test sees the same
        // ads and users.
        Backend.start();
        Backend.store().reset();
        FirebaseDatabase.resetForTests();
        // Clears static state so that no cities, home data or key are left over from an earlier
        // test.
        Globals.allcities.clear();
        Globals.homeData = "";
        Globals.decryption_key = "";
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier condition) {
        // The wait is capped at 20 seconds, after which the test fails with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs the tasks queued on the main looper, and the short sleep gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything posted in the same turn that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app started, waiting for it. */
    static Intent nextStarted() {
        // Peek waits without consuming. getNextStartedActivity then removes the intent, so each
        // intent is returned only once.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name a component, because the class is loaded by its name.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, with the intent as its
            // launch intent.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app from its launcher to Home. */
    static Home startToHome() {
        // Splash starts Home. The wait then holds until the GPS city is set and more than one city
        // has loaded.
        Robolectric.buildActivity(Splash.class).setup();
        Home home = launch(nextStarted());
        waitFor(() -> !Globals.homegpscity.isEmpty() && Globals.allcities.size() > 1);
        return home;
    }
}
