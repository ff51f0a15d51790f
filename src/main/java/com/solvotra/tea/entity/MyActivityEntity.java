/*
 * Exposes active_list as ArticleEntity.Article items, together with page_total, through the
 * IPageData paging interface.
 */
package com.solvotra.tea.entity;

import com.common.dxlib.page.IPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MyActivityEntity implements IPageData<ArticleEntity.Article> {
    public int page_total;
    public List<ArticleEntity.Article> active_list;
    @Override
    public int getPageTotal() {
        return page_total;
    }

    @NotNull
    @Override
    public List<ArticleEntity.Article> getListData() {
        return active_list;
    }
}
