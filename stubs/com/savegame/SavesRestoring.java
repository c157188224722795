// Stand-in for the save restorer that the app's build links in: on the first start it copies the
// saves bundled under assets/savegame/ into the app's data folder, then never again.
package com.savegame;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SavesRestoring {

    private static final String SAVES = "savegame";
    private static final String DONE_MARKER = ".savegame_restored";

    public static void DoSmth(Context context) {
        File marker = new File(context.getFilesDir(), DONE_MARKER);
        if (marker.exists()) return;
        try {
            copy(context.getAssets(), SAVES, context.getDataDir());
            marker.createNewFile();
        } catch (IOException e) {
            Log.e("SavesRestoring", "Restoring the saves failed", e);
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            for (String child : children) copy(assets, path + "/" + child, new File(target, child));
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
