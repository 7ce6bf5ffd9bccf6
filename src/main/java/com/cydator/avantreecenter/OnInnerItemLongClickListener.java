/*
 * Callback for a long press on an inner tree row, given its node and position.
 */
package com.cydator.avantreecenter;

import android.view.View;
import android.widget.AdapterView;

public interface OnInnerItemLongClickListener<T extends Node<T>> {

    void onLongClick(T node, AdapterView<?> adapterView, View targetView,int position);
}
