/*
 * Holds a category's article page as the IPageData contract expects: getPageTotal reports
 * page_total and getListData hands back article_list.
 */
package com.solvotra.tea.entity;

import com.common.dxlib.page.IPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One page of articles of a category.
 */
public class ArticleEntity implements IPageData<ArticleEntity.Article> {
    /**
     * One list row; every field is a string, counts included.
     */
    public static class Article {
        public String article_id;
        public String title;
        public String description;
        public String file_url;
        public String cat_name;
        public String news_click;
        public String comment_count;
    }

    public int page_total;
    public List<Article> article_list;

    @Override
    public int getPageTotal() {
        return page_total;
    }

    @NotNull
    @Override
    public List<Article> getListData() {
        return article_list;
    }
}
