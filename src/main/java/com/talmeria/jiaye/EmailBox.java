/*
 * Lists the mail folders of one mailbox type and lets the user open or delete them. onCreate sets
 * up the list and starts the first load; loads and deletes each run LogicProxy calls on a new
 * thread and report back to the main-thread handler with one of the message codes. Before sending
 * a failure code the worker writes failDesc, which the handler then shows. isLoading keeps loads
 * from overlapping, and deleting remembers the folder whose removal is pending until
 * DELETE_SUCCESS arrives.
 */
package com.talmeria.jiaye;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.home.LoadingData;
import com.talmeria.main.zmit2.manager.MBaseActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom mail folders ("邮件夹管理"). Extras: title, type (the mailbox option, "custom"). The folders
 * come from the mail list request (0902) with that option and no path; each has a title (folder
 * name), a path and an index. A tap opens the folder's mails in EmailList (type "custom" with the
 * folder's path), a long press deletes the folder (0905).
 */
public class EmailBox extends MBaseActivity implements PullListView.OnRefreshListener {
	private static final String REQ_TYPE_EMAIL_LIST = "0902";
	/**
	 * Codes from the worker threads to the handler; LOGIN_EXPIRED can come from a load or from a
	 * delete, both on a server result of "100".
	 */
	private static final int LOAD_SUCCESS = 0;
	private static final int LOAD_FAIL = 1;
	private static final int DELETE_SUCCESS = 2;
	private static final int DELETE_FAIL = 3;
	private static final int LOGIN_EXPIRED = 4;

	private PullListView listView;
	private TextView emptyView;
	private LoadingData loadingDialog;
	private LogicProxy lc = new LogicProxy();
	private String boxType;
	private ArrayList<Folder> folders = new ArrayList<Folder>();
	private ArrayAdapter<Folder> adapter;
	/**
	 * Set in loadFolders and cleared only by the handler on LOAD_SUCCESS, LOAD_FAIL or
	 * LOGIN_EXPIRED, so a pull refresh during a load does nothing.
	 */
	private boolean isLoading = false;
	private String failDesc;
	/**
	 * Removed from folders on DELETE_SUCCESS by reference, since Folder keeps Object's equals.
	 */
	private Folder deleting;

	private static class Folder {
		String name;
		String path;
		String index;

