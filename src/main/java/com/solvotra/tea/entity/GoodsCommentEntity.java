package com.solvotra.tea.entity;

import com.common.dxlib.page.IPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One page of a goods' comments, reusing GoodsDetailEntity.Comment as the item type.
 */
public class GoodsCommentEntity implements IPageData<GoodsDetailEntity.Comment> {
    public int page_total;
    public List<GoodsDetailEntity.Comment> comment_list;

    @Override
    public int getPageTotal() {
        return page_total;
    }

    @NotNull
    @Override
    public List<GoodsDetailEntity.Comment> getListData() {
        return comment_list;
    }
}
