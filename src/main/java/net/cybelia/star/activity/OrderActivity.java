/*
 * Hosts OrderFragment for the user passed as an extra and adds it once per fresh creation. The
 * back button is the screen's only other behaviour.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.bmob.User;
import net.cybelia.star.fragment.OrderFragment;

/**
 * 我的订单：承载 OrderFragment，点击订单打开详情
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        TextView textTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        textTitle.setText(R.string.my_orders_label);
        mBtnBack.setOnClickListener(this);

        // The fragment is added once; after a re-creation the restored one stays.
        if (savedInstanceState == null) {
            // If the extra is missing, user is null and is passed to the fragment unchanged.
            User user = (User) getIntent().getSerializableExtra("extra_user");
            OrderFragment fragment = new OrderFragment();
            fragment.setArguments(user, true);
            mFragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    public static void open(Context context, User user) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("extra_user", user);
        context.startActivity(intent);
    }
}
