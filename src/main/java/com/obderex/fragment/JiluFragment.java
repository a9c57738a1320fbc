/*
 * Hosts a two-page pager with a history list and a favorites list, and lets the user select
 * history entries and delete them through a confirmation dialog. onCreateView inflates the layout,
 * then InitView builds the pager, InitData wires the tab labels and InitListener wires the delete
 * and cancel buttons. InitView must run first, since the other two use the views it finds. Tab
 * styling is switched by History and Favorite, which run on both tab taps and page swipes.
 * Selected ids come from the JiluClass singleton shared with the history page, and onResume
 * refreshes the session id and token used by the delete request.
 */
package com.obderex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.R;
import com.obderex.adapter.FragmentAdapter;
import com.obderex.dialog.MyBaseDialog;
import com.obderex.model.JiluClass;
import com.obderex.myinterface.DialogClick;
import com.obderex.util.AppSettings;
import com.obderex.util.HttpUtils;
import com.obderex.util.Md5Tool;
import com.obderex.util.SessionidTool;
import com.obderex.util.T;

import java.util.ArrayList;

public class JiluFragment extends Fragment {
	private Button cancelButton;
	private ImageButton deleteButton;
	private View view;
	public RelativeLayout emptyLayout;
	private ViewPager viewPager;
	private FragmentAdapter fAdapter;
	/**
	 * Kept across view recreation so the child fragments are created once; InitView only fills it
	 * while it is empty.
	 */
	private ArrayList<Fragment> fArrayList = new ArrayList<Fragment>();
	public HistoryFragment hiFragment;
	public FavoriteFragment fafragment;
	private TextView historyView, favoriteView;
	/**
	 * Comma-joined ids of the records being deleted; built on each delete tap that finds a
	 * selection, and reset to empty when the dialog button is pressed or on resume.
	 */
	private String movie_id = "";
	private MyBaseDialog baseDialog;
	private String sessionId;

	private String token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.jilulayout, null);
		InitView();
		InitData();
		InitListener();
		return view;
	}

	public void InitView() {
		cancelButton = (Button) view.findViewById(R.id.cancle);
		deleteButton = (ImageButton) view.findViewById(R.id.delete);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.historyempty);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		if (fArrayList.isEmpty()) {
			hiFragment = new HistoryFragment();
			fafragment = new FavoriteFragment();
			fArrayList.add(hiFragment);
			fArrayList.add(fafragment);
		}
		// Pages use the activity's fragment manager; index 0 is history and index 1 is favorites,
		// in the order they were added above.
		fAdapter = new FragmentAdapter(getActivity().getSupportFragmentManager(),
				fArrayList);
		viewPager.setAdapter(fAdapter);
		viewPager.setCurrentItem(0);
		// Keeps tab styling in step when the user swipes between pages instead of tapping a tab.
		viewPager.setOnPageChangeListener(new MyPagerListener());
		historyView = (TextView) view.findViewById(R.id.history);
		favoriteView = (TextView) view.findViewById(R.id.favorite);
	}

	public class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				History();
				break;
			case 1:
				Favorite();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 历史背景
	 */
	private void History() {
		// Delete applies to history only, so it is shown here and hidden in Favorite.
		deleteButton.setVisibility(View.VISIBLE);
		historyView.setBackgroundResource(R.drawable.left_dw);
		historyView.setTextColor(getActivity().getResources().getColor(
				R.color.white));
		favoriteView.setBackgroundResource(R.drawable.right_normal);
		favoriteView.setTextColor(getActivity().getResources().getColor(
				R.color.bottom_text_on));
	}

	/**
	 * 收藏
	 */
	private void Favorite() {
		deleteButton.setVisibility(View.INVISIBLE);
		historyView.setBackgroundResource(R.drawable.left_normal);
		historyView.setTextColor(getActivity().getResources().getColor(
				R.color.bottom_text_on));
		favoriteView.setBackgroundResource(R.drawable.right_dw);
		favoriteView.setTextColor(getActivity().getResources().getColor(
				R.color.white));
	}

	public void InitListener() {
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 1 means the history list is in selection mode. A tap while the flag is 0
				// enters that mode and shows cancel; a later tap deletes the selection.
				if (hiFragment.jiluAdapter.getFlag() == 1) {
					if (JiluClass.getInstance().getList().size() != 0) {
						// Joins the selected ids with commas and no trailing separator, because
						// the last index skips the comma; a list of 5, 8, 9 gives "5,8,9".
						for (int i = 0; i < JiluClass.getInstance().getList()
								.size(); i++) {
							Log.d("TAG", "里面有几项："
									+ JiluClass.getInstance().getList());
							Log.d("TAG", "位置相关："
									+ JiluClass.getInstance().getListPosition());
							if (i == JiluClass.getInstance().getList().size() - 1) {
								movie_id = movie_id
										+ JiluClass.getInstance().getList()
												.get(i);
							} else {
								movie_id = movie_id
										+ JiluClass.getInstance().getList()
												.get(i) + ",";
							}
						}
						baseDialog = new MyBaseDialog(getActivity(), "确认删除 "
								+ JiluClass.getInstance().getList().size()
								+ " 条记录", new DialogClick() {

							@Override
							public void dialogOk() {
								baseDialog.dismiss();
								Log.d("TAG", "调用删除接口------");
								// Posts a delete to play_log with request code 27. It sends the
								// member id from preferences, the session id and token computed in
								// onResume, and the joined ids; movie_id is cleared only after the
								// request string is built.
								HttpUtils
										.MydoPostAsyn(
												"play_log?",
												"member_id="
														+ AppSettings
																.getPrefString(
																		getActivity(),
																		"id",
																		"")
														+ "&ref=del"
														+ "&session_id="
														+ sessionId
														+ "&movie_id="
														+ movie_id + "&token="
														+ token, 27);
								movie_id = "";
							}

							@Override
							public void dialogCancel() {
								baseDialog.dismiss();
								movie_id = "";
							}
						});
						baseDialog.show();
					} else {
						// In selection mode with nothing selected, only a prompt is shown and no
						// dialog opens.
						T.showShort(getActivity(), "请选择删除项！");
					}
				} else {
					cancelButton.setVisibility(View.VISIBLE);
					hiFragment.jiluAdapter.setFlag(1);
					hiFragment.jiluAdapter.notifyDataSetChanged();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves selection mode and clears both the selected ids and their positions held
				// in the shared singleton.
				hiFragment.jiluAdapter.setFlag(0);
				hiFragment.jiluAdapter.notifyDataSetChanged();
				if (JiluClass.getInstance().getList() != null) {
					JiluClass.getInstance().delList();
					JiluClass.getInstance().delListPosition();
				}
			}
		});
	}

	public void InitData() {
		favoriteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Favorite();
				viewPager.setCurrentItem(1);
			}
		});
		historyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				History();
				viewPager.setCurrentItem(0);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		movie_id = "";
		sessionId = SessionidTool.getDeviceId(getActivity());
		// The token is the MD5 of a fixed prefix joined to the session id, so it changes whenever
		// the session id does.
		token = Md5Tool.getMd5("TOKEN_SALT_PLACEHOLDER" + sessionId);
	}
}
