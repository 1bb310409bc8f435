/*
 * Runs a Facebook sign-in inside an embedded WebView and, on success, stores the resulting account
 * locally. onCreate clears cookies, builds a LinkedFacebook with the FacebookGetToken listener,
 * attaches its web client to the WebView and loads its login URI. The listener's callbacks then
 * drive a progress dialog, an error dialog or the save path. On completion a worker thread reads
 * the user id, name and token from the LinkedSNS, writes an account row tagged "F" through
 * AccountDBAdapter, sets m_bDataChanged and finishes. finish() turns m_bDataChanged into the
 * activity result, so callers see RESULT_OK only after a successful write.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.db.AccountDBAdapter;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.sns.FacebookError;
import com.cynetix.vb.sns.LinkedFacebook;
import com.cynetix.vb.sns.LinkedSNS;
import com.cynetix.vb.sns.OauthError;
import com.cynetix.vb.sns.OauthListener;
import com.cynetix.vb.sns.SnsUtil;

public class AccountFacebookActivity extends Activity
{
    private AccountDBAdapter mDBAdapter = null;
    private WebView webview = null;

    private LinkedSNS mLinkedSNS = null;

    private ProgressDialog mDialog;

    /**
     * Stays null when the intent has no extras and becomes "" when the extra is absent; it is only
     * compared with SETTING_TYPE_VALUE_INTRO after a network error, to choose between opening
     * RecordingActivity and just finishing.
     */
    private String settingType = null;

    /**
     * Set only after createAccount returns without throwing; finish() reads it to pick the result
     * code.
     */
    private boolean m_bDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_facebook);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            settingType = bundle.getString(VBConst.SETTING_TYPE) != null ? bundle.getString(VBConst.SETTING_TYPE) : "";
        }

        // Cookies are cleared before the login page loads, so the WebView does not reuse an
        // earlier Facebook session and the user signs in afresh.
        SnsUtil.clearCookies(this);
        mLinkedSNS = new LinkedFacebook(new FacebookGetToken());

        // Created up front so the listener callbacks can call isShowing() on a non-null dialog
        // even before any page has started loading.
        mDialog = new ProgressDialog(this);

        findViewById(R.id.btn_ac_facebook_skip).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goToBack(0);
            }
        });

        webview = (WebView) findViewById(R.id.webview_facebook);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        // The LinkedSNS web client watches the login pages and reports loading, errors and the
        // finished token through FacebookGetToken.
        webview.setWebViewClient(mLinkedSNS.getWebClientListner());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setVisibility(View.VISIBLE);
        webview.loadUrl(mLinkedSNS.GetLoginUri());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        mLinkedSNS = null;
        super.onDestroy();
    }

    /**
     * Type 1 means a network error: the WebView is hidden and a one-button alert is shown, whose
     * confirmation either continues to recording in the intro flow or finishes; any other type
     * finishes at once.
     */
    private void goToBack(int type)
    {
        if(type == 1)
        {
            webview.setVisibility(View.GONE);
            String message = this.getString(R.string.common_error) + "(Network)";
            CommonAlertDialog.showYesNoDialog(AccountFacebookActivity.this, null, message, this.getString(R.string.btn_confirm), null ,new  DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(VBConst.SETTING_TYPE_VALUE_INTRO.equals(settingType))
                    {
                        goToRecord();
                    }
                    else
                    {
                        finish();
                    }
                }
            }, null);
        }
        else
        {
            finish();
        }
    }

    private void goToRecord()
    {
        Intent intent = new Intent(AccountFacebookActivity.this, RecordingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Every exit path goes through here, so the result code always reflects whether an account was
     * saved.
     */
    @Override
    public void finish()
    {
        setResult(m_bDataChanged? Activity.RESULT_OK: Activity.RESULT_CANCELED);
        super.finish();
    }

    public class FacebookGetToken implements OauthListener
    {
        @Override public void onLoadingStart()
        {
            // A new dialog is built only when none is showing, so a page load that starts during
            // another does not stack a second dialog.
            if (!mDialog.isShowing()) {
                mDialog = new ProgressDialog(AccountFacebookActivity.this);
                mDialog.setMessage("Loading...");
                // The dialog is not shown on an activity that is already finishing.
                if (!isFinishing()) {
                    mDialog.show();
                }
            }
        }

        @Override
        public void onLoadingFinish()
        {
            if (mDialog.isShowing() && !isFinishing()) {
                mDialog.dismiss();
            }
        }
        
        @Override
        public void onCancel()
        {

        }

        @Override
        public void onError(OauthError e)
        {
            goToBack(1);
        }

        @Override public void onComplete(Bundle values)
        {
            // mLinkedSNS is null after onDestroy, and in that case the completed login is ignored.
            if (mLinkedSNS != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = new ProgressDialog(AccountFacebookActivity.this);
                mDialog.setMessage("Saving...");
                mDialog.show();

                // The user lookup, token read and database write run off the UI thread, on this
                // login's LinkedSNS, which onDestroy may clear from the field meanwhile.
                final LinkedSNS linkedSNS = mLinkedSNS;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        linkedSNS.setUserid();

                        String strToken = (String) linkedSNS.getAccessToken();
                        String userid = linkedSNS.getUserid();

                        String username = linkedSNS.getUsername();
                        // A missing or empty name is stored as the no_name string, so the account
                        // list always has text to show.
                        if (null == username || 0 == username.length()) {
                            username = getString(R.string.no_name);
                        }

                        mDBAdapter = new AccountDBAdapter(AccountFacebookActivity.this);
                        try {
                            mDBAdapter.open();
                            // The "F" code is the one AccountSelectActivity queries to list
                            // Facebook accounts.
                            mDBAdapter.createAccount(userid, username,
                                    "F", strToken, "", "1");
                            m_bDataChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (mDBAdapter != null) {
                                mDBAdapter.close();
                                mDBAdapter = null;
                            }
                        }
                        mDialog.dismiss();

                        // goToBack(0) finishes, which returns RESULT_OK when the write above
                        // succeeded.
                        goToBack(0);
                    }
                }).start();
            }
        }

        @Override
        public void onFacebookError(FacebookError e) { }
    }
}
