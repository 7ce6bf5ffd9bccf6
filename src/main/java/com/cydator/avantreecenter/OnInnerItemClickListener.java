/*
 * Callback for a click on an inner tree row, given its node and position.
 */
package com.cydator.avantreecenter;

import android.view.View;
import android.widget.AdapterView;

public interface OnInnerItemClickListener<T extends Node<T>> {

    void onClick(T node, AdapterView<?> parent,View view,int position);
}
