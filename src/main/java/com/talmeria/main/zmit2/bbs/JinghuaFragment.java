/*
 * Lists a board's essence-area entries and lets the user walk its directory tree. Each load runs
 * on a new thread that calls DatasFactory.loadJinghuaList with the board's English name and the
 * current boardFilePath, then hands the list to the handler in msg.obj. On the UI thread the
 * handler swaps in the data, ends the pull refresh and shows the back bar only below the top
 * level. It also records the loaded path for the current depth. An item's flag decides the tap: 1
 * opens JinghuaContentActivity, 2 descends into a directory, 3 shows an empty-directory toast.
 * Back lowers the depth and reloads the path recorded there.
 */
package com.talmeria.main.zmit2.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.comm.PullListView;
import com.talmeria.main.zmit2.adapter.JinghuaAdapter;
import com.talmeria.main.zmit2.bean.JinghuaBean;
import com.talmeria.main.zmit2.commom.DatasFactory;
import com.talmeria.mainChina.R;

import java.util.List;

/**
 * 精华区列表Fragment
 */
public class JinghuaFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullListView.OnRefreshListener
{
    private PullListView list;

    private TextView back;

    private LinearLayout backLayout;

    private Bundle bundle;
    private List<JinghuaBean> datas = null;
    private JinghuaAdapter adapter = null;

    private DatasFactory datasFactory;

    /**
     * Maps depth to the path loaded at that depth, so back can restore the parent. Example: "" is
     * stored at 0; opening directory P stores P at 1; back then sets depth 0 and reloads "".
     */
    private SparseArray<String> boardFilePaths;
    /**
     * The empty string loads the top level of the board's essence area.
     */
    private String boardFilePath = "";
    /**
     * 0 at the top level; a tap on a flag-2 item adds one and back subtracts one.
     */
    private int pathdepth = 0;

    private Thread getJinghuaThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Extras of the hosting activity; boardNameEn, boardName and boardID are read from them.
        bundle = this.getActivity().getIntent().getExtras();
        datasFactory = DatasFactory.getInstance();
        boardFilePaths = new SparseArray<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.zmit_fragment_jinghua, null);

        back = (TextView) v.findViewById(R.id.tv_back);
        backLayout = (LinearLayout) v.findViewById(R.id.ll_back);

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back bar is only visible when the depth is above 0, so this goes to a level
                // that boardFilePaths already holds.
                pathdepth--;
                boardFilePath = boardFilePaths.get(pathdepth);
                refreshThread();
            }
        });

        list = (PullListView) v.findViewById(R.id.lv_list);
        list.setOnRefreshListener(this);
        list.setOnItemClickListener(this);

        refreshThread();

        return v;
    }

    private void refreshThread()
    {
        getJinghuaThread = new Thread(new getJinghuaRunnable());
        getJinghuaThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Row positions are one ahead of datas indices, because the first row is not an entry; the
        // first entry is at position 1.
        JinghuaBean jinghuaBean = datas.get(position - 1);
        switch (Integer.valueOf(jinghuaBean.getFlag()))
        {
        case 1:
            Intent intent = new Intent(getActivity(),
                    JinghuaContentActivity.class);
            // This local bundle shadows the field; the board values are copied from this.bundle.
            Bundle bundle = new Bundle();
            bundle.putString("title", jinghuaBean.getName());
            bundle.putString("essencePath", jinghuaBean.getEssencePath());
            bundle.putString("essenceFileTitle", jinghuaBean.getName());
            bundle.putString("boardFilePath", jinghuaBean.getBoardFilePath());
            bundle.putString("boardNameEn",
                    this.bundle.getString("boardNameEn"));
            bundle.putString("boardName", this.bundle.getString("boardName"));
            bundle.putInt("boardID", this.bundle.getInt("boardID"));
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        case 2:
            // Depth and path change before the load; the path is stored in boardFilePaths only
            // when the result arrives.
            pathdepth++;
            boardFilePath = jinghuaBean.getBoardFilePath();
            refreshThread();
            break;
        case 3:
            Toast.makeText(getActivity(), "此目录没有文件!", Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh()
    {
        refreshThread();
    }

    /**
     * 更新精华区-线程体
     */
    class getJinghuaRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // boardFilePath is read when the thread runs, so it uses whatever path was set just
            // before refreshThread.
            List<JinghuaBean> loaded = datasFactory.loadJinghuaList(
                    bundle.getString("boardNameEn"), boardFilePath);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = loaded;
            handler.sendMessage(msg);
        }
    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 0:
                // datas is only replaced here on the UI thread, so onItemClick indexes the list
                // that is on screen.
                datas = (List<JinghuaBean>) msg.obj;
                list.onRefreshComplete();
                if (pathdepth == 0)
                {
                    backLayout.setVisibility(View.GONE);
                } else
                {
                    backLayout.setVisibility(View.VISIBLE);
                }
                // The first load creates the adapter; refreshes and navigation reuse it.
                if (adapter == null)
                {
                    adapter = new JinghuaAdapter(getActivity(), datas);
                    list.setAdapter(adapter);
                } else
                {
                    adapter.refreshData(datas);
                }
                // Stored under the current depth after each load, overwriting any earlier path at
                // that depth; entries for deeper levels stay until they are overwritten.
                boardFilePaths.put(pathdepth, boardFilePath);
                break;
            }
        }
    };
}
