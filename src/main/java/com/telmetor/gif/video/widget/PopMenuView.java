/*
 * Drop-down popup menu listing entries that each have an optional icon, a title and an optional
 * check box. The constructor inflates the popup layout, sizes the window to its content, makes it
 * focusable and dismissable by touches outside it, and fills the list with a fixed set of
 * title-only entries drawn by the inner adapter. showMenu then opens it over an anchor view.
 */
package com.telmetor.gif.video.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmetor.giftovideo.R;

import java.util.ArrayList;

public class PopMenuView extends PopupWindow {
    private Activity context;
    private View contentView;
    private RecyclerView mRecyclerView;

    private ArrayList<PopMenuInfo> mMenuList;

    public PopMenuView(Activity context) {
        super(context);
        this.context = context;
        initPopupWindow();
    }

    private void initPopupWindow() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_menu_tool, null);
        mRecyclerView = contentView.findViewById(R.id.recyclerView);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent drawable, so only the inflated layout's own styling is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initRecyclerView();

    }

    private void initRecyclerView() {
        // 菜单的内容
        mMenuList = new ArrayList<>();
        // Entries carry only titles, so icon and check stay null and both the icon and the check
        // box are hidden.
        mMenuList.add(new PopMenuInfo("条目一"));
        mMenuList.add(new PopMenuInfo("条目二"));
        mMenuList.add(new PopMenuInfo("条目三"));
        mMenuList.add(new PopMenuInfo("条目四"));
        mMenuList.add(new PopMenuInfo("条目五"));
        mMenuList.add(new PopMenuInfo("条目六"));
        mMenuList.add(new PopMenuInfo("条目⑦"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(new PopMenuAdapter());
    }

    /**
     * 显示弹出菜单
     *
     * @param view the anchor view
     */
    public void showMenu(View view) {
        if (!this.isShowing() && view != null) {
            // Shifting up by the anchor's height lines the popup's top up with the anchor's top
            // instead of below it; nothing happens if it is already showing or there is no anchor.
            this.showAsDropDown(view, 0, -view.getHeight());
        }
    }


    /**
     * Menu entry: a null icon hides the icon, a null check hides the check box, and a non-null
     * check shows the box with that state.
     */
    public class PopMenuInfo {
        public PopMenuInfo(String title) {
            this.title = title;
        }

        public PopMenuInfo() {
        }

        public Integer icon;
        public String title;
        public Boolean check;
    }

    private class PopMenuAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return mMenuList == null ? 0 : mMenuList.size();
        }

        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_pop_menu, parent, false));
        }

        public void bindHolder(ViewHolder holder, int position) {
            final PopMenuInfo info = mMenuList.get(position);
            // Rows are recycled, so each branch sets visibility explicitly rather than relying on
            // the previous entry's state.
            if (info.icon == null) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(info.icon);
            }
            // A null or empty title becomes a single space, so the row still gets text.
            holder.title.setText(TextUtils.isEmpty(info.title) ? " " : info.title);
            if (info.check == null) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(info.check);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored state along with the box, so the next bind shows the same
                    // value.
                    info.check = !info.check;
                }
            });
            // Dividers appear only between rows, hidden under the last one.
            holder.divider.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView title;
            private CheckBox checkBox;
            private View divider;

            public ViewHolder(View itemView) {
                super(itemView);
                // Icon and title ids come from the support library's resource class, while the
                // check box and divider use the app's own ids.
                icon = itemView.findViewById(android.support.v4.R.id.icon);
                title = itemView.findViewById(android.support.v4.R.id.title);
                checkBox = itemView.findViewById(R.id.checkbox);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }
}
