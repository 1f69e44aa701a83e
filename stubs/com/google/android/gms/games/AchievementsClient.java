// Stand-in for Play Games' achievements: unlock logs under TAG; the achievements screen is an
// activity the host answers.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    public static final String TAG = "AchievementsClient";
    public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public void unlock(String id) {
        Log.d(TAG, "unlock " + id);
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<Intent>(new Intent(ACTION_SHOW), null);
    }
}
