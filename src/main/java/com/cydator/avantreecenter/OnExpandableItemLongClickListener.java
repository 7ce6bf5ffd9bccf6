/*
 * Callback for a long press on an expandable tree row, given its node and position.
 */
package com.cydator.avantreecenter;

import android.view.View;
import android.widget.AdapterView;

public interface OnExpandableItemLongClickListener<T extends Node<T>> {

    void onExpandableItemLongClick(T node, AdapterView<?> adapterView, View targetView,int pos);
}
