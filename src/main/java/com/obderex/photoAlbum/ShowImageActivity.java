/*
 * Shows a grid of image paths received in the "data" intent extra and lets the user pick up to
 * Constant.maxCount of them through ChildAdapter. The adapter reports each change in the selection
 * so the confirm button can show the count. On confirm, the selected indices are turned into File
 * objects and stored in Constant.result under map_key. A broadcast with Constant.ACTION_UPDATE
 * then announces the result, and the activity closes.
 */
package com.obderex.photoAlbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;

import com.obderex.R;
import com.obderex.photoAlbum.ChildAdapter.ChoiceCountListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity implements OnClickListener {
	private ArrayList<String> list;
	private GridView mGridView;
	private Button mConfirmBtn;
	private ChildAdapter adapter;
	private int count;
	private File f;
	private ArrayList<File> file;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		
		init();
		addListener();
	}

	private void addListener() {
		this.findViewById(R.id.updatepic_back).setOnClickListener(this);
		
		adapter.getChoiceCount(new ChoiceCountListener() {
			@Override
			public void getCount(List<Integer> list) {
				count = list.size();
				if (count == 0) {
					mConfirmBtn.setText("确定");
				} else {
					// For example, 2 picks with maxCount 9 show "(2/9)确定".
					mConfirmBtn.setText("(" + list.size() + "/" + Constant.maxCount + ")确定");
				}
			}
		});
	}

	private void init() {
		mConfirmBtn = (Button) findViewById(R.id.updatepic);
		mGridView = (GridView) findViewById(R.id.child_grid);
		list = getIntent().getStringArrayListExtra("data");
		adapter = new ChildAdapter(this, list, mGridView, Constant.maxCount);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatepic_back:
			finish();
			break;
		case R.id.updatepic:
			List<Integer> liste=adapter.getSelectItems();
			file = new ArrayList<File>();
			for(int i=0;i<liste.size();i++){
				// Each selected item is an index into the path list, so it maps back to the chosen
				// image's path.
				f= new File(list.get(liste.get(i)));
				file.add(f);
			}			
			Constant.result.put(Constant.map_key, file);
			Intent intent = new Intent(Constant.ACTION_UPDATE);
			sendBroadcast(intent);
			finish();
			
			break;

		}

	}
	
}
