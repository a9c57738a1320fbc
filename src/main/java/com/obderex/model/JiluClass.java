/*
 * Keeps two process-wide lists of strings, one of ids and one of positions, in a singleton created
 * on first getInstance call. Callers add and remove entries by value and read them back through
 * the getters, which return the live lists rather than copies.
 */
package com.obderex.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JiluClass {
	private ArrayList<String> list = new ArrayList<>();
	private ArrayList<String> positList = new ArrayList<>();


	private static JiluClass jiluClass = null;
	private String  idString;

	public void addIdString(String idString) {
		list.add(idString);
	}
	public void addPosition(String posString) {
		positList.add(posString);
		Log.d("TAG","进来增加"+positList.size());
	}
	public void delPosition(String posString) {
		Log.d("TAG","进来删除---"+positList.size());
		int position=-1;
		if (positList.size()!=0) {
			
			Log.d("TAG","进来删除---22222");
			for(int i=0;i<positList.size();i++){
				// When a value occurs more than once, the loop keeps the last match, so only that
				// copy is removed: [a, b, a] minus a becomes [a, b].
				if (posString.equals(positList.get(i))) {
					position=i;
					
				}
			}
			if (position != -1) {
				positList.remove(position);
			}
			Log.d("TAG","进来删333333"+positList.size());
		}
	}
	public void delIdString(String idString) {
		
		int position=-1;
		if (list.size()!=0) {
			
			for(int i=0;i<list.size();i++){
				if (idString.equals(list.get(i))) {
					position=i;
					
				}
			}
			if (position != -1) {
				list.remove(position);
			}
		}
	}
	
	public void delList(){
		list.clear();
	}
	
	public void delListPosition() {
		positList.clear();
	}
	/**
	 * Replaces the reference, so later adds and removals act on the caller's list.
	 */
	public void setList(ArrayList<String> list){
		this.list = list;
	}

	public List<String> getList(){
		return list;
	}
	public List<String> getListPosition(){
		return positList;
	}
	
	public static synchronized JiluClass getInstance() {
		if (jiluClass== null) {
			Log.d("TAG","记录为空------");
			jiluClass = new JiluClass();
		}
		return jiluClass;
	}
}
