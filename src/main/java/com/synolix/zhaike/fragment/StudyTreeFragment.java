/*
 * Loads one study tree by its parent id and shows it in an expandable list, where tapping a
 * destination node broadcasts its names so another component can open the article list. initData
 * fetches all nodes in one request, keeps those whose parent is the tree root as groups, and for
 * each non-leaf group gathers the nodes whose parent is that group as its children. The children
 * go into the childs map keyed by group name. The adapter holds the same parents list and childs
 * map, so filling them and calling notifyDataSetChanged updates the view. A touch listener slides
 * the list up or down by the home tab bar height once the finger moves past the touch slop.
 */
package com.synolix.zhaike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.synolix.zhaike.R;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.adapter.StudyTreeExpandAdapter;
import com.synolix.zhaike.net.BaseResult;
import com.synolix.zhaike.net.pojo.TreePoint;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class StudyTreeFragment extends BaseFragment {
	private ExpandableListView expandableListView;
	private StudyTreeExpandAdapter mAdapter;
	private List<TreePoint> parents;
	private Map<String, List<TreePoint>> childs;
	private int treeParentId;
	private String treeNodeName;
	
	private boolean showRoof = true;
	/**
	 * Y of the last ACTION_DOWN, used as the baseline for every later move in that gesture.
	 */
	private float mFirstY;
	private float mCurrentY;
	private int mTouchSlop;
	
	/*
	 * @param 学习树的parentid和节点名
	 */
	public static StudyTreeFragment newInstance(int tid,String TreeNodeName) {
		StudyTreeFragment fragment = new StudyTreeFragment();
		Bundle args = new Bundle();
		args.putInt("treeParentId", tid);
		args.putString("treeNodeName", TreeNodeName);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_study_tree,null);
		
		mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
		
		treeParentId = getArguments().getInt("treeParentId");
		treeNodeName = getArguments().getString("treeNodeName");
		expandableListView = (ExpandableListView) view.findViewById(R.id.Exlv_study_tree);
		parents = new ArrayList<TreePoint>();
		childs = new HashMap<String, List<TreePoint>>();
	
		mAdapter = new StudyTreeExpandAdapter(getActivity(), parents, childs);
		expandableListView.setAdapter(mAdapter);
		addEvents();
		initData();
		
		return view;
	}
	
	private void addEvents(){
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
				// Sends the child name, its group name and the tree name by broadcast; returning
				// true marks the click as handled.
				String childName = mAdapter.getChild(groupPosition, childPosition).getName();
				String parentName = mAdapter.getGroup(groupPosition);
				//将孩子节点名、父节点名、树名通过广播发出
				Intent treeGoto = new Intent("receiver_study_tree_goto");
				treeGoto.putExtra("treeChildName",childName);
				treeGoto.putExtra("parentName",parentName);
				treeGoto.putExtra("NodeName", treeNodeName);
				getActivity().sendBroadcast(treeGoto);
				return true;
			}
		});
		
		//没有子节点的二级节点点击即跳转
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				boolean result = false;
				String parentName = mAdapter.getGroup(groupPosition);
				// A group with an empty child list is itself a destination and broadcasts without
				// a parentName extra; other groups return false so the list expands them as usual.
				if (childs.get(parentName).size() == 0) {
					Intent treeGoto = new Intent("receiver_study_tree_goto");
					treeGoto.putExtra("treeChildName",parentName);
					treeGoto.putExtra("NodeName", treeNodeName);
					getActivity().sendBroadcast(treeGoto);
					result = true;
				}
				return result;
			}
		});
		
		expandableListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mFirstY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					mCurrentY = event.getY();
					// A downward drag past the slop from the down point slides the list back to 0,
					// e.g. with a slop of 16 a 20-pixel drag triggers it; each direction fires
					// once until reversed.
					if (mCurrentY - mFirstY > mTouchSlop && showRoof == false) {
						float[] translation = { -HomeActivity.homeRg.getHeight(), 0 };
						slidAction(translation);
						showRoof = true;
					} else if (mFirstY - mCurrentY > mTouchSlop && showRoof == true) {
						float[] translation = { 0, -HomeActivity.homeRg.getHeight() };
						slidAction(translation);
						showRoof = false;
					}
					break;
				}
				// Returning false leaves the event to the list so it still scrolls and handles
				// clicks.
				return false;
			}
		});
		
	}
	private void initData(){
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(5000);
		fh.get("http://reader.example/zk_monitor/wiki/article/tag/graph?tid=" + treeParentId,new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
				BaseResult<List<TreePoint>> item = gson.fromJson(String.valueOf(t),
						new TypeToken<BaseResult<List<TreePoint>>>() {
				}.getType());
				if (item.isSuccess()) {
					//拆分parent子节点
					for(TreePoint point : item.getData()){
						// Only direct children of the tree root become groups, e.g. with
						// treeParentId 7 a node whose parent is 7 is kept.
						if(point.getPointParentId() == treeParentId){
							parents.add(point);
						}
					}
					//拆分child子节点, 根据parent点的是否leaf的属性进行选择
					for(TreePoint parent : parents){
						//根据parent节点 拿到child的list
						List<TreePoint> child = new ArrayList<TreePoint>();
						// Leaf groups get an empty list, which onGroupClick reads to treat them as
						// destinations.
						if(!parent.isLeaf()){
							for(TreePoint everyPoint : item.getData()){
								if(parent.getPointId() == everyPoint.getPointParentId()){
									child.add(everyPoint);
								}
							}									
						}
						//将当前父节点的名字和它的子节点链表存入集合
						childs.put(parent.getName(), child);
					}
					
					//通知View更新数据
					mAdapter.notifyDataSetChanged();
				} else{
					showCenterToast("服务器正忙，请稍后重试");
				}
				} catch (Exception e) {
					showCenterToast("服务器正忙，请稍后重试");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showCenterToast("服务器维护，请稍后重试");
			}
		});
	}
	
	/**
	 * Animates the list's translationY through the given values over 300 ms with ease-in-out.
	 */
	private void slidAction(float[] translation){
		ObjectAnimator animator = ObjectAnimator.ofFloat(expandableListView, "translationY", translation);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(300L);
		animator.start();
	}
}
