/*
 * Holds a home page payload: one bar ad, lists of focus ads, categories, articles, goods and
 * recommendations, each as a plain public-field class with no behaviour.
 */
package com.solvotra.tea.entity;

import java.util.List;

public class HomeEntity {

    public static class Cat{
        public String en;
        public String cat_name;
        public String pic;
        public String link_url;
    }

    public static class Article{
        public String rec_id;
        public String title;
        public String description;
        public String article_id;
        public String file_url;
    }

    public static class Goods{
        public String goods_id;
        public String goods_name;
        public String goods_sn;
        public String cat_id;
        public int is_hot;
        public int is_new;
        public String goods_img;
        public String app_price;
        public String sold_num;
    }

    public static class Recommend{
        public String goods_id;
        public String goods_name;
        public String goods_img;
        public String seller_note;
        public String app_price;
    }

    /**
     * AD pairs a picture with a link_url and an int link_type; the same class serves both the
     * single bar_ads entry and the focus_ads list.
     */
    public static class AD{
        public String pic;
        public String link_url;
        public int link_type;
    }
    public AD bar_ads;
    public List<Article> article;
    public List<Goods> goods_list;
    public List<Cat> category_list;
    public List<AD> focus_ads;
    public List<Recommend> recommend_list;
}
