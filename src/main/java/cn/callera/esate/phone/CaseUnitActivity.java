/*
 * Shows the units of one building as a grid and lets the user collect rentable units for a price
 * offer. onCreate reads buildingID and caseID, loads the building list for the switch screen and
 * calls initData. initData fetches the building, lays out its cells and handles taps, which add or
 * remove units in _selectedUnits and keep the running area on btn_area. The SWITCH message changes
 * buildingID and reloads, while SUCCESS clears the selection and reloads. The navigation button
 * hands the selection to PriceUpdateActivity, and its result closes this screen.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.callera.esate.BuildingBLL;
import cn.callera.esate.Common;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.callera.esate.phone.uc.UnitGridView;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseUnitActivity extends B8Activity {
	/**
	 * Unit objects the user has picked; SWITCH does not clear it, so picks made in one building
	 * stay when another is shown.
	 */
	private JSONArray _selectedUnits = new JSONArray();
	private String buildingID;
	private String caseID;
	private UnitGridView unitGridView;
	private Button btn_switch;
	private Button btn_area;
	private JSONArray buildings;
	/**
	 * Running total of the picked units' floorage; only the tap handler changes it, and SUCCESS
	 * resets it to 0.0 together with _selectedUnits.
	 */
	private Double area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_case_unit);
		// Fetches the building list in the background; buildings stays null until the list
		// arrives, and the switch button sends whatever the field holds when tapped.
		this.getBuilding();
		area = 0.0d;
		this.btn_switch = (Button) findViewById(R.id.btn_switch);
		this.btn_area = (Button) findViewById(R.id.btn_area);
		this.unitGridView = (UnitGridView) findViewById(R.id.unitGridView);
		this.buildingID = this.getIntent().getStringExtra("buildingID");
		this.caseID = this.getIntent().getStringExtra("caseID");
		this.btn_area.setText("已选面积：0㎡");
		this.btn_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseUnitActivity.this, BuildingSwitchActivity.class);
				intent.putExtra("buildings", JSON.stringify(buildings));
				startActivity(intent);
			}
		});
		// Screens such as CaseOverActivity and ConfirmFormActivity broadcast SUCCESS after a save;
		// the selection and area are cleared before reloading so no stale unit stays picked.
		MESSAGE.receive("SUCCESS", new CALLBACK<Bundle>() {

			@Override
			public void run(boolean isError, Bundle result) {
				if (!isError) {
					_selectedUnits = new JSONArray();
					area = 0.0d;
					btn_area.setText("已选面积：0㎡");
					DIALOG.loading();
					CaseUnitActivity.this.initData();
					DIALOG.done();
				}
			}
		});
		MESSAGE.receive("SWITCH", new CALLBACK<Bundle>() {
			@Override
			public void run(boolean isError, Bundle result) {
				// index points into buildings as it was passed to BuildingSwitchActivity, so the
				// name and id read here belong to the chosen building.
				int index = result.getInt("index");
				CaseUnitActivity.this.btn_switch.setText(buildings
						.optJSONObject(index).optString("name"));
				CaseUnitActivity.this.buildingID = buildings
						.optJSONObject(index).optString("id");
				CaseUnitActivity.this.initData();
			}
		});
		this.initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 is the offer screen started from the navigation button; on result 2 this
		// screen sends CASE and closes.
		if (requestCode == 10 && resultCode == 2) {
			MESSAGE.send("CASE", new Bundle());
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.navigationBar().rightNavButton("添加报价", new CALLBACK() {

			@Override
			public void run(boolean isError, Object result) {
				// With nothing picked, no screen opens and a prompt is shown instead.
				if (_selectedUnits.length() != 0) {
					Intent intent = new Intent(CaseUnitActivity.this,
							PriceUpdateActivity.class);
					intent.putExtra("_selectedUnits",
							JSON.stringify(_selectedUnits));
					intent.putExtra("caseID", caseID);
					// type 1 goes with the picked units; CommonWebActivity starts the same screen
					// with type 2 and an offerID instead.
					intent.putExtra("type", 1);
					startActivityForResult(intent, 10);
				} else {
					DIALOG.alert("请选择单元格！");
				}

			}
		});
	}

	void getBuilding() {
		BuildingBLL.buildings(new CALLBACK<JSONArray>() {

			@Override
			public void run(boolean isError, JSONArray result) {
				buildings = result;
			}
		});

	}

	void initData() {
		BuildingBLL.building(this.buildingID, new CALLBACK<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject building) {
				if (!isError) {
					CaseUnitActivity.this.btn_switch.setText(building
							.optString("name"));
					// Picked units keep their own objects in the reloaded building, so the grid
					// shows them picked again and a tap drops them instead of adding them twice.
					JSONArray properties = building.optJSONArray("properties");
					for (int i = 0; properties != null && i < properties.length(); i++) {
						for (int j = 0; j < _selectedUnits.length(); j++) {
							if (_selectedUnits.opt(j).toString().equals(properties.opt(i).toString())) {
								try {
									properties.put(i, _selectedUnits.opt(j));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// fixData turns the building into the grid's sections and the index paths that
					// place each unit; fillUnits then labels the cells by their floorage value.
					Object[] objects = BuildingUnitsActivity.fixData(building);
					JSONArray sections = (JSONArray) objects[0];
					List<int[]> indexPath = (List<int[]>) objects[1];
					int maxNumber = building.optInt("max_position");
					CaseUnitActivity.this.unitGridView.fillUnits(sections,
							maxNumber, indexPath, "floorage",
							new CALLBACK<View>() {

								@Override
								public void run(boolean isError, View cell) {
									UnitGridView.CellPH cellPH = (UnitGridView.CellPH) cell.getTag();
									JSONObject unit = cellPH.unit;
									// Only units whose status maps to 可租 react to a tap; any other
									// cell ignores it.
									if (Common.unitName(
											unit.optString("status")).equals(
											"可租")) {
										// The new state is the opposite of what the cell currently
										// holds.
										Boolean selected = !cellPH.selected;
										unitGridView.selectCell(cell, selected);
										if (selected) {
											_selectedUnits.put(unit);
											// Example: picking units with floorage 50 and 30 gives
											// area 80.0 and the label 已选面积：80.0㎡; unpicking the 30
											// one brings it back to 50.0.
											area = area
													+ unit.optDouble("floorage");
											btn_area.setText("已选面积：" + area + "㎡");
										} else {
											for (int i = 0; i < _selectedUnits
													.length(); i++) {
												try {
													// Units are matched by their JSON text, so an equal
													// entry is found whichever object it is.
													if (_selectedUnits.get(i)
															.toString()
															.equals(unit
																	.toString())) {
														_selectedUnits
																.remove(i);
														area = area
																- unit.optDouble("floorage");
														btn_area.setText("已选面积："
																+ area + "㎡");
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}

									}
								}
							});
				}
			}
		});
	}

}
