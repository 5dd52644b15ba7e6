/*
 * A ListView that shows account strings with exactly one checked row, whose index is kept in
 * selectedIndex. init must run before the view is used: it builds an ArrayAdapter whose getView
 * draws each row checked or unchecked and registers the view as its own item-click handler. A
 * click moves selectedIndex and redraws the rows, and getCurrentSelected reads the account at that
 * index. The scrollbar methods are overridden to draw a small thumb.
 */
package com.renvanex.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.sdk.ui.ViewScaler;

import java.util.List;

/**
 * 账号列表。
 */
public class AccountListView extends ListView implements AdapterView.OnItemClickListener
{
    private List<String> accounts;
    private ArrayAdapter<String> adapter;
    private int selectedIndex;
    

    /**
     * A fixed extent of 1 keeps the scrollbar thumb at its smallest length, however many rows are
     * visible.
     */
    @Override
    protected int computeVerticalScrollExtent()
    {
        return 1;
    }

    @Override
    protected int computeVerticalScrollOffset()
    {
        int range = super.computeVerticalScrollRange();
        int extent = super.computeVerticalScrollExtent();
        int maxOffset = range - extent;
        // Rescales the offset from 0..range-extent to 0..range so the small thumb still reaches
        // the bottom; e.g. range 1000, extent 200 and offset 400 give 1000*400/800 = 500. When
        // maxOffset is zero it returns 0 instead of dividing.
        return maxOffset == 0 ? 0 : (int) (range * super.computeVerticalScrollOffset() * 1.0f / maxOffset);
    }

    /**
     * 获取当前选中项。
     */
    public String getCurrentSelected()
    {
        // selectedIndex starts at 0, so this needs init to have run with a non-empty list.
        return accounts.get(selectedIndex);
    }

    public void init(Context context, List<String> accounts)
    {
        this.accounts = accounts;
        adapter = new ArrayAdapter<String>(context, R.layout.bf_item_account, accounts)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Checked before super.getView so that scaling is applied only to freshly inflated
                // rows and never again to recycled ones.
                boolean newView = convertView == null;
                TextView itemView = (TextView) super.getView(position, convertView, parent);
                itemView.setVisibility(VISIBLE);
                if (position == selectedIndex)
                {
                    itemView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bf_cbx_checked, 0, 0, 0);
                    itemView.setTextColor(getResources().getColor(R.color.bf_default_font_light));
                }
                else
                {
                    itemView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bf_cbx_unchecked, 0, 0, 0);
                    itemView.setTextColor(getResources().getColor(R.color.bf_default_font));
                }
                if (newView)
                {
                    ViewScaler.scale(itemView, BfSdk.getScale());
                }
                return itemView;
            }
        };
        setAdapter(adapter);
        // Makes this view the item-click handler, which is what moves selectedIndex.
        super.setOnItemClickListener(this);
    }

    // region 构造函数

    public AccountListView(Context context)
    {
        super(context);
    }

    public AccountListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AccountListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // endregion 构造函数

    // region 事件处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Redrawing every row moves the checked drawable and the light text colour from the old
        // row to the new one.
        this.selectedIndex = position;
        adapter.notifyDataSetChanged();
    }
    // endregion 事件处理
}
