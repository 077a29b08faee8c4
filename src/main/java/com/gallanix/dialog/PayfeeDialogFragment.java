/*
 * Dialog showing the signed-in user's payment details. onCreateView inflates the layout, wires the
 * close button and sends the user id and institute id, wrapped in a RequestGetOrderHistory, to
 * getPaymentInfo; the reply handler then writes the five PaymentInfo strings into the layout's
 * text views, which show the layout's own text until then. onStart widens the window across the
 * screen each time the dialog starts.
 */
package com.gallanix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.gallanix.api.DataAPI;
import com.gallanix.api.request.RequestGetOrderHistory;
import com.gallanix.api.response.ResponsePaymentInfo;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;

/** The institute's payment information, shown as the backend gives it. */
public class PayfeeDialogFragment extends DialogFragment {
    @Override
    public void onStart() {
        // Sizing comes after super.onStart so it applies to the window of the dialog that has just
        // been shown.
        super.onStart();
        // full width, as SwitchUserDialogFragment sizes its window
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payfee, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        // The institute id is read from the stored user data, so this dialog expects a signed-in
        // user whose data includes userdata.
        UserShared userShared = new UserShared(getActivity());
        ServiceGenerator.createService(DataAPI.class)
                .getPaymentInfo(new RequestGetOrderHistory(userShared.getUid(), userShared.getUserData().getUserdata().getInstituteId()))
                .enqueue(new Reply<ResponsePaymentInfo>(this) {
                    // Runs after onCreateView has returned, so it fills the captured view that the
                    // dialog already shows; status appears as the raw text the backend sent.
                    public void ok(ResponsePaymentInfo body) {
                        ResponsePaymentInfo.PaymentInfo info = body.getData();
                        ((TextView) view.findViewById(R.id.txt_institute)).setText(info.getInstituteName());
                        ((TextView) view.findViewById(R.id.txt_plan)).setText(info.getPlanName());
                        ((TextView) view.findViewById(R.id.txt_amount)).setText(info.getAmount());
                        ((TextView) view.findViewById(R.id.txt_due_date)).setText(info.getDueDate());
                        ((TextView) view.findViewById(R.id.txt_status)).setText(info.getStatus());
                    }
                });
        return view;
    }
}
