/*
 * Flattens the goods id, product id and quantity into a Parcel and reads them back in the same
 * field order, with CREATOR rebuilding instances.
 */
package com.solvotra.tea.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A direct buy: sent to OrderActivity as an extra and to the server as JSON (goods).
 */
public class BuyActionGoods implements Parcelable {
    public String goods_id;
    public String product_id;
    public int goods_number;

    public BuyActionGoods() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping the two strings would mix up
     * goods_id and product_id without any error.
     */
    protected BuyActionGoods(Parcel in) {
        this.goods_id = in.readString();
        this.product_id = in.readString();
        this.goods_number = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.goods_id);
        dest.writeString(this.product_id);
        dest.writeInt(this.goods_number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel the class.
     */
    public static final Creator<BuyActionGoods> CREATOR = new Creator<BuyActionGoods>() {
        @Override
        public BuyActionGoods createFromParcel(Parcel source) {
            return new BuyActionGoods(source);
        }

        @Override
        public BuyActionGoods[] newArray(int size) {
            return new BuyActionGoods[size];
        }
    };
}
