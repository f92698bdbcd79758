/*
 * Backs a ListView with a list and one row layout, reusing recycled rows: getView inflates a row
 * only when none is handed in, keeps an ItemHolder in the row's tag, stores the row's position in
 * the holder and then calls the subclass's convert to fill it. ItemHolder caches each child view
 * it looks up by id, so convert can set text, colours, images and clicks without searching the row
 * again each time.
 */
package com.belmelix.colourmedia.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A list adapter over one item layout; subclasses fill each row in convert.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {
    private final List<T> data;
    private final int layoutId;

    public ListDataAdapter(List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    public abstract void convert(ItemHolder holder, T item);

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A recycled row already carries its holder in the tag; only a new row is inflated, with
        // attachToRoot false because the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Set before convert so that convert can compare getPosition with a selected index;
        // otherwise a recycled holder would keep the position of the row it last showed.
        holder.position = position;
        convert(holder, getItem(position));
        return convertView;
    }

    public static class ItemHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();
        private int position;

        ItemHolder(View itemView) {
            this.itemView = itemView;
        }

        public View findView(int id) {
            View view = views.get(id);
            // The first call for an id searches the row's view tree; later calls for the same
            // recycled row reuse the stored view.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public int getPosition() {
            return position;
        }

        public void setText(int id, CharSequence text) {
            ((TextView) findView(id)).setText(text);
        }

        public void setTextColor(int id, int color) {
            ((TextView) findView(id)).setTextColor(color);
        }

        public void setVisibility(int id, int visibility) {
            findView(id).setVisibility(visibility);
        }

        public void setImageRes(int id, int resId) {
            ((ImageView) findView(id)).setImageResource(resId);
        }

        public void setBackgroundRes(int id, int resId) {
            findView(id).setBackgroundResource(resId);
        }

        public void setOnClick(int id, View.OnClickListener listener) {
            findView(id).setOnClickListener(listener);
        }
    }
}
