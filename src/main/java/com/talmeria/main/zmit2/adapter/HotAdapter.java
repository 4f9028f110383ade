/*
 * Fills a two-level list with four fixed groups: group 0 boards, 1 clubs, 2 topics and 3 articles,
 * each headed by a string from hotTitles. getChildType picks a row layout, getChildView asks
 * ViewFactory for that layout, and click listeners are then attached to it. Network calls run on
 * new threads and report back by posting a Message to the handler, which dispatches on msg.what (0
 * and 1 for favorites, 2 to 4 for clubs). A club tap goes through a permission check. That check
 * either opens ClubHome or moves to an apply or join step, and a direct join checks permission
 * again.
 */
package com.talmeria.main.zmit2.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.club.Club;
import com.talmeria.club.ClubHome;
import com.talmeria.comm.WSError;
import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.main.zmit2.bbs.HotRecommendedFragment;
import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.PostContentActivity;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.commom.ViewFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.LogicProxy;
import com.talmeria.model.StaticString;

import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotAdapter extends BaseExpandableListAdapter {
	/**
	 * Returned by getChildType. The values must stay between 0 and VIEW_TYPE_COUNT - 1, because
	 * the list recycles rows by type.
	 */
	private static final int VIEW_TYPE_ONE_PICTURE = 0;
	private static final int VIEW_TYPE_THREE_PICTURE = 1;
	private static final int VIEW_TYPE_CLUB = 2;
	private static final int VIEW_TYPE_BOARD = 3;
	private static final int VIEW_TYPE_NO_PICTURE = 4;
	private static final int VIEW_TYPE_COUNT = 5;
	private Context context;
	/**
	 * Sets the group count. Only indices 0 to 3 map to child lists; a fifth title would get a
	 * header with no children.
	 */
	private List<String> hotTitles;
	private List<BoardBean> boards;
	private List<ClubBean> clubs;
	private List<ArticleBean> topics;
	private List<ArticleBean> articles;

	private ViewFactory viewFactory;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory = null;
	/**
	 * Shared with background threads. checkApply and joinClub replace it with a new LogicProxy
	 * before each request.
	 */
	private LogicProxy lc = new LogicProxy();
	/**
	 * Stays null with the second constructor.
	 */
	private HotRecommendedFragment hotFragment;

	/**
	 * Keeps references to the caller's lists, not copies, so changes the caller makes show up on
	 * the next redraw.
	 */
	public HotAdapter(Context context, HotRecommendedFragment hotFragment,
			List<String> hotTitles, List<BoardBean> boards,
			List<ClubBean> clubs, List<ArticleBean> topics,
			List<ArticleBean> articles) {
		this.hotFragment = hotFragment;
		this.context = context;
		this.boards = boards;
		this.clubs = clubs;
		this.topics = topics;
		this.articles = articles;
		this.hotTitles = hotTitles;
		this.viewFactory = ViewFactory.getInstance();
		this.datasFactory = DatasFactory.getInstance();
		this.tipsFactory = TipsFactory.getInstance();
	}

	/**
	 * hotFragment stays null with this constructor, and the favorite result handler then skips
	 * hotFragment.refreshData() after a successful toggle.
	 */
	public HotAdapter(Context context, List<String> hotTitles,
			List<BoardBean> boards, List<ClubBean> clubs,
			List<ArticleBean> topics, List<ArticleBean> articles) {
		this.context = context;
		this.boards = boards;
		this.clubs = clubs;
		this.topics = topics;
		this.articles = articles;
		this.hotTitles = hotTitles;
		this.viewFactory = ViewFactory.getInstance();
		this.datasFactory = DatasFactory.getInstance();
		this.tipsFactory = TipsFactory.getInstance();
	}

	/**
	 * Swaps the four child lists but keeps hotTitles. notifyDataSetChanged makes the list rebind
	 * every visible row against the new lists.
	 */
	public void refreshDatas(List<BoardBean> boards, List<ClubBean> clubs,
			List<ArticleBean> topics, List<ArticleBean> articles) {
		this.boards = boards;
		this.clubs = clubs;
		this.topics = topics;
		this.articles = articles;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return hotTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		switch (groupPosition) {
		case 0:
			count = boards.size();
			break;
		case 1:
			count = clubs.size();
			break;
		case 2:
			count = topics.size();
			break;
		case 3:
			count = articles.size();
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 
	 * 获取子项的视图类型种类数
	 */
	@Override
	public int getChildTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * 获取一个子项视图类型
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Default for groups past 3. getChildrenCount gives those groups no children, so it is not
		// reached from the list.
		int type = VIEW_TYPE_ONE_PICTURE;
		switch (groupPosition) {
		case 0:
			type = VIEW_TYPE_BOARD;
			break;
		case 1:
			type = VIEW_TYPE_CLUB;
			break;
		case 2:
			int topicsPicsNum = topics.get(childPosition).getPicNum();
			if (topicsPicsNum == 0) {
				type = VIEW_TYPE_NO_PICTURE;
			} else if ((topicsPicsNum > 0) && (topicsPicsNum < 3)) {
				type = VIEW_TYPE_ONE_PICTURE;
			} else {
				type = VIEW_TYPE_THREE_PICTURE;
			}
			break;
		case 3:
			int articlesPicsNum = articles.get(childPosition).getPicNum();
			if (articlesPicsNum == 0) {
				type = VIEW_TYPE_NO_PICTURE;
			} else if ((articlesPicsNum > 0) && (articlesPicsNum < 3)) {
				type = VIEW_TYPE_ONE_PICTURE;
			} else {
				type = VIEW_TYPE_THREE_PICTURE;
			}
			break;
		default:
			break;
		}
		return type;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String title = hotTitles.get(groupPosition);
		View hotTitleView = null;
		hotTitleView = viewFactory.getHotTitleView(context, convertView, title);
		// A clickable header takes the tap itself instead of passing it to the list's group
		// handling.
		hotTitleView.setClickable(true);
		return hotTitleView;
	}

	/**
	 * Loads a club's details off the UI thread and posts them with what 2 and the row position in
	 * arg1. If WSError or ParseException is thrown, nothing is posted and the user sees no
	 * response.
	 */
	public class CheckClubPermissionRunnable implements Runnable {
		String clubId;
		String clubNameEn;
		int position;

		public CheckClubPermissionRunnable(String clubId, String clubNameEn,
				int position) {
			this.clubId = clubId;
			this.clubNameEn = clubNameEn;
			this.position = position;
		}

		public void run() {
			JSONObject result;
			try {
				result = lc.requestClubDetail(clubId, clubNameEn, 0);
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (WSError e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Adds a board to favorites off the UI thread. The handler reads what 0 as an add result and
	 * arg1 as the numeric resultCode, where 1 means success. arg2 carries the board position and
	 * obj carries the tapped icon.
	 */
	public class FavoriteRunnable implements Runnable {

		String boardid;
		String favTitle;
		String favDesc;
		int position;
		ImageView favoriteBtn;

		public FavoriteRunnable(String boardid, int position,
				ImageView favoriteBtn, String favTitle, String favDesc) {
			this.boardid = boardid;
			this.position = position;
			this.favoriteBtn = favoriteBtn;
			this.favTitle = favTitle;
			this.favDesc = favDesc;
		}

		public void run() {
			Bundle bundle = datasFactory.favorite("7", boardid, "", favTitle,
					favDesc);
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = Integer.valueOf(bundle.getString("resultCode"));
			msg.arg2 = position;
			msg.obj = favoriteBtn;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Removes a favorite by its id. It posts what 1 in the same shape as FavoriteRunnable, so one
	 * handler branch shape serves both.
	 */
	public class DeleteFavoriteRunnable implements Runnable {
		String favId;
		int position;
		ImageView favoriteBtn;

		public DeleteFavoriteRunnable(String favId, int position,
				ImageView favoriteBtn) {
			this.favId = favId;
			this.position = position;
			this.favoriteBtn = favoriteBtn;
		}

		public void run() {
			String result = datasFactory.deleteFavorite("1005", favId);
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = Integer.valueOf(result);
			msg.arg2 = position;
			msg.obj = favoriteBtn;
			handler.sendMessage(msg);
		}

	}

	// 定义Handler对象
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ImageView favBtn = null;
			int result = msg.arg1;
			// arg2 is a board position only for what 0 and 1. Message 4 uses arg2 for the join
			// way, so the lookup is limited to avoid reading boards with a value that is not a
			// board position.
			BoardBean boardBean = msg.what <= 1 ? boards.get(msg.arg2) : null;
			// obj is the icon for favorite messages and a JSONObject for club messages.
			if (msg.obj instanceof ImageView) {
				favBtn = (ImageView) msg.obj;
			}
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				if (result == 1) {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "收藏成功！",
							Toast.LENGTH_SHORT).show();
					// Only the icon changes here; boardBean.isFav() is left as it was. When
					// hotFragment is set, refreshData is called afterwards.
					favBtn.setImageResource(R.drawable.zmit_favorite);
					if (hotFragment != null) {
						hotFragment.refreshData();
					}
				} else {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "收藏失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				tipsFactory.dismissLoadingDialog();
				if (result == 1) {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
					favBtn.setImageResource(R.drawable.zmit_cabcel_favorite);
					if (hotFragment != null) {
						hotFragment.refreshData();
					}
				} else {
					Toast.makeText(context,
							boardBean.getBoardNameCh() + "取消收藏失败！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				analyzeClubPermisonJsonResult((JSONObject) msg.obj, msg.arg1);
				break;
			case 3:
				analyzeClubApplyJsonResult((JSONObject) msg.obj, msg.arg1);
				break;
			case 4:
				// joinClub stores the position in arg1 and the join way in arg2. They are passed
				// here as (joinway, position), matching the handler's parameter order.
				handleJoinClubJsonResult((JSONObject) msg.obj, msg.arg2,
						msg.arg1);
				break;
			default:
				break;
			}
		}

	};

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The type is computed the same way as in getChildType, so the layout asked of ViewFactory
		// always matches the type the list recycles by.
		int type = this.getChildType(groupPosition, childPosition);
		switch (type) {
		case VIEW_TYPE_ONE_PICTURE: {
			ArticleBean articleBean;
			// The three article layouts share one rule: group 2 reads topics, and every other
			// group reaching them reads articles.
			if (groupPosition == 2) {
				articleBean = topics.get(childPosition);
			} else {
				articleBean = articles.get(childPosition);
			}
			convertView = viewFactory.getOnePicView(context, convertView,
					articleBean);
			// The intent is built while the row is bound, so a later tap opens the article with
			// the bean values captured at that moment.
			final Intent i = new Intent(context, PostContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("boardId", articleBean.getBoardId());
			bundle.putString("groupId", articleBean.getGroupId());
			bundle.putString("title", articleBean.getTitle());
			bundle.putString("replyAndRead", articleBean.getReplyAndReading());
			bundle.putString("boardName", articleBean.getBoardName());
			bundle.putString("articleId", articleBean.getArticleId());
			// flag is passed to PostContentActivity as the constant 1 on every article layout.
			bundle.putInt("flag", 1);
			i.putExtras(bundle);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(i);
				}
			});
			break;
		}

		case VIEW_TYPE_THREE_PICTURE: {
			ArticleBean articleBean;
			if (groupPosition == 2) {
				articleBean = topics.get(childPosition);
			} else {
				articleBean = articles.get(childPosition);
			}
			convertView = viewFactory.getThreePicView(context, convertView,
					articleBean);
			final Intent i = new Intent(context, PostContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("boardId", articleBean.getBoardId());
			bundle.putString("groupId", articleBean.getGroupId());
			bundle.putString("title", articleBean.getTitle());
			bundle.putString("replyAndRead", articleBean.getReplyAndReading());
			bundle.putString("boardName", articleBean.getBoardName());
			bundle.putString("articleId", articleBean.getArticleId());
			bundle.putInt("flag", 1);
			i.putExtras(bundle);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(i);
				}
			});
			break;
		}
		case VIEW_TYPE_CLUB: {
			final ClubBean clubBean = clubs.get(childPosition);
			convertView = viewFactory.getClubView(context, convertView,
					clubBean);
			// 获取用户权限
			final int position = childPosition;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts its own thread. Repeated taps send repeated requests.
					new Thread(new CheckClubPermissionRunnable(clubBean
							.getClubID(), clubBean.getClubNameEn(), position))
							.start();
				}
			});
			break;
		}

		case VIEW_TYPE_BOARD: {
			final BoardBean boardBean = boards.get(childPosition);
			convertView = viewFactory.getBoardView(context, convertView,
					boardBean);
			final int position = childPosition;
			// The favorite icon has its own listener. It is separate from the row click set below,
			// which opens the board.
			ImageView favoriteBtn = (ImageView) convertView
					.findViewById(R.id.btn_favorite);
			favoriteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Signed-out users go to login with the same postcontent extra used by the
					// other login redirects in this adapter.
					if (!StaticString.isLogin) {
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("postcontent", 12345);
						context.startActivity(i);
					} else {
						// Shown before the request. The handler dismisses it in both the success
						// and failure paths for what 0 and 1.
						tipsFactory.showLoadingDialog(context);
						// The bean's fav flag picks the call. Adding sends the board's Chinese
						// name as both title and description; removing sends the stored fav id.
						if (!boardBean.isFav()) {
							new Thread(new FavoriteRunnable(boardBean
									.getBoardID() + "", position,
									(ImageView) v, boardBean.getBoardNameCh(),
									boardBean.getBoardNameCh())).start();
						} else {
							new Thread(new DeleteFavoriteRunnable(boardBean
									.getFav_id(), position, (ImageView) v))
									.start();
						}
					}
				}
			});
			final Intent boardIntent = new Intent(context,
					BoardArticleListIndexActivity.class);
			boardIntent.putExtra("boardName", boardBean.getBoardNameCh());
			boardIntent.putExtra("boardNameEn", boardBean.getBoardNameEn());
			boardIntent.putExtra("boardID", boardBean.getBoardID());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(boardIntent);
				}
			});
			break;
		}

		case VIEW_TYPE_NO_PICTURE: {
			ArticleBean articleBean;
			if (groupPosition == 2) {
				articleBean = topics.get(childPosition);
			} else {
				articleBean = articles.get(childPosition);
			}
			convertView = viewFactory.getNoPicViewNew(context, convertView,
					articleBean);

			final String username = articleBean.getWriter();
			// Only the writer label opens the profile. The rest of the row opens the post.
			convertView.findViewById(R.id.tv_writer).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							goPerson(username);
						}

					});

			final Intent i = new Intent(context, PostContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("boardId", articleBean.getBoardId());
			bundle.putString("groupId", articleBean.getGroupId());
			bundle.putString("title", articleBean.getTitle());
			bundle.putString("replyAndRead", articleBean.getReplyAndReading());
			bundle.putString("boardName", articleBean.getBoardName());
			bundle.putString("articleId", articleBean.getArticleId());
			bundle.putInt("flag", 1);
			i.putExtras(bundle);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					context.startActivity(i);
				}
			});
			break;
		}

		default:
			break;
		}
		// For an unknown type, the recycled view is returned untouched.
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows report as not selectable; taps are handled by the listeners set in getChildView.
		return false;
	}

	/**
	 * Branches on the result code. 1 opens ClubHome with a Club built from the reply. 6 means the
	 * user is not a member, and joinWay decides what follows. 100 sends the user to login. Any
	 * other code shows exception_desc. A missing key throws JSONException, which is only logged.
	 */
	private void analyzeClubPermisonJsonResult(JSONObject result, final int position) {
		JSONObject jsonObject;
		try {
			if (result.getInt("result") == 1) {
				Intent clubHome = new Intent();
				Club club = new Club();
				String dataString = result.getString("data");
				// data is a string holding a JSON array. Only its first element is read.
				jsonObject = (JSONObject) new JSONArray(dataString).get(0);
				club.setId(jsonObject.optString("CLUB_ID"));
				club.setCnName(jsonObject.optString("CLUB_CNAME"));
				club.setEName(jsonObject.optString("CLUB_NAME"));
				club.setCreateId(jsonObject.optString("CLUB_OWNER"));
				club.setLogo(jsonObject.optString("CLUB_IMG"));
				club.setDescrpiton(jsonObject.optString("CLUB_DESC"));
				club.setMemberCount(jsonObject.optString("CLUB_MEMBER_TOTAL"));
				club.setArticleCount(jsonObject.optString("CLUB_TOTAL"));
				club.setUserType(jsonObject.optString("MEMBER_TYPE"));
				club.setCreateTime(jsonObject.optString("CLUB_CREATETIME"));
				club.setJoinType(jsonObject.optString("CLUB_JOINWAY"));
				club.setCategory(jsonObject.optString("CLUB_GROUP"));

				club.setPostLimit(jsonObject.optString("CLUB_POST"));
				club.setThemeCount(jsonObject.optString("THEME_COUNT"));
				club.setVisitLimit(jsonObject.optString("CLUB_VISIT"));
				// Splits on the first whitespace into at most two parts. For example, "a b c"
				// gives manager "a" and vice manager "b c". With no whitespace, only the manager
				// is set.
				String[] stringarray = jsonObject.optString("CLUB_BM").split(
						"\\s", 2);
				club.setManagerUserId(stringarray[0]);
				if (stringarray.length > 1) {
					club.setViceManagerUserId(stringarray[1]);
				}

				clubHome.putExtra("club", club);
				clubHome.putExtra("name", club.getCnName());
				clubHome.putExtra("titlebar", club.getCnName());
				clubHome.putExtra("postAticleFlag", true);
				clubHome.setClass(context, ClubHome.class);
				context.startActivity(clubHome);
			} else if (result.getInt("result") == 6) {
				// joinWay 0 refuses, 1 goes through the apply check, and 2 asks for confirmation
				// and then joins directly. Any other value does nothing.
				if (result.getInt("joinWay") == 0) {
					Toast.makeText(context, R.string.forbid_join_club_tips,
							Toast.LENGTH_LONG).show();
				} else if (result.getInt("joinWay") == 1) {
					checkApply(position);
				} else if (result.getInt("joinWay") == 2) {
					new AlertDialog.Builder(context)
							.setTitle(
									context.getString(R.string.SC_TIP))
							.setMessage(
									context.getString(R.string.club_enter_forbid))
							.setPositiveButton(
									context.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// A direct join sends an empty description.
											joinClub(position, 2, "");
										}
									})
							.setNegativeButton(context.getString(R.string.cancel), null)
							.show();
				}
			} else if (result.getInt("result") == 100) {
				Intent i = new Intent(context, LoginActivity.class);
				i.putExtra("postcontent", 12345);
				context.startActivity(i);
			} else {
				Toast.makeText(context, result.getString("exception_desc"),
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 检查是否已经申请加入
	private void checkApply(final int position) {
		// Guests get the login tip. showTipDialog opens LoginActivity when OK is pressed because
		// this message is SC_message1.
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(
					context.getString(R.string.SC_TIP),
					context.getString(R.string.SC_message1));
		} else {
			Thread checkMemberThread = new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject result;
					try {
						lc = new LogicProxy();
						// Reads clubs on the worker thread when the request runs. If refreshDatas
						// has replaced the list, the position is looked up in the new list.
						result = lc.checkMember(clubs.get(position)
								.getClubNameEn());
						Message msg = new Message();
						msg.what = 3;
						msg.arg1 = position;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (WSError e) {
						e.printStackTrace();
					}

				}

			});
			checkMemberThread.start();
		}
	}

	private void analyzeClubApplyJsonResult(JSONObject result, final int position) {
		try {
			// exception_no 1 shows the server's message and stops. Otherwise a dialog collects an
			// application text, which is trimmed and sent with join way 1.
			if (result.getInt("exception_no") == 1) {
				Toast.makeText(context, result.getString("exception_desc"),
						Toast.LENGTH_LONG).show();
			} else {
				LayoutInflater factory = LayoutInflater.from(context);
				View view = factory.inflate(R.layout.editbox_layout, null);
				final EditText edit = (EditText) view.findViewById(R.id.editText);
				new AlertDialog.Builder(context)
						.setTitle(
								context.getString(R.string.club_requst_join_tips))
						.setMessage(
								context.getString(R.string.club_enter_forbid)
										+ "\n\n"
										+ context
												.getString(R.string.club_requst_join_message))
						.setView(view)
						.setPositiveButton(
								context.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										joinClub(position, 1, edit.getText()
												.toString().trim());
									}
								})
						.setNegativeButton(
								context.getString(R.string.cancel),
								null).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The worker posts what 4 with the position and join way, so the handler can tell an
	 * application (1) from a direct join (2).
	 */
	private void joinClub(final int position, final int joinway,
			final String desc) {
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(
					context.getString(R.string.SC_TIP),
					context.getString(R.string.SC_message1));
		} else {
			Thread joinClubThread = new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject result;
					try {
						lc = new LogicProxy();
						// clubs is indexed twice at run time, so the id and the English name come
						// from the same position.
						result = lc.requestJoinClub(clubs.get(position)
								.getClubID(), clubs.get(position)
								.getClubNameEn(), desc);
						Message msg = new Message();
						msg.what = 4;
						msg.arg1 = position;
						msg.arg2 = joinway;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (WSError e) {
						e.printStackTrace();
					}

				}

			});
			joinClubThread.start();
		}
	}

	private void handleJoinClubJsonResult(JSONObject result, int joinway,
			int position) {
		try {
			// A successful application only shows a toast. A direct join shows a toast and checks
			// permission again; when that check returns 1, ClubHome opens.
			if (result.getInt("result") == 1) {
				if (joinway == 1) {
					Toast.makeText(context, R.string.apply_for_club_success,
							Toast.LENGTH_LONG).show();
				} else if (joinway == 2) {
					Toast.makeText(context, R.string.join_club_success,
							Toast.LENGTH_LONG).show();
					new Thread(new CheckClubPermissionRunnable(clubs.get(
							position).getClubID(), clubs.get(position)
							.getClubNameEn(), position)).start();
				}
			} else if (result.getInt("result") == 6) {
				// Result 6 here reuses the login tip rather than the join-way handling in
				// analyzeClubPermisonJsonResult.
				showTipDialog(
						context.getString(R.string.SC_TIP),
						context.getString(R.string.SC_message1));
			} else {
				Toast.makeText(context, result.getString("exception_desc"),
						Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 去个人界面
	private void goPerson(String username) {

		// Skips null, empty and the two literal placeholder names, so rows without a real writer
		// open nothing.
		if (username != null && !"".equals(username) && !"无".equals(username)
				&& !"暂无".equals(username)) {
			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			// FriendsInfoActivity gets the user name with an empty icon URL and the literal id
			// "x".
			person.putExtra("num_userid", "x");
			person.setClass(context, FriendsInfoActivity.class);
			context.startActivity(person);
		}
	}

	/**
	 * Compares the message text with the SC_message1 resource string. Only that message makes OK
	 * open LoginActivity; any other message just closes the dialog.
	 */
	private void showTipDialog(String title, final String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (message.equals(context
										.getString(R.string.SC_message1))) {
									Intent i = new Intent(context,
											LoginActivity.class);
									i.putExtra("postcontent", 12345);
									context.startActivity(i);
								}

							}
						}).show();
	}
}
