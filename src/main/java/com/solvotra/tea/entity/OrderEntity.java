/*
 * Holds order data: a total, an address, bonus entries, cart goods and the payment types.
 * OrderEntity itself is not Parcelable, but its two nested beans, PayTypeArrayBean and
 * AddressBean, are, so either can be flattened into an Android Parcel alone and rebuilt through
 * its CREATOR. Both beans keep private fields behind getters and setters and write and read them
 * in one fixed order. The outer class mixes public fields with accessors and keeps only
 * pay_type_array private.
 */
package com.solvotra.tea.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderEntity {

    /**
     * One payment option with a name, an int pay_id, a code, double shipping fee and discount
     * values and a discount message; all six are private and reached through the accessors below.
     */
    public static class PayTypeArrayBean implements Parcelable {

        private String pay_name;
        private double app_shipping_fee;
        private int pay_id;
        private double discount;
        private String discount_msg;
        private String pay_code;

        /**
         * The accessors only read or assign a field; none validates or converts, so for example
         * setDiscount stores a negative number unchanged.
         */
        public String getPay_name() {
            return pay_name;
        }

        public void setPay_name(String pay_name) {
            this.pay_name = pay_name;
        }

        public double getApp_shipping_fee() {
            return app_shipping_fee;
        }

        public void setApp_shipping_fee(double app_shipping_fee) {
            this.app_shipping_fee = app_shipping_fee;
        }

        public int getPay_id() {
            return pay_id;
        }

        public void setPay_id(int pay_id) {
            this.pay_id = pay_id;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public String getDiscount_msg() {
            return discount_msg;
        }

        public void setDiscount_msg(String discount_msg) {
            this.discount_msg = discount_msg;
        }

        public String getPay_code() {
            return pay_code;
        }

        public void setPay_code(String pay_code) {
            this.pay_code = pay_code;
        }

        /**
         * Returns 0 as no field is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes six values in declaration order with type-matched calls: three writeString, two
         * writeDouble and one writeInt. The Parcel constructor must read in this exact sequence,
         * or an int would be read where a double was written and every later value would shift.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pay_name);
            dest.writeDouble(this.app_shipping_fee);
            dest.writeInt(this.pay_id);
            dest.writeDouble(this.discount);
            dest.writeString(this.discount_msg);
            dest.writeString(this.pay_code);
        }

        public PayTypeArrayBean() {
        }

        /**
         * Reads the six values back in write order; for example pay_id is the third read, matching
         * writeInt as the third write.
         */
        protected PayTypeArrayBean(Parcel in) {
            this.pay_name = in.readString();
            this.app_shipping_fee = in.readDouble();
            this.pay_id = in.readInt();
            this.discount = in.readDouble();
            this.discount_msg = in.readString();
            this.pay_code = in.readString();
        }

        /**
         * Factory used when a Parcel rebuilds a PayTypeArrayBean, singly or inside a list.
         */
        public static final Parcelable.Creator<PayTypeArrayBean> CREATOR = new Parcelable.Creator<PayTypeArrayBean>() {
            @Override
            public PayTypeArrayBean createFromParcel(Parcel source) {
                return new PayTypeArrayBean(source);
            }

            @Override
            public PayTypeArrayBean[] newArray(int size) {
                return new PayTypeArrayBean[size];
            }
        };
    }

    /**
     * total_amount is public and also has a getter and setter, so it can be reached either way;
     * being an int, it holds no fractional part.
     */
    public int total_amount;
    public AddressBean address;
    public List<BonusEntity.Bonus> bonus_list;
    public List<CartEntity.CartGoods> goods_list;
    /**
     * The only private field of the outer class, reachable through getPay_type_array and
     * setPay_type_array.
     */
    private List<PayTypeArrayBean> pay_type_array;

    public int getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public List<BonusEntity.Bonus> getBonus_list() {
        return bonus_list;
    }

    public void setBonus_list(List<BonusEntity.Bonus> bonus_list) {
        this.bonus_list = bonus_list;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that modify it modify this entity's
     * list.
     */
    public List<PayTypeArrayBean> getPay_type_array() {
        return pay_type_array;
    }

    /**
     * Stores the given reference as is, so a later change to the caller's list shows through here.
     */
    public void setPay_type_array(List<PayTypeArrayBean> pay_type_array) {
        this.pay_type_array = pay_type_array;
    }

    public List<CartEntity.CartGoods> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<CartEntity.CartGoods> goods_list) {
        this.goods_list = goods_list;
    }

    /**
     * Address record that keeps province, city and district each next to a matching _text field,
     * plus the address line, consignee, mobile, address_id and an int is_default.
     */
    public static class AddressBean implements Parcelable {

        private String district;
        private String city;
        private String address;
        private String consignee;
        private String mobile;
        private String address_id;
        private String province_text;
        private String district_text;
        private String city_text;
        private String province;
        private int is_default;

        public int getIs_default() {
            return is_default;
        }

        public void setIs_default(int is_default) {
            this.is_default = is_default;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAddress_id() {
            return address_id;
        }

        public void setAddress_id(String address_id) {
            this.address_id = address_id;
        }

        public String getProvince_text() {
            return province_text;
        }

        public void setProvince_text(String province_text) {
            this.province_text = province_text;
        }

        public String getDistrict_text() {
            return district_text;
        }

        public void setDistrict_text(String district_text) {
            this.district_text = district_text;
        }

        public String getCity_text() {
            return city_text;
        }

        public void setCity_text(String city_text) {
            this.city_text = city_text;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public AddressBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the ten strings in declaration order and is_default last as an int. A Parcel
         * keeps no field names, so swapping city and district in only one of the two methods would
         * swap the two values silently.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.district);
            dest.writeString(this.city);
            dest.writeString(this.address);
            dest.writeString(this.consignee);
            dest.writeString(this.mobile);
            dest.writeString(this.address_id);
            dest.writeString(this.province_text);
            dest.writeString(this.district_text);
            dest.writeString(this.city_text);
            dest.writeString(this.province);
            dest.writeInt(this.is_default);
        }

        /**
         * Rebuilds the address by reading ten strings and then the int, the same order
         * writeToParcel used.
         */
        protected AddressBean(Parcel in) {
            this.district = in.readString();
            this.city = in.readString();
            this.address = in.readString();
            this.consignee = in.readString();
            this.mobile = in.readString();
            this.address_id = in.readString();
            this.province_text = in.readString();
            this.district_text = in.readString();
            this.city_text = in.readString();
            this.province = in.readString();
            this.is_default = in.readInt();
        }

        /**
         * Factory the Parcel calls to rebuild an AddressBean from its contents.
         */
        public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {
            @Override
            public AddressBean createFromParcel(Parcel source) {
                return new AddressBean(source);
            }

            @Override
            public AddressBean[] newArray(int size) {
                return new AddressBean[size];
            }
        };
    }
}
