package com.gallanix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.gallanix.api.DataAPI;
import com.gallanix.api.request.RequestGetOrderHistory;
import com.gallanix.api.response.ResponsePaymentInfo;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The institute's payment information, shown as the backend gives it. */
public class PayfeeDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payfee, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        UserShared userShared = new UserShared(getActivity());
        ServiceGenerator.createService(DataAPI.class)
                .getPaymentInfo(new RequestGetOrderHistory(userShared.getUid(), userShared.getUserData().getUserdata().getInstituteId()))
                .enqueue(new Callback<ResponsePaymentInfo>() {
                    @Override
                    public void onResponse(Call<ResponsePaymentInfo> call, Response<ResponsePaymentInfo> response) {
                        if (!isAdded()) return;
                        try {
                            if (response.code() == 200) {
                                ResponsePaymentInfo.PaymentInfo info = response.body().getData();
                                ((TextView) view.findViewById(R.id.txt_institute)).setText(info.getInstituteName());
                                ((TextView) view.findViewById(R.id.txt_plan)).setText(info.getPlanName());
                                ((TextView) view.findViewById(R.id.txt_amount)).setText(info.getAmount());
                                ((TextView) view.findViewById(R.id.txt_due_date)).setText(info.getDueDate());
                                ((TextView) view.findViewById(R.id.txt_status)).setText(info.getStatus());
                            } else {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                if (jObjError.has("message"))
                                    showError(getString(R.string.failed), jObjError.getString("message"));
                                else
                                    showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                            }
                        } catch (Exception e) {
                            showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponsePaymentInfo> call, Throwable t) {
                        if (isAdded())
                            showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                    }
                });
        return view;
    }

    private void showError(String title, String message) {
        Toast.makeText(getActivity(), title + ", " + message, Toast.LENGTH_LONG).show();
    }
}
