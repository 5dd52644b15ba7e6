/*
 * Shows a list of FAQ entries read from the faq.json asset, with a radio group that narrows the
 * list to one category. onCreateView maps radio button ids to filter indices, inflates the layout,
 * loads every entry into mData and hands that list to FAQAdapter. The adapter keeps its own
 * filtered copy and an expanded flag per entry. Tapping a row header flips that flag, checking a
 * radio button rebuilds the copy, and either change redraws the list through notifyDataSetChanged.
 * An entry's typeId is both its filter category and its index into the adapter's icon and color
 * tables.
 */
package com.renvanex.cs.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvanex.cs.common.ResourceManger;
import com.renvanex.cs.common.ToolUtils;
import com.renvanex.cs.entity.FAQuestion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FAQFragment extends BaseFragment {
    // ----------- variable ----------------
    private ListView lvFAQ;
    /**
     * Full list parsed from the asset; the adapter keeps a reference to it and filters from it on
     * every pass.
     */
    private LinkedList<FAQuestion> mData;
    private FAQAdapter mAdapter;
    private RadioGroup radioGroupFAQ;
    /**
     * Filter indices: each equals the position of its radio button in idToFilter and is compared
     * directly with an entry's typeId, so 0 means no filtering.
     */
    private static final int INDEX_FILTER_ALL = 0;
    private static final int INDEX_FILTER_LOGIN = 1;
    private static final int INDEX_FILTER_PAY = 2;
    private static final int INDEX_FILTER_STRATEGY = 3;
    private static final int INDEX_FILTER_OTHER = 4;
    /**
     * Radio button view ids ordered by filter index, so a checked id found at position i selects
     * filter i.
     */
    private int[] idToFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order here must match the INDEX_FILTER_* values; for example, the pay button sits at
        // index 2 and so shows entries whose typeId is 2.
        idToFilter = new int[]{ResourceManger.getId(getContext(),"R.id.radioAll"),
                ResourceManger.getId(getContext(),"R.id.radioLogin"),
                ResourceManger.getId(getContext(),"R.id.radioPay"),
                ResourceManger.getId(getContext(),"R.id.radioStrategy"),
                ResourceManger.getId(getContext(),"R.id.radioActivity")};

        View contentView = inflater.inflate(ResourceManger.getId(getContext(),"R.layout.bfcs_fragment_faq"), container, false);
        radioGroupFAQ = (RadioGroup) contentView.findViewById(ResourceManger.getId(getContext(),"R.id.radioGroupFAQ"));
        radioGroupFAQ.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Linear search over the five ids; a checked id with no match leaves the current
                // filter in place.
                for (int i = 0; i < idToFilter.length; i++) {
                    if (checkedId == idToFilter[i]) {
                        mAdapter.setFilter(i);
                    }
                }
            }
        });

        lvFAQ = (ListView) contentView.findViewById(ResourceManger.getId(getContext(),"R.id.lvFAQ"));
        // The list is filled before the adapter is built, because the adapter copies its contents
        // only once, in its constructor.
        mData = new LinkedList<>();
        loadData(mData);
        mAdapter = new FAQAdapter(getContext(), mData);
        lvFAQ.setAdapter(mAdapter);
        return contentView;
    }

    /**
     * Appends one FAQuestion to data for each element of the asset's JSON array, in file order.
     * Lines are joined without line breaks, which JSON allows between tokens. If the asset can't
     * be read, the text stays empty, the JSONArray constructor throws and no entries are added. If
     * an element lacks one of the five keys, parsing stops there and only the earlier entries are
     * kept.
     */
    private void loadData(List<FAQuestion> data) {
        StringBuilder strJson = new StringBuilder();
        try {
            InputStream ins = getActivity().getResources().getAssets().open("faq.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            String temp = null;
            while ((temp = reader.readLine()) != null) {
                strJson.append(temp);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONArray array = new JSONArray(strJson.toString());
            for (int i = 0; i < array.length(); i++) {
                FAQuestion item = new FAQuestion();
                item.typeId = array.getJSONObject(i).getInt("type_id");
                item.typeName = array.getJSONObject(i).getString("type_name");
                item.title = array.getJSONObject(i).getString("title");
                item.contentType = array.getJSONObject(i).getString("content_type");
                item.content = array.getJSONObject(i).getString("content");
                data.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // ---------------------- Inner class to handle ListView ------------------------------

    private class FAQAdapter extends BaseAdapter {
        /**
         * Rows currently shown; starts as a copy of all entries and is rebuilt by setFilter.
         */
        List<FAQuestion> dataFilter = new LinkedList<>();
        /**
         * Expanded state per entry, keyed by the entry rather than by row position, so it carries
         * over when the filter changes; an entry with no mapping counts as collapsed.
         */
        HashMap<FAQuestion, Boolean> expands = new HashMap<FAQuestion, Boolean>();
        LayoutInflater inflater;
        /**
         * Shares the fragment's full list; setFilter always draws from it, never from dataFilter.
         */
        List<FAQuestion> dataRef;
        /**
         * Icon and color tables indexed by typeId, 0 to 4. Slot 0 holds resource id 0, so type 0
         * entries get their icon cleared. A typeId outside 0..4 makes getView throw
         * ArrayIndexOutOfBoundsException.
         */
        int[] tipsR;
        int[] colorsR;

        public FAQAdapter(Context context, List<FAQuestion> data) {
            inflater = LayoutInflater.from(context);
            dataRef = data;
            dataFilter.addAll(data);
            tipsR = new int[]{0, ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_faq_tip_login"),
                    ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_faq_tip_pay"), ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_faq_tip_strategy"),
                    ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_faq_tip_other")};
            colorsR = new int[]{ResourceManger.getId(getContext(),"R.color.bfcs_faq_gray"), ResourceManger.getId(getContext(),"R.color.bfcs_faq_blue"),
                    ResourceManger.getId(getContext(),"R.color.bfcs_faq_orange"), ResourceManger.getId(getContext(),"R.color.bfcs_faq_yellow"),
                    ResourceManger.getId(getContext(),"R.color.bfcs_faq_green")};
        }

        @Override
        public int getCount() {
            return dataFilter.size();
        }

        @Override
        public FAQuestion getItem(int position) {
            return dataFilter.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the hash of the title, so two entries with the same title report the same id.
            return dataFilter.get(position).title.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FAQuestion item = dataFilter.get(position);
            ViewHolder holder;
            // View holder pattern: view lookups happen only when a row is first inflated, and
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceManger.getId(getContext(),"R.layout.bfcs_view_faq_item"), null);
                holder = new ViewHolder();
                holder.layoutTipHead = (ViewGroup) convertView.findViewById(ResourceManger.getId(getContext(),"R.id.layoutTipHead"));
                holder.ivTip = (ImageView) convertView.findViewById(ResourceManger.getId(getContext(),"R.id.ivTip"));
                holder.tvTitle = (TextView) convertView.findViewById(ResourceManger.getId(getContext(),"R.id.tvTitle"));
                holder.ivSelect = (ImageView) convertView.findViewById(ResourceManger.getId(getContext(),"R.id.ivSelect"));
                holder.vLineUp = convertView.findViewById(ResourceManger.getId(getContext(),"R.id.vLineUp"));
                holder.tvContent = (TextView) convertView.findViewById(ResourceManger.getId(getContext(),"R.id.tvContent"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set on every bind, not only at inflation, so a recycled row toggles
            // the entry it now shows rather than the one it was created for.
            holder.layoutTipHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded(item))
                        setExpanded(item, false);
                    else
                        setExpanded(item, true);
                }
            });
            holder.ivTip.setImageResource(tipsR[item.typeId]);
            holder.vLineUp.setBackgroundResource(colorsR[item.typeId]);
            holder.tvTitle.setText(item.title);
            holder.tvContent.setText(item.content);
            if (isExpanded(item)) {
                holder.ivSelect.setImageResource(ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_faq_triangle_up"));
                holder.tvContent.setVisibility(View.VISIBLE);
                setMargins(holder.vLineUp, ToolUtils.dp2px(getContext(), 10), 0, ToolUtils.dp2px(getContext(), 10), 0);

            } else {
                holder.ivSelect.setImageResource(ResourceManger.getId(getContext(),"R.drawable.bfcs_ic_faq_triangle_down"));
                holder.tvContent.setVisibility(View.GONE);
                setMargins(holder.vLineUp, 0, 0, 0, 0);
            }
            return convertView;
        }

        public void setMargins(View v, int l, int t, int r, int b) {
            // Margins apply only when the view's layout params support them; otherwise the call
            // does nothing. requestLayout makes the new margins take effect.
            if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                p.setMargins(l, t, r, b);
                v.requestLayout();
            }
        }

        /**
         * Rebuilds dataFilter from the full list. Filter 0 copies everything, and any other value
         * keeps the entries whose typeId equals it, in their original order; for example, 2 keeps
         * only typeId 2 entries.
         */
        public void setFilter(int filter) {
            dataFilter.clear();
            if (filter == INDEX_FILTER_ALL) {
                dataFilter.addAll(dataRef);
            } else {
                for (FAQuestion item : dataRef) {
                    if (item.typeId == filter)
                        dataFilter.add(item);
                }
            }
            notifyDataSetChanged();
        }

        private boolean isExpanded(FAQuestion item) {
            // The null check comes first because comparing a missing Boolean with true would unbox
            // null and throw.
            return expands.get(item) != null && expands.get(item) == true;
        }

        /**
         * Stores the flag and redraws, so getView applies the new arrow, content visibility and
         * margins.
         */
        private void setExpanded(FAQuestion item, boolean expand) {
            expands.put(item, expand);
            notifyDataSetChanged();
        }

    }
    // ---------------------- ViewHolder for the ListView ------------------------------

    public static class ViewHolder {
        ImageView ivTip, ivSelect;
        ViewGroup layoutTipHead;
        TextView tvTitle, tvContent;
        View vLineUp;
    }
}
