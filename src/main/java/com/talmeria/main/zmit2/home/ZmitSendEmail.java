/*
 * Lets the user compose and send a mail to another user, pre-filled from the launching intent as a
 * reply, a mail to a chosen user or a lawyer consultation. Three text watchers mirror the
 * recipient, title and body fields into string fields, and those fields are read again just before
 * validation. Send disables the button, shows a loading dialog, validates, and then calls
 * LogicProxy on a background thread. The worker thread stores a message in failedesc and posts a
 * code to a Handler on the main thread. The Handler closes the loading dialog, re-enables Send and
 * shows the message, and the shared dialog's OK button closes the page only after a successful
 * send.
 */
package com.talmeria.main.zmit2.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.EmailBean;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bean.User;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 发送邮件页面. Extras: lawBean (bean.User, free consultation of a lawyer: the title gets
 * "咨询:"), type "userinfo" + friendID (mail to that user), type "email" + emailInfo
 * (comm.EmailBean, reply quoting the letter), or sendemail (empty letter).
 */

public class ZmitSendEmail extends Activity {
    private TextView titleCancle, titleSend;
    private AlertDialog.Builder showDialog;
    private LoadingData progressDialog;
    private Handler mHandler;
    private EditText friendIDET, emailTitleET, emailTextET;
    /**
     * friendIds, emailTITLE and emailText hold the latest text of the three fields. failedesc is
     * written by validation or by the worker thread before it posts to mHandler, and mHandler
     * reads it when showing the result.
     */
    private String friendIds, emailTITLE, emailText, myId, failedesc;
    private SharedPreferences SP;
    private AlertDialog.Builder backDialog;
    private User bean;
    /** Lawyer consultation: the title is sent with the "咨询:" prefix. */
    private boolean isConsult = false;
    /**
     * Set only by Handler case 0. go() reads it, so OK on the result dialog closes the page only
     * after a successful send.
     */
    private boolean isSendEmailOk = false;
    private LogicProxy lc = new LogicProxy();
    private EmailBean mEmailItem;
    private String emailContent;
    /**
     * Starts empty and is only appended to, so intEmailData builds the quoted reply on top of "".
     */
    private String emailContentreturn = "";

