package com.fenrero.pfclient.module.rss.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One item of a feed. Title and description are "" when absent, the image source is null when
 * the item has no image. The natural order is ascending by publication date; an item whose date
 * cannot be read sorts as the oldest.
 */
public class RSSItem implements Parcelable, Comparable<RSSItem> {

    // RFC 822 dates as feeds write them, with and without the day name and the seconds.
    private static final String[] DATE_FORMATS = {
        "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss z", "dd MMM yyyy HH:mm:ss Z",
        "dd MMM yyyy HH:mm:ss z", "EEE, dd MMM yyyy HH:mm Z", "EEE, dd MMM yyyy HH:mm z",
        "dd MMM yyyy HH:mm Z", "dd MMM yyyy HH:mm z" };

    private String title = "";
    private String link;
    private String description = "";
    private String pubDate;
    private String imageSrc;

    public RSSItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setLink(String link) {
        this.link = link;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    /**
     * Milliseconds of the publication date, Long.MIN_VALUE when there is none or it cannot be read.
     */
    private long time() {
        if (pubDate != null) {
            for (String format : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(pubDate.trim()).getTime();
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        return Long.MIN_VALUE;
    }

    @Override
    public int compareTo(RSSItem other) {
        long mine = time(), theirs = other.time();
        return mine < theirs ? -1 : (mine == theirs ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeString(imageSrc);
    }

    public static final Parcelable.Creator<RSSItem> CREATOR = new Parcelable.Creator<RSSItem>() {
        @Override
        public RSSItem createFromParcel(Parcel in) {
            RSSItem item = new RSSItem();
            item.title = in.readString();
            item.link = in.readString();
            item.description = in.readString();
            item.pubDate = in.readString();
            item.imageSrc = in.readString();
            return item;
        }

        @Override
        public RSSItem[] newArray(int size) {
            return new RSSItem[size];
        }
    };
}
