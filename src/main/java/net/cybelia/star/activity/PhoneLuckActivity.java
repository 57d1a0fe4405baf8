/*
 * Looks up a result for a mobile number that the user types or picks from contacts, and shows the
 * returned text in a WebView. The search button runs loadData, which checks the network and the
 * input before LoadDataTask fetches and translates the result off the main thread. On the main
 * thread the task then switches between the WebView and the empty-state text. The contacts button
 * goes through the permission agent before openContacts launches the system picker, and
 * onActivityResult writes the chosen contact's number into the phone field. onCreate and the
 * text-size dialog callback both apply the configured zoom index to the WebView.
 */
package net.cybelia.star.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.TranslateUtils;
import net.cybelia.star.util.UserUtils;

public class PhoneLuckActivity extends DiscoverBaseActivity implements View.OnClickListener {

    /**
     * READ_CONTACTS is requested only when the contacts button is pressed.
     */
    public static final String[] PERMISSIONS = new String[] {Manifest.permission.READ_CONTACTS};

    /**
     * Passed to the permission agent with the request, and the same code comes back through
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    private View mProgress;

    private WebView mWebContent;

    private TextView mTextTitle;

    private ImageButton mBtnBack;

    private TextView mTextEmpty;

    private ImageButton mBtnRight;

    private Button mBtnSearch;

    private EditText mEditPhone;

    private ImageButton mBtnContacts;

    /**
     * Zoom percentages from resources, indexed by the configured text size position; onCreate and
     * mCallback read the same index, so the page zoom follows the setting.
     */
    private int[] mContentTextSizeValues;

    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_luck);
        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mBtnContacts = (ImageButton) findViewById(R.id.btnContacts);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnContacts.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mContentTextSizeValues = getResources().getIntArray(
                R.array.content_text_size_values);

        // mConfig and mTitle are inherited; the stored index must fall within the array, e.g.
        // index 2 picks the third value, and an index past the end throws.
        int position = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[position]);

        mTextTitle.setText(mTitle);

        mPermissionAgent = PermissionAgent.create(this);
    }

    /**
     * The network check comes first, so when offline the no-network message shows even if the
     * field is empty. Otherwise an empty field and a non-mobile string each stop with an inline
     * error before any request is made, and the keyboard is hidden only once the number is
     * accepted.
     */
    private void loadData() {
        if (NetworkUtils.isConnected(getBaseContext())) {
            String phone = mEditPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                displayInputError(mEditPhone, R.string.empty_error_label);
                return;
            } else if (!UserUtils.isMobile(phone)) {
                displayInputError(mEditPhone, R.string.mobile_format_error_label);
                return;
            }
            hiddenInputMethod();
            new LoadDataTask().execute(phone);
        } else {
            mTextEmpty.setVisibility(View.VISIBLE);
            mWebContent.setVisibility(View.GONE);
            mTextEmpty.setText(R.string.no_network);
        }
    }

    /**
     * Fetches off the main thread; the pre and post steps toggle the progress view, WebView and
     * empty text on the main thread.
     */
    private class LoadDataTask extends AbstractAsyncTask<String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mWebContent.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns null when no number was passed or the lookup gives null, and only a non-null
            // result is translated.
            if (params != null && params.length > 0) {
                String content = ConstellationUtils.getPhoneResult(params[0]);
                if (content != null) {
                    return TranslateUtils.translate(getBaseContext(), content);
                }
                return content;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String content) {
            super.onPostExecute(content);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // Null and an empty string both end in the no-data message, so a failed lookup and an
            // empty reply look the same to the user.
            if (!TextUtils.isEmpty(content)) {
                loadWeb(mWebContent, content);
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            loadData();
        } else if (mBtnContacts == v) {
            String reason = getString(R.string.reason_permission_read_contacts);
            // The picker opens only through the action handed to onHasPermission; the grant result
            // comes back through onRequestPermissionsResult below.
            mPermissionAgent.requestMorePermissions(reason, PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            openContacts();
                        }
                    });
        } else if (mBtnRight == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    /**
     * Runs after the text-size dialog and re-reads the saved index, so a new choice applies to the
     * page already shown.
     */
    private Callback mCallback = new Callback() {
        @Override
        public void callback() {
            int position = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[position]);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is forwarded; grantResults are not passed to the agent.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    private void openContacts() {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, uri);
        try {
            // 4000 must match the code checked in onActivityResult; if no activity can handle the
            // pick, the exception is caught and shown as a toast.
            startActivityForResult(pickContactIntent, 4000);
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.open_failure);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4000 is the request code used by openContacts()
        if (requestCode == 4000 && resultCode == RESULT_OK) {
            // The returned Uri points at one contact row, whose HAS_PHONE_NUMBER and _ID columns
            // feed getContactPhone.
            Uri contactUri = data.getData();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(contactUri, null, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    String phone = getContactPhone(cursor);
                    // The picked number is formatted before it fills the field, with the cursor
                    // placed at its end; an empty result shows a toast and leaves the field
                    // unchanged.
                    phone = NormalUtils.formatMobile(phone);
                    if (!TextUtils.isEmpty(phone)) {
                        mEditPhone.setText(phone);
                        mEditPhone.setSelection(phone.length());
                    } else {
                        toast(R.string.no_phone_number);
                    }
                }
            } catch (Exception e) {
                // Query failures are only logged; the finally block still closes the contact
                // cursor.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Queries every phone row whose CONTACT_ID equals the contact's _ID and keeps the DATA1 of the
     * last row read, so a contact with two numbers yields the second. Returns "" when
     * HAS_PHONE_NUMBER is 0.
     */
    private String getContactPhone(Cursor cursor) {
        String contactPhone = "";
        int phoneCount = cursor
                .getInt(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
        if (phoneCount > 0) {
            String phoneContactId = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[] {phoneContactId}, null);
            if (phones.moveToFirst()) {
                // Each pass overwrites contactPhone, so earlier numbers are dropped.
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    contactPhone = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        return contactPhone;
    }
}