    /**
     * Builds a reply from mEmailItem: the sender becomes the recipient, the title gets a "Re:"
     * prefix unless it already has one, and the body quotes at most the first six lines of the
     * original after a header naming the sender.
     */
    private void intEmailData() {
        friendIDET.setText(mEmailItem.getSender());
        String titleStart;
        // Takes at most the first three characters of the trimmed title. For example "Re: hi"
        // gives "Re:" and is kept as is, while "Hi" gives "Hi" and becomes " Re: Hi".
        if (mEmailItem.getTitle().trim().length() < 3) {
            titleStart = mEmailItem.getTitle().trim().substring(0, mEmailItem
                    .getTitle().trim().length());
        } else {
            titleStart = mEmailItem.getTitle().trim().substring(0, 3);
        }
        if (titleStart.equals("Re:")) {
            emailTitleET.setText(mEmailItem.getTitle());
        } else {
            emailTitleET.setText(" Re: " + mEmailItem.getTitle());
        }

        // A null content is treated as an empty letter so that split below does not fail.
        emailContent = mEmailItem.getContent() == null ? "" : mEmailItem.getContent();
        emailContentreturn += "\n" + "【 在 " + mEmailItem.getSender()
                + " 的来信中提到: 】" + "\n";
        emailTextET.requestFocus();
        emailTextET.setGravity(Gravity.TOP);
        // split drops trailing empty strings, so "" gives one empty line and only content made
        // entirely of newlines gives zero lines. For content "a\nb" the body becomes the header
        // followed by ": a\n: b\n".
        String lines[] = emailContent.split("\n");
        if (lines.length < 1) {
            emailContentreturn += ":";
        } else if (lines.length < 6) {
            for (String st : lines) {
                emailContentreturn += ": " + st + "\n";
            }
        } else {
            // Longer letters are cut to their first six lines, each prefixed with ": ".
            for (int i = 0; i < 6; i++) {
                emailContentreturn += ": " + lines[i] + "\n";
            }
        }
        emailTextET.setText(emailContentreturn);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_layout_send_email);
        getView();
        // The lawBean extra is checked before "type", so it wins even when a type is also given.
        // Any other or missing type leaves every field empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("type");
            if (bundle.containsKey("lawBean")) {
                bean = (User) bundle.getSerializable("lawBean");
                isConsult = true;
                // The lawyer's user id becomes the recipient, and isConsult later makes send()
                // prefix the title.
                friendIDET.setText(bean.getUser_id());
            } else if ("userinfo".equals(type)) {
                friendIDET.setText(bundle.getString("friendID"));
                emailTitleET.requestFocus();
            } else if ("email".equals(type)
                    && bundle.getSerializable("emailInfo") != null) {
                mEmailItem = (EmailBean) bundle.getSerializable("emailInfo");
                intEmailData();
            }
        }

        // progressDialog and showDialog are created here, after getView. sendEmail and the Handler
        // both use them, so they must exist before Send can be pressed.
        creatHandler();
        creatDialog();
    }

    private void creatDialog() {
        // One builder is reused for every result and validation message, with setMessage called
        // before each show. Its OK button always runs go().
        showDialog = new AlertDialog.Builder(this);
        showDialog.setIcon(R.drawable.title);
        showDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        go();
                    }
                });
        showDialog.create();
        progressDialog = new LoadingData(ZmitSendEmail.this);
    }

    /**
     * Called from the OK button of every message dialog. Validation errors and send failures leave
     * the page open so the user can edit and retry.
     */
    private void go() {
        // 发送邮件成功后关闭邮件页面

        if (isSendEmailOk) {
            finish();
        }
    }

    private void creatHandler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, which is the
        // main thread in onCreate. That is why the worker thread hands results here before any
        // view is touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Case 0 comes from result code "1". The flag must be set before the dialog is
                    // shown, so that its OK button finishes the page.
                    case 0:
                        // 发送成功
                        isSendEmailOk = true;

                        StaticString.closeLoading(progressDialog);
                        titleSend.setClickable(true);
                        showDialog.setMessage(failedesc);
                        showDialog.show();

                        break;
                    // Case 1 comes from any other non-"100" result code, and failedesc then holds
                    // the server's exception_desc.
                    case 1:
                        Log.e("", "tupian chushihua  notify");
                        StaticString.closeLoading(progressDialog);
                        titleSend.setClickable(true);
                        showDialog.setMessage(failedesc);
                        showDialog.show();

                        break;

                    // Case 2 comes from a WSError or JSONException. It shows a fixed text even
                    // though send() also stored the exception message in failedesc.
                    case 2:
                        StaticString.closeLoading(progressDialog);
                        titleSend.setClickable(true);
                        showDialog.setMessage("发送失败");
                        showDialog.show();

                        break;

                    // Case 7 comes from result code "100": it toasts the server's description and
                    // opens the login screen, and the compose page stays open behind it.
                    case 7:
                        StaticString.closeLoading(progressDialog);
                        titleSend.setClickable(true);
                        Toast.makeText(ZmitSendEmail.this, failedesc,
                                Toast.LENGTH_SHORT).show();
                        goLogin();

                    default:
                        break;
                }

            }
        };

    }

    protected void goLogin() {
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);

        i.putExtra("postcontent", 12345);
        StaticString.myStartActivity(i, this, false);

    }

    private void getView() {

        titleCancle = (TextView) this.findViewById(R.id.mit_id_title_cancle);
        titleSend = (TextView) this.findViewById(R.id.mit_id_title_send_email);

        friendIDET = (EditText) this.findViewById(R.id.zmit_id_friendsID);
        emailTitleET = (EditText) this.findViewById(R.id.zmit_id_titleET);
        emailTextET = (EditText) this.findViewById(R.id.zmit_id_email_text);
        // Each watcher copies its field's full text into the matching string field after every
        // edit.
        emailTitleET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                emailTITLE = emailTitleET.getText().toString();
            }
        });
        emailTextET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                emailText = emailTextET.getText().toString();
            }
        });
        friendIDET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                friendIds = friendIDET.getText().toString();
            }
        });

        setListener();

        // If no username is stored, myId is null and is sent as-is.
        SP = this.getSharedPreferences("login", MODE_PRIVATE);
        // Read once while the views are set up and used as the sender id for every send from this
        // page.
        myId = SP.getString("username", null);

    }

    private void setListener() {
        titleCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDiscard();

            }
        });
        titleSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

    }

    protected void sendEmail() {

        // Send stays disabled until either a validation failure or the Handler re-enables it,
        // which blocks double submits while a request is running.
        titleSend.setClickable(false);
        progressDialog.show();
        inputDataIsOK();
    }

    private void confirmDiscard() {
        // 内容为空 则返回

        titleCancle.setClickable(false);

        friendIds = friendIDET.getText().toString();
        emailTITLE = emailTitleET.getText().toString();
        emailText = emailTextET.getText().toString();

        // With all three fields empty there is nothing to lose, so the page closes without asking.
        if (friendIds.length() <= 0 && emailTITLE.length() <= 0
                && emailText.length() <= 0) {
            goBack();
            return;
        } else {
            backDialog = new AlertDialog.Builder(this);
            backDialog.setIcon(R.drawable.title);
            backDialog.setTitle("确定放弃当前输入吗？");
            backDialog.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goBack();
                        }
                    });
            backDialog.setNeutralButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            titleCancle.setClickable(true);
                        }
                    });
            // Covers dismissal by the back key or an outside touch, which would otherwise leave
            // Cancel disabled.
            backDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    titleCancle.setClickable(true);
                }
            });
            backDialog.create();
            backDialog.show();

        }
    }

    private void inputDataIsOK() {

        friendIds = friendIDET.getText().toString();
        emailTITLE = emailTitleET.getText().toString();
        emailText = emailTextET.getText().toString();
        // The checks run in a fixed order: recipient, then body, then title. Only the first
        // missing item is reported, and each failure undoes the disabled state set by sendEmail.
        if (friendIds.length() < 1) {
            failedesc = "请输入收信人";
            StaticString.closeLoading(progressDialog);
            titleSend.setClickable(true);
            showDialog.setMessage(failedesc);
            showDialog.show();

        } else if (emailText.length() < 1) {
            failedesc = "请输入邮件内容";
            StaticString.closeLoading(progressDialog);
            titleSend.setClickable(true);
            showDialog.setMessage(failedesc);
            showDialog.show();
        } else if (emailTITLE.length() < 1) {
            failedesc = "请输入邮件标题";
            StaticString.closeLoading(progressDialog);
            titleSend.setClickable(true);
            showDialog.setMessage(failedesc);
            showDialog.show();

        } else {

            send();

        }

    }

    private void send() {

        // The network call runs off the main thread. Results return only through mHandler, because
        // this thread must not touch views.
        new Thread(new Runnable() {

            @Override
            public void run() {
                lc = new LogicProxy();

                try {

                    // A lawyer consultation is sent with the "咨询:" prefix added here, not typed
                    // by the user.
                    JSONObject result = lc.sendEmailToFriend(myId, friendIds,
                            emailText, isConsult ? "咨询:" + emailTITLE : emailTITLE);

                    // A "100" result is handled before "data" is read, so that reply needs no data
                    // field.
                    String resultcode = result.optString("result");
                    Log.i("email", "--->emial:" + result.toString());
                    if ("100".equals(resultcode)) {
                        failedesc = result.optString("exception_desc");
                        mHandler.sendEmptyMessage(7);
                    } else {
                        // getString throws a JSONException when "data" is missing, so such a reply
                        // ends in Handler case 2 even when the result code is "1".
                        String data = result.getString("data");
                        Log.e("", "nicheng aa " + data.toString());
                        Log.e("", "nicheng aa " + result.toString());
                        if ("1".equals(resultcode)) {

                            failedesc = "邮件发送成功";
                            mHandler.sendEmptyMessage(0);

                        } else {
                            failedesc = result.optString("exception_desc");
                            mHandler.sendEmptyMessage(1);
                        }

                    }

                } catch (WSError e) {
                    e.printStackTrace();
                    failedesc = e.getMessage();
                    mHandler.sendEmptyMessage(2);
                } catch (JSONException e) {
                    failedesc = e.getMessage();
                    mHandler.sendEmptyMessage(2);
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key runs the same discard check as Cancel, and the event is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
            return true;
        }

        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    protected void goBack() {
        finish();

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
