package com.solvotra.tea.entity;

import java.util.List;

/**
 * A claimable coupon set; is_receive 1 means it was already claimed.
 */
public class GetBonusEntity {
    public String title;
    public int is_receive;
    public List<BonusEntity.Bonus> bonus_list;
}
