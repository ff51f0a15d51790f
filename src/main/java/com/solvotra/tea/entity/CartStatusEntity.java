package com.solvotra.tea.entity;

import java.util.List;

/**
 * Cart selection and total after a change, check or delete.
 */
public class CartStatusEntity {
    /**
     * Replaces CartEntity's selection and total after each change.
     */
    public List<String> rec_ids_array;
    public String total_amount;
}
