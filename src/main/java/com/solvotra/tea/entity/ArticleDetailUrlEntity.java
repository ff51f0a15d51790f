package com.solvotra.tea.entity;

/**
 * The web page address of an article.
 */
public class ArticleDetailUrlEntity {
    public String link_url;
}
