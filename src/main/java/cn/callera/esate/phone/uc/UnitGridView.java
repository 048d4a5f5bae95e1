/*
 * Draws a building's units as a grid, with a header row of column numbers and a left column of
 * section and floor names. fillUnits builds both headers and sizes them from the dp constants. It
 * also installs an adapter that maps each grid position through indexPath to a unit, an empty slot
 * or a thin spacer row. Horizontal grid scrolling is mirrored onto the number row, and vertical
 * scrolling onto the section column. Taps on units go to the caller's callback, which can call
 * selectCell; _selectedUnits holds the selection and CellPH draws it.
 */
package cn.callera.esate.phone.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callera.esate.Common;
import cn.callera.esate.R;
import cn.vipapps.CALLBACK;
import cn.vipapps.android.ACTIVITY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uc.MyHorizontalScrollView;

public class UnitGridView extends FrameLayout {

    /**
     * Sizes in dp. N is the height of the number row. S is added per section header, H per floor
     * row. W is the column width, and GAP is the gap between columns and after floors and sections.
     */
    public static final int N = 30;
    public static final int S = 20;
    public static final int H = 37;
    public static final int GAP = 12;
    public static final int W = 50;
    GridView gridView;
    ViewGroup numbersView;
    MyHorizontalScrollView scrollView;
    ViewGroup sectionsView;
    /**
     * JSON key whose value each cell shows as its label. fillUnits sets it before the adapter is
     * attached.
     */
    String title;

    /**
     * fillUnits does not clear this list, and fillUnit reads it to restore the check mark on
     * recycled cells.
     */
    List<JSONObject> _selectedUnits = new ArrayList<>();

    public UnitGridView(Context context) {
        super(context);
        init(context);
    }

