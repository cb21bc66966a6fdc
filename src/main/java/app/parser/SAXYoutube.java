/*
 * Builds an RSSFeed from the items of a video feed as a SAX handler. startElement clears the
 * buffer and sets the state, characters buffers title, link and description text, and endElement
 * fills the item. The description is reduced to the text of its first span, and the link's v
 * parameter yields a thumbnail image URL. As in the plain handler, once set to 1 makes the first
 * pubdate after a title set lastpostdate and end the parse with a SAXException.
 */
package app.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXYoutube extends DefaultHandler {
    RSSFeed feed;
    RSSItem item;
    final int state_unknown = 0;
    final int state_title = 1;
    final int state_description = 2;
    final int state_link = 3;
    final int state_pubdate = 4;
    final int state_image = 5;
    final int state_content = 6;
    int currentState = state_unknown;
    //Formatting HTML characters (accented character etc)
    private final StringBuilder mStringBuilder = new StringBuilder();
    Date lastpostdate;
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    int once = 0;
    String lasttitle;
    boolean itemFound = false;

    public RSSFeed getFeed() {
        return feed;
    }

    public void setOnce(int once) {
        this.once = once;
    }

    public Date getLastPostDate() {
        return lastpostdate;
    }

    public String getLastTitle() {
        return lasttitle;
    }

    @Override
    public void startDocument() throws SAXException {
        feed = new RSSFeed();
        item = new RSSItem();
        lasttitle = "1";
    }

    @Override
    public void endDocument() throws SAXException {
        //do nothing
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        mStringBuilder.setLength(0);
        // itemFound is set here and never cleared in this handler, so after the first item, text
        // outside items is buffered too.
        if (localName.equalsIgnoreCase("item")) {
            itemFound = true;
            item = new RSSItem();
            currentState = state_unknown;
        } else if (localName.equalsIgnoreCase("title")) {
            currentState = state_title;
        } else if (localName.equalsIgnoreCase("content")) {
            currentState = state_content;
        } else if (localName.equalsIgnoreCase("description")) {
            currentState = state_description;
        } else if (localName.equalsIgnoreCase("link")) {
            currentState = state_link;
        } else if (localName.equalsIgnoreCase("pubdate")) {
            currentState = state_pubdate;
        } else {
            currentState = state_unknown;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("item")) {
            // The item is added when it closes; the next item start replaces it with a new
            // RSSItem.
            feed.addItem(item);
        } else if (localName.equalsIgnoreCase("description")) {
            String in = mStringBuilder.toString().trim();
            // Only the text of the first span is kept, matched non-greedily;
            // "<span>Hi</span><span>x</span>" gives "Hi". Because the dot does not match line
            // breaks, a span spread over lines, or a description with no span, leaves the
            // description unset.
            Pattern p = Pattern.compile("<span>(.*?)</span>");
            Matcher m = p.matcher(in);
            if (m.find()) {
                item.setDescription(m.group(1));
            }

        } else if (localName.equalsIgnoreCase("title")) {
            if (itemFound) {
                // Unlike SAXStandard, a later title replaces an earlier one in the same item.
                item.setTitle(mStringBuilder.toString().trim());
                lasttitle = mStringBuilder.toString().trim();
            }
        } else if (localName.equalsIgnoreCase("link")) {
            if (itemFound) {
                item.setLink(mStringBuilder.toString().trim());
                // The ID is the 11 characters of the link's v parameter; a link without one gets
                // no image.
                Matcher idMatcher = Pattern.compile("[?&]v=([\\w-]{11})").matcher(item.getLink());
                // For a link ending in "?v=abcdefghijk&t=5" the ID is "abcdefghijk", and the image
                // becomes the ".../vi/abcdefghijk/0.jpg" address built below.
                if (idMatcher.find()) {
                    String youtubeID = idMatcher.group(1);
                    String youtubeimg1 = "http://i2.ytimg.com/vi/" + youtubeID + "/hqdefault.jpg";
                    String youtubeimg0 = "http://img.youtube.com/vi/" + youtubeID + "/0.jpg";
                    item.setImage(youtubeimg0);
                }
            }
        }
        currentState = state_unknown;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String theString = new String(ch, start, length);
        if (!itemFound) {
            return;
        }
        switch (currentState) {
            case state_title:
                mStringBuilder.append(ch, start, length);
                break;
            case state_link:
                mStringBuilder.append(ch, start, length);
                break;
            case state_description:
                mStringBuilder.append(ch, start, length);
                break;
            case state_pubdate:
                // The date is set from this single chunk, not from the buffer.
                item.setDate(theString);
                // A failed parse leaves lastpostdate unchanged; the SAXException is thrown
                // regardless, ending the parse at the first pubdate once a title has been read.
                if (once == 1 && lasttitle != "1") {
                    try {
                        lastpostdate = dateFormat2.parse(theString.replace(" +0000", ""));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    throw new SAXException();
                }
                break;
            default:
                break;
        }
    }
}