		/**
		 * ArrayAdapter shows toString in each row, so the row text is the folder name.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is finishing are dropped, so no dialog or
			// toast is shown on a closing screen.
			if (isFinishing()) {
				return;
			}
			// Every outcome closes the loading dialog, which covers both the first-load dialog and
			// the one deleteFolder shows.
			StaticString.closeLoading(loadingDialog);
			switch (msg.what) {
			case LOAD_SUCCESS:
				isLoading = false;
				listView.onRefreshComplete();
				@SuppressWarnings("unchecked")
				ArrayList<Folder> loaded = (ArrayList<Folder>) msg.obj;
				// The contents are replaced in place because the adapter holds this same list
				// object.
				folders.clear();
				folders.addAll(loaded);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case LOAD_FAIL:
				isLoading = false;
				listView.onRefreshComplete();
				Toast.makeText(EmailBox.this, failDesc, Toast.LENGTH_SHORT).show();
				emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case DELETE_SUCCESS:
				folders.remove(deleting);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
				Toast.makeText(EmailBox.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAIL:
				new AlertDialog.Builder(EmailBox.this).setIcon(R.drawable.title)
						.setTitle("删除邮件夹").setMessage(failDesc)
						.setPositiveButton(R.string.ok, null).show();
				break;
			// Also sent by a failed delete; resetting the load state there is harmless because no
			// load is then running.
			case LOGIN_EXPIRED:
				isLoading = false;
				listView.onRefreshComplete();
				Toast.makeText(EmailBox.this, failDesc, Toast.LENGTH_SHORT).show();
				Intent login = new Intent(EmailBox.this, LoginActivity.class);
				StaticString.myStartActivity(login, EmailBox.this, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zmit_listarticlemore);
		boxType = getIntent().getStringExtra("type");
		// Without a type extra the custom mailbox is listed.
		if (boxType == null) {
			boxType = "custom";
		}

		((TextView) findViewById(R.id.mit_id_title_change_info)).setText(getIntent()
				.getStringExtra("title"));
		findViewById(R.id.mit_id_title_change_right).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.mit_id_title_change_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Folders come in one list, so the paging controls are not used here.
		int[] pageViews = { R.id.tPrePage, R.id.tShowPage, R.id.tNextPage,
				R.id.tFirstPage, R.id.tlastPage };
		for (int id : pageViews) {
			findViewById(id).setVisibility(View.GONE);
		}
		emptyView = (TextView) findViewById(R.id.refreshemail);
		emptyView.setText("暂无邮件夹，下拉刷新");
		emptyView.setVisibility(View.GONE);

		listView = (PullListView) findViewById(R.id.zmit_list);
		listView.setFadingEdgeLength(0);
		listView.setOnRefreshListener(this);
		adapter = new ArrayAdapter<Folder>(this, android.R.layout.simple_list_item_1,
				folders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// Every row is drawn in black text, whatever the theme gives simple_list_item_1.
				view.setTextColor(Color.BLACK);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Folder folder = folderAt(position);
				if (folder != null) {
					Intent intent = new Intent(EmailBox.this, EmailList.class);
					intent.putExtra("title", folder.name);
					intent.putExtra("type", boxType);
					intent.putExtra("path", folder.path);
					StaticString.myStartActivity(intent, EmailBox.this, false);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Folder folder = folderAt(position);
				if (folder == null) {
					// Returning false for a header press leaves the long press unconsumed.
					return false;
				}
				confirmDelete(folder);
				return true;
			}
		});

		loadingDialog = new LoadingData(this);
		// The dialog shown here is closed by the handler when the first load reports back.
		loadingDialog.show();
		loadFolders();
	}

	private Folder folderAt(int listPosition) {
		// PullListView counts its header rows in positions; with one header, position 1 maps to
		// folders[0], and a header or any position past the end gives null.
		int index = listPosition - listView.getHeaderViewsCount();
		return index >= 0 && index < folders.size() ? folders.get(index) : null;
	}

	@Override
	public void onRefresh() {
		loadFolders();
	}

	private void loadFolders() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Page 1 with no path asks for the mailbox's folder list itself, not the mails
					// of one folder.
					JSONObject result = lc.requestEmailList(REQ_TYPE_EMAIL_LIST,
							boxType, 1, null);
					String code = result.optString("result");
					// "100" means the login has lapsed and "1" means success; any other result is
					// thrown as a SERVER error so getTip yields the server's text or its fallback
					// tip.
					if ("100".equals(code)) {
						failDesc = result.optString("exception_desc");
						handler.sendEmptyMessage(LOGIN_EXPIRED);
						return;
					}
					if (!"1".equals(code)) {
						throw new WSError(result.optString("exception_desc"), WSError.SERVER);
					}
					ArrayList<Folder> loaded = new ArrayList<Folder>();
					JSONArray data = result.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						Folder folder = new Folder();
						folder.name = item.optString("title");
						folder.path = item.optString("path");
						// Without an index field a folder gets its 1-based place in the reply; the
						// third item becomes "3".
						folder.index = item.optString("index", String.valueOf(i + 1));
						loaded.add(folder);
					}
					// The new list is built on the worker and handed over in obj, so folders is
					// only changed on the main thread.
					handler.sendMessage(handler.obtainMessage(LOAD_SUCCESS, loaded));
				} catch (WSError e) {
					failDesc = e.getTip(EmailBox.this).toString();
					handler.sendEmptyMessage(LOAD_FAIL);
				} catch (JSONException e) {
					// JSON errors take the PARSE tip instead of the parser's own message.
					failDesc = new WSError(e.getMessage(), WSError.PARSE).getTip(EmailBox.this)
							.toString();
					handler.sendEmptyMessage(LOAD_FAIL);
				}
			}
		}).start();
	}

	private void confirmDelete(final Folder folder) {
		new AlertDialog.Builder(this).setIcon(R.drawable.title).setTitle("删除邮件夹")
				.setMessage("确定删除邮件夹“" + folder.name + "”吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteFolder(folder);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void deleteFolder(final Folder folder) {
		// Set before the worker starts so DELETE_SUCCESS knows which folder to drop.
		deleting = folder;
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = lc.deleteEmailBox(folder.name, folder.path,
							folder.index);
					String code = result.optString("result");
					if ("1".equals(code)) {
						handler.sendEmptyMessage(DELETE_SUCCESS);
						return;
					}
					// Unlike a load failure, the server's exception_desc is shown as is, without
					// going through getTip.
					failDesc = result.optString("exception_desc");
					handler.sendEmptyMessage("100".equals(code) ? LOGIN_EXPIRED
							: DELETE_FAIL);
				} catch (WSError e) {
					failDesc = e.getTip(EmailBox.this).toString();
					handler.sendEmptyMessage(DELETE_FAIL);
				}
			}
		}).start();
	}
}
