/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here. Only the members PlayerActivity calls: syncAssets copies the model files that the
 * app's assets list in assets.lst to the app's external files folder, under "sync".
 */
package edu.cmu.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Assets {
    private final Context context;

    public Assets(Context context) {
        this.context = context;
    }

    public File syncAssets() throws IOException {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "sync");
        AssetManager assets = context.getAssets();
        try (BufferedReader list = new BufferedReader(new InputStreamReader(assets.open("assets.lst"), "UTF-8"))) {
            for (String name; (name = list.readLine()) != null; ) {
                if (name.trim().isEmpty()) continue;
                File out = new File(dir, name.trim());
                out.getParentFile().mkdirs();
                try (InputStream in = assets.open(name.trim()); OutputStream o = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
                }
            }
        }
        return dir;
    }
}
