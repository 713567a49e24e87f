/*
 * Drives an expandable market-watch list in which each group is a watch-list group and its
 * children are one column-header row followed by one row per scrip. The constructor takes a map
 * from group code to scrip details and indexes the scrip codes per group into scripCodesMap, which
 * the screen uses to find a scrip's position when a rate message arrives. Every drawn child row is
 * kept in scripCodeViewMap, keyed by scrip code, with header rows keyed by the negated group
 * position. Those rows are later repainted in place by refreshData or by a column switch. Group
 * expand and collapse also update the shared expanded-group list in mktGroupHandler.
 */
package com.bridafen.sf.MarketWatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Formatter;
import com.bridafen.sf.interfaces.ExpListViewListener;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructGroupNames;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ExchangeWiseExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<StructGroupNames> groupList;
	/**
	 * Last drawn view per scrip code; header rows use key -groupPosition, so group 0's header sits
	 * under key 0.
	 */
	private HashMap<Integer, View> scripCodeViewMap = new HashMap<Integer, View>();
	private HashMap<Long, ArrayList<GroupScripDetails>> expandableListDetailHM;
	private HashMap<Long, ArrayList<Integer>> scripCodesMap;
	/**
	 * Group header views indexed by group position, sized once from the initial group count;
	 * onGroupExpanded and onGroupCollapsed read them to swap the icon.
	 */
	private View[] views;
	private ExpListViewListener expLVListener;

	public ExchangeWiseExpandableListAdapter(ExpListViewListener expLVListener, Context context, ArrayList<StructGroupNames> groupNamesArrayList, HashMap<Long, ArrayList<GroupScripDetails>> hashMap) {
		this.context = context;
		this.expLVListener = expLVListener;
		scripCodesMap = new HashMap<Long, ArrayList<Integer>>();
		expandableListDetailHM = hashMap;
		// Runs before groupList is set because it only needs expandableListDetailHM.
		storeScripCodes();
		groupList = groupNamesArrayList;
		views = new View[groupList.size()];
	}

	/**
	 * Rebuilds scripCodesMap from scratch so each group's code list matches the order of its scrip
	 * list; a group whose value is null gets no entry. It is called again after every setNewItems.
	 */
	private void storeScripCodes() {
		scripCodesMap.clear();
		Set<Long> keySet = expandableListDetailHM.keySet();
		ArrayList<GroupScripDetails> value = null;
		for (long groupCode : keySet) {
			value = expandableListDetailHM.get(groupCode);
			if (value != null) {
				ArrayList<Integer> tls = new ArrayList<Integer>();
				for (GroupScripDetails gsd : value) {
					tls.add(gsd.scripCode.getValue());
				}
				scripCodesMap.put(groupCode, tls);
			}
		}
	}

	@Override
	public Object getChild(int listPosition, int expandedListPosition) {
		ArrayList<GroupScripDetails> gSDetailsL = null;
		try {
			Long key = groupList.get(listPosition).groupCode.getValue();
			gSDetailsL = expandableListDetailHM.get(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return gSDetailsL.get(expandedListPosition);
	}

	@Override
	public long getChildId(int listPosition, int expandedListPosition) {
		return expandedListPosition;
	}

	@Override
	public View getChildView(int listPosition, int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are always inflated fresh; the recycled view is not reused
		convertView = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (expandedListPosition == 0) {
				convertView = layoutInflater.inflate(com.bridafen.sf.R.layout.mw_header_layout, null);

				convertView.findViewById(com.bridafen.sf.R.id.radio).setVisibility(View.GONE);

				initHeader(convertView, listPosition);
			} else if (expandedListPosition > 0) {
				convertView = layoutInflater.inflate(com.bridafen.sf.R.layout.mktwatch_header_row_layout, null);
			}

			if (expandedListPosition > 0) {
				GroupScripDetails gsDetails = (GroupScripDetails) getChild(listPosition, expandedListPosition - 1);

				TextView textViewScrips = convertView.findViewById(com.bridafen.sf.R.id.scrips);
				textViewScrips.setText("0");
				TextView textViewLtp = convertView.findViewById(R.id.ltp);
				textViewLtp.setText("0");
				TextView textViewPerChg = convertView.findViewById(R.id.perChg);
				textViewPerChg.setText("0");
				TextView textViewChgInRs = convertView.findViewById(R.id.chgInRs);
				textViewChgInRs.setText("0");

				String scripName = gsDetails.scripName.getValue();

				// For a name such as "ABC-XYZ" the row shows "XYZ", the part after the first dash.
				if (scripName.contains("-"))
					textViewScrips.setText(scripName.split("-")[1]);
				else
					textViewScrips.setText(scripName);
				textViewLtp.setText("0");

				// The tag lets the screen's child-click handler recover the scrip details from the
				// tapped row.
				convertView.setTag(gsDetails);
				scripCodeViewMap.put(gsDetails.scripCode.getValue(), convertView);
				ObjectHolder.overrideFonts.overrideFonts(convertView);
				// Fills rate and change columns right away from mktWatchDataHandler's cached data
				// instead of waiting for the next rate message.
				refreshData(false, convertView, gsDetails.scripCode.getValue());
			} else {
				// Header rows are stored under the negated group position so the column switch can
				// reach them alongside scrip rows.
				scripCodeViewMap.put(listPosition * -1, convertView);
				initHeader(convertView, listPosition);
			}
			// One change column shows at a time, the one GlobalClass.showPerChg holds.
			convertView.findViewById(R.id.perChg).setVisibility(GlobalClass.showPerChg ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.chgInRs).setVisibility(GlobalClass.showPerChg ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Tags both change columns with the group position. Tapping either switches every open row to
	 * the other column.
	 */
	private void initHeader(View convertView, int listPosition) {
		TextView perChgTV = convertView.findViewById(R.id.perChg);
		TextView chgInRsTV = convertView.findViewById(R.id.chgInRs);
		perChgTV.setTag(listPosition);
		chgInRsTV.setTag(listPosition);
		View.OnClickListener switchColumn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalClass.showPerChg = !GlobalClass.showPerChg;
				expLVListener.onChildHeaderClickListener(GlobalClass.showPerChg);
			}
		};
		perChgTV.setOnClickListener(switchColumn);
		chgInRsTV.setOnClickListener(switchColumn);
	}

	/**
	 * Replaces one group's scrip list, rebuilds the scrip-code index so groupScripPosition stays
	 * in step, then redraws.
	 */
	public void setNewItems(long groupCode, ArrayList<GroupScripDetails> groupScripList) {
		expandableListDetailHM.put(groupCode, groupScripList);
		storeScripCodes();
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int listPosition) {
		int size = 0;
		Long key = null;
		try {
			key = groupList.get(listPosition).groupCode.getValue();
			ArrayList<GroupScripDetails> value = expandableListDetailHM.get(key);
			size = value.size();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		size = size + 1;
		return size;
	}

	@Override
	public Object getGroup(int listPosition) {
		return groupList.get(listPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int listPosition) {
		// Positions serve as ids, matching hasStableIds returning false.
		return listPosition;
	}

	@Override
	public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		try {
			StructGroupNames obj = (StructGroupNames) getGroup(listPosition);
			// Only the text before the first underscore is shown, so "STOCKS_1" displays as
			// "STOCKS"; the same prefix picks the market-depth screen on child click.
			String groupName = obj.groupName.getValue().split("_")[0];
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(com.bridafen.sf.R.layout.mktwatch_main_list_group_expand, null);
			}
			TextView keyTV = convertView.findViewById(com.bridafen.sf.R.id.header);
			keyTV.setText(groupName);
			((ImageView) convertView.findViewById(R.id.expandCollapse)).setImageResource(isExpanded ? R.drawable.minus_green : R.drawable.plus);
			// Tags the header with its group code and records it in views so the expand and
			// collapse callbacks can change its icon later.
			convertView.setTag(obj.groupCode.getValue());
			views[listPosition] = convertView;
			ObjectHolder.overrideFontsBold.overrideFonts(convertView);
		} catch (Exception exc) {
			GlobalClass.onError(getClass().getName(), exc);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int listPosition) {
		super.onGroupExpanded(listPosition);
		try {
			ImageView imgView = views[listPosition].findViewById(R.id.expandCollapse);
			imgView.setImageResource(R.drawable.minus_green);
			StructGroupNames expandedGroup = groupList.get(listPosition);
			// Stores the position on the group object because callRefreshData later maps each
			// expanded group back to its list position.
			expandedGroup.setGroupPosition(listPosition);
			ObjectHolder.mktGroupHandler.addExpandedGroup(expandedGroup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGroupCollapsed(int listPosition) {
		super.onGroupCollapsed(listPosition);
		try {
			ImageView imgView = views[listPosition].findViewById(R.id.expandCollapse);
			imgView.setImageResource(R.drawable.plus);
			ObjectHolder.mktGroupHandler.removeExpandedGroup(groupList.get(listPosition));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the scrip's index in the group's list (the first match if the code repeats), or -1
	 * when the group or the scrip is unknown; this index is what getChild expects.
	 */
	public int groupScripPosition(long groupCode, int scripCode) {
		int ret = -1;
		ArrayList<Integer> alTokens = scripCodesMap.get(groupCode);
		if (alTokens != null) {
			if (alTokens.contains(scripCode))
				ret = alTokens.indexOf(scripCode);
		}
		return ret;
	}

	/**
	 * Returns the most recently drawn row for this scrip code, or a header when given
	 * -groupPosition; null if none was drawn.
	 */
	public View getChildView(int token) {
		return scripCodeViewMap.get(token);
	}

	/**
	 * Repaints one row from the cached market-watch record: last rate, absolute change and
	 * percentage change. toClear true or a null view does nothing, and no cached record leaves the
	 * row unchanged.
	 */
	public void refreshData(boolean toClear, View v, int scripCode) {
		if (v == null)
			return;
		if (!toClear) {
			StructMktWatch mw = null;
			try {
				mw = ObjectHolder.mktWatchDataHandler.getMktWatchData(scripCode, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (mw == null)
					return;
				double lastRate = mw.lastRate.getValue(), lastClosingPrice = mw.prevClose.getValue();
				// Segment 3 rates are scaled by 100000
				if (mw.segment.getValue() == 3) {
					lastRate = lastRate / 100000;
					lastClosingPrice = lastClosingPrice / 100000;
				}
				View view = null;

				view = v.findViewById(com.bridafen.sf.R.id.ltp);
				if (view != null) {
					TextView ltpView = (TextView) view;
					try {
						if (mw.segment.getValue() == 3) {
							double d_old_lastRate = Formatter.formatter.parse(ltpView.getText().toString()).doubleValue();
							// Rounds the rate through the formatter and back so the change below
							// is computed from the value actually displayed.
							String newRateS = Formatter.fourDigitFormatter.format(lastRate);
							lastRate = Formatter.fourDigitFormatter.parse(newRateS).doubleValue();
						} else {
							double d_old_lastRate = Formatter.formatter.parse(ltpView.getText().toString()).doubleValue();
							String newRateS = Formatter.formatter.format(lastRate);
							lastRate = Formatter.formatter.parse(newRateS).doubleValue();
						}
					} catch (Exception ex) {
						GlobalClass.onError("Error in ", ex);
					}
					if (mw.segment.getValue() == 3)
						ltpView.setText(Formatter.getFourDigitFormatter(lastRate));
					else
						ltpView.setText(Formatter.formatter.format(lastRate));
				}

				double diff = 0.0, percentDiff = 0.0;

				// Change is computed only when both rates are known; for a rate of 105 and a
				// previous close of 100, diff is 5 and percentDiff is 5. A zero rate leaves both
				// at 0.
				if (lastRate != 0.0 && lastClosingPrice != 0.0)
					diff = lastRate - lastClosingPrice;

				if (lastClosingPrice != 0)
					percentDiff = (diff / lastClosingPrice) * 100;

				view = v.findViewById(com.bridafen.sf.R.id.perChg);
				if (view != null) {
					TextView perChgView = (TextView) view;
					String percentDiffS = Formatter.formatter.format(percentDiff);
					perChgView.setText("( " + percentDiffS + " % )");
					// The sign is read from the formatted text, so zero and positive changes both
					// get the green background.
					if (percentDiffS.contains("-")) {
						perChgView.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(com.bridafen.sf.R.color.low_red));
						perChgView.setTextColor(0xffffffff);
					} else {
						perChgView.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(com.bridafen.sf.R.color.high_green));
						perChgView.setTextColor(0xffffffff);
					}
				}
				// The rupee column gets the change and a background from its sign, on drawing and
				// on each rate message alike.
				view = v.findViewById(com.bridafen.sf.R.id.chgInRs);
				if (view != null) {
					TextView perChgView = (TextView) view;
					String diffValS = "";
					if (mw.segment.getValue() == 3)
						diffValS = Formatter.getFourDigitFormatter(diff);
					else
						diffValS = Formatter.formatter.format(diff);
					perChgView.setText(diffValS);
					if (diffValS.contains("-")) {
						perChgView.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(com.bridafen.sf.R.color.low_red));
						perChgView.setTextColor(0xffffffff);
					} else {
						perChgView.setBackgroundColor(GlobalClass.mainContext.getResources().getColor(com.bridafen.sf.R.color.high_green));
						perChgView.setTextColor(0xffffffff);
					}
				}
			} catch (Exception exc) {
				GlobalClass.onError("Error in ", exc);
			}
		}
	}
}
