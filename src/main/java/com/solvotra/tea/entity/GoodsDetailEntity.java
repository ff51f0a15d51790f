/*
 * Models one product's detail data and lets the whole tree be flattened into an Android Parcel and
 * rebuilt. The outer object holds a GoodsInfo, a comment count, lists of Comment, Param and image
 * strings, a Standard that groups Spec options, and description strings, and every nested class is
 * Parcelable too. Writing runs top-down: the outer writeToParcel hands nested objects to the
 * Parcel, which calls their own writeToParcel. Reading reverses this through each CREATOR and
 * protected Parcel constructor. A Parcel stores values without names, so every class must read its
 * fields in exactly the order and types it wrote them.
 */
package com.solvotra.tea.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailEntity implements Parcelable{

    /**
     * Core product fields. Prices, counts, ids and most flags are kept as strings, so callers must
     * parse them before doing arithmetic; only is_collection, the four is_* flags at the end and
     * the two promotion dates are numeric.
     */
    public static class GoodsInfo implements Parcelable{
        public String goods_id;
        public String goods_sn;
        public String cat_id;
        public String goods_name;
        public String seller_note;
        public String app_price;
        public String market_price;
        public String deposit;
        public String sold_num;
        public String is_special;
        /**
         * Unlike is_special just above, this flag is an int and travels with writeInt/readInt;
         * changing its type means changing both parcel methods at the same position.
         */
        public int is_collection;
        public String collection_id;
        public String special_type;
        public String special_id;
        public String referer_type;
        public String zt_id;
        public String goods_attr;
        public String is_free_shipping;
        public String remaining_time;
        public String user_reduction;
        public String user_price;
        public String pay_points;
        public String payment_reduction;
        public String easemob_url;
        public String goods_img;
        public String promote_price;
        /**
         * Promotion start and end are longs and use writeLong/readLong; nothing in this class
         * compares them.
         */
        public long promote_start_date;
        public long promote_end_date;
        public int is_new;
        public int is_hot;
        public int is_vedio;
        public int is_pro;

        /**
         * Returns 0 because no field is a file descriptor, so no special contents flag is needed.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes all 32 fields in declaration order, each with the call matching its Java type;
         * the protected constructor below must read them back with the paired read call in this
         * same sequence, since a single skipped or swapped entry shifts every later value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.goods_id);
            dest.writeString(this.goods_sn);
            dest.writeString(this.cat_id);
            dest.writeString(this.goods_name);
            dest.writeString(this.seller_note);
            dest.writeString(this.app_price);
            dest.writeString(this.market_price);
            dest.writeString(this.deposit);
            dest.writeString(this.sold_num);
            dest.writeString(this.is_special);
            dest.writeInt(this.is_collection);
            dest.writeString(this.collection_id);
            dest.writeString(this.special_type);
            dest.writeString(this.special_id);
            dest.writeString(this.referer_type);
            dest.writeString(this.zt_id);
            dest.writeString(this.goods_attr);
            dest.writeString(this.is_free_shipping);
            dest.writeString(this.remaining_time);
            dest.writeString(this.user_reduction);
            dest.writeString(this.user_price);
            dest.writeString(this.pay_points);
            dest.writeString(this.payment_reduction);
            dest.writeString(this.easemob_url);
            dest.writeString(this.goods_img);
            dest.writeString(this.promote_price);
            dest.writeLong(this.promote_start_date);
            dest.writeLong(this.promote_end_date);
            dest.writeInt(this.is_new);
            dest.writeInt(this.is_hot);
            dest.writeInt(this.is_vedio);
            dest.writeInt(this.is_pro);
        }

        /**
         * Leaves strings null and numbers 0, so an instance can be built empty and filled field by
         * field.
         */
        public GoodsInfo(){}

        /**
         * Rebuilds a GoodsInfo from the Parcel's current position; for example, reading
         * seller_note before goods_name would put each value in the other's field without any
         * error.
         */
        protected GoodsInfo(Parcel in) {
            this.goods_id = in.readString();
            this.goods_sn = in.readString();
            this.cat_id = in.readString();
            this.goods_name = in.readString();
            this.seller_note = in.readString();
            this.app_price = in.readString();
            this.market_price = in.readString();
            this.deposit = in.readString();
            this.sold_num = in.readString();
            this.is_special = in.readString();
            this.is_collection = in.readInt();
            this.collection_id = in.readString();
            this.special_type = in.readString();
            this.special_id = in.readString();
            this.referer_type = in.readString();
            this.zt_id = in.readString();
            this.goods_attr = in.readString();
            this.is_free_shipping = in.readString();
            this.remaining_time = in.readString();
            this.user_reduction = in.readString();
            this.user_price = in.readString();
            this.pay_points = in.readString();
            this.payment_reduction = in.readString();
            this.easemob_url = in.readString();
            this.goods_img = in.readString();
            this.promote_price = in.readString();
            this.promote_start_date = in.readLong();
            this.promote_end_date = in.readLong();
            this.is_new = in.readInt();
            this.is_hot = in.readInt();
            this.is_vedio = in.readInt();
            this.is_pro = in.readInt();
        }

        /**
         * Factory the Parcel looks up when it meets a GoodsInfo, as in readParcelable on the outer
         * class; newArray only sizes an empty array.
         */
        public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
            @Override
            public GoodsInfo createFromParcel(Parcel source) {
                return new GoodsInfo(source);
            }

            @Override
            public GoodsInfo[] newArray(int size) {
                return new GoodsInfo[size];
            }
        };
    }
    /**
     * One user review: author details, the review and reply text, and a list of image strings.
     */
    public static class Comment implements Parcelable{
        public String user_name;
        public String avatar;
        public String rank_name;
        public String region;
        public String user_comment;
        public String official_reply;
        public List<String> comment_img_list;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.user_name);
            dest.writeString(this.avatar);
            dest.writeString(this.rank_name);
            dest.writeString(this.region);
            dest.writeString(this.user_comment);
            dest.writeString(this.official_reply);
            // writeStringList stores a count followed by each string, and createStringArrayList in
            // the constructor is its matching read.
            dest.writeStringList(this.comment_img_list);
        }

        public Comment(){}

        /**
         * Reads the six strings and then the image list, mirroring writeToParcel step for step.
         */
        protected Comment(Parcel in) {
            this.user_name = in.readString();
            this.avatar = in.readString();
            this.rank_name = in.readString();
            this.region = in.readString();
            this.user_comment = in.readString();
            this.official_reply = in.readString();
            this.comment_img_list = in.createStringArrayList();
        }

        public static final Creator<Comment> CREATOR = new Creator<Comment>() {
            @Override
            public Comment createFromParcel(Parcel source) {
                return new Comment(source);
            }

            @Override
            public Comment[] newArray(int size) {
                return new Comment[size];
            }
        };
    }
    /**
     * A single attribute name and value pair.
     */
    public static class Param implements Parcelable{
        public String attr_name;
        public String attr_value;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.attr_name);
            dest.writeString(this.attr_value);
        }

        public Param(){}

        protected Param(Parcel in) {
            this.attr_name = in.readString();
            this.attr_value = in.readString();
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel source) {
                return new Param(source);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };
    }
    /**
     * Named group of selectable options, with values holding the Spec entries.
     */
    public static class Standard implements Parcelable{
        public String name;
        public List<Spec> values;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeTypedList writes each Spec without its class name, which is why the constructor
         * must rebuild the list with createTypedArrayList and Spec.CREATOR rather than a class
         * loader.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeTypedList(this.values);
        }

        public Standard(){}

        protected Standard(Parcel in) {
            this.name = in.readString();
            this.values = in.createTypedArrayList(Spec.CREATOR);
        }

        public static final Creator<Standard> CREATOR = new Creator<Standard>() {
            @Override
            public Standard createFromParcel(Parcel source) {
                return new Standard(source);
            }

            @Override
            public Standard[] newArray(int size) {
                return new Standard[size];
            }
        };
    }

    /**
     * One option inside a Standard, tied to goods and product ids and carrying attr_pic,
     * attr_price and user_price strings.
     */
    public static class Spec implements Parcelable{
        public String attr_value;
        public String goods_id;
        public String product_id;
        public String product_sn;
        public String attr_pic;
        public String attr_price;
        public String user_price;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.attr_value);
            dest.writeString(this.goods_id);
            dest.writeString(this.product_id);
            dest.writeString(this.product_sn);
            dest.writeString(this.attr_pic);
            dest.writeString(this.attr_price);
            dest.writeString(this.user_price);
        }

        public Spec(){}

        /**
         * Reads the seven strings in the order writeToParcel wrote them.
         */
        protected Spec(Parcel in) {
            this.attr_value = in.readString();
            this.goods_id = in.readString();
            this.product_id = in.readString();
            this.product_sn = in.readString();
            this.attr_pic = in.readString();
            this.attr_price = in.readString();
            this.user_price = in.readString();
        }

        public static final Creator<Spec> CREATOR = new Creator<Spec>() {
            @Override
            public Spec createFromParcel(Parcel source) {
                return new Spec(source);
            }

            @Override
            public Spec[] newArray(int size) {
                return new Spec[size];
            }
        };
    }
    /**
     * Nested product data, parcelled as a whole object together with its class name.
     */
    public GoodsInfo goods_info;
    /**
     * comment_count is a string kept apart from comment_list, so nothing here makes it equal the
     * list's size.
     */
    public String comment_count;
    public List<Comment> comment_list;
    public List<String> goods_gallery;
    public List<Param> goods_params;
    public Standard standard;
    public List<String> goods_description;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven entries in a fixed order: the two nested objects via writeParcelable, the
     * Comment and Param lists via writeList, the count via writeString, and the gallery and
     * description via writeStringList; the reading constructor follows the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.goods_info, flags);
        dest.writeString(this.comment_count);
        // writeList tags each element with its type, so Parcelable items carry their class name
        // and are read back with a class loader rather than with a CREATOR passed in.
        dest.writeList(this.comment_list);
        dest.writeStringList(this.goods_gallery);
        dest.writeList(this.goods_params);
        dest.writeParcelable(this.standard, flags);
        dest.writeStringList(this.goods_description);
    }

    public GoodsDetailEntity(){}

    /**
     * Reads back in write order. writeParcelable and writeList store class names, so each read
     * needs a class loader that can resolve GoodsInfo, Comment, Param or Standard.
     */
    protected GoodsDetailEntity(Parcel in) {
        this.goods_info = in.readParcelable(GoodsInfo.class.getClassLoader());
        this.comment_count = in.readString();
        // readList appends into the list it is given, so a new ArrayList is created first;
        // comment_list therefore always holds a list object once this constructor has run.
        this.comment_list = new ArrayList<Comment>();
        in.readList(this.comment_list, Comment.class.getClassLoader());
        this.goods_gallery = in.createStringArrayList();
        // Same pattern as comment_list.
        this.goods_params = new ArrayList<Param>();
        in.readList(this.goods_params, Param.class.getClassLoader());
        this.standard = in.readParcelable(Standard.class.getClassLoader());
        this.goods_description = in.createStringArrayList();
    }

    /**
     * Entry point the Parcel uses to rebuild a GoodsDetailEntity, delegating to the protected
     * constructor.
     */
    public static final Creator<GoodsDetailEntity> CREATOR = new Creator<GoodsDetailEntity>() {
        @Override
        public GoodsDetailEntity createFromParcel(Parcel source) {
            return new GoodsDetailEntity(source);
        }

        @Override
        public GoodsDetailEntity[] newArray(int size) {
            return new GoodsDetailEntity[size];
        }
    };
}
