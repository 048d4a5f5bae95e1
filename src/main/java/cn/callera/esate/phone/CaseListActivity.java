/*
 * Shows the user's cases in a sectioned pull-to-refresh list and, when Common.hasProperties() is
 * true, a second list of other cases chosen through a two-segment title control. Each reload asks
 * CaseBLL for a JSON array of sections, each with a label and a cases array. fillData or fillData2
 * flattens that array into a position-to-index-path map and installs a fresh adapter that reads
 * rows back through the map. Taps open CaseNewActivity or CaseDetailActivity with the row's id.
 * The CASE and REFRESH messages rebuild the title and reload the first list.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callera.esate.AccountBLL;
import cn.callera.esate.CaseBLL;
import cn.callera.esate.Common;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uc.SegmentView;
import uc.TableHeader;
import uc.XListView;

public class CaseListActivity extends B8Activity {
	/**
	 * List of the user's own cases. It is filled at start and reloaded by pull-to-refresh, by both
	 * messages and by segment 0.
	 */
	XListView caseListView;
	/**
	 * List of other cases. Only segment 1 makes it visible, and segment 0 hides it again.
	 */
	XListView caseListView2;
	/**
	 * Maps each flat position of the first list to {section} for a header row or {section, row}
	 * for a case row. fillData clears and refills it, and the first adapter's type, item and count
	 * lookups all read it. indexPath2 plays the same role for the second list.
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, int[]> indexPath1 = new HashMap<Integer, int[]>();
	@SuppressLint("UseSparseArrays")
	public Map<Integer, int[]> indexPath2 = new HashMap<Integer, int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_list);
		// CaseNewActivity sends CASE after a case is accepted or reassigned. Calling onStart again
		// rebuilds the title control before the first list is fetched anew.
		MESSAGE.receive("CASE", new CALLBACK<Bundle>() {
			@Override
			public void run(boolean isError, Bundle result) {
				// 加载TitleView
				CaseListActivity.this.onStart();
				// 加载 ListView
				CaseListActivity.this.reloadData();
			}
		});
		// REFRESH is handled like CASE, with an extra error-level log line for tracing.
		MESSAGE.receive("REFRESH", new CALLBACK<Bundle>() {
			@Override
			public void run(boolean isError, Bundle result) {
				Log.e("Lists","MSG_REFRESH");
				// 加载TitleView
				CaseListActivity.this.onStart();
				// 加载 ListView
				CaseListActivity.this.reloadData();
			}
		});
		caseListView = (XListView) findViewById(R.id.caseListView);
		// Only pull-down refresh is used here; load-more is off, so onLoadMore stays empty.
		caseListView.setPullLoadEnable(false);
		caseListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reloadData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		caseListView2 = (XListView) findViewById(R.id.caseListView2);
		caseListView2.setPullLoadEnable(false);
		caseListView2.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				reloadData2();
			}

			@Override
			public void onLoadMore() {
			}
		});
		caseListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions here count the list's own header rows, so the lookup goes
						// through the wrapping HeaderViewListAdapter. The wrapper offsets the
						// position before asking the inner adapter. It reports its header rows
						// with a type that matches neither case, so tapping them opens nothing.
						HeaderViewListAdapter adapter = (HeaderViewListAdapter) caseListView
								.getAdapter();
						int type = adapter.getItemViewType(position);
						// Type 1 is a case in the first section, opened in CaseNewActivity. Type 2
						// is a case in any later section, opened in CaseDetailActivity. Both pass
						// the case's id as caseID, and section headers (type 0) open nothing.
						switch (type) {
						case 1:
							Intent intent = new Intent(CaseListActivity.this,
									CaseNewActivity.class);
							JSONObject item = (JSONObject) adapter
									.getItem(position);
							intent.putExtra("caseID", item.optString("id"));
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						case 2:
							intent = new Intent(CaseListActivity.this,
									CaseDetailActivity.class);
							item = (JSONObject) adapter.getItem(position);
							intent.putExtra("caseID", item.optString("id"));
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							break;
						}
					}
				});
		caseListView2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HeaderViewListAdapter adapter = (HeaderViewListAdapter) caseListView2
								.getAdapter();
						// The second list has no new-case type, so every case row (type 1) opens
						// the detail screen; headers and the list's own rows open nothing.
						if (adapter.getItemViewType(position) != 1) {
							return;
						}
						Intent intent = new Intent(CaseListActivity.this,
								CaseDetailActivity.class);
						JSONObject item = (JSONObject) adapter.getItem(position);
						intent.putExtra("caseID", item.optString("id"));
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		// Only the first list loads at start; the second list waits until segment 1 is chosen.
		this.reloadData();
		// 检查是否版本更新
		AccountBLL.apkUpdate(new CALLBACK<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject result) {
				// A successful update check hands download_url to whatever app views that URI. On
				// error nothing happens.
				if (!isError) {
					Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse(result.optString("download_url")));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The segment control exists only when Common.hasProperties() is true. Otherwise the title
		// view is cleared, and the second list is never shown, since only segment 1 makes it
		// visible.
		if (Common.hasProperties()) {
			SegmentView sv = new SegmentView(this, null);
			sv.setTitles(new String[] { "我的单子", "其他单子" });
			sv.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
				@Override
				public void onSegmentViewClick(View v, int position) {
					// Both lists stay in the layout, and the second is toggled by visibility. Each
					// switch also refetches the chosen list.
					switch (position) {
					case 0:
						caseListView2.setVisibility(View.GONE);
						reloadData();
						break;
					case 1:
						caseListView2.setVisibility(View.VISIBLE);
						reloadData2();
						break;
					}
				}
			});
			navigationBar().titleView(sv);
		} else {
			navigationBar().titleView(null);
		}
	}

	/**
	 * 重新加载数据
	 */
	void reloadData() {
		// 我的单子
		// 加载数据
		CaseBLL.cases(new CALLBACK<JSONArray>() {
			@Override
			public void run(boolean isError, JSONArray result) {
				// 结束刷新动画
				caseListView.stopRefresh();
				// stopRefresh runs first whether or not the request failed, so the pull animation
				// always ends. On error the previous rows stay as they were.
				if (!isError) {
					fillData(result);
				}
			}
		});
	}

	/**
	 * 重新加载数据
	 */
	void reloadData2() {
		// 其他单子
		if (Common.hasProperties()) {
			// Without properties no request is sent for the other cases.
			CaseBLL.others(new CALLBACK<JSONArray>() {
				@Override
				public void run(boolean isError, JSONArray result) {
					// 结束刷新动画
					caseListView2.stopRefresh();
					if (!isError) {
						fillData2(result);
					}
				}
			});
		}
	}

	/**
	 * 填充分组信息
	 * 
	 * @param allCases
	 */
	public void fillData(final JSONArray allCases) {
		// 如果该数组有 1 个元素,则该行为header 行
		// 如果该数组有 2 个元素,则该行为一个单子
		indexPath1.clear();
		// Flattening example: [{label A, cases [x, y]}, {label B, cases [z]}] gives 0→{0},
		// 1→{0,0}, 2→{0,1}, 3→{1}, 4→{1,0}, for a count of 5. An empty cases array still yields
		// its header row. Each section must carry a cases array, because its length is read
		// directly.
		int i = 0;
		for (int section = 0; section < allCases.length(); section++) {
			JSONObject casesObject = allCases.optJSONObject(section);
			indexPath1.put(i++, new int[] { section });
			JSONArray cases = casesObject.optJSONArray("cases");
			for (int row = 0; row < cases.length(); row++) {
				indexPath1.put(i++, new int[] { section, row });
			}
		}
		// A new adapter is built on each load and captures that load's allCases. getItem reads
		// rows from that array, while indexPath1 supplies the positions.
		caseListView.setAdapter(new BaseAdapter() {
			@Override
			public int getViewTypeCount() {
				// Must cover the types 0, 1 and 2 returned below. ListView recycles rows per type,
				// which is why each getView branch can cast convertView's tag to its own holder
				// class.
				return 3;
			}

			@Override
			public int getItemViewType(int position) {
				// With the example map: position 3 ({1}) is 0, a header; position 2 ({0,1}) is 1,
				// a case in section 0; position 4 ({1,0}) is 2, a case in a later section.
				int type = 1;
				int[] indexPath = indexPath1.get(position);
				if (indexPath.length == 1) {
					type = 0;
				} else if (indexPath[0] == 0) {
					type = 1;
				} else {
					type = 2;
				}
				return type;
			}

			@Override
			public long getItemId(int position) {
				// Ids are not used; clicks fetch the case object through getItem instead.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				JSONObject result = null;
				// A header resolves to the whole section object, whose label is shown. A case row
				// resolves to the row-th element of that section's cases array.
				switch (getItemViewType(position)) {
				case 0:
					int[] indexPath = indexPath1.get(position);
					result = allCases.optJSONObject(indexPath[0]);
					break;
				default:
					indexPath = indexPath1.get(position);
					JSONObject casesObject = allCases.optJSONObject(indexPath[0]);
					JSONArray cases = casesObject.optJSONArray("cases");
					result = cases.optJSONObject(indexPath[1]);
					break;
				}
				return result;
			}

			@Override
			public int getCount() {
				return indexPath1.size();
			}

			@SuppressLint("CutPasteId")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				switch (getItemViewType(position)) {
				case 0:
					// 显示Header
					HeaderPH headerPH;
					if (convertView == null) {
						convertView = View.inflate(CaseListActivity.this,
								R.layout.row_case_header, null);
						headerPH = new HeaderPH();
						headerPH.headerView = (TableHeader) convertView
								.findViewById(R.id.headerView);
						convertView.setTag(headerPH);
					} else {
						headerPH = (HeaderPH) convertView.getTag();
					}
					JSONObject jh = (JSONObject) getItem(position);
					if (jh != null) {
						headerPH.headerView.setHeaderText(jh.optString("label"));
					}
					break;
				case 1:
					// 显示新的单子
					CaseNewPH caseNewPH;
					if (convertView == null) {
						convertView = View.inflate(CaseListActivity.this,
								R.layout.row_case_new, null);
						caseNewPH = new CaseNewPH();
						caseNewPH.customerTextView = (TextView) convertView
								.findViewById(R.id.customerTextView);
						caseNewPH.estateTextView = (TextView) convertView
								.findViewById(R.id.estateTextView);
						caseNewPH.noTextView = (TextView) convertView
								.findViewById(R.id.noTextView);
						caseNewPH.agentTextView = (TextView) convertView
								.findViewById(R.id.agentTextView);
						convertView.setTag(caseNewPH);
					} else {
						caseNewPH = (CaseNewPH) convertView.getTag();
					}
					JSONObject newCase = (JSONObject) getItem(position);
					// First-section rows show the case index, the building name, the customer
					// name, and the agent's company and name. building, customer and agent must be
					// objects, since their fields are read directly.
					if (newCase != null) {
						caseNewPH.noTextView.setText("单号："
								+ newCase.optString("index"));
						JSONObject building = newCase
								.optJSONObject("building");
						caseNewPH.estateTextView.setText(building
								.optString("name"));
						JSONObject customer = newCase.optJSONObject("customer");
						caseNewPH.customerTextView.setText(customer
								.optString("name"));
						JSONObject agent = newCase.optJSONObject("agent");
						caseNewPH.agentTextView.setText(agent
								.optString("company_name")
								+ " "
								+ agent.optString("name"));
					}
					break;
				case 2:
					CasePH casePH;
					if (convertView == null) {
						convertView = View.inflate(CaseListActivity.this,
								R.layout.row_case, null);
						casePH = new CasePH();
						casePH.buildingTextView = (TextView) convertView
								.findViewById(R.id.buildingTextView);
						casePH.agentTextView = (TextView) convertView
								.findViewById(R.id.agentTextView);
						casePH.noTextView = (TextView) convertView
								.findViewById(R.id.noTextView);
						casePH.statusTextView = (TextView) convertView
								.findViewById(R.id.statusTextView);
						casePH.warningImageView = (ImageView) convertView
								.findViewById(R.id.warningImageView);

						convertView.setTag(casePH);
					} else {
						casePH = (CasePH) convertView.getTag();
					}
					// 加载数据
					final JSONObject c = (JSONObject) getItem(position);
					// The tip and the click listener are set on every bind. A recycled row
					// therefore alerts with the current case's other_ownership text, not the text
					// of the case it showed before.
					final String ownershipTip = c.optString("other_ownership");
					casePH.warningImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DIALOG.alert(ownershipTip);
						}
					});
					if (c != null) {
						String status = c.optString("state");
						// The warning icon shows only when already_has_ownership is true;
						// optBoolean gives false when the key is absent.
						casePH.warningImageView.setVisibility(c.optBoolean("already_has_ownership") ? View.VISIBLE : View.GONE);
						casePH.statusTextView.setText(status);
						// The status text colour comes from Common.caseColor for the same status
						// string.
						casePH.statusTextView
								.setTextColor(Common.caseColor(status));

						JSONObject customer = c.optJSONObject("customer");
						casePH.buildingTextView.setText(c.optString("index")
								+ " " + customer.optString("name"));

						JSONObject agent = c.optJSONObject("agent");
						casePH.agentTextView.setText("中介："
								+ agent.optString("company_name"));
						casePH.noTextView.setText("中介联系人："
								+ agent.optString("name") + " "
								+ agent.optString("phone"));
					}
					break;
				}
				return convertView;
			}
		});
	}

	/**
	 * 填充分组信息
	 * 
	 * @param allCases
	 */
	public void fillData2(final JSONArray allCases) {
		// 如果该数组有 1 个元素,则该行为header 行
		// 如果该数组有 2 个元素,则该行为一个单子
		indexPath2.clear();
		int i = 0;
		for (int section = 0; section < allCases.length(); section++) {
			JSONObject casesObject = allCases.optJSONObject(section);
			indexPath2.put(i++, new int[] { section });
			JSONArray cases = casesObject.optJSONArray("cases");
			for (int row = 0; row < cases.length(); row++) {
				indexPath2.put(i++, new int[] { section, row });
			}
		}
		caseListView2.setAdapter(new BaseAdapter() {
			@Override
			public int getViewTypeCount() {
				// Only headers (0) and case rows (1) exist here, whatever the section, so rows in
				// the first section are not treated as new.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				int type = 1;
				int[] indexPath = indexPath2.get(position);
				if (indexPath.length == 1) {
					type = 0;
				} else {
					type = 1;
				}
				return type;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				JSONObject result = null;
				switch (getItemViewType(position)) {
				case 0:
					int[] indexPath = indexPath2.get(position);
					result = allCases.optJSONObject(indexPath[0]);
					break;
				default:
					indexPath = indexPath2.get(position);
					JSONObject casesObject = allCases.optJSONObject(indexPath[0]);
					JSONArray cases = casesObject.optJSONArray("cases");
					result = cases.optJSONObject(indexPath[1]);
					break;
				}
				return result;
			}

			@Override
			public int getCount() {
				return indexPath2.size();
			}

			@SuppressLint("CutPasteId")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				switch (getItemViewType(position)) {
				case 0:
					// 显示Header
					HeaderPH headerPH;
					if (convertView == null) {
						convertView = View.inflate(CaseListActivity.this,
								R.layout.row_case_header, null);
						headerPH = new HeaderPH();
						headerPH.headerView = (TableHeader) convertView
								.findViewById(R.id.headerView);
						convertView.setTag(headerPH);
					} else {
						headerPH = (HeaderPH) convertView.getTag();
					}
					JSONObject jh = (JSONObject) getItem(position);
					if (jh != null) {
						headerPH.headerView.setHeaderText(jh.optString("label"));
					}
					break;
				case 1:
					// 显示其他单子
					CasePH casePH;
					if (convertView == null) {
						convertView = View.inflate(CaseListActivity.this,
								R.layout.row_case_other, null);
						casePH = new CasePH();
						casePH.buildingTextView = (TextView) convertView
								.findViewById(R.id.buildingTextView);
						casePH.agentTextView = (TextView) convertView
								.findViewById(R.id.agentTextView);
						casePH.noTextView = (TextView) convertView
								.findViewById(R.id.noTextView);
						casePH.statusTextView = (TextView) convertView
								.findViewById(R.id.statusTextView);
						casePH.warningImageView = (ImageView) convertView
								.findViewById(R.id.warningImageView);
						// staffTextView is looked up only for this layout; rows of the first list
						// leave it null.
						casePH.staffTextView = (TextView) convertView
								.findViewById(R.id.staffTextView);

						convertView.setTag(casePH);
					} else {
						casePH = (CasePH) convertView.getTag();
					}
					// 加载数据
					final JSONObject c = (JSONObject) getItem(position);
					// As in the first list, the tip and listener are rebound on every bind so
					// recycled rows alert with their current case.
					final String ownershipTip = c.optString("other_ownership");
					casePH.warningImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DIALOG.alert(ownershipTip);
						}
					});
					if (c != null) {
						String status = c.optString("state");
						casePH.warningImageView.setVisibility(c.optBoolean("already_has_ownership") ? View.VISIBLE : View.GONE);
						casePH.statusTextView.setText(status);
						casePH.statusTextView
								.setTextColor(Common.caseColor(status));

						JSONObject customer = c.optJSONObject("customer");
						JSONObject estate = c.optJSONObject("estate");
						// The staff line shows the estate's name in the V colour from resources.
						// Each case here must have an estate object.
						casePH.staffTextView.setText(estate.optString("name"));
						casePH.staffTextView.setTextColor(getResources()
								.getColor(R.color.V));
						casePH.buildingTextView.setText(c.optString("index")
								+ " " + customer.optString("name"));

						JSONObject agent = c.optJSONObject("agent");
						casePH.agentTextView.setText("中介："
								+ agent.optString("company_name"));
						casePH.noTextView.setText("中介联系人："
								+ agent.optString("name") + " "
								+ agent.optString("phone"));
					}
					break;
				}
				return convertView;
			}
		});
	}

	/**
	 * Header 行的数据
	 */
	class HeaderPH {
		/**
		 * Holder kept in a header row's tag so recycled headers skip findViewById.
		 */
		TableHeader headerView;
	}

	/**
	 * 新的单子
	 */
	public class CaseNewPH {
		TextView noTextView;// 单号
		TextView estateTextView; // 楼盘
		TextView customerTextView; // 姓名
		TextView agentTextView;// 中介
	}

	/**
	 * 原有单子
	 */
	public class CasePH {
		/**
		 * Holder shared by both lists. Each list's getView fills only the views found in its own
		 * layout.
		 */
		TextView noTextView;
		TextView buildingTextView;
		TextView agentTextView; // 中介
		ImageView warningImageView;// 警告信息
		TextView statusTextView;// 状态
		/**
		 * Set only for second-list rows, whose layout contains it.
		 */
		TextView staffTextView;
	}

	/**
	 * 其他单子
	 */
	public class CaseOtherPH {
		TextView noTextView;
		TextView customerTextView;
		TextView statusTextView;// 状态
		TextView agentTextView;// 中介
		TextView staffTextView;
		ImageView warningImageView;
	}
}
