// Stand-in for droidninja's picker screen: runs the system picker (ACTION_GET_CONTENT) and returns file paths.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import com.zhihu.matisse.internal.utils.PathUtils;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {
    static final String EXTRA_MAX = "max", EXTRA_TITLE = "title", EXTRA_THEME = "theme",
            EXTRA_TYPES = "types", EXTRA_KEY = "key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        if (in.hasExtra(EXTRA_THEME)) setTheme(in.getIntExtra(EXTRA_THEME, 0));
        super.onCreate(savedInstanceState);
        if (in.hasExtra(EXTRA_TITLE)) setTitle(in.getStringExtra(EXTRA_TITLE));
        if (savedInstanceState != null) return; // the system picker is already open
        String[] types = in.getStringArrayExtra(EXTRA_TYPES);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.length == 1 ? types[0] : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, in.getIntExtra(EXTRA_MAX, 1) > 1);
        if (types.length > 1) pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        try {
            startActivityForResult(pick, 1);
        } catch (ActivityNotFoundException e) { // no picker on the device
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int max = getIntent().getIntExtra(EXTRA_MAX, 1);
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Picked items past the max count are dropped without notice, whereas droidninja's
                // own picker stops the user from selecting more than the max.
                for (int i = 0; i < clip.getItemCount() && paths.size() < max; i++) add(paths, clip.getItemAt(i).getUri());
            } else {
                add(paths, data.getData());
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(getIntent().getStringExtra(EXTRA_KEY), paths));
        }
        finish();
    }

    private void add(ArrayList<String> paths, android.net.Uri uri) {
        String path = uri == null ? null : PathUtils.getPath(this, uri);
        if (path != null) paths.add(path);
    }
}
