/*
 * Hosts the market-watch screen: it builds the expandable list and its adapter from the home
 * watch-list groups, and routes server messages arriving at MktWatchHandler to the adapter. Group
 * lists trigger a rebuild and a request for every group's scrips, a group's scrip list replaces
 * that group's rows, and rate messages repaint the matching rows of expanded groups. Home rate
 * streaming starts in display and onResume and stops in onPause and onStop. Tapping a change
 * column header flips GlobalClass.showPerChg, and onChildHeaderClickListener applies the choice to
 * every stored header and to the rows of open groups.
 */
package com.bridafen.sf.MarketWatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.enums.Exch;
import com.bridafen.sf.handler.GroupHandler;
import com.bridafen.sf.interfaces.ExpListViewListener;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructGroupNames;
import com.bridafen.sf.respstructure.StructGroupTokenListResp;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketWatchMainScreen extends Fragment implements View.OnClickListener, ReqSent, ExpListViewListener {
	/**
	 * Static so code outside the fragment can post messages to the current screen's
	 * MktWatchHandler; it is replaced on each onCreateView.
	 */
	public static Handler groupListHandler;
	private ArrayList<StructGroupNames> groupNameList;
	private static final String ARG_PARAM1 = "section_number";
	private ExpandableListView expandableListView;
	private ExchangeWiseExpandableListAdapter customExpandableListAdapter;
	private View rootView;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static MarketWatchMainScreen newInstance(int sectionNumber) {
		MarketWatchMainScreen fragment = new MarketWatchMainScreen();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mktwatch_main_layout_expand, container, false);
		groupListHandler = new MktWatchHandler();
		TextView floatingSearch = rootView.findViewById(R.id.floating_search);
		floatingSearch.setOnClickListener(this);
		int noOfAlerts = ObjectHolder.sharedPref.getValue(SharedPref.RATE_ALERT_COUNT, 0);
		// display needs rootView assigned first, since it looks up the list view inside it.
		display();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		ObjectHolder.mktGroupHandler.startStopHomeMWRates(GroupHandler.START_HOMEMW);
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			ObjectHolder.mktGroupHandler.startStopHomeMWRates(GroupHandler.STOP_HOMEMW);
		} catch (Exception ex) {
			GlobalClass.onError("", ex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			ObjectHolder.mktGroupHandler.startStopHomeMWRates(GroupHandler.STOP_HOMEMW);
		} catch (Exception ex) {
			GlobalClass.onError("", ex);
		}
	}

	/**
	 * Builds the adapter only when there is at least one group and a non-empty scrip map;
	 * otherwise customExpandableListAdapter stays null, and a later GROUP_TOKEN_LIST message calls
	 * display again.
	 */
	private void display() {
		try {
			groupNameList = ObjectHolder.mktGroupHandler.getGroupStructList_Home();
			ObjectHolder.mktGroupHandler.startStopHomeMWRates(GroupHandler.START_HOMEMW);
			if (groupNameList.size() > 0) {
				HashMap<Long, ArrayList<GroupScripDetails>> expandableListDetail = ObjectHolder.gScripHandler.getGroupScripsMapHome(groupNameList);
				if (expandableListDetail.size() > 0) {
					expandableListView = rootView.findViewById(R.id.expandableListView);
					System.out.println("Object Created for Expandable LV");
					customExpandableListAdapter = new ExchangeWiseExpandableListAdapter(this, GlobalClass.mainContext, groupNameList, expandableListDetail);
					expandableListView.setAdapter(customExpandableListAdapter);

					expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						@Override
						public void onGroupExpand(int position) {
							// Requests the group's scrips from gScripHandler when the adapter
							// reports zero children for the expanded group.
							StructGroupNames obj = (StructGroupNames) expandableListView.getExpandableListAdapter().getGroup(position);
							int cnt = expandableListView.getExpandableListAdapter().getChildrenCount(position);
							if (cnt == 0)
								ObjectHolder.gScripHandler.getGroupScrips(obj.groupCode.getValue());
						}
					});

					expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
							// Child 0 is the column header row, so only scrip rows open a
							// market-depth screen.
							if (childPosition != 0) {
								GlobalClass.selectedGSDetails = (GroupScripDetails) view.getTag();
								// The segment is the upper-cased group-name prefix before the
								// underscore; STOCKS goes to cash depth, anything else to F&O
								// depth.
								GlobalClass.selectedSegment = ((StructGroupNames) expandableListView.getExpandableListAdapter().getGroup(groupPosition)).groupName.getValue().split("_")[0].toUpperCase();
								if (GlobalClass.selectedSegment.equalsIgnoreCase(Exch.STOCKS.name))
									GlobalClass.displayView(PositionContraints.CASH_MARKET_DEPTH);
								else
									GlobalClass.displayView(PositionContraints.FNO_MARKET_DEPTH);
							}
							return false;
						}
					});
				}
			}
		} catch (Exception exc) {
			GlobalClass.onError(getClass().getName(), exc);
		}
	}

	private void sendTokenListReq() {
		ObjectHolder.mktGroupHandler.sendAllGroupScripReq();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.floating_search) {
			GlobalClass.displayView(PositionContraints.ADD_SCRIP);
		}
	}

	class MktWatchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				byte[] orgData;
				int msgCode;
				// Messages carry their type in "msgCode" and the raw response bytes in "orgData".
				Bundle bundle = msg.getData();
				if (bundle != null) {
					msgCode = bundle.getInt("msgCode");
					orgData = bundle.getByteArray("orgData");
					switch (msgCode) {
					case MsgConstant.GROUP_LIST:
						display();
						// After rebuilding for a new group list, asks for the scrips of every
						// group.
						sendTokenListReq();
						break;

					case MsgConstant.GROUP_TOKEN_LIST:
						StructGroupTokenListResp gScripObj = new StructGroupTokenListResp(orgData);
						ObjectHolder.gScripHandler.setGroupScripsList(gScripObj);
						long grpCode = gScripObj.groupCode.getValue();
						// The first scrip list to arrive builds the list; later ones update the
						// existing adapter for that group only.
						if (customExpandableListAdapter == null)
							display();
						else
							customExpandableListAdapter.setNewItems(grpCode, ObjectHolder.gScripHandler.getGroupScripsList(grpCode));
						break;
					case MsgConstant.MKT_WATCH_CODE:
						StructMktWatch objMktWatch = new StructMktWatch(orgData);
						callRefreshData(false, objMktWatch.token.getValue());
						break;
					}
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				GlobalClass.onError("Error in " + getClass().getName(), e);
			}
		}
	}

	@Override
	public void reqSent(int reqCode) {
	}

	@Override
	public void onChildHeaderClickListener(boolean showPercent) {
		for (int grpCnt = 0; grpCnt < groupNameList.size(); grpCnt++) {
			modifyChildView(showPercent, grpCnt * -1);
			if (expandableListView.isGroupExpanded(grpCnt)) {
				int childrenCount = customExpandableListAdapter.getChildrenCount(grpCnt);
				for (int ch = 0; ch < childrenCount - 1; ch++) {
					modifyChildView(showPercent, ((GroupScripDetails) expandableListView.getExpandableListAdapter().getChild(grpCnt, ch)).scripCode.getValue());
				}
			}
		}
	}

	/**
	 * A code with no stored row gives a null view; the resulting exception is swallowed, so such
	 * entries are skipped.
	 */
	private void modifyChildView(boolean showPercent, int scripCode) {
		try {
			View view = customExpandableListAdapter.getChildView(scripCode);
			TextView perChgTV = view.findViewById(R.id.perChg);
			TextView chgInRsTV = view.findViewById(R.id.chgInRs);
			if (showPercent) {
				perChgTV.setVisibility(View.VISIBLE);
				chgInRsTV.setVisibility(View.GONE);
			} else {
				perChgTV.setVisibility(View.GONE);
				chgInRsTV.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Checks each group that mktGroupHandler records as expanded against the list's current state.
	 * It locates the scrip through the adapter's code index, then repaints the row last drawn for
	 * that code.
	 */
	private void callRefreshData(boolean toClear, int scripCode) {
		try {
			ExpandableListView expLV = expandableListView;
			for (StructGroupNames groupName : ObjectHolder.mktGroupHandler.getExpandedGroups()) {
				boolean isExpanded = expLV.isGroupExpanded(groupName.getGroupPosition());
				if (isExpanded) {
					int scripIndex = customExpandableListAdapter.groupScripPosition(groupName.groupCode.getValue(), scripCode);
					if (scripIndex > -1) {
						GroupScripDetails scripDetails = (GroupScripDetails) expandableListView.getExpandableListAdapter().getChild(groupName.getGroupPosition(), scripIndex);
						View view = customExpandableListAdapter.getChildView(scripDetails.scripCode.getValue());
						TextView tv = view.findViewById(R.id.scrips);
						System.out.println(tv.getText().toString().trim());
						customExpandableListAdapter.refreshData(toClear, view, scripCode);
					}
				}
			}
		} catch (Exception exc) {
			GlobalClass.onError("Error in " + getClass().getName(), exc);
		}
	}
}
