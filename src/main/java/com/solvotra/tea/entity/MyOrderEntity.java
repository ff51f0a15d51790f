/*
 * Wraps orders for the IPageData paging interface: getPageTotal returns page_total and getListData
 * returns order_list. Each Order holds order, payment, shipping and amount fields plus its own
 * list of ordered Goods.
 */
package com.solvotra.tea.entity;

import com.common.dxlib.page.IPageData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MyOrderEntity implements IPageData<MyOrderEntity.Order> {

    public int page_total;

    @Override
    public int getPageTotal() {
        return page_total;
    }

    /**
     * Declared with a raw List return type, but returns order_list, whose elements are Order.
     */
    @NotNull
    @Override
    public List getListData() {
        return order_list;
    }

    public static class Order{
        public String order_id;
        public String order_sn;
        public String add_time;
        public String order_status;
        public String order_address;
        public String deposit;
        public String consignee;
        public String order_tel;
        public String pay_code;
        public String pay_id;
        public String pay_name;
        public String shipping_name;
        public String invoice_no;
        public String ordinary_goods_prices;
        public String specialty_goods_prices;
        public String goods_amount;
        public String shipping_fee;
        /**
         * Discounts and bonus here are doubles while the other amounts stay strings;
         * OrderDetailEntity.OrderInfo keeps all of these as strings.
         */
        public double user_discount_price;
        public double shipping_fee_discount;
        public String integral_money;
        public double bonus;
        public double payment_discount_price;
        public String order_amount;
        public int is_comment;

        public static class Goods{
            public String goods_id;
            public String goods_name;
            public String goods_attr;
            public String goods_img;
            public String goods_number;
            public String app_price;
            public int is_comment;
        }

        public List<Goods> goods_list;
    }


    public List<Order> order_list;
}
