package com.solvotra.tea.entity;

/**
 * Session state from /token/base. carts_count may be absent (null).
 */
public class DeviceDataEntity {
    public int is_login;
    /**
     * Integer, not int, so an absent count stays null instead of becoming 0.
     */
    public Integer carts_count;
}
