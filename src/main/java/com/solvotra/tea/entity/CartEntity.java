package com.solvotra.tea.entity;

import java.util.List;

/**
 * The cart: its rows, the selected rec_ids and the total of the selection.
 */
public class CartEntity {
    public static class CartGoods {
        public String rec_id;
        public String goods_id;
        public String goods_name;
        public String goods_img;
        public String app_price;
        public String goods_spec_name;
        /**
         * Quantities and prices arrive as strings and need parsing before arithmetic.
         */
        public String goods_number;
    }

    public List<CartGoods> carts_list;
    public int carts_count;
    /**
     * rec_ids of the selected rows; total_amount covers only these.
     */
    public List<String> rec_ids_array;
    public String total_amount;
}
