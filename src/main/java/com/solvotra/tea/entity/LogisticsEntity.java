/*
 * Holds a titled list of entries, each pairing a time with content text.
 */
package com.solvotra.tea.entity;

import java.util.List;

public class LogisticsEntity {

    public static class Item{
        public String time;
        public String content;
    }
    public String title;
    public List<Item> list;
}
