/*
 * Shows one OrderForm from the launch extra as label/value rows added to a container at runtime.
 * Fields that are missing or empty produce no row. A missing order shows the empty text instead.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.BlockAdsVip;
import net.cybelia.star.bmob.OrderForm;

/**
 * 订单详情：显示一个 OrderForm
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private LinearLayout mGroupDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        TextView textTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mGroupDetails = findViewById(R.id.groupDetails);
        TextView textEmpty = findViewById(R.id.textEmpty);
        textTitle.setText(R.string.order_details_label);
        mBtnBack.setOnClickListener(this);

        OrderForm order = (OrderForm) getIntent().getSerializableExtra("extra_order");
        // Without an order, the rows container is hidden and "no data" is shown.
        if (order == null) {
            textEmpty.setText(R.string.no_data);
            textEmpty.setVisibility(View.VISIBLE);
            mGroupDetails.setVisibility(View.GONE);
            return;
        }

        addRow(R.string.order_id, order.getOrderId());
        addRow(R.string.order_name, order.getName());
        addRow(R.string.order_description, order.getDescript());
        // A null amount is skipped here because String.valueOf would otherwise print "null".
        if (order.getMoney() != null) {
            addRow(R.string.order_money, getString(R.string.rmb_format, String.valueOf(order.getMoney())));
        }
        addRow(R.string.order_payment, order.getPayment());
        // A null pay flag counts as unpaid, so the state row is always shown.
        boolean paid = order.getIsPay() != null && order.getIsPay();
        addRow(R.string.order_state, getString(paid ? R.string.already_payment : R.string.no_payment));
        BlockAdsVip vip = order.getVip();
        if (vip != null) {
            addRow(R.string.order_vip, vip.getName());
            // A length of 3 with unit "月" gives "3 月". A null unit leaves "3 " with a trailing
            // space.
            addRow(R.string.order_length, vip.getLength() + " " + (vip.getUnit() != null ? vip.getUnit() : ""));
        }
        addRow(R.string.order_channel, order.getChannel());
        addRow(R.string.order_created_at, order.getCreatedAt());
    }

    /**
     * Adds "label: value"; an empty value is skipped.
     */
    private void addRow(int labelResId, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Inflating with the parent but without attaching applies the container's layout params.
        // The row is then added explicitly.
        View row = mLayoutInflater.inflate(R.layout.activity_order_details_item, mGroupDetails, false);
        ((TextView) row.findViewById(R.id.textKey)).setText(labelResId);
        ((TextView) row.findViewById(R.id.textValue)).setText(value);
        mGroupDetails.addView(row);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    public static void open(Context context, OrderForm order) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        intent.putExtra("extra_order", order);
        context.startActivity(intent);
    }
}
