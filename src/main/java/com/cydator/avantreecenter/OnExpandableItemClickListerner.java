/*
 * Callback for a click on an expandable tree row, given its node and position.
 */
package com.cydator.avantreecenter;

import android.view.View;
import android.widget.AdapterView;

public interface OnExpandableItemClickListerner<T extends Node<T>> {

    void onExpandableItemClick(T node, AdapterView<?> parent,View view,int pos);
}
