package com.solvotra.tea.entity;

import com.common.dxlib.page.IPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One page of collected articles; rec_id of each item is the collection id.
 */
public class ArticleCollectionEntity implements IPageData<HomeEntity.Article> {
    public int page_total;
    public List<HomeEntity.Article> collection_list;

    /**
     * These two getters give page_total and collection_list to the paging code.
     */
    @Override
    public int getPageTotal() {
        return page_total;
    }

    @NotNull
    @Override
    public List<HomeEntity.Article> getListData() {
        return collection_list;
    }
}
