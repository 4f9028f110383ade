/*
 * Feeds a board list in which each BoardBean becomes either a group row (groupFlag 1) or a board
 * row, built by ViewFactory from a possibly recycled view. Tapping a row opens the section list
 * for a group or the article list for a board, unless the touch moved far enough to count as a
 * drag. On a board row, the favorite icon opens the login screen when logged out. Otherwise it
 * runs a favorite or unfavorite call on a new thread, which stores its reply in resultBundle and
 * posts a Message. handler then processes that Message on the looper thread to show a toast,
 * change the icon and refresh the screen.
 */
package com.talmeria.main.zmit2.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmeria.main.LoginActivity;
import com.talmeria.main.zmit2.bbs.BoardArticleListIndexActivity;
import com.talmeria.main.zmit2.bbs.BoardSectionListNew;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.main.zmit2.commom.ViewFactory;
import com.talmeria.main.zmit2.friends.FriendsInfoActivity;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;

import java.util.List;

/**
 * 版面聚合页面Adapter
 * ClassName:BoardListAdapter
 */
public class BoardListAdapter extends BaseAdapter {

    /**
     * getItemViewType maps groupFlag 1 to this value and any other flag to CHILD_BOARD_TYPE; both
     * must stay below TYPE_COUNT, because the list uses the type to choose which recycled view to
     * pass back.
     */
    private static final int GROUP_BOARD_TYPE = 0;      //聚合版面布局
    private static final int CHILD_BOARD_TYPE = 1;      //版面子项布局
    private static final int TYPE_COUNT = 2;

    private Context context;
    private List<BoardBean> datas;
    private ViewFactory viewFactory;                //加载布局的工厂类
    private DatasFactory datasFactory;
    public TipsFactory tipsFactory;
    /**
     * Written by the favorite worker threads and read by handler. Messages do not carry their own
     * result, so handler reads whatever reply was written here last.
     */
    private Bundle resultBundle;


    /**
     * When true, board rows hide the favorite icon; it is only set through the three-argument
     * constructor.
     */
    private boolean searchFlag = false;
    /**
     * 构造方法
     *
     * @param context
     * @param datas
     */
    public BoardListAdapter(Context context, List<BoardBean> datas) {
        resultBundle=null;
        this.context = context;
        this.datas = datas;
        viewFactory = ViewFactory.getInstance();
        datasFactory = DatasFactory.getInstance();
        tipsFactory = TipsFactory.getInstance();
    }

    /**
     * 构造方法
     *
     * @param context
     * @param datas
     */
    public BoardListAdapter(Context context, List<BoardBean> datas, boolean searchFlag) {
        resultBundle=null;
        this.context = context;
        this.datas = datas;
        this.searchFlag = searchFlag;
        viewFactory = ViewFactory.getInstance();
        datasFactory = DatasFactory.getInstance();
        tipsFactory = TipsFactory.getInstance();
    }

