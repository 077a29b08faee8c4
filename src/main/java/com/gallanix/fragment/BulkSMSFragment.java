package com.gallanix.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.constant.Constant;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.DropdownData;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

import static com.gallanix.util.Reply.json;

/** Bulk send (argument "sendtype": 1 SMS, 2 audio call, 3 notification, 4 email) to the students the filters pick. */
public class BulkSMSFragment extends Fragment implements View.OnClickListener {
    private static final int[] TITLES = {R.string.bulk_sms, R.string.bulk_audio_call, R.string.bulk_notification, R.string.bulk_email};
    private EditText edit_stream, edit_std, edit_medium, edit_board, edit_subject, edit_batch_name, edit_message;
    private View txt_template, txt_record, txt_send;
    private DropdownData dropdownData;
    private DataAPI dataAPI;
    private String instituteId, batchIds = "";
    private int sendtype;

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new BulkSMSFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bulk_sms, container, false);
        sendtype = getArguments() == null ? Constant.SendType.SMS : getArguments().getInt(Constant.SENDTYPE, Constant.SendType.SMS);
        ((Toolbar) view.findViewById(R.id.toolbar)).setTitle(TITLES[sendtype - 1]);
        dropdownData = new DropdownData(getActivity());
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        instituteId = new UserShared(getActivity()).getUserData().getUserdata().getInstituteId();
        edit_stream = view.findViewById(R.id.edit_stream);
        edit_std = view.findViewById(R.id.edit_std);
        edit_medium = view.findViewById(R.id.edit_medium);
        edit_board = view.findViewById(R.id.edit_board);
        edit_subject = view.findViewById(R.id.edit_subject);
        edit_batch_name = view.findViewById(R.id.edit_batch_name);
        edit_message = view.findViewById(R.id.edit_message);
        txt_template = view.findViewById(R.id.txt_template);
        txt_record = view.findViewById(R.id.txt_record);
        txt_send = view.findViewById(R.id.txt_send);
        if (sendtype == Constant.SendType.AUTO_CALL)
            txt_record.setVisibility(View.VISIBLE);
        for (View v : new View[]{edit_stream, edit_std, edit_medium, edit_board, edit_subject, edit_batch_name, txt_template, txt_record, txt_send})
            v.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == edit_stream) dropdownData.showListTypeDialog(edit_stream, "stream");
        else if (v == edit_medium) dropdownData.showListTypeDialog(edit_medium, "medium");
        else if (v == edit_board) dropdownData.showListTypeDialog(edit_board, "board");
        else if (v == edit_std) dropdownData.getStd(edit_std, tag(edit_stream), this);
        else if (v == edit_subject) {
            // as AddVideoFragment: standard, medium and board first; no stream is "0"
            if (tag(edit_std).isEmpty() || tag(edit_medium).isEmpty() || tag(edit_board).isEmpty())
                toast(this, R.string.bulk_select_dropdown);
            else
                dropdownData.getSubject(edit_subject, tag(edit_std), tag(edit_stream).isEmpty() ? "0" : tag(edit_stream), tag(edit_board), tag(edit_medium));
        } else if (v == edit_batch_name) getBatch();
        else if (v == txt_template) choose(this, dataAPI.bulkSMSTemplates(), "title", "message", edit_message);
        else if (v == txt_record) {
            // the activity's request 0, which BulkSmsActivity.onActivityResult reads
            try {
                getActivity().startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 0);
            } catch (ActivityNotFoundException e) {
                toast(this, R.string.bulk_no_recorder);
            }
        } else if (v == txt_send) {
            String text = edit_message.getText().toString().trim();
            if (text.isEmpty()) {
                toast(this, R.string.bulk_enter_message);
                return;
            }
            dataAPI.sendBulkSMS(json("institute_id", instituteId, Constant.SENDTYPE, sendtype, Constant.STATUS, "1",
                    Constant.BATCH, batchIds, Constant.STANDARD, tag(edit_std), Constant.STREAM, tag(edit_stream), Constant.BOARD, tag(edit_board),
                    Constant.MEDIUM, tag(edit_medium), Constant.SUBJECT, tag(edit_subject), Constant.SMSTEMPLATE, text)).enqueue(Reply.finish(this).waiting());
        }
    }

    /** Batches of the chosen filters, several may be ticked. */
    private void getBatch() {
        dataAPI.getBatch(json("institute_id", instituteId, "standard_id", tag(edit_std), "stream_id", tag(edit_stream),
                "board_id", tag(edit_board), "medium_id", tag(edit_medium), "subject_id", tag(edit_subject), "search", "", "page", ""))
                .enqueue(new Reply<JsonObject>(this) { public void ok(JsonObject body) {
            JsonArray rows = body.getAsJsonArray("data");
            String[] ids = new String[rows.size()], names = new String[rows.size()];
            boolean[] checked = new boolean[rows.size()];
            List<String> chosen = Arrays.asList(batchIds.split(","));
            for (int i = 0; i < ids.length; i++) {
                ids[i] = rows.get(i).getAsJsonObject().get("batch_id").getAsString();
                names[i] = rows.get(i).getAsJsonObject().get("batch_name").getAsString();
                checked[i] = chosen.contains(ids[i]);
            }
            new AlertDialog.Builder(getActivity()).setTitle(R.string.select_batch)
                    .setMultiChoiceItems(names, checked, (d, which, on) -> checked[which] = on)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        List<String> i = new ArrayList<>(), n = new ArrayList<>();
                        for (int k = 0; k < ids.length; k++)
                            if (checked[k]) {
                                i.add(ids[k]);
                                n.add(names[k]);
                            }
                        batchIds = TextUtils.join(",", i);
                        edit_batch_name.setText(TextUtils.join(",", n));
                    }).show();
        }}.waiting().fail());
    }

    private static String tag(EditText e) {
        return e.getTag() == null ? "" : e.getTag().toString();
    }

    // ---- shared by this screens (snap share, refer a friend, leave)

    static void toast(Fragment f, int text) {
        Toast.makeText(f.getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /** Rows (templates, reasons) listed by nameKey; a choice puts the row's textKey into target. */
    static void choose(Fragment f, Call<JsonObject> call, String nameKey, String textKey, EditText target) {
        call.enqueue(new Reply<JsonObject>(f) { public void ok(JsonObject body) {
            JsonArray rows = body.getAsJsonArray("data");
            String[] names = new String[rows.size()], texts = new String[rows.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = rows.get(i).getAsJsonObject().get(nameKey).getAsString();
                texts[i] = rows.get(i).getAsJsonObject().get(textKey).getAsString();
            }
            new AlertDialog.Builder(f.getActivity()).setItems(names, (d, which) -> target.setText(texts[which])).show();
        }}.waiting().fail());
    }
}
