package com.gallanix;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.api.DataAPI;
import com.gallanix.api.request.RequestGetOrderHistory;
import com.gallanix.api.response.ResponseOrderHistory;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.ServiceGenerator;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The institute's order history. */
public class MyTransactionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_transaction);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.rep_my_transactions);
        ListView list = findViewById(R.id.list_order);
        list.setEmptyView(findViewById(R.id.txt_empty));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        UserShared userShared = new UserShared(this);
        ServiceGenerator.createService(DataAPI.class)
                .getOrderHistory(new RequestGetOrderHistory(userShared.getUid(), userShared.getUserData().getUserdata().getInstituteId()))
                .enqueue(new Callback<ResponseOrderHistory>() {
                    @Override
                    public void onResponse(Call<ResponseOrderHistory> call, Response<ResponseOrderHistory> response) {
                        try {
                            if (response.code() == 200) {
                                for (ResponseOrderHistory.Order o : response.body().getData())
                                    adapter.add(getString(R.string.rep_order_row, o.getDescription(), o.getAmount(), o.getStatus(), o.getOrderDate()));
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
                    public void onFailure(Call<ResponseOrderHistory> call, Throwable t) {
                        showError(getString(R.string.oops), getString(R.string.something_went_wrong_please_try_again));
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showError(String title, String message) {
        Toast.makeText(this, title + ", " + message, Toast.LENGTH_LONG).show();
    }
}
