/*
 * Shows the contents of one essence-area post. onCreate reads the launching intent's extras, shows
 * a loading dialog and starts a background thread. That thread loads the post list through
 * DatasFactory from four extras, then sends message 0 to the handler. On the UI thread the handler
 * dismisses the dialog; on the first result it adds a title header if data came back and sets the
 * adapter, and on later results it only refreshes the adapter. Tapping the board name in the
 * header opens BoardArticleListIndexActivity for the same board.
 */
package com.talmeria.main.zmit2.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.main.zmit2.adapter.JinghuaContentAdapter;
import com.talmeria.main.zmit2.bean.PostBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.main.zmit2.commom.TipsFactory;
import com.talmeria.mainChina.R;

import java.util.List;

public class JinghuaContentActivity extends Activity
{

    /**
     * Extras from the launching intent; the loading thread and the header both read them, so this
     * must be set before refreshData starts a thread.
     */
    private Bundle bundle;

    /**
     * Replaced by the worker thread on each load and read by the handler once message 0 arrives.
     */
    private List<PostBean> datas;
    /**
     * Null until the first result, which marks the first load: only then are the header and
     * adapter built.
     */
    private JinghuaContentAdapter adapter = null;
    private Thread getPostContentThread = null;

    private DatasFactory datasFactory;
    private TipsFactory tipsFactory;
    private ListView content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_activity_jinghua_content);

        bundle = this.getIntent().getExtras();
        datasFactory = DatasFactory.getInstance();

        tipsFactory = TipsFactory.getInstance();

        content = (ListView) this.findViewById(R.id.lv_list);

        ImageView backBtn = (ImageView) this.findViewById(R.id.iv_back);

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The dialog stays up until the handler receives message 0.
        tipsFactory.showLoadingDialog(this);
        refreshData();
    }

    private void refreshData()
    {
        getPostContentThread = new Thread(new GetPostContentRunnable());
        getPostContentThread.start();
    }

    /**
     * 更新列表列表-线程体
     */
    class GetPostContentRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Runs off the UI thread; the four keys are the ones JinghuaFragment puts in when an
            // item with flag 1 is tapped.
            datas = datasFactory.loadJinghuaPostContent(
                    bundle.getString("boardNameEn"),
                    bundle.getString("boardFilePath"),
                    bundle.getString("essencePath"),
                    bundle.getString("essenceFileTitle"));
            // The result travels through the datas field, not msg.obj; what 0 is the only case the
            // handler acts on.
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    private void initHeadView()
    {
        View headView = LayoutInflater.from(this).inflate(
                R.layout.zmit_activity_post_content_headview, null);
        TextView title = (TextView) headView.findViewById(R.id.tv_title);
        title.setText(bundle.getString("title"));
        TextView boardNameTv = (TextView) headView
                .findViewById(R.id.tv_boardname);
        boardNameTv.setText(bundle.getString("boardName"));
        content.addHeaderView(headView);
        this.findViewById(R.id.tv_reply_and_read).setVisibility(View.INVISIBLE);
        boardNameTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PostBean bean = datas.get(0);
                Intent intent = new Intent(JinghuaContentActivity.this,
                        BoardArticleListIndexActivity.class);
                // Board ID and both names come from the incoming extras, so the board list opens
                // for the board this post belongs to.
                intent.putExtra("boardID",
                        JinghuaContentActivity.this.bundle.getInt("boardID"));
                intent.putExtra("boardName",
                        JinghuaContentActivity.this.bundle
                        .getString("boardName"));
                intent.putExtra("boardNameEn",
                        JinghuaContentActivity.this.bundle
                        .getString("boardNameEn"));
                startActivity(intent);
            }
        });
    }

    /**
     * Created on the UI thread, so handleMessage runs there and may touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                tipsFactory.dismissLoadingDialog();
                if (adapter == null)
                {
                    // The header is only built on the first load, and only if it returned rows; if
                    // that load is empty, no header is added later, because the adapter is then no
                    // longer null.
                    if (datas.size() != 0)
                    {
                        initHeadView();
                    }
                    adapter = new JinghuaContentAdapter(
                            JinghuaContentActivity.this, datas);
                    content.setAdapter(adapter);
                } else
                {
                    adapter.refreshDatas(datas);
                }
                break;
            }
        }
    };

    /**
     * Starts another load thread; its result takes the adapter refresh branch.
     */
    public void onRefresh()
    {
        refreshData();
    }
}
