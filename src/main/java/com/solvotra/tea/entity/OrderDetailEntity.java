/*
 * Holds one order's detail: an OrderInfo with order, payment, shipping and amount fields, all
 * strings except is_comment, plus the ordered goods.
 */
package com.solvotra.tea.entity;

import java.util.List;

public class OrderDetailEntity {

    public static class OrderInfo{
        public String order_id;
        public String order_sn;
        public String add_time;
        public String order_status;
        public String order_address;
        public String consignee;
        public String order_tel;
        public String pay_id;
        public String shipping_name;
        public String invoice_no;
        public String ordinary_goods_prices;
        public String specialty_goods_prices;
        public String goods_amount;
        public String shipping_fee;
        public String user_discount_price;
        public String shipping_fee_discount;
        public String integral_money;
        public String bonus;
        public String payment_discount_price;
        public String order_amount;
        public String deposit;
        public int is_comment;
    }

    public OrderInfo order_info;
    /**
     * Reuses MyOrderEntity.Order.Goods, so any change to that class also changes the items held
     * here.
     */
    public List<MyOrderEntity.Order.Goods> goods_list;
}
