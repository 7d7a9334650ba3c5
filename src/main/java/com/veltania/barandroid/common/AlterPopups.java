/*
 * Shows a confirmation dialog with a read-only location field and an lpn field, then passes both
 * texts to a callback when submit is pressed. The constructor supplies the callback, the lpn flag
 * and the location map. onCreate restores the flag and map after recreation, and onCreateView
 * fills the fields from them. Both buttons dismiss the dialog.
 */
package com.veltania.barandroid.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veltania.barandroid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AlterPopups extends BaseShowDialogFragment {
	
	private onPromptFragmentClick FragmentClick;
	
	private Map<String, String> map;
	private boolean lpn;
	
	public AlterPopups() {
	}

	/**
	 * Only this constructor sets the callback. It is not written to the bundle, so after
	 * recreation FragmentClick stays null and submit only dismisses.
	 */
	public AlterPopups(onPromptFragmentClick FragmentClick,boolean lpn,Map<String, String> map){
		this.FragmentClick = FragmentClick;
		this.map = map;
		this.lpn = lpn;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated fragments come back through the empty constructor, so the flag and map are
		// read from the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			lpn = savedInstanceState.getBoolean("lpn");
			map = (Map<String, String>) savedInstanceState.getSerializable("map");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("lpn", lpn);
		// The map is copied into a HashMap so it can be stored as a Serializable.
		outState.putSerializable("map", new HashMap<String, String>(map));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View view = View.inflate(getActivity(), R.layout.location_confirm, container);
		
		final EditText updateLocation = (EditText) view.findViewById(R.id.updateLocation);
		final EditText updateLPN = (EditText) view.findViewById(R.id.updateLPN);
		Button submit = (Button) view.findViewById(R.id.submit);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.lineLayout);
		
		updateLocation.setEnabled(false);
		
		cancel.setText("返回");
		
		// With lpn set, the field is locked and prefilled with the current time as 14 digits, from
		// year down to seconds.
		if(lpn){
			updateLPN.setEnabled(false);
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");    
			String date = sDateFormat.format(new Date());
			updateLPN.setText(date);
		}else{
			updateLPN.setEnabled(true);
		}
		
		// Only a single-entry map fills the location, using its key. With several entries, or
		// none, the field stays empty and is greyed.
		if(map.size() == 1){
			Iterator<Map.Entry<String, String>> entries = map.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, String> entry = entries.next();
				updateLocation.setText(entry.getKey());
			}
		}else{
			updateLocation.setBackgroundColor(Color.GRAY);
		}

		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the field texts as they are, which may be empty, and the dialog closes
				// whether or not a listener exists.
				if (FragmentClick != null) {
					FragmentClick.OnSubmitClick(updateLocation.getText().toString(),updateLPN.getText().toString());
				}
				dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	public interface onPromptFragmentClick{
		public void OnSubmitClick(String location,String lpnText);
	}
	
}
