/*
 * Plain record of one goods entry with price, name, image, a date string, a long current and
 * counts.
 */
package com.solvotra.tea.entity;

public class HistoryEntity {
    public String goods_id;
    public String app_price;
    public String goods_name;
    public String img_url;
    public String date;
    public long current;
    public String sold_num;
    public String comment_count;
}
