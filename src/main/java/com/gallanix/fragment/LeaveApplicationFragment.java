/*
 * Collects from and to dates and a reason, then posts them as a leave for the logged-in user id.
 * Both dates are set through AddExamFragment.pickDate. The reason is typed or picked from the
 * reason templates through BulkSMSFragment.choose. send checks the fields in order and shows the
 * message for the first one missing.
 */
package com.gallanix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gallanix.api.DataAPI;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;

/** The student's leave: from and to date, a reason (typed or from the templates) -> student/applyLeave. */
public class LeaveApplicationFragment extends Fragment {
    private EditText edit_from_date, edit_to_date, edit_reason;
    private DataAPI dataAPI;

    public static Fragment getInstance(Bundle data) {
        Fragment fragment = new LeaveApplicationFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_application, container, false);
        dataAPI = ServiceGenerator.createService(DataAPI.class);
        edit_from_date = view.findViewById(R.id.edit_from_date);
        edit_to_date = view.findViewById(R.id.edit_to_date);
        edit_reason = view.findViewById(R.id.edit_reason);
        edit_from_date.setOnClickListener(v -> AddExamFragment.pickDate(edit_from_date));
        edit_to_date.setOnClickListener(v -> AddExamFragment.pickDate(edit_to_date));
        view.findViewById(R.id.txt_reason).setOnClickListener(v ->
                BulkSMSFragment.choose(this, dataAPI.reasonTemplates(), "reason", "reason", edit_reason));
        view.findViewById(R.id.txt_send).setOnClickListener(v -> send());
        return view;
    }

    private void send() {
        // Dates are not trimmed, but the reason is, so a reason made only of spaces counts as
        // empty.
        String from = edit_from_date.getText().toString(), to = edit_to_date.getText().toString(), reason = edit_reason.getText().toString().trim();
        // Both dates are checked before the reason; the code does not compare the two dates with
        // each other.
        if (from.isEmpty() || to.isEmpty()) {
            BulkSMSFragment.toast(this, R.string.bulk_select_dates);
        } else if (reason.isEmpty()) {
            BulkSMSFragment.toast(this, R.string.bulk_enter_reason);
        } else {
            // user_id comes from UserShared.getUid, not from the institute data.
            dataAPI.applyLeave(Reply.json("user_id", new UserShared(getActivity()).getUid(),
                    "from_date", from, "to_date", to, "reason", reason)).enqueue(Reply.finish(this).waiting());
        }
    }
}
