/*
 * Application subclass holding one process-wide static flag for whether the chat screen is open;
 * it starts false, is changed only through the static setter and is lost when the process ends.
 */
package com.calmeza.whatsad.ChatModel;

import android.app.Application;

public class FirebaseChatMainApp extends Application {
    private static boolean sIsChatActivityOpen = false;

    public static boolean isChatActivityOpen() {
        return sIsChatActivityOpen;
    }

    public static void setChatActivityOpen(boolean isChatActivityOpen) {
        FirebaseChatMainApp.sIsChatActivityOpen = isChatActivityOpen;
    }

    @Override
    public void onCreate() {


        super.onCreate();
    }
}
