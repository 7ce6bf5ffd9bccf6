/*
 * Builds the tree once, in the constructor, by linking every node of the flat list to its parent's
 * children list. It then keeps `visible`, the rows currently shown, in display order. `visible` is
 * the one piece of state that getCount, getItem, getView and onItemClick all index by position. It
 * is rebuilt from the roots after every expand or collapse. Rows get their views from holders made
 * by the subclass's getHolder. Each holder is stored in its view's tag so that recycled views
 * reuse it.
 */
package com.cydator.avantreecenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a flat list of nodes as a tree in a ListView: the roots, and the children of every
 * expanded node that is itself shown. Tapping a node with children expands or collapses it;
 * tapping a leaf goes to the inner-item listener.
 */
public abstract class TreeListAdapter<T extends Node<T>> extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final List<T> roots = new ArrayList<>();
    private final List<T> visible = new ArrayList<>();
    private OnInnerItemClickListener<T> innerItemClickListener;

    /**
     * For each node, the whole list is scanned for its parent, so n nodes cost n² comparisons. The
     * loop does not stop at a match, so when two nodes qualify, the later one in the list wins.
     * Children are appended in input order, which is the order they are shown. For example, with
     * (id 1, pId 0, level 0) and (id 2, pId 1, level 1), node 2 goes under node 1. A node whose
     * parent is absent becomes a root at any level.
     */
    public TreeListAdapter(ListView listView, List<T> nodes) {
        for (T node : nodes) {
            T parent = null;
            for (T candidate : nodes) {
                if (candidate.id == node.pId && candidate.level == node.level - 1) {
                    parent = candidate;
                }
            }
            if (parent == null) {
                roots.add(node);
            } else {
                parent.children.add(node);
            }
        }
        // The rows are computed before the adapter is attached, so the ListView sees the right
        // count from its first query.
        showVisible();
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Holds one row's views: createView builds them, onBind fills them for a node.
     */
    public abstract static class Holder<T> {
        public abstract View createView();

        public abstract void onBind(T node, int position);
    }

    protected abstract Holder<T> getHolder(int position);

    public void setOnInnerItemClickListener(OnInnerItemClickListener<T> listener) {
        innerItemClickListener = listener;
    }

    /**
     * The list is cleared and rebuilt depth-first, so each node is followed directly by its shown
     * descendants. For example, if root A is expanded with children B and C, and B is collapsed
     * with child D, the rows are A, B, C.
     */
    private void showVisible() {
        visible.clear();
        addVisible(roots);
    }

    private void addVisible(List<T> nodes) {
        for (T node : nodes) {
            visible.add(node);
            // A collapsed node hides its whole subtree, whatever the isExpand flags further down.
            if (node.isExpand) {
                addVisible(node.children);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index `visible`. After a toggle, the positions of the rows below the tapped
        // one shift.
        T node = visible.get(position);
        if (node.hasChild()) {
            node.isExpand = !node.isExpand;
            showVisible();
            // The ListView re-reads the count and rows only after this call, so the rebuild must
            // come first.
            notifyDataSetChanged();
        } else if (innerItemClickListener != null) {
            // A tap on a leaf with no listener set does nothing.
            innerItemClickListener.onClick(node, parent, view, position);
        }
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public T getItem(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a node's id changes when rows above it expand or
        // collapse.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder<T> holder;
        // getHolder is consulted only when a new view is made. A recycled view keeps the holder it
        // was created with, whatever position it is later bound to.
        if (convertView == null) {
            holder = getHolder(position);
            convertView = holder.createView();
            convertView.setTag(holder);
        } else {
            holder = (Holder<T>) convertView.getTag();
        }
        holder.onBind(getItem(position), position);
        return convertView;
    }
}
