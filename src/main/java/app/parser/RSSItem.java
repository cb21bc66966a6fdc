/*
 * Holds the plain strings of one feed entry, filled through setters while a feed is parsed and
 * read back by the screens. Every field stays null until it is set.
 */
package app.parser;

import java.io.Serializable;

/**
 * One feed entry: title, description, link, image and the publication date as the feed wrote it.
 */
public class RSSItem implements Serializable {
    /**
     * Keeping this fixed lets serialized instances be read back as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String title;
    private String description;
    private String link;
    private String image;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
