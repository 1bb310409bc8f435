/*
 * Shows two Twitter and two Facebook account slots and lets the user add or remove accounts.
 * onCreate finds each slot's layout, name text and button by building resource id names such as
 * "layout_twitter_0" at runtime. onResume calls setView, which reloads the stored accounts for
 * codes "T" and "F" and rebinds every slot, so an account added in AccountTwitterActivity or
 * AccountFacebookActivity appears when the user returns. A filled slot carries the tag
 * "userid;username" and a logout listener that asks for confirmation, removes the account through
 * accountLogout and redraws, while an empty slot opens the sign-in activity. Skip and Back both
 * leave for RecordingActivity with depth 2.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.AccountInfo;
import com.cynetix.vb.db.AccountDBAdapter;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.util.Util;

import java.util.ArrayList;

public class AccountSelectActivity extends Activity
{
    private String mSettingType = null;

    /**
     * Index i of each array holds the views for the i-th stored account of that network, as
     * ordered by getAccountList.
     */
    private LinearLayout[] mTwitterLayout = new LinearLayout[2];
    private TextView[] mTwitterUsername = new TextView[2];
    private Button[] mTwitterBtn = new Button[2];
    private LinearLayout[] mFacebookLayout = new LinearLayout[2];
    private TextView[] mFacebookUsername = new TextView[2];
    private Button[] mFacebookBtn = new Button[2];

    /**
     * Filled by setView; left as they were if the database read throws.
     */
    private ArrayList<AccountInfo> mTwitterAccountList;
    private ArrayList<AccountInfo> mFacebookAccountList;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_select);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
            mSettingType = bundle.getString(VBConst.SETTING_TYPE) != null ? bundle.getString(VBConst.SETTING_TYPE) : "";

        Button skip = (Button)findViewById(R.id.btn_ac_skip);
        skip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AccountSelectActivity.this, RecordingActivity.class);
                intent.putExtra(VBConst.SETTING_TYPE, mSettingType);
                intent.putExtra(VBConst.SETTING_DEPTH, 2);
                startActivity(intent);
                finish();
            }
        });

        // Ids are looked up by name, so the layout has to define ids ending in _0 and _1 for each
        // of the six view kinds.
        for( int i = 0; i < 2; i++ )
        {
            int nTempID = Util.getResID(this, "layout_twitter_" + i, "id");
            mTwitterLayout[i] = (LinearLayout)findViewById( nTempID );
            nTempID = Util.getResID(this, "txt_twitter_name_" + i, "id");
            mTwitterUsername[i] = (TextView)findViewById( nTempID );
            nTempID = Util.getResID(this, "btn_twitter_" + i, "id");
            mTwitterBtn[i] = (Button)findViewById( nTempID );

            nTempID = Util.getResID(this, "layout_facebook_" + i, "id");
            mFacebookLayout[i] = (LinearLayout)findViewById( nTempID );
            nTempID = Util.getResID(this, "txt_facebook_name_" + i, "id");
            mFacebookUsername[i] = (TextView)findViewById( nTempID );
            nTempID = Util.getResID(this, "btn_facebook_" + i, "id");
            mFacebookBtn[i] = (Button)findViewById( nTempID );
        }
    }

    @Override
    protected void onResume()
    {
        // Runs on every return to this screen, which is how a newly signed-in account shows up
        // without waiting for an activity result.
        setView();
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled here instead of by the default, so it leads to RecordingActivity just
        // like Skip; other keys go to the superclass.
        boolean result = false;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(AccountSelectActivity.this, RecordingActivity.class);
                intent.putExtra(VBConst.SETTING_TYPE, mSettingType);
                intent.putExtra(VBConst.SETTING_DEPTH, 2);
                startActivity(intent);
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Starts sign-in without waiting for a result; the setView call in onResume picks up the new
     * account.
     */
    View.OnClickListener twitterSignListener = new View.OnClickListener()
    {

        @Override public void onClick(View view) {
            Intent intentTwitter = new Intent(AccountSelectActivity.this, AccountTwitterActivity.class);
            startActivity(intentTwitter);
        }
    };

    View.OnClickListener twitterLogoutListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The clicked view's tag, "userid;username", becomes the dialog message.
            String strMessage = (String) view.getTag();
            CommonAlertDialog.showYesNoDialog(AccountSelectActivity.this,
                    getString(R.string.delete_account), strMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which)
                        {
                            // The key is read from the tag on the pressed dialog button and split
                            // on ';'; for example "123;alice" gives id "123" and name "alice",
                            // which accountLogout receives with code "T".
                            String strTag = (String)((AlertDialog)dialog).getButton(which).getTag();

                            AccountDBAdapter mDBAdapter = null;
                            try {

                                mDBAdapter = new AccountDBAdapter(AccountSelectActivity.this);
                                mDBAdapter.open();

                                String[] strs = strTag.split(";");
                                mDBAdapter.accountLogout(strs[0], strs[1], "T");

                            }catch( Exception e) {
                                e.printStackTrace();
                            }finally {
                                if (mDBAdapter != null) {
                                    mDBAdapter.close();
                                }
                            }
                            // Redrawn even if the delete threw, so the screen always matches what
                            // the database now holds.
                            setView();
                        }
                    });
        }
    };

    View.OnClickListener facebookSignListener = new View.OnClickListener()
    {

        @Override public void onClick(View view) {
            Intent intentFacebook = new Intent(AccountSelectActivity.this, AccountFacebookActivity.class);
            startActivity(intentFacebook);
        }
    };

    /**
     * Works like the Twitter logout listener but removes the account with code "F".
     */
    View.OnClickListener facebookLogoutListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String strMessage = (String) view.getTag();
            CommonAlertDialog.showYesNoDialog(AccountSelectActivity.this,
                    getString(R.string.delete_account), strMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which)
                        {
                            String strTag = (String)((AlertDialog)dialog).getButton(which).getTag();

                            AccountDBAdapter mDBAdapter = null;
                            try {

                                mDBAdapter = new AccountDBAdapter(AccountSelectActivity.this);
                                mDBAdapter.open();

                                String[] strs = strTag.split(";");
                                mDBAdapter.accountLogout(strs[0], strs[1], "F");

                            }catch( Exception e) {
                                e.printStackTrace();
                            }finally {
                                if (mDBAdapter != null) {
                                    mDBAdapter.close();
                                }
                            }
                            setView();
                        }
                    });
        }
    };

    /**
     * Reads both account lists in one open and close of the adapter, then rebinds in two passes:
     * every slot is first reset to its empty add state, then the first size() slots are bound to
     * stored accounts, so a slot freed by a logout never keeps a stale name, tag or listener.
     */
    private void setView()
    {
        AccountDBAdapter mDBAdapter = null;
        try
        {
            mDBAdapter = new AccountDBAdapter(AccountSelectActivity.this);
            mDBAdapter.open();

            mTwitterAccountList = mDBAdapter.getAccountList("T");
            mFacebookAccountList = mDBAdapter.getAccountList("F");
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(mDBAdapter != null)
                mDBAdapter.close();
        }

        // Reset every slot to "add account"; slots up to the account count stay visible
        for( int i = 0; i < 2; i++ )
        {
            // With the >= test, 0 accounts leave slot 0 visible and slot 1 hidden, while 1 or 2
            // accounts leave both visible.
            mTwitterLayout[i].setVisibility( mTwitterAccountList.size() >= i ? View.VISIBLE : View.GONE );
            mTwitterUsername[i].setText("Add Twitter");
            mTwitterUsername[i].setTextColor(getResources().getColor(R.color.sns_select_logoff));
            mTwitterLayout[i].setOnClickListener(twitterSignListener);
            // sign_btn_02 is the background used for an empty slot; the binding loops below switch
            // filled slots to sign_btn_01.
            mTwitterBtn[i].setBackgroundResource(R.xml.sign_btn_02);
            mTwitterBtn[i].setOnClickListener(twitterSignListener);

            mFacebookLayout[i].setVisibility(mFacebookAccountList.size() >= i ? View.VISIBLE : View.GONE );
            mFacebookUsername[i].setText("Add Facebook");
            mFacebookUsername[i].setTextColor(getResources().getColor(R.color.sns_select_logoff));
            mFacebookLayout[i].setOnClickListener(facebookSignListener);
            mFacebookBtn[i].setBackgroundResource(R.xml.sign_btn_02);
            mFacebookBtn[i].setOnClickListener(facebookSignListener);
        }
        for( int i = 0; i < mTwitterAccountList.size(); i++ )
        {
            AccountInfo account = mTwitterAccountList.get(i);
            mTwitterUsername[i].setText( account.username );
            mTwitterUsername[i].setTextColor(getResources().getColor(R.color.sns_select_login));
            mTwitterLayout[i].setOnClickListener( twitterLogoutListener );
            // The same tag goes on both the layout and the button, so either click shows the
            // account in the logout dialog.
            mTwitterLayout[i].setTag(account.userid + ";" + account.username);
            mTwitterBtn[i].setBackgroundResource(R.xml.sign_btn_01);
            mTwitterBtn[i].setOnClickListener(twitterLogoutListener);
            mTwitterBtn[i].setTag(account.userid + ";" + account.username);
        }
        // Binds Facebook accounts the same way as the Twitter loop above.
        for( int i = 0; i < mFacebookAccountList.size(); i++ )
        {
            AccountInfo account = mFacebookAccountList.get(i);
            mFacebookUsername[i].setText(account.username);
            mFacebookLayout[i].setOnClickListener(facebookLogoutListener);
            mFacebookLayout[i].setTag(account.userid + ";" + account.username);
            mFacebookUsername[i].setTextColor(getResources().getColor(R.color.sns_select_login));
            mFacebookBtn[i].setBackgroundResource(R.xml.sign_btn_01);
            mFacebookBtn[i].setOnClickListener(facebookLogoutListener);
            mFacebookBtn[i].setTag(account.userid + ";" + account.username);
        }
    }
}
