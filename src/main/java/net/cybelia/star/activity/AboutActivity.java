/*
 * Shows the about screen: the app icon and name, the installed version and channel, and a tappable
 * introduction. It also adds link rows for the privacy, third-party and ICP texts. All the values
 * come from the package, NormalUtils and resources, and nothing is stored.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.NormalUtils;

/**
 * 关于：应用名称、版本、渠道、介绍和法律文件链接
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextIntroduction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView textTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        ImageView imageIcon = findViewById(R.id.imageIcon);
        TextView textAppName = findViewById(R.id.textAppName);
        TextView textVersion = findViewById(R.id.textVersion);
        TextView textChannel = findViewById(R.id.textChannel);
        mTextIntroduction = findViewById(R.id.textIntroduction);
        TextView textPrivacyServices = findViewById(R.id.textPrivacyServices);
        TextView textPersonThirdList = findViewById(R.id.textPersonThirdList);
        TextView textIcp = findViewById(R.id.textIcp);

        textTitle.setText(R.string.about_label);
        mBtnBack.setOnClickListener(this);
        mTextIntroduction.setOnClickListener(this);

        // The icon is taken from the installed application info, so it always matches the launcher
        // icon.
        imageIcon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        textAppName.setText(R.string.app_name);

        String version = NormalUtils.getAppVersionName(getBaseContext());
        // If the version name cannot be read, the format is filled with an empty string instead of
        // "null".
        textVersion.setText(getString(R.string.version_format, version != null ? version : ""));

        String channel = NormalUtils.getChannel(getBaseContext());
        if (TextUtils.isEmpty(channel)) {
            // A null or empty channel is shown as "unknown".
            channel = "unknown";
        }
        textChannel.setText(getString(R.string.channel_format, channel));

        // Each link opens its page through NormalUtils.openWeb.
        addPrivacyServicesLinks(textPrivacyServices, R.string.about_links_format);
        addPersonThirdListLinks(textPersonThirdList, R.string.about_links_format);
        addAppIcpLinks(textIcp);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mTextIntroduction == v) {
            String title = getString(R.string.introduction);
            // The same introduction string is passed for both of the first two arguments.
            NormalUtils.openWeb(this, title, title, 0, null, Constants.INTRODUCTION_URL);
        }
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
