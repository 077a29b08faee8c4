// Stand-in for matisse PathUtils: a file path for a file:// or content:// uri.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PathUtils {
    /**
     * The uri's own path for file://; for content:// the provider's _data path when it is a
     * readable file, else a copy in the cache directory. Null when the uri can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int data = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (data >= 0 && c.getString(data) != null && new File(c.getString(data)).canRead())
                    return c.getString(data);
                int display = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) name = c.getString(display);
            }
        } catch (RuntimeException e) {
            // a provider without these columns: copy below
        }
        // Copying to the cache directory is this stub's own; matisse's PathUtils only reads the
        // provider's data column and gives null when that fails.
        if (name == null) name = uri.getLastPathSegment();
        File dir = new File(context.getCacheDir(), "picked");
        File out = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(name)).getName());
        dir.mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out.getPath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }
}
