/*
 * Loads the details of the movie whose id is in MovieDetailActivityNew.movie_id, and fills both
 * this fragment's labels and the host screen's header. InitData, run from onCreateView, sends the
 * mv_details POST signed with an MD5 token built from the session id. The callback only forwards
 * the parsed JSON to the handler as message 64, or message 65 on a non-200 result or an
 * unparseable body. Case 64 writes into the static MovieDetailActivityNew.mActivityNew instance
 * and dismisses that class's static cProgressDialog, so both must already be set when the reply
 * arrives.
 */
package com.obderex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.obderex.MovieDetailActivityNew;
import com.obderex.R;
import com.obderex.base.MyApplication;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.jsohandler.JsonHandler;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.ImageLoaderHelper;
import com.obderex.util.Md5Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介 视频播放详情界面
 */
public class JianjieFragment extends Fragment
{
    private View view;
    private TextView yanyuanView;
    private TextView leixingView;
    private TextView diquView;
    private TextView xiangqingView;

    private String sessionId;
    private String token;

    /**
     * Public so other code can read it; stays null until message 64 is handled successfully.
     */
    public String author_id;
    private Animation animation;
    private MyBaseDialog baseDialog;

    /**
     * Only delegates to the superclass; visibility changes trigger no loading here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 区分颜色
     */
    private SpannableString getSpannableDetail(String name, String score)
    {

        // An empty value is shown as "未知" so the label is never left bare.
        if (score.length() == 0)
        {
            score = "未知";
        }
        SpannableString spannableString = new SpannableString(name + score);
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.black)), 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The end index is the combined length, so the second span runs to the end of the text.
        spannableString.setSpan(new ForegroundColorSpan(getResources()
                .getColor(R.color.detail_new_right)),
                name.length(), new StringBuilder(name).append(score).toString()
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // InitView must bind the text views before InitData starts the request whose handler
        // writes to them.
        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.jianjielayout, null);
        InitView();
        InitData();
        InitListener();
        return view;
    }

    public void InitView()
    {
        yanyuanView = (TextView) view.findViewById(R.id.yanyuan);
        leixingView = (TextView) view.findViewById(R.id.leixing);
        diquView = (TextView) view.findViewById(R.id.diqu);
        xiangqingView = (TextView) view.findViewById(R.id.detail);
    }

    public void InitListener()
    {

    }

    public void InitData()
    {
        // Session id and token are recomputed on each view creation from MyApplication.sessionId.
        sessionId = MyApplication.sessionId;
        token = Md5Tool.getMd5("YOUR_TOKEN_SALT" + sessionId);
        try
        {
            // Asks for the details of the movie selected on the host activity; the id and session
            // values are concatenated directly into the body.
            HttpUtils.doPostAsyn("http://api.movies.example/mv_details?",
                    "movie_id=" + MovieDetailActivityNew.movie_id
                            + "&session_id=" + sessionId + "&token=" + token,
                    new HttpUtils.CallBack()
                    {
                        @Override
                        public void onRequestComplete(String result)
                        {
                            try
                            {
                                JSONObject jsonjilu = new JSONObject(result);
                                Log.d("TAG", "电影详情统一返回信息：" + jsonjilu);
                                try
                                {
                                    // Only "result" is checked here; the handler reads every other
                                    // field.
                                    if (jsonjilu.getString("result").equals(
                                            "200"))
                                    {
                                        Message message = new Message();
                                        message.obj = jsonjilu;
                                        message.what = 64;
                                        handler.sendMessage(message);

                                    }
                                    else
                                    {
                                        Message message = new Message();
                                        message.what = 65;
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
                                handler.sendEmptyMessage(65);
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
     * Created at field init, so it binds to the Looper of the thread that constructs the fragment;
     * all UI updates for the reply run here.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // A detached fragment drops the message, so neither its views nor the host activity
            // are touched.
            if (getActivity() == null)
            {
                return;
            }
            switch (msg.what)
            {
                case 64:
                    // Any getString below throws if its key is missing, which skips the remaining
                    // updates in this block. The preference write and dialog dismissal after the
                    // catch still run.
                    JSONObject object = ((JSONObject) msg.obj);
                    try
                    {
                        author_id = object.getString("author_id");
                        ImageLoaderHelper.getInstance(getActivity())
                                .displayImage(object.getString("thumb"),
                                        MovieDetailActivityNew.mActivityNew.logoView,
                                        R.drawable.defaultxxl, 0);
                        // Cast lists longer than 20 characters are cut to the first 19 plus "...";
                        // a 25-character list shows 19 characters and the ellipsis, while one of
                        // exactly 20 is shown whole.
                        if (object.getString("starring").length() > 20)
                        {
                            yanyuanView.setText("主演："
                                    + object.getString("starring").substring(0,
                                            19) + "...");
                        }
                        else
                        {
                            yanyuanView
                                    .setText("主演：" + object.getString("starring"));
                        }
                        leixingView.setText("类型：" + object.getString("type"));
                        diquView.setText("地区：" + object.getString("region"));
                        MovieDetailActivityNew.mActivityNew.bofang.setText("浏览: " + object.getString("play_num"));
                        xiangqingView.setText(getSpannableDetail("影片简介：",
                                object.getString("plot")));
                        // Only the exact string "yes" marks the movie as a favourite; scflags
                        // records the state and the button background shows it.
                        if (object.getString("fav_state").equals("yes"))
                        {
                            MovieDetailActivityNew.mActivityNew.scflags = 1;
                            MovieDetailActivityNew.mActivityNew.favoButton
                                    .setBackgroundResource(R.drawable.wole_ic_favorite_titlelbar_videoplayer_clicked);
                        }
                        else
                        {
                            MovieDetailActivityNew.mActivityNew.scflags = 0;
                            MovieDetailActivityNew.mActivityNew.favoButton
                                    .setBackgroundResource(R.drawable.wole_ic_favorite_titlelbar_videoplayer_pressed);
                        }
                        MovieDetailActivityNew.mActivityNew.m_logo = object
                                .getString("thumb");
                        MovieDetailActivityNew.mActivityNew.nameView.setText(object.getString("movie_name"));
                        MovieDetailActivityNew.mActivityNew.scoreView.setText(object.getString("score"));
                        // The price is compared as text, so only exactly "0.00" counts as free and
                        // any other string is shown as paid.
                        if (object.getString("price").equals("0.00"))
                        {
                            MovieDetailActivityNew.mActivityNew.free.setText("免费");
                            MovieDetailActivityNew.mActivityNew.free.setTextColor(getActivity().getResources()
                                    .getColor(R.color.blue));
                        }
                        else
                        {
                            MovieDetailActivityNew.mActivityNew.free.setText("收费");
                            MovieDetailActivityNew.mActivityNew.free.setTextColor(getActivity().getResources()
                                    .getColor(R.color.bottom_text_on));
                        }
                        // The whole response is passed to JsonHandler.DetailNewHandler only after
                        // the labels and header are filled.
                        JsonHandler.DetailNewHandler(getActivity(), object);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Stores the raw response under "jilu_one", the same preference key
                    // HistoryFragment writes for its first page.
                    AppSettings.setPrefString(getActivity(), "jilu_one", ""
                            + (JSONObject) msg.obj);
                    MovieDetailActivityNew.cProgressDialog.dismiss();
                    break;
                // Non-200 or unparseable reply: only the host's progress dialog is dismissed,
                // leaving the labels as inflated.
                case 65:
                    MovieDetailActivityNew.cProgressDialog.dismiss();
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

}
