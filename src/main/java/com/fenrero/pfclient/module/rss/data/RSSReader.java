/*
 * Opens the URL's stream and runs a namespace-aware SAX parser over it, with FeedHandler filling
 * one RSSFeed as each item element closes. FeedHandler keeps per-item state across callbacks: the
 * item being built, its content:encoded text, and a text buffer that is cleared at every element
 * start and end. An item's image comes from its first image enclosure, media:content or
 * media:thumbnail. If it has none of these, the first img tag with a src found in its description
 * or encoded content is used.
 */
package com.fenrero.pfclient.module.rss.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 (or 1.0) feed from a URL. Runs on a background thread.
 */
public class RSSReader {

    private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    /**
     * Fetches and parses the feed. A feed that cannot be parsed throws SAXException, a failed
     * fetch IOException; the result is never null.
     */
    public static RSSFeed read(URL url) throws SAXException, IOException {
        RSSFeed feed = new RSSFeed();
        InputStream in = url.openStream();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler tests uri and localName. Without namespace awareness, the namespace
            // checks in endElement would fail.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, new FeedHandler(feed));
        } catch (ParserConfigurationException e) {
            // Wrapped, so callers deal with only SAXException and IOException.
            throw new SAXException(e);
        } finally {
            // Closes the stream whether the parse ends normally or throws.
            in.close();
        }
        return feed;
    }

    /**
     * Collects the items in document order; elements outside an item (the channel's own title,
     * link and image) are skipped.
     */
    private static class FeedHandler extends DefaultHandler {
        private final RSSFeed feed;
        /**
         * Null outside an item, so channel-level elements are ignored in endElement.
         */
        private RSSItem item;
        /**
         * Reset at each item start, so one item's encoded content never carries over to the next.
         */
        private String content = "";
        private final StringBuilder text = new StringBuilder();

        FeedHandler(RSSFeed feed) {
            this.feed = feed;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            // Clearing here means a leaf element's end sees only its own characters.
            text.setLength(0);
            if (localName.equals("item")) {
                item = new RSSItem();
                content = "";
            } else if (item != null && item.getImageSrc() == null) {
                String src = attrs.getValue("url");
                String type = attrs.getValue("type");
                boolean image = type != null && type.startsWith("image/");
                // An empty uri means an un-namespaced RSS 2.0 enclosure. For example, type
                // "image/jpeg" is taken, while "audio/mpeg" is not.
                if (localName.equals("enclosure") && uri.isEmpty() && image) {
                    item.setImageSrc(src);
                } else if (MEDIA_NS.equals(uri) && localName.equals("content")
                        && (image || "image".equals(attrs.getValue("medium")))) {
                    item.setImageSrc(src);
                } else if (MEDIA_NS.equals(uri) && localName.equals("thumbnail")) {
                    item.setImageSrc(src);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (item == null) {
                return;
            }
            String value = text.toString().trim();
            if (localName.equals("item")) {
                // An item with no description element shows its content:encoded text instead.
                if (item.getDescription().isEmpty()) {
                    item.setDescription(content);
                }
                if (item.getImageSrc() == null) {
                    // When the fallback above has applied, the description and content are the
                    // same text. The first img found is unchanged either way.
                    Element img = Jsoup.parse(item.getDescription() + content).selectFirst("img[src]");
                    if (img != null) {
                        item.setImageSrc(img.attr("src"));
                    }
                }
                feed.addItem(item);
                item = null;
            } else if (CONTENT_NS.equals(uri) && localName.equals("encoded")) {
                // Kept apart from the description, so the order of description and content:encoded
                // inside an item does not matter.
                content = value;
            } else if (!uri.isEmpty() && !uri.equals("http://purl.org/rss/1.0/")) {
                // elements of other modules (dc:, media:) carry no item field
            } else if (localName.equals("title")) {
                // Only un-namespaced elements and RSS 1.0 elements get here. A dc:date is
                // therefore never read as pubDate.
                item.setTitle(value);
            } else if (localName.equals("link")) {
                item.setLink(value);
            } else if (localName.equals("description")) {
                item.setDescription(value);
            } else if (localName.equals("pubDate")) {
                item.setPubDate(value);
            }
            text.setLength(0);
        }
    }
}
