package com.solvotra.tea.entity;

/**
 * A server-side HTML page (about, agreement, privacy or one by id).
 */
public class BuyHelpEntity {
    public static class ArticleInfo {
        public String title;
        /**
         * content is the page's HTML body.
         */
        public String content;
    }

    public ArticleInfo article_info;
}
