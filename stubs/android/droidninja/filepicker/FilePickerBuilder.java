// Stand-in for droidninja FilePickerBuilder: starts FilePickerActivity, whose result carries the picked paths.
package droidninja.filepicker;

import android.content.Intent;
import androidx.fragment.app.Fragment;

public class FilePickerBuilder {
    private final Intent intent = new Intent();
    private boolean images = true, videos;

    /** A fresh builder each time, so one pick's settings don't leak into the next. */
    public static FilePickerBuilder getInstance() { return new FilePickerBuilder(); }

    public FilePickerBuilder setMaxCount(int count) {
        intent.putExtra(FilePickerActivity.EXTRA_MAX, count);
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        intent.putExtra(FilePickerActivity.EXTRA_TITLE, title);
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        intent.putExtra(FilePickerActivity.EXTRA_THEME, theme);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean enabled) {
        videos = enabled;
        return this;
    }

    /** The system picker offers the camera by itself where it can. */
    public FilePickerBuilder enableCameraSupport(boolean enabled) { return this; }

    public FilePickerBuilder enableImagePicker(boolean enabled) {
        images = enabled;
        return this;
    }

    /** Result: request code 233, paths under "SELECTED_PHOTOS". */
    public void pickPhoto(Fragment fragment) {
        String[] types = images && videos ? new String[]{"image/*", "video/*"}
                : new String[]{videos ? "video/*" : "image/*"};
        start(fragment, types, "SELECTED_PHOTOS", 233);
    }

    /** Result: request code 234, paths under "SELECTED_DOCS". */
    public void pickFile(Fragment fragment) { start(fragment, new String[]{"*/*"}, "SELECTED_DOCS", 234); }

    private void start(Fragment fragment, String[] types, String key, int requestCode) {
        intent.setClass(fragment.requireContext(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_TYPES, types)
                .putExtra(FilePickerActivity.EXTRA_KEY, key);
        fragment.startActivityForResult(intent, requestCode);
    }
}
