/*
 * Shows the institute's order history as one text row per order. onCreate sets up the toolbar with
 * an up arrow and binds an empty ArrayAdapter to the list. It then sends a single order-history
 * request carrying the stored user id and institute id, and the reply callback appends the
 * formatted rows. The up arrow only finishes the activity.
 */
package com.gallanix;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallanix.api.DataAPI;
import com.gallanix.api.request.RequestGetOrderHistory;
import com.gallanix.api.response.ResponseOrderHistory;
import com.gallanix.progressreport124.R;
import com.gallanix.shared.UserShared;
import com.gallanix.util.Reply;
import com.gallanix.util.ServiceGenerator;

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
        // The empty view stays visible while the adapter holds no rows, so it also covers the time
        // before the reply and a reply with no orders.
        list.setEmptyView(findViewById(R.id.txt_empty));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        UserShared userShared = new UserShared(this);
        ServiceGenerator.createService(DataAPI.class)
                .getOrderHistory(new RequestGetOrderHistory(userShared.getUid(), userShared.getUserData().getUserdata().getInstituteId()))
                .enqueue(new Reply<ResponseOrderHistory>(this) {
                    public void ok(ResponseOrderHistory body) {
                        // ArrayAdapter.add refreshes the list by default, so rows appear one by
                        // one without a separate notify call.
                        for (ResponseOrderHistory.Order o : body.getData())
                            adapter.add(getString(R.string.rep_order_row, o.getDescription(), o.getAmount(), o.getStatus(), o.getOrderDate()));
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled on the action bar in onCreate; finishing
        // returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
