// Stand-in for PersistentSearchView: a search bar (home button, EditText, clear button), hidden until opened.
package org.cryse.widget.persistentsearch;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PersistentSearchView extends LinearLayout {
    public interface HomeButtonListener {
        void onHomeButtonClick();
    }

    public interface SearchListener {
        void onSearchExit();

        void onSearchEditOpened();

        void onSearchEditClosed();

        /** True when the back press was handled. */
        boolean onSearchEditBackPressed();

        void onSearchTermChanged(String term);

        void onSearch(String query);

        void onSearchCleared();
    }

    private final EditText edit;
    private HomeButtonListener homeListener;
    private SearchListener listener;
    private boolean searching, editing;
    private float startX = -1;

    public PersistentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setFocusableInTouchMode(true);
        // Only home and clear buttons are built; the real PersistentSearchView also offers a
        // suggestion list and voice search.
        setVisibility(GONE);
        addView(button("\u2630", v -> {
            if (homeListener != null) homeListener.onHomeButtonClick();
        }));
        edit = new EditText(context) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && listener != null && listener.onSearchEditBackPressed()) return true;
                return super.onKeyPreIme(keyCode, event);
            }
        };
        edit.setHint("Search");
        edit.setSingleLine(true);
        edit.setBackground(null);
        edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void afterTextChanged(Editable s) {
                if (listener != null) listener.onSearchTermChanged(s.toString());
            }
        });
        edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH
                    && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) return false;
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                stopEditing();
                if (listener != null) listener.onSearch(edit.getText().toString());
            }
            return true;
        });
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && searching) startEditing();
        });
        addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Clears the term, or closes the search when there is none.
        addView(button("\u2715", v -> {
            if (edit.length() == 0) {
                closeSearch();
                return;
            }
            edit.setText("");
            if (listener != null) listener.onSearchCleared();
        }));
    }

    private TextView button(String label, OnClickListener click) {
        TextView b = new TextView(getContext());
        b.setText(label);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setOnClickListener(click);
        return b;
    }

    public void setHomeButtonListener(HomeButtonListener listener) { homeListener = listener; }

    public void setSearchListener(SearchListener listener) { this.listener = listener; }

    public boolean isSearching() { return searching; }

    public boolean isEditing() { return editing; }

    /** The bar opens from the middle of this view (e.g. the toolbar's search icon), assuming it starts at x 0. */
    public void setStartPositionFromMenuItem(View menuItem) {
        if (menuItem == null) return;
        int[] at = new int[2];
        menuItem.getLocationInWindow(at);
        startX = at[0] + menuItem.getWidth() / 2f;
    }

    /** Shows the bar, keeping the last term, and starts editing it. */
    public void openSearch() {
        if (!searching) {
            searching = true;
            setVisibility(VISIBLE);
            if (startX >= 0) {
                setPivotX(startX);
                setScaleX(0f);
                animate().scaleX(1f).setDuration(250).start();
            }
        }
        startEditing();
    }

    /** Hides the bar; the term stays, as does the list it filtered. */
    public void closeSearch() {
        if (!searching) return;
        stopEditing();
        searching = false;
        setVisibility(GONE);
        if (listener != null) listener.onSearchExit();
    }

    public void cancelEditing() { stopEditing(); }

    private void startEditing() {
        edit.requestFocus();
        if (editing) return;
        editing = true;
        imm().showSoftInput(edit, 0);
        if (listener != null) listener.onSearchEditOpened();
    }

    private void stopEditing() {
        if (!editing) return;
        editing = false;
        requestFocus(); // off the EditText
        imm().hideSoftInputFromWindow(getWindowToken(), 0);
        if (listener != null) listener.onSearchEditClosed();
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
