/*
 * Lets the user add a searched scrip to a named watchlist group by tapping it in a supplied
 * ListView. openSearchScripWindow must run first: it creates the static adapter and binds it to
 * the list. populateSearchScripData then fills searchList from a raw search response and refreshes
 * that adapter. A tap runs onItemClick, which checks the group, sends an add-scrip request and
 * updates the local group caches in ObjectHolder. If the group is the one on screen, it also adds
 * the scrip to the segment's home group, and every tap ends in close, which hides and empties the
 * list and reports to the OnPopupListener.
 */
package com.bridafen.sf.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.enums.Groups;
import com.bridafen.sf.listener.OnPopupListener;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.structure.StructAddScripInGroupReq;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructGroupNames;
import com.bridafen.sf.respstructure.StructSearchScripResp;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;
import java.util.Arrays;

import static com.bridafen.sf.GlobalClass.getCCode_Mob;
import static com.bridafen.sf.GlobalClass.handleUiThread_Toast;
import static com.bridafen.sf.GlobalClass.mainContext;
import static com.bridafen.sf.GlobalClass.onError;
import static com.bridafen.sf.GlobalClass.selectedSegment;

public class CustomPopupWindowMW implements ReqSent, AdapterView.OnItemClickListener
{
	private String className = this.getClass().getName();

	private Context context;
	private View parentLayout;
	private OnPopupListener listener;
	private String groupName;

	/**
	 * Static, so all instances share it: the last call to openSearchScripWindow replaces it, and
	 * the adapter reads the searchList of the instance that created it.
	 */
	public static SearchScripAdapter searchScripAdapter;
	private ListView searchedListView;

	public static Handler searchScripHandler;

	/**
	 * Rows shown by the adapter, indexed by list position; onItemClick and populateAddScrip read
	 * it with the tapped position.
	 */
	private ArrayList<GroupScripDetails> searchList;

	private int xOff, yOff;
	private PopupWindow popupWindow;
	private Button searchButton;

	private EditText edit_query;
	private Spinner iSpinner, exchSpinner;
	private View popupView;
	private int min = 3, expType = 0;


	private String instrumentType;
	private ArrayAdapter scripAdapter;
	private Dialog mBottomSheetDialog;

	public CustomPopupWindowMW(Context context, OnPopupListener listener, View parentLayout, int xOff, int yOff)
	{
		try
		{

			this.context = context;
			this.parentLayout = parentLayout;
			this.listener = listener;
			this.xOff = xOff;
			this.yOff = yOff;

			searchList = new ArrayList<>();

		}
		catch(Exception e)
		{
			onError(className, e);
		}
	}


	public CustomPopupWindowMW(Context context, OnPopupListener listener, View parentLayout, int xOff, int yOff, String groupName)
	{
		try
		{

			this.context = context;
			this.parentLayout = parentLayout;
			this.listener = listener;
			this.xOff = xOff;
			this.yOff = yOff;

			searchList = new ArrayList<>();
			this.groupName = groupName;
		}
		catch(Exception e)
		{
			onError(className, e);
		}
	}

	/**
	 * Only the constructors that take a ListView set searchedListView, which openSearchScripWindow
	 * and close dereference; the first two constructors leave it null.
	 */
	public CustomPopupWindowMW(Context context, OnPopupListener listener, View parentLayout, String groupName, ListView searchedListView)
	{
		try
		{
			this.context = context;
			this.parentLayout = parentLayout;
			this.listener = listener;

			searchList = new ArrayList<>();
			this.groupName = groupName;

			this.searchedListView = searchedListView;
		}
		catch(Exception e)
		{
			onError(className, e);
		}
	}

	public CustomPopupWindowMW(Context context, OnPopupListener listener, View parentLayout, String groupName, ListView searchedListView, Dialog mBottomSheetDialog)
	{
		try
		{
			this.context = context;
			this.parentLayout = parentLayout;
			this.listener = listener;

			searchList = new ArrayList<>();
			this.groupName = groupName;

			this.searchedListView = searchedListView;

			this.mBottomSheetDialog = mBottomSheetDialog;
		}
		catch(Exception e)
		{
			onError(className, e);
		}
	}

	private View getViewLayout(int layout)
	{
		return ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
	}

	/**
	 * Must run before populateSearchScripData or any tap, since both use the adapter created here;
	 * registering this object as the click listener routes row taps to onItemClick.
	 */
	public void openSearchScripWindow()
	{
		try
		{
			searchScripAdapter = new SearchScripAdapter(context, R.layout.custom_search_item);
			this.searchedListView.setAdapter(searchScripAdapter);
			this.searchedListView.setOnItemClickListener(this);
		}
		catch(Exception e)
		{
			onError("Error in "+className, e);
		}
	}

	/**
	 * Clear searched data
	 */
	private void clearSearchedData()
	{
		searchList.clear();
		searchScripAdapter.notifyDataSetChanged();
		searchScripAdapter.setSelectedPosition(-1);
	}

