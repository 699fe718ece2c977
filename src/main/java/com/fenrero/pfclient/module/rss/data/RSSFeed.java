package com.fenrero.pfclient.module.rss.data;

import java.util.ArrayList;

/**
 * A parsed feed: its items in document order. Built by RSSReader.
 */
public class RSSFeed {

    private ArrayList<RSSItem> rssItems = new ArrayList<RSSItem>();

    void addItem(RSSItem item) {
        rssItems.add(item);
    }

    /**
     * The list itself, never null; callers sort it and put it into a Bundle.
     */
    public ArrayList<RSSItem> getRSSItems() {
        return rssItems;
    }
}
