package com.cydator.avantreecenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a TreeListAdapter. A node's parent is the node whose id is its pId and whose level is
 * one lower, so a level 0 node is a root whatever its pId.
 */
public class Node<T extends Node<T>> {
    int id;
    int pId;
    int level;
    boolean isExpand;
    boolean isChoosed;
    final List<T> children = new ArrayList<>();

    public Node(int id, int pId, int level, boolean isExpand, boolean isChoosed) {
        this.id = id;
        this.pId = pId;
        this.level = level;
        this.isExpand = isExpand;
        this.isChoosed = isChoosed;
    }

    public int getLevel() {
        return level;
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }
}
