/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here. Only the members PlayerActivity calls. Compile-only for now: the recognizer
 * hears nothing yet (see README).
 */
package edu.cmu.pocketsphinx;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Assets {
    private final Context context;

    public Assets(Context context) {
        this.context = context;
    }

    public File syncAssets() throws IOException {
        return new File(context.getFilesDir(), "sync");
    }
}
