package com.solvotra.tea.entity;

import com.common.dxlib.page.IPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One page of collected goods; rec_id is the collection id sent when removing one.
 */
public class GoodsCollectionEntity implements IPageData<GoodsCollectionEntity.Goods> {
    public static class Goods {
        public String rec_id;
        public String goods_id;
        public String goods_name;
        public String goods_img;
        public String app_price;
    }

    public int page_total;
    public List<Goods> collection_list;

    @Override
    public int getPageTotal() {
        return page_total;
    }

    @NotNull
    @Override
    public List<Goods> getListData() {
        return collection_list;
    }
}