    public UnitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {

        View.inflate(getContext(), R.layout.uc_unitgridview, this);

        scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
        gridView = (GridView) findViewById(R.id.gridView);
        sectionsView = (ViewGroup) findViewById(R.id.sectionsView);
        numbersView = (ViewGroup) findViewById(R.id.numbersView);

        // Consuming every touch stops the user from scrolling the section column by hand; it moves
        // only through the grid's scroll listener.
        findViewById(R.id.sectionsScrollView).setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Copies the grid's horizontal offset to the number row, so each number stays above its
        // column.
        scrollView.onScrollChanged = new MyHorizontalScrollView.OnScrollChanged() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int scrollX) {
                numbersView.scrollTo(scrollX, 0);
            }
        };

    }

    /**
     * Rebuilds the headers and the grid. Each section has "name" and "floors", and each floor has
     * "name" and "units". indexPath holds one int array per grid position: a two-element array
     * marks a spacer, otherwise the first three elements are section, floor and unit index. The
     * last element of each array is the section column's scroll target when that position is first
     * visible.
     */
    @SuppressLint("UseSparseArrays")
    public void fillUnits(JSONArray sections, int maxNumber, final List<int[]> indexPath, String title, final CALLBACK<View> callback) {
        this.title = title;

        numbersView.removeAllViews();
        // Width is maxNumber columns of W with gaps only between them. For 3 columns: (50+12)×3−12
        // = 174 dp, the same width the grid gets below.
        numbersView.setLayoutParams(new LayoutParams(ACTIVITY.dp2px((W + GAP) * maxNumber - GAP), ACTIVITY.dp2px(N)));
        for (int n = 0; n < maxNumber; n++) {
            View numberView = inflate(getContext(), R.layout.uc_unitgridview_number, null);
            // Pads one-digit numbers: positions 0 to 8 show "01" to "09", and position 9 shows
            // "10".
            if (n < 9) {
                ((TextView) numberView.findViewById(R.id.textView)).setText("0" + (n + 1));
            } else {
                ((TextView) numberView.findViewById(R.id.textView)).setText("" + (n + 1));
            }
            numbersView.addView(numberView);
        }

        sectionsView.removeAllViews();
        int sectionsViewHeight = 0;

        // Each section adds S for its header and H plus GAP for each floor. One section with two
        // floors gives 20 + 2×(37+12) = 118 dp.
        for (int s = 0; s < sections.length(); s++) {
            JSONObject section = sections.optJSONObject(s);
            sectionsViewHeight += S;
            View sectionView = inflate(getContext(), R.layout.uc_unitgridview_section, null);
            ((TextView) sectionView.findViewById(R.id.textView)).setText(section.optString("name"));
            sectionsView.addView(sectionView);

            JSONArray floors = section.optJSONArray("floors");
            LinearLayout floorsView = new LinearLayout(getContext());
            floorsView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            floorsView.setOrientation(LinearLayout.VERTICAL);
            floorsView.setBackgroundResource(R.drawable.uc_unitgridview_header);
            sectionsView.addView(floorsView);

            for (int f = 0; f < floors.length(); f++) {
                sectionsViewHeight += H;
                JSONObject floor = floors.optJSONObject(f);
                View floorView = inflate(getContext(), R.layout.uc_unitgridview_floor, null);
                // Only the last floor of a section gets explicit params, 30 dp wide and H tall.
                if (f == floors.length() - 1) {
                    floorView.setLayoutParams(new LinearLayout.LayoutParams(ACTIVITY.dp2px(30.0f), ACTIVITY.dp2px(H)));
                }
                ((TextView) floorView.findViewById(R.id.textView)).setText(floor.optString("name"));
                floorsView.addView(floorView);
                sectionsViewHeight += GAP;
            }

            // Spacer of height GAP after each section's floors.
            View v = new View(getContext());
            v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ACTIVITY.dp2px(GAP)));
            sectionsView.addView(v);
        }
        LayoutParams layoutParams = (LayoutParams) sectionsView.getLayoutParams();
        layoutParams.height = ACTIVITY.dp2px(sectionsViewHeight);
        sectionsView.setLayoutParams(layoutParams);

        int gridviewWidth = ACTIVITY.dp2px((W + GAP) * maxNumber - GAP);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(maxNumber);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // Skips calls made before any cell is laid out, since getChildAt(0) would then be
                // null.
                if (gridView.getChildCount() > 0) {
                    int[] index = indexPath.get(firstVisibleItem);
                    View cell = absListView.getChildAt(0);
                    int y = index[index.length - 1];
                    // Adds the part of the first visible cell that is already scrolled off the
                    // top. A path offset of 200 and a cell top of −15 scroll the column to 215.
                    sectionsView.scrollTo(0, y - cell.getTop());
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View cell, int index, long id) {

                // Empty slots (type 1) are ignored. Spacers are type 2 but are plain Objects, so
                // only real units reach the callback. The callback gets the cell view, whose
                // CellPH tag selectCell reads.
                switch (gridView.getAdapter().getItemViewType(index)) {
                    case 2:
                        Object item = gridView.getAdapter().getItem(index);
                        boolean isItem = item instanceof JSONObject;
                        if (isItem) {
                            callback.run(false, cell);
                        }
                        break;
                }

            }
        });

        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return indexPath.size();
            }

            @Override
            public Object getItem(int position) {

                // A spacer comes back as a new plain Object, which is not null, so it gets type 2,
                // but it fails the JSONObject check.
                int[] path = indexPath.get(position);
                if (path.length == 2) {
                    return new Object();
                } else {
                    JSONArray floors = sections.optJSONObject(path[0]).optJSONArray("floors");
                    JSONArray units = floors.optJSONObject(path[1]).optJSONArray("units");
                    // optJSONObject returns null for a missing or non-object unit, and
                    // getItemViewType turns that into an empty slot.
                    return units.optJSONObject(path[2]);
                }
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                // View types must be below this count, so type 2 needs a count of 3; type 0 is
                // never returned.
                return 3;
            }

            @Override // 1：空白单元，2：正常单元或楼层间隔行
            public int getItemViewType(int position) {
                Object unit = getItem(position);
                return unit == null ? 1 : 2;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Recycled views are kept apart by type, so a convertView reaching case 2 always
                // carries a CellPH tag.
                switch (getItemViewType(position)) {
                    case 1:
                        if (convertView == null) {
                            convertView = View.inflate(getContext(), R.layout.uc_unitgridview_empty, null);
                            EmptyPH emptyPH = new EmptyPH();
                            convertView.setTag(emptyPH);
                        }
                        break;
                    case 2:
                        CellPH cellPH;
                        if (convertView == null) {
                            convertView = View.inflate(getContext(), R.layout.uc_unitgridview_cell, null);
                            cellPH = new CellPH();
                            cellPH.unitButton = convertView.findViewById(R.id.unitButton);
                            cellPH.textView = (TextView) convertView.findViewById(R.id.textView);
                            cellPH.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                            convertView.setTag(cellPH);
                        } else {
                            cellPH = (CellPH) convertView.getTag();
                        }

                        Object item = getItem(position);
                        boolean isItem = item instanceof JSONObject;
                        cellPH.unitButton.setVisibility(isItem ? View.VISIBLE : View.INVISIBLE);
                        if (isItem) {
                            JSONObject unit = (JSONObject) getItem(position);
                            cellPH.fillUnit(unit, UnitGridView.this.title);
                        } else {
                            cellPH.textView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Unit cells are H tall and spacers 8 dp. The height is set on every bind
                        // because a recycled type 2 view may switch between the two.
                        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ACTIVITY.dp2px(isItem ? H : 8.0f)));
                        break;
                }
                return convertView;
            }
        });

    }

    /**
     * Adds or removes the unit in _selectedUnits and redraws the cell. Selecting the same unit
     * twice adds it twice, and deselecting removes one entry. Only cells from this grid's adapter
     * carry the CellPH tag that is cast here.
     */
    public void selectCell(View cell, Boolean selected) {
        CellPH cellPH = (CellPH) cell.getTag();
        JSONObject unit = cellPH.unit;
        if (selected) {
            _selectedUnits.add(unit);
        } else {
            _selectedUnits.remove(unit);
        }
        cellPH.setSelected(selected);
    }

    class EmptyPH {
    }

    /**
     * Keeps a unit cell's views and the unit it currently shows, so rebinding and selection need
     * no view lookups.
     */
    public class CellPH {
        View unitButton;
        TextView textView;
        ImageView imageView;
        public JSONObject unit;
        public Boolean selected;

        /**
         * Labels the cell with the unit's value under the key title. The cell is dimmed to half
         * opacity unless "visible" is true, and Common.unitColor colors it by "status". Its
         * selection is restored from _selectedUnits.
         */
        public void fillUnit(JSONObject unit, String title) {
            this.unit = unit;

            boolean isNull = unit == null;
            unitButton.setVisibility(isNull ? View.INVISIBLE : View.VISIBLE);
            if (!isNull) {
                textView.setText(unit.optString(title));
                textView.setAlpha(unit.optBoolean("visible") ? 1 : 0.5f);
                textView.setBackgroundColor(Common.unitColor(unit.optString("status")));
                setSelected(_selectedUnits.contains(unit));
            }
        }

        /**
         * A selected cell hides its label and shows the image in its place; deselecting swaps them
         * back.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            textView.setVisibility(selected ? View.GONE : View.VISIBLE);
            imageView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

}