    /**
     * 刷新数据的方法
     *
     * @param datas
     */
    public void refreshDatas(List<BoardBean> datas) {
        // Stores the caller's list reference as given. Positions held by favorite messages still
        // pending are then looked up in this new list.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item across refreshDatas.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).getGroupFlag() == 1 ? GROUP_BOARD_TYPE : CHILD_BOARD_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final BoardBean boardBean = datas.get(position);
        switch (type) {

            case GROUP_BOARD_TYPE:
                convertView = viewFactory.getGroupBoardView(context, convertView, boardBean);
                break;

            case CHILD_BOARD_TYPE:
                convertView = viewFactory.getBoardView(context, convertView, boardBean);

                // Looked up on every call because the row may be recycled. The listener is set
                // again each time so that it acts on this position's bean; in search mode the icon
                // is hidden but keeps its listener.
                final ImageView favoriteBtn = (ImageView) convertView.findViewById(R.id.btn_favorite);
                if(searchFlag)
                    favoriteBtn.setVisibility(View.GONE);
                favoriteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StaticString.isLogin) {
                            Intent i = new Intent(context, LoginActivity.class);
                            i.putExtra("postcontent", 12345);
                            context.startActivity(i);
                        } else {
                            // The dialog stays up until handler calls dismissLoadingDialog after
                            // the worker posts its message.
                            tipsFactory.showLoadingDialog(context);
                            // isFav decides the action: a board that is not yet a favorite is
                            // added by its id as text, with the Chinese name used as both title
                            // and description; a favorite board is deleted by its stored fav id.
                            if (!boardBean.isFav()) {
                                new Thread(new FavoriteRunnable(boardBean.getBoardID()+"", position, favoriteBtn,boardBean.getBoardNameCh(),boardBean.getBoardNameCh())).start();
                            } else {
                                new Thread(new DeleteFavoriteRunnable(boardBean.getFav_id(), position, favoriteBtn)).start();
                            }
                        }
                    }
                });

                break;
        }

        // Set for both row types. It relies on the touch listener below seeing ACTION_UP before
        // the View performs the click for the same gesture.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(isClick){
					if (boardBean.getGroupFlag() == 1) {
						Intent i = new Intent(context, BoardSectionListNew.class);
						i.putExtra("boardId", boardBean.getBoardID());
						i.putExtra("sectionId", boardBean.getSectionId());
						i.putExtra("nextTitle", boardBean.getBoardNameCh());
						context.startActivity(i);
					} else {
						Intent i = new Intent(context, BoardArticleListIndexActivity.class);
						i.putExtra("boardID", boardBean.getBoardID());
						i.putExtra("boardName", boardBean.getBoardNameCh());
						i.putExtra("boardNameEn", boardBean.getBoardNameEn());
						Log.e("BoardListAdapter",boardBean.getBoardID()+"  "+ boardBean.getBoardNameCh()+"  "+boardBean.getBoardNameEn());
						context.startActivity(i);
					}
				}
				// Reset after every click, so a drag suppresses only one click; isClick is a
				// single flag shared by all rows.
				isClick=true;
                
            }
        });
        // Example: down at (100,50) and up at (104,63) gives dy 13, so isClick becomes false and
        // the click that follows is ignored.
        convertView.setOnTouchListener(new View.OnTouchListener() {
			float downX;
			float downY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX=event.getX();
					downY=event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float upx=event.getX()-downX;
					float upy=event.getY()-downY;
					// A move of more than 10 px in any direction counts as a drag.
					if(Math.abs(upx)>10||Math.abs(upy)>10){//说明是滑动
						isClick=false;
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed so normal click handling still runs.
				return false;
			}
		});
        return convertView;
    }
    
    
    /**
     * Starts true so the first tap works; only the UI-thread listeners write it.
     */
    private boolean isClick=true;

    /**
     * Unfavorite call with a fixed type code; it posts what 1, with the row position in arg2 and
     * the icon in obj.
     */
    public class DeleteFavoriteRunnable implements Runnable {
        String favId;
        int position;
        ImageView favoriteBtn;

        public DeleteFavoriteRunnable(String favId, int position, ImageView favoriteBtn) {
            this.favId = favId;
            this.position = position;
            this.favoriteBtn = favoriteBtn;
        }

        @Override
        public void run() {
            resultBundle = datasFactory.deleteFavoriteNew("1005", favId);
            Message msg = new Message();
            msg.what = 1;
            msg.arg2 = position;
            msg.obj = favoriteBtn;
            handler.sendMessage(msg);
        }
    }

    /**
     * Favorite call for one board; it posts what 0, using the same arg2 and obj layout that
     * handler expects.
     */
    public class FavoriteRunnable implements Runnable {
        String boardid;
        int position;
        private String favTitle;
        private String favDesc;
        ImageView favoriteBtn;

        public FavoriteRunnable(String boardid, int position, ImageView favoriteBtn, String title, String desc) {
            this.boardid = boardid;
            this.position = position;
            this.favTitle = title;
            this.favDesc = desc;
            this.favoriteBtn = favoriteBtn;
        }

        @Override
        public void run() {
            resultBundle = datasFactory.favorite("7", boardid, "",favTitle,favDesc );
            Message msg = new Message();
            msg.what = 0;
            msg.arg2 = position;
            msg.obj = favoriteBtn;
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the adapter, so
     * toasts and icon changes run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tipsFactory.dismissLoadingDialog();
            // resultCode must be a numeric string; 1 means success for both actions.
            int result = Integer.valueOf(resultBundle.getString("resultCode"));
            // arg2 is read against the current datas, so a refresh between request and reply
            // changes which bean is used.
            BoardBean boardBean = datas.get(msg.arg2);

            ImageView favBtn = (ImageView) msg.obj;

            switch (msg.what) {
                case 0:
                    if (result == 1) {
                        Toast.makeText(context, boardBean.getBoardNameCh() + "收藏成功！", Toast.LENGTH_SHORT).show();
                        // The success path casts context to BoardSectionListNew, so this adapter
                        // needs that activity as its context for a favorite to complete.
                        favBtn.setImageResource(R.drawable.zmit_favorite);
                        ((BoardSectionListNew) context).refreshData();
                    } else {
                        Toast.makeText(context, boardBean.getBoardNameCh() + resultBundle.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                        // A failed favorite that still returns favId is treated as already a
                        // favorite: the bean is marked and keeps the id, so the next tap deletes
                        // it.
                        if (resultBundle.containsKey("favId")) {
                            String favId = resultBundle.getString("favId");
                            favBtn.setImageResource(R.drawable.zmit_favorite);
                            boardBean.setFav(true);
                            boardBean.setFav_id(favId);
                        }
                    }
                    break;
                case 1:
                    if (result == 1) {
                        Toast.makeText(context, boardBean.getBoardNameCh() + "取消收藏成功！", Toast.LENGTH_SHORT).show();
                        // Only the icon changes here; the bean's fav flag and id are left as they
                        // were.
                        favBtn.setImageResource(R.drawable.zmit_cabcel_favorite);
                        ((BoardSectionListNew) context).refreshData();
                    } else {
                        Toast.makeText(context, boardBean.getBoardNameCh() + "取消收藏失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    //跳转到个人信息页面
    private void goPerson(String userName) {
        // Does nothing for a null or empty name or for either of the two placeholder texts;
        // otherwise it opens FriendsInfoActivity with the name, an empty icon URL and a fixed id
        // value.
        if (userName == null || "".equals(userName) ||"无".equals(userName)||"暂无".equals(userName)) {
            return;
        } else {
            Intent person = new Intent();
            person.putExtra("userName", userName);
            person.putExtra("userIconUrl", "");
            person.putExtra("num_userid", "x");
            person.setClass(context,
                    FriendsInfoActivity.class);
            context.startActivity(person);
        }
    }

}
