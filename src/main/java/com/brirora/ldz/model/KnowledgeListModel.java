/*
 * Models one root knowledge point for the wrong-book drawer, together with its child points. Both
 * levels carry a name, a size, an id, a parent_id and a client-side selection flag. The root's id
 * and parent_id, and the child's parent_id, have setters but no getters.
 */
package com.brirora.ldz.model;

import java.util.List;

/**
 * A root of the knowledge tree in the wrong-book drawer, built on the client, with its children.
 */
public class KnowledgeListModel {
    private String name;
    private int size;
    private int id;
    private int parent_id;
    /**
     * Selection state of the drawer, kept on the object itself.
     */
    private boolean isselect;
    /**
     * Null until setChildlist is called; the getter returns this same list, so edits made through
     * it change the model.
     */
    private List<KnowledgeListchildModel> childlist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    public List<KnowledgeListchildModel> getChildlist() {
        return childlist;
    }

    public void setChildlist(List<KnowledgeListchildModel> childlist) {
        this.childlist = childlist;
    }

    /**
     * A child has no list of its own, so the tree built here is at most two levels deep.
     */
    public static class KnowledgeListchildModel {
        private String name;
        private int size;
        private int id;
        private int parent_id;
        private boolean isselect;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public boolean isIsselect() {
            return isselect;
        }

        public void setIsselect(boolean isselect) {
            this.isselect = isselect;
        }
    }
}
