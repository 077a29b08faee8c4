// Stand-in for abdeveloper MultiSelectDialog: a DialogFragment with a checkable list of MultiSelectModels.
package com.abdeveloper.library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import java.util.ArrayList;

/**
 * A plain AlertDialog list with no search field, unlike the abdeveloper MultiSelectDialog, whose
 * list comes with a search option.
 */
public class MultiSelectDialog extends DialogFragment {
    public interface SubmitCallbackListener {
        void onSelected(ArrayList<Integer> ids, ArrayList<String> names, String dataString);

        void onCancel();
    }

    private String title = "", positive = "OK", negative = "Cancel";
    private int titleSize = 20, min, max = Integer.MAX_VALUE;
    private ArrayList<Integer> preselected = new ArrayList<>();
    private ArrayList<MultiSelectModel> models = new ArrayList<>();
    private SubmitCallbackListener callback;
    private boolean[] checked;

    public MultiSelectDialog title(String title) { this.title = title; return this; }

    /** In sp. */
    public MultiSelectDialog titleSize(int size) { titleSize = size; return this; }

    public MultiSelectDialog positiveText(String text) { positive = text; return this; }

    public MultiSelectDialog negativeText(String text) { negative = text; return this; }

    public MultiSelectDialog setMinSelectionLimit(int limit) { min = limit; return this; }

    public MultiSelectDialog setMaxSelectionLimit(int limit) { max = limit; return this; }

    public MultiSelectDialog preSelectIDsList(ArrayList<Integer> ids) { preselected = ids; return this; }

    public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> list) { models = list; return this; }

    public MultiSelectDialog onSubmit(SubmitCallbackListener listener) { callback = listener; return this; }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[models.size()];
        checked = new boolean[models.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = models.get(i).getName();
            checked[i] = preselected.contains(models.get(i).getId());
        }
        TextView head = new TextView(requireContext());
        head.setText(title);
        head.setTextSize(titleSize);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        head.setPadding(pad, pad, pad, 0);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setCustomTitle(head)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                    if (isChecked && count() > max) { // over the limit: take the tick back
                        checked[which] = false;
                        ((AlertDialog) d).getListView().setItemChecked(which, false);
                    }
                })
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, (d, w) -> onCancel(d))
                .create();
        // Submitting with fewer than the minimum keeps the dialog open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> submit()));
        return dialog;
    }

    private int count() {
        int n = 0;
        for (boolean c : checked) if (c) n++;
        return n;
    }

    private void submit() {
        if (count() < min) {
            Toast.makeText(requireContext(), "Select at least " + min, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (!checked[i]) continue;
            ids.add(models.get(i).getId());
            names.add(models.get(i).getName());
        }
        if (callback != null) callback.onSelected(ids, names, TextUtils.join(", ", names));
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) callback.onCancel();
    }
}
