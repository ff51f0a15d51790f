/*
 * Makes a created order Parcelable: the order number, amount and payment entries are written and
 * read back in the same order, and CREATOR rebuilds the object on the other side.
 */
package com.solvotra.tea.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A created order, handed to OrderResultActivity; the first payment entry picks the channel.
 */
public class CreateOrderEntity implements Parcelable {
    public String order_sn;
    public String order_amount;
    public List<OrderEntity.PayTypeArrayBean> default_order_payment;

    public CreateOrderEntity() {
    }

    protected CreateOrderEntity(Parcel in) {
        this.order_sn = in.readString();
        this.order_amount = in.readString();
        // createTypedArrayList needs PayTypeArrayBean's CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        this.default_order_payment = in.createTypedArrayList(OrderEntity.PayTypeArrayBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_sn);
        dest.writeString(this.order_amount);
        // Each entry is written by PayTypeArrayBean's own writeToParcel.
        dest.writeTypedList(this.default_order_payment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CreateOrderEntity> CREATOR = new Creator<CreateOrderEntity>() {
        @Override
        public CreateOrderEntity createFromParcel(Parcel source) {
            return new CreateOrderEntity(source);
        }

        @Override
        public CreateOrderEntity[] newArray(int size) {
            return new CreateOrderEntity[size];
        }
    };
}
