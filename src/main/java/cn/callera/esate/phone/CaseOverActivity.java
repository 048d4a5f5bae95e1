/*
 * Lets the user pick reasons for closing a case and submits them. initdata asks CaseBLL.cancel for
 * the case's reason strings, copies them into mData and binds a grid of check boxes to that list.
 * Each tap toggles that reason in checkData and redraws the grid. The confirm button calls save,
 * which sends caseID and checkData through the other CaseBLL.cancel overload; once the success
 * alert is dismissed, it broadcasts SUCCESS and closes.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseOverActivity extends B8Activity {
	private String caseID;

	private GridView gridView;
	private TextView text;

	private View view;
	private CheckBox checkBox;
	private JSONArray allreasons;
	/**
	 * Reason strings in server order; a grid position indexes straight into this list.
	 */
	private List mData;
	/**
	 * Reasons currently ticked; this is the only selection state, read both when drawing cells and
	 * when saving.
	 */
	private JSONArray checkData;
	private BaseAdapter mAdapter;
	private JSONArray checkItems = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_over);
		mData = new ArrayList();
		checkData = new JSONArray();

		// Both the load and the save send this id, so it must come from the launching intent.
		this.caseID = this.getIntent().getStringExtra("caseID");

		this.initdata();
	}

	/**
	 * The adapter and click handler are built inside the callback, so they only exist once mData
	 * has been filled from the server list. A failed load leaves the screen empty.
	 */
	void initdata() {
		CaseBLL.cancel(this.caseID, new CALLBACK<JSONArray>() {
			@Override
			public void run(boolean isError, JSONArray result) {
				if (isError) {
					return;
				}
				for (int i = 0; i < result.length(); i++) {
					mData.add(result.optString(i));
				}
				mAdapter = new BaseAdapter() {

					@SuppressLint("InflateParams")
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// Cells are recycled, so every part of the cell is set again below.
						View v = (convertView == null) ? getLayoutInflater()
								.inflate(R.layout.grid_item, null)
								: convertView;
						checkBox = (CheckBox) v
								.findViewById(R.id.reasons_checkbox);
						checkBox.setText(mData.get(position).toString());
						// The tick comes from checkData rather than from the view, so a recycled
						// cell never carries another reason's tick.
						checkBox.setChecked(JSON.contains(checkData,
								mData.get(position)));
						return v;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return mData.get(position);
					}

					@Override
					public int getCount() {
						return mData.size();
					}
				};

				gridView = (GridView) findViewById(R.id.gridview);
				gridView.setAdapter(mAdapter);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Tapping toggles membership: a listed reason is removed and any other is
						// appended, so checkData holds each reason at most once.
						if (JSON.contains(checkData, mData.get(position))) {
							checkData = JSON.remove(checkData,
									mData.get(position));
						} else {
							checkData.put(mData.get(position));
						}
						// Makes getView run again so the ticks are redrawn from the new checkData.
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	void save() {
		CaseBLL.cancel(this.caseID, this.checkData,
				new CALLBACK<JSONObject>() {
					@Override
					public void run(boolean isError, JSONObject result) {
						if (!isError) {
							DIALOG.alert("设置成功！", new CALLBACK() {
								@Override
								public void run(boolean isError, Object result) {
									// Screens listening for SUCCESS, such as CaseUnitActivity,
									// reset and reload themselves on it.
									MESSAGE.send("SUCCESS", new Bundle());
									CaseOverActivity.this.finish();
								}
							});
						}
					}
				});

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Set in onStart, so the button is present each time the screen comes back to the
		// foreground.
		this.navigationBar().rightNavButton("确定", new CALLBACK() {
			@Override
			public void run(boolean isError, Object result) {
				CaseOverActivity.this.save();
			}
		});
	}
}
