package com.solvotra.tea.entity;

import java.util.List;

/**
 * Article categories, one tab each.
 */
public class ArticleCatEntity {
    public static class Cat {
        public String cat_id;
        public String cat_name;
    }

    /**
     * Null until set; a reader must allow for an absent list.
     */
    public List<Cat> cat_list;
}
