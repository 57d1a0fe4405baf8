/*
 * Hosts the comment list for one psychological test and a box for posting a new comment. onCreate
 * reads the test from the "extra_test" extra, which open puts there, and closes at once when it is
 * missing. The list itself lives in PsychologicalTestCommentFragment, which gets the same test.
 * Sending first checks the login, then saves a PsychologicalComment with Bmob, then broadcasts a
 * wrapped copy inside the app package so the fragment can show it without reloading.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.R;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.fragment.PsychologicalTestCommentFragment;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

/**
 * 心理测试评论：全部评论（分页）和发表评论。发表需要登录。
 */
public class PsychologicalTestCommentActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private EditText mEditComment;
    private Button mBtnSend;
    /**
     * The test being commented on; it is set once in onCreate and attached to every comment sent.
     */
    private PsychologicalTest mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological_test_comment);

        TextView textTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mEditComment = findViewById(R.id.editComment);
        mBtnSend = findViewById(R.id.btnSend);
        textTitle.setText(R.string.comments_label);
        mBtnBack.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);

        mData = (PsychologicalTest) getIntent().getSerializableExtra("extra_test");
        // Without the test neither the fragment nor a comment can be built, so the screen gives up
        // with a toast.
        if (mData == null) {
            toast(R.string.open_failure);
            finish();
            return;
        }

        // On recreation the fragment manager restores the fragment itself; adding it again here
        // would stack a second list.
        if (savedInstanceState == null) {
            PsychologicalTestCommentFragment fragment = new PsychologicalTestCommentFragment();
            fragment.setArguments(mData, false);
            mFragmentManager.beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSend == v) {
            // When no one is logged in, the login screen opens instead of sending, and the typed
            // text is left in the box.
            if (UserUtils.isLogin(User.getCurrentUser(User.class))) {
                sendComment();
            } else {
                LoginActivity.open(this);
            }
        }
    }

    private void sendComment() {
        String content = mEditComment.getText().toString().trim();
        // The content is trimmed first, so a comment of only spaces counts as empty and shows the
        // input error.
        if (TextUtils.isEmpty(content)) {
            displayInputError(mEditComment, R.string.empty_error_label);
            return;
        }
        // Province and city are final because the save callback also uses them to build the
        // display city.
        final String province = mConfig.getProvince();
        final String city = mConfig.getCity();
        final PsychologicalComment comment = new PsychologicalComment();
        User user = User.getCurrentUser(User.class);
        comment.setUsername(user.getNickname());
        comment.setUser(user);
        comment.setContent(content);
        comment.setProvince(province);
        comment.setCity(city);
        comment.setTest(mData);
        comment.setPublishAt(DateTimeUtils.getNowTime(getBaseContext()));
        // Disabled while the save runs, so a double tap cannot post the same comment twice; the
        // callback re-enables it first, on success and on failure alike.
        mBtnSend.setEnabled(false);
        comment.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                mBtnSend.setEnabled(true);
                // Success needs both no error and an object id from the server.
                if (e == null && objectId != null) {
                    mEditComment.getText().clear();
                    hiddenInputMethod();
                    // The list fragment puts the new comment at the top.
                    User user = comment.getUser();
                    // The URL stays null when the user or their icon is missing, and the wrapper
                    // then gets null.
                    String iconUrl = null;
                    if (user != null) {
                        BmobFile icon = user.getIcon();
                        if (icon != null) {
                            iconUrl = icon.getUrl();
                        }
                    }
                    // The shown time is computed locally as now minus 1000 ms rather than read
                    // back from the server.
                    String time = DateTimeUtils.date2String(getBaseContext(), System.currentTimeMillis() - 1000);
                    Intent intent = new Intent(PsychologicalTestCommentFragment.ACTION_UPDATE_COMMENT);
                    // Limiting the broadcast to this package keeps it inside the app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("extra_comment", new PsychologicalCommentWrap(iconUrl, comment.getUsername(), time,
                            NormalUtils.getDisplayCity(province, city), comment));
                    sendBroadcast(intent);
                    toast(R.string.send_comment_success);
                } else {
                    toast(R.string.send_comment_failure);
                }
            }
        });
    }

    /**
     * Other screens start this activity here; onCreate reads the test back under the same
     * "extra_test" key.
     */
    public static void open(Context context, PsychologicalTest test) {
        Intent intent = new Intent(context, PsychologicalTestCommentActivity.class);
        intent.putExtra("extra_test", test);
        context.startActivity(intent);
    }
}
