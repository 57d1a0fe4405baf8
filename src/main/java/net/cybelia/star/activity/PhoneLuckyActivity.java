/*
 * Looks up a reading for a phone number that the user types or picks from the contacts. Pressing
 * search checks the network and starts LoadDataTask. The task fetches an HTML result through
 * ConstellationUtils, turns its list markup into paragraphs, translates it, and renders it in a
 * WebView. If there is no network or no data, a message is shown in place of the page. The
 * contacts button launches a contact picker with REQUEST_PICKER_CONTACT, and onActivityResult
 * reads the chosen contact through getContactPhone to fill the phone field.
 */
package net.cybelia.star.activity;

import android.app.Activity;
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
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.TranslateUtils;

@SuppressWarnings("deprecation")
public class PhoneLuckyActivity extends DiscoverBaseActivity implements
        View.OnClickListener {

    /**
     * Request code that tags the contact picker so onActivityResult can recognise its reply.
     */
    private static final int REQUEST_PICKER_CONTACT = 1;
    private View mProgress;
    private WebView mWebView;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextEmpty;
    private Button mBtnSearch;
    private EditText mEditPhone;
    private ImageButton mBtnContacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_lucky);

        mProgress = findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webView);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mBtnContacts = (ImageButton) findViewById(R.id.btnContacts);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnContacts.setOnClickListener(this);

        // mTitle comes from DiscoverBaseActivity and is not set in this class.
        mTextTitle.setText(mTitle);
    }

    private void loadData() {
        boolean hasNetwork = NetworkUtils.hasNetwork(getBaseContext());
        if (hasNetwork) {
            String phoneNum = mEditPhone.getText().toString();
            // An empty field starts no task and leaves the current views as they are, so the
            // search button does nothing visible.
            if (!TextUtils.isEmpty(phoneNum)) {
                LoadDataTask task = new LoadDataTask();
                task.execute(phoneNum);
            }
        } else {
            mTextEmpty.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mTextEmpty.setText(R.string.no_network);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mWebView.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String data = null;
            if (params != null && params.length > 0) {
                String phoneNum = params[0];
                data = ConstellationUtils.getNumberResult(phoneNum);
                if (data != null) {
                    // replaceAll takes regex patterns, but these tags contain no special
                    // characters and match literally; for example "<ul><li>A</li></ul>" becomes
                    // "<p>A</p>".
                    data = data.replaceAll("<ul>", "").replaceAll("</ul>", "")
                            .replaceAll("<li>", "<p>").replaceAll("</li>", "</p>");
                    // Translation runs on the already rewritten HTML, still on the background
                    // thread.
                    data = TranslateUtils.translate(getBaseContext(), data);
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (data != null) {
                if (mWebView != null) {
                    // The result is loaded as an HTML string with an explicit base URL, text/html
                    // type and UTF-8 encoding, so its markup is rendered as a page rather than
                    // shown as raw text.
                    mWebView.loadDataWithBaseURL("http://www.app.example", data,
                            "text/html", "utf-8", "http://www.app.example");
                }
                mTextEmpty.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mTextEmpty.setText("");
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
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
            // Opens a picker over all contacts; the chosen contact's URI comes back in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            try {
                startActivityForResult(intent, REQUEST_PICKER_CONTACT);
            } catch (Exception e) {
                e.printStackTrace();
                toast(getBaseContext(), R.string.dont_open_label);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_PICKER_CONTACT:
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor cursor = null;
                try {
                    // A null projection returns every column, which getContactPhone needs for
                    // HAS_PHONE_NUMBER and _ID.
                    cursor = getContentResolver().query(contactData, null, null,
                            null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String phone = getContactPhone(cursor);
                        if (phone != null) {
                            mEditPhone.setText(phone);
                            // Moves the caret to the end of the inserted number.
                            mEditPhone.setSelection(phone.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The contact cursor is closed even when reading it throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Takes a contacts cursor already moved to a row and returns that contact's number, or an
     * empty string when HAS_PHONE_NUMBER is 0. The caller writes the empty string into the field
     * as well, because it only skips null.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor
                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String phoneResult = "";
        if (phoneNum > 0) {
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // 获得联系人的ID号
            String contactId = cursor.getString(idColumn);
            // 获得联系人的电话号码
            Cursor phones = getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + contactId, null, null);
            if (phones.moveToFirst()) {

                // Each row overwrites phoneResult, so a contact with several numbers yields the
                // last one the query returns.
                for (; !phones.isAfterLast(); phones.moveToNext()) {
                    int index = phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phoneResult = phones.getString(index);
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        return phoneResult;
    }
}
