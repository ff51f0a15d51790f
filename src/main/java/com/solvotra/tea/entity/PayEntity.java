/*
 * Groups payment data: a pay_id, the alipay_string and union_string strings, the PayString and
 * WftPay objects, and an AfterSettlementAd. Of the nested classes only AfterSettlementAd is
 * Serializable, so only it can go through Java serialization.
 */
package com.solvotra.tea.entity;

import java.io.Serializable;

public class PayEntity {

    public static class AfterSettlementAd implements Serializable {
        public int type;
        public String link_url; //网页地址
        public String order_id; //订单id
        public String img_url;
    }

    public static class PayString{

        public String wxpackage;
        public String appid;
        public String sign;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
    }

    public static class WftPay{
        public String token_id;
        public String app_id;
    }
    public String pay_id;
    public String alipay_string;
    public PayString wxpay_string;
    public AfterSettlementAd after_settlement_ad;
    public String union_string;
    public WftPay wftpay_string;
}