	@Override
	public void reqSent(int messageCode)
	{
		GlobalClass.log("Request sent for Message Code :"+messageCode);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			String scripName = ((TextView) view.findViewById(R.id.itemScripName)).getText().toString();

			String groupName = this.groupName;

			GroupScripDetails scripDetails = getSearchScripDet(position);

			// The group code and current size come from the cached group tables keyed by the
			// upper-cased name, so these lookups ignore the case of groupName.
			long groupCode = ObjectHolder.mktGroupHandler.getGroupCode(groupName.toUpperCase());
			// The mask keeps only the low 8 bits, so a size held as a signed byte such as -1 reads
			// as 255 rather than a negative count.
			int existingGrpSize = ObjectHolder.mktGroupHandler.getGroupNameStruct(groupName.toUpperCase()).groupSize.getValue() & 0xFF;

			boolean requestSend = false;

			// The checks run in order and the first match wins: a non-editable group or a full one
			// only shows a toast, and the duplicate check runs last, so a full group never reaches
			// it.
			if(!Groups.isEditable(groupName.toUpperCase()))
			{
				handleUiThread_Toast(context, "You are not allowed to add scrips in this watchlist. Please select different Watchlist");
			}

			else if(existingGrpSize==Groups.GROUP_LENGTH)
			{
				handleUiThread_Toast(context, "You can add only 150scrips in user defined group.");
			}

			else if(!ObjectHolder.gScripHandler.contains(groupCode, scripDetails.scripCode.getValue()))
			{
				// populateAddScrip fills the client code, expiry and scrip code but not the group
				// name, so the name is set here before the bytes are built.
				StructAddScripInGroupReq structAddScripInGroupReq = populateAddScrip(position);
				structAddScripInGroupReq.groupName.setValue(groupName.toUpperCase());

				// The request goes out on the AsyncTask default executor; reqSent only logs, so
				// nothing below waits for the server.
				new SendDataToServer(mainContext, this, MsgConstant.ADD_SCRIP_IN_GROUP, structAddScripInGroupReq.data.getByteArr(MsgConstant.ADD_SCRIP_IN_GROUP)).execute();

				requestSend = true;

				// The scrip is recorded in the group cache and the group size bumped right after
				// the request is queued. The next tap therefore sees the new count, and the
				// duplicate check matches this scrip.
				ObjectHolder.gScripHandler.setGroupScrip(scripDetails, groupCode);

				StructGroupNames grpNameStruct = ObjectHolder.mktGroupHandler.getGroupNameStruct(groupCode);
				grpNameStruct.groupSize.setValue(grpNameStruct.groupSize.getValue() + 1);

				// The scrip is mirrored into the home group, and the market watch screen told to
				// add it, only when the edited group is the one currently selected.
				if(ObjectHolder.mktGroupHandler.getSelectedGrpCode() == groupCode)
				{
					addScripInHomeMW(scripDetails.scripCode.getValue());

					GlobalClass.notifyMktWatchScreen("add");
				}
			}
			else
			{
				handleUiThread_Toast(this.context, scripDetails.scripName.getValue() + " scrip is already added in this watchlist.");
			}


			// Runs on every branch and passes true only when a request was sent, so the listener
			// can tell a real add from a rejected tap.
			close(requestSend);


		}
		catch(Exception e)
		{
			onError("Error in "+className, e);
		}
	}

	/**
	 * Parses the raw bytes with StructSearchScripResp. With zero records the toast shows and the
	 * old rows stay; otherwise the list is replaced by the response's scripDetailsArr and the
	 * shared adapter is redrawn.
	 */
	public void populateSearchScripData(byte[] bytes)
	{
		try
		{
			StructSearchScripResp searchScripResp = new StructSearchScripResp(bytes);

			if(searchScripResp.noOfRecs.getValue() == 0)
			{
				handleUiThread_Toast(this.context, "No Data Available");
			}

			else
			{
				searchList.clear();

				searchList.addAll(Arrays.asList(searchScripResp.scripDetailsArr));

				searchScripAdapter.notifyDataSetChanged();

			}
		}
		catch(Exception e)
		{
			onError("Error in "+className, e);
		}
	}





	/**
	 * Shows popupView as a dropdown under parentLayout that closes on an outside touch; any
	 * dismissal calls onPopupClose(false).
	 */
	private PopupWindow getPopupWindow(View popupView, View parentLayout, int xOff, int yOff)
	{
		PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		try
		{
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();

			popupWindow.showAsDropDown(parentLayout);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					listener.onPopupClose(false);
				}
			});
		}
		catch(Exception e)
		{
			onError("Error in "+className, e);
		}
		return popupWindow;
	}


	private GroupScripDetails getSearchScripDet(int position)
	{
		GroupScripDetails structure = searchList.get(position);

		return structure;
	}

	/**
	 * Reads the adapter's selected position, so setSelectedPosition must have stored a valid index
	 * first; with the initial -1 the list lookup throws.
	 */
	private GroupScripDetails getSearchScripDet()
	{
		GroupScripDetails structure = searchList.get(searchScripAdapter.getSelectedPosition());
		return structure;
	}

	/**
	 * Builds the add request for the row at position from the logged-in client code, an expiry
	 * derived from the scrip name and the scrip code; the caller adds the group name.
	 */
	private StructAddScripInGroupReq populateAddScrip(int position) throws Exception
	{
		GroupScripDetails scripDetails = getSearchScripDet(position);
		StructAddScripInGroupReq req = new StructAddScripInGroupReq();
		req.clientCode.setValue(getCCode_Mob());
		int expiry = (int) Exchange.getExpiryFromScripName(scripDetails.scripName.getValue());
		req.expiry.setValue(expiry);
		req.scripCode.setValue(scripDetails.scripCode.getValue());

		return req;
	}

	/**
	 * Hides and empties the search list before calling onPopupClose, so the listener sees a
	 * cleared list; processed is passed through unchanged.
	 */
	private void close(boolean processed)
	{
		try
		{
			this.searchedListView.setVisibility(View.GONE);
			searchList.clear();
			searchScripAdapter.notifyDataSetChanged();

			listener.onPopupClose(processed);
		}
		catch(Exception e)
		{
			onError("Error in "+className, e);
		}
	}

	/**
	 * Mirrors a scrip from the selected group into the segment's home group, whose name is
	 * selectedSegment followed by Variables.defStr. The details are looked up in the selected
	 * group, which onItemClick has checked is the group just added to, so the entry cached a
	 * moment earlier is found.
	 */
	private void addScripInHomeMW(int scripCode) 
	{
		try
		{
			long groupCode = ObjectHolder.mktGroupHandler.getGroupNameStruct(selectedSegment+Variables.defStr).groupCode.getValue();
			GroupScripDetails grpScripDetailsStruct = ObjectHolder.gScripHandler
					.getGroupScripsDetailsStruct(ObjectHolder.mktGroupHandler.getSelectedGrpCode(),scripCode);

			// Adding only when the scrip is absent keeps duplicates out of the home group; if it
			// is already there, no request is sent.
			if(!ObjectHolder.gScripHandler.existsInGroup(grpScripDetailsStruct, groupCode)) 
			{
				ObjectHolder.gScripHandler.setGroupScrip(grpScripDetailsStruct,groupCode);
				sendAddInHomeGroupReq(grpScripDetailsStruct, ObjectHolder.mktGroupHandler.getGroupNameStruct(groupCode));
			}

		}
		catch(Exception e)
		{
			onError(className, e);
		}
	}

	/**
	 * Uses the same request layout as populateAddScrip, but builds it from the cached details and
	 * takes the group name from the home group's struct.
	 */
	private void sendAddInHomeGroupReq(GroupScripDetails grpScripDetailsStruct, StructGroupNames groupNamesStruct) 
	{
		try
		{
			StructAddScripInGroupReq structAddScripInGroupReq = new StructAddScripInGroupReq();

			structAddScripInGroupReq.clientCode.setValue(getCCode_Mob());
			int expiry = (int) Exchange.getExpiryFromScripName(grpScripDetailsStruct.scripName.getValue());
			structAddScripInGroupReq.expiry.setValue(expiry);
			structAddScripInGroupReq.scripCode.setValue(grpScripDetailsStruct.scripCode.getValue());
			structAddScripInGroupReq.groupName.setValue(groupNamesStruct.groupName.getValue());

			// Uses the thread-pool executor, so this request does not queue behind the
			// default-executor request that onItemClick sent.
			new SendDataToServer(mainContext, this, MsgConstant.ADD_SCRIP_IN_GROUP, structAddScripInGroupReq.data.getByteArr(MsgConstant.ADD_SCRIP_IN_GROUP))
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch(Exception e)
		{
			onError(className, e);
		}
	}
	/**
	 * Reads rows from the enclosing instance's searchList rather than from ArrayAdapter's own
	 * storage, so notifyDataSetChanged after changing searchList is what refreshes the list.
	 */
	class SearchScripAdapter extends ArrayAdapter
	{
		private Context context;
		private int resource;
		private int NO_POS = -1;
		/**
		 * Selection index kept beside the list; -1 means none, and clearSearchedData resets it to
		 * that value.
		 */
		private int selected_pos = -1;

		public SearchScripAdapter(Context context, int recourse)
		{
			super(context, recourse);
			this.context=context;
			this.resource=recourse;
		}

		@Override
		public int getCount()
		{
			return searchList.size();
		}

		@Override
		public Object getItem(int pos)
		{
			// Returns the position itself, not a row object; row data is read from searchList by
			// index.
			return pos;
		}

		public void setSelectedPosition(int pos)
		{
			selected_pos = pos;
		}

		public int getSelectedPosition()
		{
			return selected_pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh row on each call without reusing convertView and sets only the
			// trimmed scrip name; onItemClick later reads that same TextView from the tapped row.
			View view = getViewLayout(resource);

			try
			{
				TextView scripname = view.findViewById(R.id.itemScripName);
				TextView scripCode = view.findViewById(R.id.itemScripCode);

				GroupScripDetails groupScripDetailsStruct = searchList.get(position);

				scripname.setText(groupScripDetailsStruct.scripName.getValue().trim());

			}
			catch(Exception e)
			{
				onError("Error in "+className, e);
			}

			return view;
		}



		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}
}
