/*
 * Shows a case's offers grouped under building headers in a swipe list; tapping an offer opens its
 * detail page in CommonWebActivity, and a side button on each offer row deletes it. reloadData
 * fetches the grouped offers through CaseBLL.offers and hands them to fillData. fillData flattens
 * the nested JSON into indexPath1 (row position to group index, or group and offer index) and then
 * installs a fresh adapter. The click handler, the adapter and the delete button all resolve rows
 * through that map, so it has to be rebuilt together with allCases. A "CASE" message and a
 * successful delete both trigger a reload.
 */
package cn.callera.esate.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.MESSAGE;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uc.SwipeListView;
import uc.TableHeader;

public class PriceListActivity extends B8Activity {
    private SwipeListView caseListView;
    private String caseID;
    private String buildingID;
    /**
     * Scratch text for the unit numbers of one offer row; reset on each reload and rebuilt by the
     * adapter for every offer row it binds.
     */
    private String house_number;
    /**
     * Last fetched response: an array of groups, each carrying a "label" and an "offers" array;
     * indexPath1 holds indexes into it.
     */
    JSONArray allCases;
    /**
     * Maps list position to a path: one element for a header row, two for an offer row. Example:
     * groups with 2 and 1 offers give 0->[0], 1->[0,0], 2->[0,1], 3->[1], 4->[1,0].
     */
    @SuppressLint("UseSparseArrays") public Map<Integer, int[]> indexPath1 = new HashMap<Integer, int[]>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_price_list);

        house_number = "";
        caseID = getIntent().getStringExtra("caseID");
        buildingID = getIntent().getStringExtra("buildingID");
        // Any "CASE" message re-fetches the offers so the list picks up changes made on other
        // screens.
        MESSAGE.receive("CASE", new CALLBACK<Bundle>() {

            @Override
            public void run(boolean isError, Bundle result) {
                reloadData();
            }
        });
        caseListView = (SwipeListView)findViewById(R.id.caseListView);
        caseListView.setDivider(new ColorDrawable(Color.GRAY));
        caseListView.setDividerHeight(1);
        caseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseAdapter adapter = (BaseAdapter)caseListView.getAdapter();
                // Header rows have view type 0 and are ignored; only offer rows open a detail
                // page.
                if (adapter.getItemViewType(position) != 0) {
                    // The two-element path selects the group first and then the offer inside that
                    // group's "offers" array.
                    int[] index = indexPath1.get(position);
                    JSONArray cases = allCases.optJSONObject(index[0]).optJSONArray("offers");
                    JSONObject Case = cases.optJSONObject(index[1]);
                    Intent intent = new Intent( PriceListActivity.this, CommonWebActivity.class);
                    intent.putExtra("caseID", caseID);
                    intent.putExtra("offerID", Case.optString("id"));
                    // The case id and offer id identify the offer; type 3 selects the mode
                    // CommonWebActivity opens in.
                    intent.putExtra("type", 3);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        reloadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The right navigation button is set on every start and opens CaseUnitActivity with the
        // case and building ids.
        navigationBar().rightNavButton("添加", new CALLBACK() {
            @Override
            public void run(boolean isError, Object result) {
                Intent intent = new Intent( PriceListActivity.this, CaseUnitActivity.class);
                intent.putExtra("caseID", caseID);
                intent.putExtra("buildingID", buildingID);
                startActivity(intent);
            }
        });
    }

    void reloadData() {
        // The result arrives asynchronously; on error fillData is skipped and the current list
        // stays as it is.
        CaseBLL.offers(caseID, new CALLBACK<JSONArray>() {
            @Override
            public void run(boolean isError, JSONArray result) {
                house_number = "";
                if (!isError) {
                    fillData(result);
                }
            }
        });
    }

    public void fillData(JSONArray allCases) {
        this.allCases = allCases;
        // The map is cleared and rebuilt in one pass, so positions run contiguously from zero and
        // getCount can simply return its size.
        indexPath1.clear();
        int index = 0;
        for (int b = 0; b < allCases.length(); b++) {
            JSONObject buildingCases = allCases.optJSONObject(b);
            // Each group takes one header position, followed by one position per offer in that
            // group.
            indexPath1.put(index++, new int[]{b});
            JSONArray cases = buildingCases.optJSONArray("offers");
            for (int c = 0; c < cases.length(); c++) {
                indexPath1.put(index++, new int[]{b, c});
            }
        }
        // A new adapter is installed on every reload instead of notifying an existing one, so it
        // always reads the current allCases and indexPath1.
        caseListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return indexPath1.size();
            }

            @Override
            public Object getItem(int position) {
                JSONObject object;
                // Header rows return the group object itself; offer rows return the offer found
                // through the group's "offers" array.
                if (getItemViewType(position) == 0) {
                    int[] index = indexPath1.get(position);
                    object = allCases.optJSONObject(index[0]);
                } else {
                    int[] index = indexPath1.get(position);
                    JSONArray cases = allCases.optJSONObject(index[0]).optJSONArray("offers");
                    object = cases.optJSONObject(index[1]);
                }
                return object;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0.
                return 0;
            }

            @Override
            public int getItemViewType(int position) {
                int[] index = indexPath1.get(position);
                // Offer rows report type 2, so getViewTypeCount returns 3 to cover types 0 to 2,
                // although type 1 is never produced.
                return (index.length == 1) ? 0 : 2;
            }

            @Override
            public int getViewTypeCount() {
                return 3;
            }

            @SuppressLint("CutPasteId")
			@Override
            public View getView(int position, View convertView, ViewGroup listView) {
                switch(getItemViewType(position)) {
                    case 0: {
                        HeaderPH headerPH;
                        // Each view type gets its own holder stored in the view's tag, so
                        // findViewById runs only when a row view is first inflated.
                        if (convertView == null ) {
                            convertView = View.inflate(PriceListActivity.this, R.layout.price_case_header, null);
                            headerPH = new HeaderPH();
                            headerPH.headerView = (TableHeader)convertView.findViewById(R.id.headerView);
                            convertView.setTag(headerPH);
                        } else {
                            headerPH = (HeaderPH)convertView.getTag();
                        }
                        // Header rows are disabled so they do not react to presses.
                        convertView.setEnabled(false);
                        JSONObject buildingCases = (JSONObject)getItem(position);
                        if (buildingCases != null) {
                            headerPH.headerView.setHeaderText(buildingCases.optString("label"));
                        }
                        break;
                    }
                    case 2: {
                        CasePH casePH;
                        if (convertView == null) {
                            convertView = View.inflate(PriceListActivity.this, R.layout.price_case_content, null);
                            casePH = new CasePH();
                            casePH.item_left = convertView.findViewById(R.id.item_left);
                            casePH.item_right = convertView.findViewById(R.id.item_right);
                            casePH.txt_unit_number = (TextView)convertView.findViewById(R.id.txt_unit_number);
                            casePH.txt_eara = (TextView)convertView.findViewById(R.id.txt_eara);
                            casePH.txt_price = (TextView)convertView.findViewById(R.id.txt_price);
                            convertView.setTag(casePH);
                        } else {
                            casePH = (CasePH)convertView.getTag();
                        }
                        JSONObject Case = (JSONObject)getItem(position);
                        if (Case != null) {
                            // Each property adds a tab followed by its house_number, e.g. "A1" and
                            // "A2" give "\tA1\tA2". A missing "properties" array throws
                            // JSONException, which is only logged and leaves the text empty.
                            house_number="";
                            try {
                                JSONArray jsonArray = Case.getJSONArray("properties");
                                for(int i = 0; i<jsonArray.length(); i++){
                                    house_number = house_number + "\t" + jsonArray.optJSONObject(i).optString("house_number");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            casePH.txt_unit_number.setText("单元号："+house_number);
                            casePH.txt_eara.setText("面积："+Case.optString("floorage")+"㎡");
                            casePH.txt_price.setText("单价："+Case.optString("rental")+"元/平方米/月");
                            // The row position is written to the delete view's tag on every bind,
                            // so a recycled view always refers to its current row when clicked.
                            casePH.item_right.setTag(position);
                            casePH.item_right.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The position is read back from the tag at click time and
                                    // resolved to the offer through the current adapter.
                                    int position = (Integer)v.getTag();
                                    BaseAdapter adapter = (BaseAdapter)caseListView.getAdapter();
                                    // Deletes the offer by its "id" within this case, then reloads
                                    // the whole list on success.
                                    CaseBLL.offer_delete(((JSONObject)adapter.getItem(position)).optString("id"),caseID, new CALLBACK() {

                                        @Override
                                        public void run(boolean isError, Object result) {
                                            if (!isError) {
                                                reloadData();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        break;
                    }
                }
                return convertView;
            }

        });
    }

    /**
     * View holder for header rows, kept in the row's tag.
     */
    class HeaderPH {
        TableHeader headerView;
    }

    /**
     * View holder for offer rows, kept in the row's tag.
     */
    public class CasePH {
        View item_left;
        View item_right;
        TextView txt_unit_number;
        TextView txt_eara;
        TextView txt_price;
    }
}
