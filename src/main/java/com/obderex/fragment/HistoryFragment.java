/*
 * Shows the signed-in member's viewing records in a paged grid. Page 0 loads when the view is
 * created, and further pages load when the user scrolls to the bottom. onCreateView shows a
 * progress dialog, binds the views, sends the first play_log POST and installs the scroll
 * listener. Each network callback only builds a Message for the handler, which makes every view
 * change. The page and canload fields are shared by the scroll listener and the handler, and the
 * visibility of loadLayout marks a further page in flight. Tapping a record opens the movie detail
 * screen with that record's movie_id.
 */
package com.obderex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.JiluActivity;
import com.obderex.MovieDetailActivityNew;
import com.obderex.R;
import com.obderex.adapter.JiluAdapter;
import com.obderex.base.MyApplication;
import com.obderex.dialog.CustomProgressDialog;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观看记录 界面
 */
public class HistoryFragment extends Fragment
{
    /**
     * Root of the inflated layout, set first in onCreateView; InitView looks up every child view
     * from it.
     */
    private View view;
    public GridView gridView;
    public JiluAdapter jiluAdapter;

    private String movie_id = "";
    /**
     * Copied from MyApplication.sessionId in InitData and reused unchanged by loadMore, so later
     * pages go out with the same session as the first one.
     */
    private String sessionId;

    /**
     * MD5 of a fixed prefix followed by sessionId, computed once in InitData and sent with every
     * play_log request.
     */
    private String token;

    /**
     * Footer shown while a further page loads. The scroll listener starts a load only while it is
     * GONE, so it also blocks overlapping requests; handler cases 69, 70 and 30 hide it again.
     */
    private LinearLayout loadLayout;

    private TextView loadView;
    /**
     * True only when the last page received held exactly 10 records; a shorter page means the
     * server has no more, so scrolling stops loading.
     */
    private boolean canload;
    /**
     * Zero-based index of the last page requested. The scroll listener increments it before
     * loadMore, and case 30 decrements it when that response can't be parsed, so the next bottom
     * scroll asks for the same page again.
     */
    private int page;
    public RelativeLayout emptyLayout;
    private MyBaseDialog baseDialog;
    private CustomProgressDialog cProgressDialog;

