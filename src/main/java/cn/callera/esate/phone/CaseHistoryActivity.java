/*
 * Lists past cases grouped under one header per group and opens a case's detail screen on tap.
 * reloadData fetches the groups through CaseBLL.history on start, on pull-to-refresh and whenever
 * a CASE message arrives. fillData flattens them into indexPath1, which maps each list position to
 * a header or a case, and installs a new adapter that reads through that map. Header rows use view
 * type 0 and case rows type 2, and only type 2 rows respond to taps.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uc.TableHeader;
import uc.XListView;

public class CaseHistoryActivity extends B8Activity {

    XListView caseListView;

    /**
     * Maps a flat list position to a path into the fetched array: {k} is the header of group k,
     * and {k, j} is case j of that group; rebuilt from scratch on every fillData.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, int[]> indexPath1 = new HashMap<Integer, int[]>();

    @SuppressLint("UseSparseArrays")
    public Map<Integer, int[]> indexPath2 = new HashMap<Integer, int[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_list);

        // CASE is broadcast by the deal screen after a confirm or reject, so the history picks up
        // the new state.
        MESSAGE.receive("CASE", new CALLBACK<Bundle>() {

            @Override
            public void run(boolean isError, Bundle result) {
                reloadData();
            }
        });

        caseListView = (XListView) this.findViewById(R.id.caseListView);
        // Paging is off, so onLoadMore does nothing and each reload replaces the list with one
        // response.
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
        caseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // 不要试图简化这个，因为HeaderView的问题，i不是你想当然的值
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) caseListView.getAdapter();
                // Only a case row (type 2) opens; building headers and the list's own rows don't.
                if (adapter.getItemViewType(i) != 2) {
                    return;
                }
                Intent intent = new Intent(CaseHistoryActivity.this, CaseDetailActivity.class);
                // The wrapper's getItem accounts for the list's header rows, so position i maps to
                // the right JSONObject here.
                intent.putExtra("caseID", ((JSONObject) adapter.getItem(i)).optString("id"));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        reloadData();
    }

    void reloadData() {
        CaseBLL.history(new CALLBACK<JSONArray>() {

            @Override
            public void run(boolean isError, JSONArray result) {

                // Stopped before the error check so the pull indicator ends even when the request
                // fails; on failure the old rows stay.
                caseListView.stopRefresh();

                if (!isError) {
                    fillData(result);
                }
            }
        });
    }

    // 利用所有的单子重新分组
    public void fillData(final JSONArray allCases) {

        // Example: groups [{cases:[a,b]}, {cases:[c]}] give 0→{0}, 1→{0,0}, 2→{0,1}, 3→{1},
        // 4→{1,0}, so getCount is 5. Each group must carry a cases array, since optJSONArray
        // returns null for a missing one.
        indexPath1.clear();
        int index = 0;
        for (int k = 0; k < allCases.length(); k++) {
            JSONObject buildCases = allCases.optJSONObject(k);
            indexPath1.put(index++, new int[] { k });
            JSONArray cases = buildCases.optJSONArray("cases");
            for (int j = 0; j < cases.length(); j++) {
                indexPath1.put(index++, new int[] { k, j });
            }
        }
        // A new adapter is built on each fill; it reads the shared indexPath1 and this call's
        // allCases, so the map must match allCases before setAdapter runs.
        caseListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return indexPath1.size();
            }

            @Override
            public Object getItem(int position) {
                JSONObject object;

                // Type 0 returns the group object itself; type 2 goes one level down into that
                // group's cases array.
                if (getItemViewType(position) == 0) { // 意向楼盘名称
                    int[] index = indexPath1.get(position);
                    object = allCases.optJSONObject(index[0]);

                } else { // 详细信息
                    int[] index = indexPath1.get(position);
                    object = allCases.optJSONObject(index[0]).optJSONArray("cases")
                            .optJSONObject(index[1]);
                }

                return object;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so onItemClick gets nothing from id and reads the item
                // instead.
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                // Only types 0 and 2 are returned; a count of 3 keeps type 2 inside the 0 to
                // count-1 range the list requires.
                return 3;
            }

            @Override
            public int getItemViewType(int position) {

                int[] index = indexPath1.get(position);
                return index.length == 1 ? 0 : 2;
            }

            @SuppressLint("CutPasteId")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // 注意返回不同的convertView
                switch (getItemViewType(position)) {
                // The list hands back only a convertView of the same view type, so the tag cast in
                // each branch matches the holder made for that type.
                case 0: { // headerView

                    HeaderPH headerPH;
                    if (convertView == null) {
                        convertView = View.inflate(CaseHistoryActivity.this,
                                R.layout.row_case_header, null);

                        headerPH = new HeaderPH();
                        headerPH.headerView = (TableHeader) convertView.findViewById(R.id.headerView);

                        convertView.setTag(headerPH);
                    } else {
                        headerPH = (HeaderPH) convertView.getTag();
                    }

                    JSONObject json = (JSONObject) getItem(position);
                    // getItem gives null if the group slot is not an object; the header text then
                    // keeps its recycled value.
                    if (json != null) {
                        headerPH.headerView.setHeaderText(json.optString("label"));

                    }

                    break;
                }
                case 2: {// 历史意向单列表

                    final CasePH casePH;
                    if (convertView == null) {
                        convertView = View.inflate(CaseHistoryActivity.this, R.layout.row_case,
                                null);

                        casePH = new CasePH();

                        casePH.buildingTextView = (TextView) convertView
                                .findViewById(R.id.buildingTextView);
                        casePH.agentTextView = (TextView) convertView
                                .findViewById(R.id.agentTextView);
                        casePH.noTextView = (TextView) convertView.findViewById(R.id.noTextView);
                        casePH.statusTextView = (TextView) convertView
                                .findViewById(R.id.statusTextView);
                        casePH.warningImageView = (ImageView) convertView
                                .findViewById(R.id.warningImageView);

                        convertView.setTag(casePH);
                    } else {
                        casePH = (CasePH) convertView.getTag();
                    }

                    JSONObject _case = (JSONObject) getItem(position);

                    final String ownershipTip = _case.optString("other_ownership");

                    casePH.warningImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DIALOG.alert(ownershipTip);
                        }
                    });

                    if (_case != null) {
                        casePH.noTextView.setText("单号：" + _case.optString("index"));

                        String statusString = _case.optString("state");

                        // Set both ways on each bind, so a recycled row never keeps another case's
                        // warning icon.
                        casePH.warningImageView.setVisibility(_case.optBoolean("already_has_ownership") ? View.VISIBLE : View.GONE);

                        casePH.statusTextView.setText(statusString);
                        if (statusString.equals("完成")) {
                            casePH.statusTextView.setTextColor(getResources().getColor(R.color.V));
                        } else if (statusString.equals("取消")) {
                            casePH.statusTextView.setTextColor(getResources().getColor(
                                    R.color.UNIT_WCL));
                        }

                        // customer and agent must be objects in every case, because optJSONObject
                        // returns null for a missing key and the name lookups read from the result
                        // directly.
                        JSONObject customerInfo = _case.optJSONObject("customer");
                        casePH.buildingTextView.setText(_case.optString("index") + " "
                                + customerInfo.optString("name"));

                        JSONObject agentInfo = _case.optJSONObject("agent");
                        casePH.agentTextView.setText("中介：" + agentInfo.optString("company_name"));
                        casePH.noTextView.setText("中介联系人：" + agentInfo.optString("name") + " "
                                + agentInfo.optString("phone"));

                    }
                    break;
                }
                }

                return convertView;
            }
        });

    }

    /**
     * Stored as the row tag so a recycled header row skips the view lookup.
     */
    class HeaderPH {
        TableHeader headerView;
    }

    /**
     * Filled once per inflated case row and reused whenever that row is recycled.
     */
    public class CasePH {
        ImageView warningImageView;
        TextView buildingTextView, agentTextView, noTextView, statusTextView, staffTextView;
    }

    public class CaseOtherPH {
        TextView customerTextView, agentTextView, staffTextView, noTextView, statusTextView;
        ImageView warningImageView;
    }

    public class CaseNewPH {
        TextView customerTextView, agentTextView, noTextView, estateTextView;
    }

}
