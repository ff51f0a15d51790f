package com.solvotra.tea.entity;

import java.util.List;

/**
 * The user's coupons: usable, used and expired. Dates are in seconds, hence long.
 */
public class BonusEntity {
    public static class Bonus {
        public int bonus_id;
        public int type_money;
        public String type_name;
        public String bonus_description;
        /**
         * In seconds, not millis: multiply by 1000 before making a Date, e.g. 1 becomes 1000.
         */
        public long start_date;
        public long end_date;

        /**
         * The coupon's type name is the picker label.
         */
        public String getPickerViewText() {
            return type_name;
        }
    }

    public List<Bonus> bonus_list;
    public List<Bonus> used_bonus_list;
    public List<Bonus> timeout_bonus_list;
}
