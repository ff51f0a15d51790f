/*
 * Holds a single token string and nothing else.
 */
package com.solvotra.tea.entity;

public class TokenEntity {

    public String token;
}
