/*
 * Lets the user compose a post in one of six modes read from the shared StaticString.POST_FLAG:
 * new board post (1), board reply (2), board edit (3), new club article (4), club reply (5) and
 * club edit (6). onCreate binds the views, and setInit reads the launching intent's extras and
 * calls getPreData, which fills the fields for the current mode. The send button shows a progress
 * dialog and runs postArt on a new thread. postArt calls LogicProxy and posts a result code and
 * failure text to mHandler, whose processPostResult picks the dialog to show. The back key and
 * back button both go through finishChooseDialog, which asks before discarding edits in modes 4 to
 * 6.
 */
package com.talmeria.club;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.comm.WSError;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubPostArticle extends MBaseActivity {
	private static final String TAG = "ClubPostArticle";
	private Button donepostAticle = null;
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Board article id, read as an int from "RE_ID" in modes 2 and 3 and passed to LogicProxy as
	 * the replied or edited article.
	 */
	private int reId;
	/**
	 * Board id: in mode 1 it is taken from the "boardID" list at the given position, and in modes
	 * 2 and 3 from a single int extra.
	 */
	private int board_id;
	/**
	 * title and content mirror the editors through the text watchers. postArt rereads them, and
	 * after a successful mode 6 edit they hold the server's returned values, which dialog 1 hands
	 * back to the caller.
	 */
	private String title;
	private String content;
	private String keyword;
	private String clubId =null;
	private String clubName =null;
	/**
	 * Club article id, read as a string from "RE_ID" in modes 5 and 6; in mode 4 it stays null
	 * when passed to postArticlesClubId.
	 */
	private String articleId = null;

	private LogicProxy lc = new LogicProxy();
	private TextView tView = null;
	private EditText etArticleTitle = null;
	private TextView tvArticleTitle=null;
	private EditText articleContent = null;
	private EditText articleKeyWord = null;
	/**
	 * Set just before showDialog and read by onCreateDialog when it builds a dialog.
	 */
	private String dialogTitle = null;
	private String dialogMessage = null;
	private String text = null;
	private String name = null;

	/**
	 * Set on the worker thread when the request or JSON parsing fails, and reset to null by
	 * mHandler once the result is handled.
	 */
	private WSError mWSError = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.postarticle);

		// getPreData, called inside setInit, fills the editors before the watchers are attached,
		// so that initial setText does not pass through them.
		setInit();
		getTitleEditViewDate();
		getContentEditViewDate();

	}

	private void setInit() {
		donepostAticle = (Button) findViewById(R.id.buttonComm);
		etArticleTitle = (EditText) findViewById(R.id.articleTitle);
		tvArticleTitle=(TextView) findViewById(R.id.articleTitle1);
		articleContent = (EditText) findViewById(R.id.articleContent);
		articleKeyWord = (EditText) findViewById(R.id.articleKeyWord);
		tView = (TextView) findViewById(R.id.titleContent);
		donepostAticle.setText(R.string.send_button);
		donepostAticle.setVisibility(View.VISIBLE);

		// 获取Bundle
		intent = getIntent();
		bundle = intent.getExtras();
		// The launching intent must carry extras; getExtras returns null when it has none, and
		// this call would then throw.
		int postion = bundle.getInt("position");
		final Button backButton = (Button) findViewById(R.id.btnBack);
		backButton.setText(bundle.getString("name"));
		// Swaps the three back-button drawables to their pressed look on touch down and back on
		// touch up. Returning false leaves the event unconsumed, so the normal click handling
		// still runs.
		backButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imageView1 = (ImageView) findViewById(R.id.btnBackOne);
				ImageView imageView2 = (ImageView) findViewById(R.id.btnBackThree);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal_select);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom_select);
					backButton.setBackgroundResource(R.drawable.back_btn_title_select);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imageView1.setBackgroundResource(R.drawable.back_btn_normal);
					imageView2.setBackgroundResource(R.drawable.back_btn_bom);
					backButton.setBackgroundResource(R.drawable.back_btn_title);
				}
				return false;
			}

		});

		getPreData(postion);
		// 获取对话框对象
		mProgressDialog = new ProgressDialog(this);

		mProgressDialog.setTitle(R.string.postArticle);
		mProgressDialog.setMessage(getString(R.string.ProgressDialog_post));
		mProgressDialog.setCanceledOnTouchOutside(false);//手机触碰对话框不会取消
	}

	private void getPreData(int postion) {
		ArrayList<Integer> boardIdStack = new ArrayList<Integer>();

		// Example for mode 1: position 2 with a "boardID" list of [5, 9, 14] gives board_id 14. A
		// flag outside 1 to 6 leaves every editor empty.
		if (StaticString.POST_FLAG == 1) {
			boardIdStack = bundle.getIntegerArrayList("boardID");
			board_id = boardIdStack.get(postion);
			tView.setText(getString(R.string.postArticle));
			// 回复水贴
		} else if (StaticString.POST_FLAG == 2) {
			getReplyData();
			// 修改水贴
		} else if (StaticString.POST_FLAG == 3) {
			getFixData();
			// 发表俱乐部文章
		} else if (StaticString.POST_FLAG == 4) {
			clubId = bundle.getString("clubId");
			clubName= bundle.getString("clubName");
			tView.setText(getString(R.string.postArticle));
			// 回复俱乐部文章
		} else if (StaticString.POST_FLAG == 5) {
			getReplyClubArticle();
			// 修改俱乐部文章
		}else if (StaticString.POST_FLAG ==6) {
			getFixClubArticle();
		}

	}
	//修改水贴
	private void getFixData() {
		// Mode 3 prefills the title and body from the extras so the user edits the existing text.
		reId = bundle.getInt("RE_ID");
		title = bundle.getString("TITLE");
		etArticleTitle.setText(title);
		board_id = bundle.getInt("BOARD_ID");
		content = bundle.getString("CONTENT");
		articleContent.setText(content);
		tView.setText(getString(R.string.fixArticle));
	}
	//回复俱乐部文章
	private void getReplyClubArticle(){
		articleId=bundle.getString("RE_ID");
		title = bundle.getString("TITLE");
		name = bundle.getString("NAME");
		text = bundle.getString("TEXT");
		// The prefix is added only when "Re: " appears nowhere in the title, so "Hello" becomes
		// "Re: Hello" while "Re: Hello" is kept as is. Mode 2 checks "Re:" without the space.
		if (title.indexOf("Re: ") == -1)
			title = "Re: " + title;

		// The body starts with two blank lines followed by a quote header naming the author and
		// the original text. Setting the selection to 0 below puts the cursor above the quote.
		content = "\n\n【在" + name + "的大作中提到：】\n" + text;
		articleContent.setText(content);
		etArticleTitle.setText(title);
		//设置回复标题不可修改
		etArticleTitle.setVisibility(View.GONE);
		tvArticleTitle.setText(title);
		tvArticleTitle.setVisibility(View.VISIBLE);

		clubName= bundle.getString("clubName");
		clubId=bundle.getString("clubId");
		tView.setText(getString(R.string.reArticle));
		articleContent.requestFocus();
		articleContent.setSelection(0);
	}
	
	//修改俱乐部文章
	private void getFixClubArticle() {
		articleId=bundle.getString("RE_ID");
		title = bundle.getString("TITLE");
		// A nonzero position means a reply rather than the main post is being edited, so its title
		// is locked. Position 0 keeps the title editable.
		if(bundle.getInt("position")!=0){
			etArticleTitle.setText(title);
			//不修改主贴时，不能修改主贴标题
			etArticleTitle.setVisibility(View.GONE);
			tvArticleTitle.setText(title);
			tvArticleTitle.setVisibility(View.VISIBLE);
		}else{
			etArticleTitle.setText(title);
		}
		clubName= bundle.getString("clubName");
		clubId=bundle.getString("clubId");
		content = bundle.getString("CONTENT");
		Log.d(TAG, "contetn = "+content );
		articleContent.setText(content);
		tView.setText(getString(R.string.fixArticle));
	}
	//回复水贴
	private void getReplyData() {

		reId = bundle.getInt("RE_ID");
		title = bundle.getString("TITLE");
		name = bundle.getString("NAME");
		text = bundle.getString("TEXT");
		if (title.indexOf("Re:") == -1)
			title = "Re:" + title;

		content = "\n\n【在" + name + "的大作中提到：】\n" + text;
		articleContent.setText(content);
		etArticleTitle.setText(title);
		// Mode 2 reads "boardID" as a single int, while mode 1 reads the same key as a list.
		board_id = bundle.getInt("boardID");
		tView.setText(getString(R.string.reArticle));

	}

	private void getTitleEditViewDate() {
		etArticleTitle.addTextChangedListener(new TextWatcher() {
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
				// Keeps the title field current after every edit.
				title = etArticleTitle.getText().toString();
			}
		});
	}

	private void getContentEditViewDate() {
		articleContent.addTextChangedListener(new TextWatcher() {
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
				content = articleContent.getText().toString();
			}
		});
	}

	/**
	 * Decides whether to close at once or ask first. Mode 4 asks only if the title or body holds
	 * text. Mode 5 asks only if the body differs from the quote built by getReplyClubArticle. Mode
	 * 6 asks if either field differs from its original extra. Every other mode closes without
	 * asking. Dialog ids 4, 5 and 6 match the mode.
	 */
	private void finishChooseDialog() {
		if (StaticString.POST_FLAG == 4) {
			String titleText = etArticleTitle.getText().toString();
			String contentText = articleContent.getText().toString();
			if (titleText.length() <= 0 && contentText.length() <= 0) {
				finish();
			} else {
				dialogMessage = getString(R.string.finish_post_article_dialog);
				showDialog(4);

			}

		} else if (StaticString.POST_FLAG == 5) {
			// Rebuilds the exact quoted body used when the reply was prefilled, so an untouched
			// reply counts as unchanged.
			String strCon = "\n\n【在" + name + "的大作中提到：】\n"
					+ bundle.getString("TEXT");
			if (!articleContent.getText().toString().equals(strCon)) {
				dialogMessage = getString(R.string.finish_post_article_dialog);
				showDialog(5);
			} else {
				finish();
			}
		} else if (StaticString.POST_FLAG == 6) {
			if (!articleContent.getText().toString()
					.equals(bundle.getString("CONTENT"))
					|| !etArticleTitle.getText().toString()
							.equals(bundle.getString("TITLE"))) {
				dialogMessage = getString(R.string.finish_post_article_dialog);
				showDialog(6);
			} else {
				finish();
			}
		}else {
			finish();
		}

	}

	/**
	 * Consuming the back key stops the default close, so finishChooseDialog alone decides whether
	 * the screen ends.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishChooseDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * Handles the back button and the send button by view id.
	 */
	public void myClick(View target) throws JSONException, ParseException,
			IOException {
		switch (target.getId()) {
		case R.id.btnBack:
			finishChooseDialog();
			break;
		case R.id.buttonComm:// 确定
			// Hides the soft keyboard before any dialog appears.
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// Line breaks are removed before the emptiness check, so a body of "\n\n" counts as
			// empty, while a single space counts as text.
			if ("".equals(etArticleTitle.getText().toString())
					|| "".equals(articleContent.getText().toString().replace("\n", ""))) {
				dialogTitle = getString(R.string.SC_TIP);
				dialogMessage = getString(R.string.postEmporty);
				removeDialog(2);
				showDialog(2);
			} else {
				// 显示发表中的对话框
				mProgressDialog.show();

				// The network call runs off the main thread, and its result returns only through
				// mHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						postArt();
					}
				}).start();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread. It builds the request for the current mode, reads the reply into
	 * errCode and faildesc, and sends both to mHandler.
	 */
	private void postArt() {
		JSONObject jsonObject = null;
		// Stays -1 when parsing or the request fails, and a club refusal sets it to -1, so
		// processPostResult takes its default branch and shows faildesc.
		int errCode = -1;
		String faildesc = null;
		JSONObject dataJsonObject = null;
		title = etArticleTitle.getText().toString();
		content = articleContent.getText().toString();
		keyword = articleKeyWord.getText().toString();
		// A body of line breaks alone is empty too; split would leave it no last line.
		if (!"".equals(content.replace("\n", ""))
				&& !"".equals(title)) {
			try {

				// split drops trailing empty strings, so the rejoin leaves exactly one final line
				// break. Example: "a\n\nb\n\n\n" splits to ["a", "", "b"] and becomes "a\n\nb\n".
				String[] contents = content.split("\n");
				content="";
				for (int i = 0; i < contents.length; i++) {
					content+=contents[i]+"\n";
				}
				// Modes 4 and 5 make the same call and differ in the articleId passed (null in
				// mode 4, the replied article in mode 5) and in the dialog title. flush_flag is
				// set before the result is known, and processPostResult clears it on failure.
				if (StaticString.POST_FLAG == 4) {
					jsonObject = lc.postArticlesClubId(clubId,clubName,articleId, title,
							"", content, keyword);
					dialogTitle = getString(R.string.postArticle);
					StaticString.flush_flag = true;
				}else if (StaticString.POST_FLAG == 5) {
					jsonObject = lc.postArticlesClubId(clubId,clubName,articleId, title,
							"", content, keyword);
					dialogTitle = getString(R.string.reArticle);
					StaticString.flush_flag = true;
				}else if (StaticString.POST_FLAG ==6) {
					if(!contents[contents.length-1].equals(getString(R.string.articleFrom))){
					}
					jsonObject = lc.UpdateArticlesClubId(clubId, clubName, articleId, title, "", content, keyword);
					dialogTitle = getString(R.string.fixArticle);
					StaticString.flush_flag = true;
				}else if (StaticString.POST_FLAG == 1) {
					// 末行不是来源签名时追加签名
					if(!contents[contents.length-1].equals(getString(R.string.articleFrom))){
						content+="\n--\n"+getString(R.string.articleFrom);
					}
					jsonObject = lc.postArticlesBoardId(board_id, 0, title,
							"", content, "");
					dialogTitle = getString(R.string.postArticle);
					StaticString.flush_flag = true;
				} else if (StaticString.POST_FLAG == 2) {
					if(!contents[contents.length-1].equals(getString(R.string.articleFrom))){
						content+="\n--\n"+getString(R.string.articleFrom);
					}
					jsonObject = lc.postArticlesBoardId(board_id, reId, title,
							"", content, "");
					dialogTitle = getString(R.string.reArticle);
				} else if (StaticString.POST_FLAG == 3) {
					if(!contents[contents.length-1].equals(getString(R.string.articleFrom))){
					}
					jsonObject = lc.UpdateArticlesBoardId(board_id, reId, title,
							"", content, "");
					dialogTitle = getString(R.string.fixArticle);
				}
				//获取返回结果
				if (StaticString.POST_FLAG >=4&&StaticString.POST_FLAG <=6) {
					errCode = jsonObject.getInt("result");
					if (errCode!=1) {
						errCode = -1;
						faildesc=jsonObject.getString("exception_desc");
					}else if (StaticString.POST_FLAG==6) {
						content=jsonObject.getString("content");
						title=jsonObject.getString("title");
					}
				}else {
					if (StaticString.POST_FLAG != 3) {
						// Board replies nest the outcome in the first element of the "data" array.
						dataJsonObject = jsonObject.getJSONArray("data").getJSONObject(0);
						errCode = dataJsonObject.getInt("result");
						faildesc = dataJsonObject.getString("faildesc");
					} else {
						dataJsonObject = jsonObject.getJSONArray("data").getJSONObject(0);
						// The board edit reads "faileCode" instead of "result". processPostResult
						// treats 0 as a successful edit.
						errCode = dataJsonObject.getInt("faileCode");
						faildesc = dataJsonObject.getString("faildesc");
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				mWSError = new WSError(e.getMessage(), WSError.PARSE);
			} catch (WSError e) {
				e.printStackTrace();
				mWSError = e;
			}

		} else {
			// Local marker for an empty title or content. processPostResult maps it to the
			// postEmporty message.
			errCode = 999;
		}

		// A transport or parse failure replaces the dialog title and message with a generic
		// network error text.
		if (mWSError != null) {
			dialogTitle = "错误";
			faildesc = "数据提交失败，请检查网络连接！";
		}

		// The code and text travel in the Message bundle, so the dialogs are shown on the
		// handler's thread rather than the worker's.
		Bundle bundle = new Bundle();
		bundle.putInt("resultCode", errCode);
		bundle.putString("faildesc", faildesc);
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	// 处理返回数据
	private void processPostResult(int errCode, String faildesc) {
		switch (errCode) {
		case 0:// 修改水贴
			dialogMessage = getString(R.string.fixOk);
			showDialog(1);
			break;
		case 1:// 发表、回复或修改成功
			// Modes 1 and 4 report a new post, mode 6 an edit, and the remaining modes a reply.
			if (StaticString.POST_FLAG == 1 || StaticString.POST_FLAG == 4) {
				dialogMessage = getString(R.string.postOk);
			}else if(StaticString.POST_FLAG ==6){
				dialogMessage = getString(R.string.fixOk);
			} else {
				dialogMessage = getString(R.string.reOk);
			}
			showDialog(1);
			break;

		case 999:
			dialogMessage = getString(R.string.postEmporty);
			removeDialog(2);
			showDialog(2);
			break;
		default:
			dialogMessage = faildesc;
			StaticString.flush_flag = false;
			removeDialog(2);
			showDialog(2);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// showDialog builds each id only once and reuses it afterwards. dialogTitle and
		// dialogMessage are read only when the dialog is first built; dialog 2 is removed before
		// each showing, so it is built anew with the current text.
		if (id == 1) {
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(dialogTitle);
			emptyInput.setMessage(dialogMessage);
			emptyInput.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Modes 1, 4 and 5 return result 1, and modes 2 and 3 return 2. Mode 6
							// returns 1 with the trimmed title and body so the caller can show the
							// edit.
							if (StaticString.POST_FLAG == 1) {
								setResult(1);
							} else if (StaticString.POST_FLAG == 2) {
								setResult(2);
							} else if (StaticString.POST_FLAG == 3) {
								setResult(2);
							}else if (StaticString.POST_FLAG==6) {
								Intent returnIntent = new Intent();
								returnIntent.putExtra("fixContent", content.trim());
								returnIntent.putExtra("fixTitle", title.trim());
								setResult(1, returnIntent);
							} else if (StaticString.POST_FLAG == 4 || StaticString.POST_FLAG == 5) {
								setResult(1);
							}
							finish();

						}
					});
			dialog = emptyInput.create();
		} else if (id == 2) {
			// A plain notice whose OK button only closes the dialog and leaves the draft in place.
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(dialogTitle);
			emptyInput.setMessage(dialogMessage);
			emptyInput.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			dialog = emptyInput.create();

		} else if (id == 4) {
			// Dialogs 4, 5 and 6 confirm discarding edits: OK finishes the screen, and Cancel
			// keeps the user on it.
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(dialogTitle);
			emptyInput.setMessage(dialogMessage);
			emptyInput.setPositiveButton(R.string.ok,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setNegativeButton(R.string.cancel,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog = emptyInput.create();

		} else if (id == 5) {
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(dialogTitle);
			emptyInput.setMessage(dialogMessage);
			emptyInput.setPositiveButton(R.string.ok,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setNegativeButton(R.string.cancel,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog = emptyInput.create();

		}else if (id == 6) {
			AlertDialog.Builder emptyInput = new AlertDialog.Builder(this);
			emptyInput.setIcon(R.drawable.title);
			emptyInput.setTitle(dialogTitle);
			emptyInput.setMessage(dialogMessage);
			emptyInput.setPositiveButton(R.string.ok,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setNegativeButton(R.string.cancel,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog = emptyInput.create();

		}
		return dialog;
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there. It skips a
	 * screen that is already finishing, so no dialog opens over a closed window.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				mWSError = null;
				mProgressDialog.dismiss();
				Bundle bundle = msg.getData();
				processPostResult(bundle.getInt("resultCode"),
						bundle.getString("faildesc"));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();


		// Reports the page to the analytics library; paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

}
