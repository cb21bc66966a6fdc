/*
 * Builds an RSSFeed as a SAX handler from both RSS item and Atom entry elements, mapping several
 * element names onto the same fields. startElement clears the buffer and picks the state,
 * characters buffers text only inside an item, and endElement stores fields with first-one-wins
 * rules for title and description. At item end the image is chosen from the url attributes,
 * element text, the url of a content element, then the first img tag in the description text,
 * after which img tags and known footer paragraphs are removed from the description. The once flag
 * records lastpostdate but, unlike a stop, lets parsing continue.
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

public class SAXStandard extends DefaultHandler {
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
    /**
     * Fallback ISO-style format for Atom dates, tried when the RSS-style format fails. Fractional
     * seconds are dropped and a "Z" or "+hh:mm" zone becomes "+hhmm" before parsing.
     */
    SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    int once = 0;
    String lasttitle;
    boolean itemFound = false;
    /**
     * Set once the item has an image from a url attribute or element text, so later thumbnail,
     * image or enclosure text cannot replace it.
     */
    boolean imageFound = false;
    /**
     * Url of a content element; used as the image only when nothing else set one, and cleared at
     * each item end.
     */
    String tempImage = "";
    /**
     * Text of a second description or encoded element, searched for an img tag when the first
     * description has none.
     */
    String tempDesc = "";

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
        if (localName.equalsIgnoreCase("item") ||
                localName.equalsIgnoreCase("entry")) {
            itemFound = true;
            item = new RSSItem();
            currentState = state_unknown;

        } else if (localName.equalsIgnoreCase("title")) {
            if (currentState != state_content) {
                currentState = state_title;
            }
        } else if (localName.equalsIgnoreCase("description") ||
                localName.equalsIgnoreCase("encoded")) {
            // The encoded element's text is handled the same way as a description.
            currentState = state_description;
        } else if (localName.equalsIgnoreCase("link")) {
            currentState = state_link;
        } else if ((localName.equalsIgnoreCase("pubdate")
                || localName.equalsIgnoreCase("published")
                || (localName.equalsIgnoreCase("date")))
                && !qName.contains("atom")) {
            currentState = state_pubdate;
        } else if (localName.equalsIgnoreCase("thumbnail") ||
                localName.equalsIgnoreCase("image") ||
                localName.equalsIgnoreCase("enclosure")) {
            currentState = state_image;
            if (itemFound) {
                // Each such element with a url attribute overwrites the image; imageFound is set
                // only when the attribute was present.
                item.setImage(attributes.getValue("url"));
                if (item.getImage() != null) {
                    imageFound = true;
                }
            }
        } else if (localName.equalsIgnoreCase("content")) {
            // Image state is used so the content element's text is buffered, but only its url
            // attribute is kept.
            currentState = state_image;
            // An Atom content element has no url attribute; tempImage must stay a string.
            if (itemFound && attributes.getValue("url") != null) {
                tempImage = attributes.getValue("url");
            }
        } else {
            currentState = state_unknown;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("item") ||
                localName.equalsIgnoreCase("entry")) {
            // Guards against a closing item or entry with no matching start.
            if (itemFound) {
                // Image order: an already set image, then tempImage, then the first img src in the
                // description, then in tempDesc; for example a description containing an img tag
                // with class="x" src="a.jpg" yields "a.jpg", since the pattern needs a space
                // before src.
                if (item.getImage() == null && !tempImage.equals("")) {
                    item.setImage(tempImage);
                    tempImage="";
                } else if (item.getImage() == null && tempImage.equals("")) {
                    try {
                        Pattern p = Pattern.compile("<img[^>]* src=\"([^\"]*)\"[^>]*>");
                        Matcher m = p.matcher(item.getDescription());
                        if (m.find()) {
                            item.setImage(m.group(1));
                        } else if (item.getImage() == null && !tempDesc.equals("")) {
                            Matcher m2 = p.matcher(tempDesc);
                            if (m2.find()) {
                                item.setImage(m2.group(1));
                            }
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // From here on the description is never null, so the string operations below need
                // no checks.
                if (item.getDescription() == null) {
                    item.setDescription("");
                }
                // All img tags are stripped after the image was taken from them, and surrounding
                // whitespace is trimmed.
                item.setDescription(item.getDescription().replaceAll("<img[^>]* src=\"([^\"]*)\"[^>]*>", "").trim());
                // Text from the first "<p>The post " onward is dropped; "<p>Hi</p><p>The post X
                // appeared</p>" becomes "<p>Hi</p>". The cut result is not trimmed again.
                int indexOpenTagPWP = item.getDescription().indexOf("<p>The post ");
                if (indexOpenTagPWP != -1) {
                    String newdesc = item.getDescription().substring(0, indexOpenTagPWP);
                    item.setDescription(newdesc);
                }
                // Same cut for a "<p>Published by" paragraph, applied to the already shortened
                // text.
                int indexOpenTagPB = item.getDescription().indexOf("<p>Published by");
                if (indexOpenTagPB != -1) {
                    String newdesc = item.getDescription().substring(0, indexOpenTagPB);
                    item.setDescription(newdesc);
                }
                feed.addItem(item);
                // Per-item fallbacks and flags are reset so nothing carries over into the next
                // item.
                tempDesc = "";
                tempImage = "";
                itemFound = false;
                imageFound = false;
            }
        } else if (localName.equalsIgnoreCase("description") ||
                localName.equalsIgnoreCase("encoded")) {
            if (itemFound) {
                // The first description or encoded element wins; each later one overwrites
                // tempDesc, so only the last extra one is kept.
                if (item.getDescription() == null) {
                    item.setDescription(mStringBuilder.toString().trim());
                } else {
                    tempDesc = mStringBuilder.toString().trim();
                }
            }
        } else if (localName.equalsIgnoreCase("title")) {
            if (itemFound && currentState != state_content) {
                // Only the first title of an item is kept, so a later title does not replace it.
                if (this.item.getTitle() == null) {
                    this.item.setTitle(mStringBuilder.toString().trim());
                    lasttitle = mStringBuilder.toString().trim();
                }
            }
        } else if (localName.equalsIgnoreCase("link")) {
            if (itemFound) {
                // The last link element wins; a link carrying only attributes and no text sets an
                // empty string.
                this.item.setLink(mStringBuilder.toString().trim());
            }
        } else if (localName.equalsIgnoreCase("thumbnail") ||
                localName.equalsIgnoreCase("image") ||
                localName.equalsIgnoreCase("enclosure")) {
            // Non-empty element text is used as the image only when no url attribute was found.
            if (itemFound && !imageFound && mStringBuilder.toString().trim().length() > 0) {
                this.item.setImage(mStringBuilder.toString().trim());
                if (item.getImage() != null) {
                    imageFound = true;
                }
            }
        }
        // Reset after every end tag, including the ones not handled above.
        currentState = state_unknown;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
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
            case state_image:
                mStringBuilder.append(ch, start, length);
                break;
            case state_pubdate:
                // The date comes from this single text chunk, not from the buffer.
                item.setDate(theString);
                // No exception is thrown here, so parsing goes on and each later parsable pubdate
                // overwrites lastpostdate; it ends as the last one read.
                if (once == 1 && lasttitle != "1") {
                    try {
                        lastpostdate = dateFormat2.parse(theString.replace(" +0000", ""));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            // A time part such as "T12:30:45.123+02:00" becomes "T12:30:45+0200",
                            // and a trailing "Z" becomes "+0000" before parsing.
                            lastpostdate = dateFormat3.parse(theString.replaceFirst("\\.\\d+", "").replace("Z", "+0000")
                                    .replaceFirst("([+-]\\d\\d):(\\d\\d)", "$1$2"));
                        } catch (ParseException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}
