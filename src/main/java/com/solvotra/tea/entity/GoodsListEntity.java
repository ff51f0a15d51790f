/*
 * Holds one page of goods with category links and hands it to the IPageData paging interface
 * through page_total and goods_list.
 */
package com.solvotra.tea.entity;

import com.common.dxlib.page.IPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoodsListEntity implements IPageData<GoodsListEntity.Goods>{
    public static class Goods{
        public String rec_id;
        public String goods_id;
        public String goods_name;
        public String goods_img;
        public int is_hot;
        public int is_new;
        public int is_pro;
        public String app_price;
        public String sold_num;


    }

    public static class Cat{
        public String link_url;
        public String cat_name;
    }

    public String link_url;
    public List<Cat> cat_list;
    public List<Goods> goods_list;
    public int page_total;

    @Override
    public int getPageTotal() {
        return page_total;
    }

    @NotNull
    @Override
    public List<Goods> getListData() {
        // Returns the goods_list reference itself, so changes made through the returned list
        // change this entity's list.
        return goods_list;
    }
}