    /**
     * Resets JiluActivity.flag to 0 each time this page becomes visible; becoming hidden leaves
     * the flag unchanged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // 显示时
            JiluActivity.flag = 0;
        }
    }

    /**
     * Order matters: the progress dialog must exist before InitData because the handler dismisses
     * it, and InitView must run before InitData and InitListener, which use gridView and
     * loadLayout. The layout is inflated without a parent, so container is not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.jilulayoutbak, null);
        loadDialog();
        InitView();
        InitData();
        InitListener();
        return view;
    }

    private void loadDialog()
    {
        cProgressDialog = new CustomProgressDialog(getActivity(), "数据加载中,请稍后...",
                R.anim.load);
        cProgressDialog.show();
    }

    public void InitView()
    {
        emptyLayout = (RelativeLayout) view.findViewById(R.id.historyempty);
        gridView = (GridView) view.findViewById(R.id.gridView);
        loadLayout = (LinearLayout) view.findViewById(R.id.loadlayout);
        loadView = (TextView) view.findViewById(R.id.loadtxt);
    }

    public void InitListener()
    {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                Log.d("TAG", "可见长度：" + view.getLastVisiblePosition());
                // Loads only when more pages are expected and no further-page request is already
                // running.
                if (canload && loadLayout.getVisibility() == View.GONE)
                {
                    // Fires only when scrolling stops with the last row showing; for example, with
                    // 10 rows loaded and last visible position 9, this requests page 1.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1)
                    {
                        // 滑到底部
                        loadLayout.setVisibility(View.VISIBLE);
                        Log.d("TAG", "滑到最底部");
                        // The field is advanced before the request so the handler can roll it back
                        // on failure.
                        page++;
                        loadMore(page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {

            }
        });
    }

    public void InitData()
    {
        jiluAdapter = new JiluAdapter(getActivity());
        gridView.setAdapter(jiluAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3)
            {
                // While the adapter reports flag 1, taps are ignored apart from a log line.
                if (jiluAdapter.getFlag() == 1)
                {
                    Log.d("TAG", "先做完其他操作吧！");
                }
                else
                {
                    // Each item is a HashMap built by JsonHandler.RecordHandler; concatenating
                    // with "" turns movie_id into a String, so a missing key is sent as "null".
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) arg0
                            .getAdapter().getItem(arg2);
                    Intent intent = new Intent(getActivity(),
                            MovieDetailActivityNew.class);
                    Log.d("TAG", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0123\ufffd" + hashMap.get("movie_id"));
                    
                    intent.putExtra("movie_id", hashMap.get("movie_id") + "");
                    startActivity(intent);
                }

            }
        });
        // Resets paging to the first page before the first request, so canload and page start from
        // a known state.
        movie_id = "";
        page = 0;
        sessionId = MyApplication.sessionId;
        token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + sessionId);
        try
        {
            // POST body carries the member id from the "id" preference (default ""), the page,
            // ref=view, the session id and the token; the reply arrives in onRequestComplete.
            HttpUtils
                    .doPostAsyn("http://api.movies.example/play_log?",
                            "member_id="
                                    + AppSettings.getPrefString(getActivity(),
                                            "id", "") + "&page=" + page
                                    + "&ref=view" + "&session_id=" + sessionId
                                    + "&token=" + token, new HttpUtils.CallBack()
                            {
                                @Override
                                public void onRequestComplete(String result)
                                {
                                    try
                                    {
                                        JSONObject jsonjilu = new JSONObject(
                                                result);
                                        Log.d("TAG", "返回信息：" + jsonjilu);
                                        try
                                        {
                                            // Success needs result "200" and a non-empty play_log
                                            // array, and posts message 25 with the whole JSON.
                                            // Otherwise message 28 shows the empty view. A body
                                            // that isn't JSON posts 29.
                                            if (jsonjilu.getString("result")
                                                    .equals("200")
                                                    && jsonjilu
                                                            .getJSONArray(
                                                                    "play_log")
                                                            .length() > 0)
                                            {
                                                Message message = new Message();
                                                message.obj = jsonjilu;
                                                message.what = 25;
                                                handler.sendMessage(message);

                                            }
                                            else
                                            {
                                                Message message = new Message();
                                                message.what = 28;
                                                handler.sendMessage(message);
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(29);
                                    }
                                }
                            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A Handler made with no Looper argument binds to the Looper of the thread that constructs
     * this fragment, and every view change in this class happens in handleMessage.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Once the fragment is detached, the message is dropped without touching views or
            // preferences.
            if (getActivity() == null)
            {
                return;
            }
            switch (msg.what)
            {
                // First page: replaces the adapter's rows and keeps loading enabled only when 10
                // records arrived.
                case 25:
                    emptyLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    ArrayList<HashMap<String, Object>> mLists = new ArrayList<HashMap<String, Object>>();
                    mLists = JsonHandler.RecordHandler((JSONObject) msg.obj);
                    if (mLists.size() == 10)
                        canload = true;
                    else
                        canload = false;
                    jiluAdapter.setmLists(mLists);
                    // Saves the raw first-page JSON under both "jilu_one" and "jilu_detail".
                    AppSettings.setPrefString(getActivity(), "jilu_one", ""
                            + (JSONObject) msg.obj);
                    AppSettings.setPrefString(getActivity(), "jilu_detail", ""
                            + (JSONObject) msg.obj);
                    cProgressDialog.dismiss();
                    break;
                case 28:
                    emptyLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    cProgressDialog.dismiss();
                    break;
                // Unparseable first response: the empty view appears only if the grid holds no
                // rows.
                case 29:
                    if (jiluAdapter.getCount() == 0)
                        emptyLayout.setVisibility(View.VISIBLE);
                    cProgressDialog.dismiss();
                    break;
                // Further page: appends instead of replacing, hides the footer, and sets canload
                // from the size of this page, as case 25 does.
                case 69:
                    ArrayList<HashMap<String, Object>> mLists_more = new ArrayList<HashMap<String, Object>>();
                    mLists_more = JsonHandler
                            .RecordHandler((JSONObject) msg.obj);
                    jiluAdapter.addItems(mLists_more);
                    loadLayout.setVisibility(View.GONE);
                    if (mLists_more.size() == 10)
                        canload = true;
                    else
                        canload = false;
                    break;
                // No more records: canload false stops the scroll listener from requesting again.
                case 70:
                    loadView.setText("数据已加载完毕");
                    loadLayout.setVisibility(View.GONE);
                    canload = false;
                    break;
                // Unparseable further page: rolls back page so the same page is asked for next
                // time.
                case 30:
                    page--;
                    loadLayout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Sends the same request as InitData but for the given page, and reports through messages 69,
     * 70 and 30 instead of 25, 28 and 29, so results are appended. The parameter shadows the page
     * field.
     */
    private void loadMore(int page)
    {
        try
        {
            Log.d("TAG", "第几页：" + page);
            HttpUtils
                    .doPostAsyn("http://api.movies.example/play_log?",
                            "member_id="
                                    + AppSettings.getPrefString(getActivity(),
                                            "id", "") + "&page=" + page
                                    + "&ref=view" + "&session_id=" + sessionId
                                    + "&token=" + token, new HttpUtils.CallBack()
                            {
                                @Override
                                public void onRequestComplete(String result)
                                {
                                    try
                                    {
                                        JSONObject jsonjilu = new JSONObject(
                                                result);
                                        Log.d("TAG", "返回信息：" + jsonjilu);
                                        try
                                        {
                                            // Same success test as the first page: result "200"
                                            // and at least one play_log entry.
                                            if (jsonjilu.getString("result")
                                                    .equals("200")
                                                    && jsonjilu
                                                            .getJSONArray(
                                                                    "play_log")
                                                            .length() > 0)
                                            {

                                                Message message = new Message();
                                                message.obj = jsonjilu;
                                                message.what = 69;
                                                handler.sendMessage(message);

                                            }
                                            else
                                            {
                                                Message message = new Message();
                                                message.what = 70;
                                                handler.sendMessage(message);
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(30);
                                    }
                                }
                            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
