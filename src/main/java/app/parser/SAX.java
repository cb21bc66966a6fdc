/*
 * Builds an RSSFeed from RSS item elements as a SAX handler. startDocument creates the feed and a
 * placeholder item. startElement clears the text buffer and sets currentState from the element's
 * local name, and characters uses that state to decide where text goes. endElement stores the
 * buffered title and description and adds the item to the feed when the item closes. With once set
 * to 1, the first pubdate read after a title is parsed into lastpostdate and parsing is aborted
 * with a SAXException, after which getLastPostDate and getLastTitle hold the results.
 */
package app.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX extends DefaultHandler {
    RSSFeed feed;
    RSSItem item;
    /**
     * These states tell characters() which element's text is arriving; endElement resets the state
     * to unknown after every closing tag.
     */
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
    /**
     * The pattern has no zone field, so characters() strips a literal " +0000" suffix before
     * parsing; any other offset makes parse fail.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
    /**
     * When this is 1, a pubdate stops the parse (see characters); setOnce must be called before
     * parsing starts for it to apply.
     */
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
        // "1" marks that no title has been read yet; the pubdate branch of characters() acts only
        // after a title end has replaced it.
        lasttitle = "1";
    }

    @Override
    public void endDocument() throws SAXException {
        //do nothing
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Clearing at every start tag keeps one element's text out of the next; a child element
        // inside a description also clears what was gathered so far.
        mStringBuilder.setLength(0);
        // Only text inside an item is kept, because characters() returns early while itemFound is
        // false.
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
        } else if (localName.equalsIgnoreCase("thumbnail") ||
                localName.equalsIgnoreCase("image")) {
            currentState = state_image;
            if (itemFound) {
                // The url attribute gives the image; getValue returns null when the attribute is
                // absent.
                item.setImage(attributes.getValue("url"));
            }
        } else {
            currentState = state_unknown;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("item")) {
            feed.addItem(item);
            // The replaced item is not reused; the next item start creates a fresh RSSItem.
            itemFound = false;
        } else if (localName.equalsIgnoreCase("description")) {
            item.setDescription(mStringBuilder.toString().trim());
        } else if (localName.equalsIgnoreCase("title")) {
            // A title that closes outside any item still reaches this branch, writing empty text
            // to the current item and to lasttitle, because characters() ignored its text.
            item.setTitle(mStringBuilder.toString().trim());
            lasttitle = mStringBuilder.toString().trim();
        }
        // Resetting here stops whitespace between elements from being appended to the field that
        // just closed.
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
                // The parser may split link text into chunks (e.g. at entity references); each
                // chunk is appended.
                item.setLink(item.getLink() == null ? theString : item.getLink() + theString);
                break;
            case state_description:
                mStringBuilder.append(ch, start, length);
                break;
            case state_pubdate:
                // The date is taken from this single chunk of text rather than from the buffer.
                item.setDate(theString);
                // On a parse failure lastpostdate keeps its earlier value; the SAXException is
                // thrown either way, so the whole parse ends here and the exception reaches
                // whoever started the parser.
                if (once == 1 && lasttitle != "1") {
                    try {
                        lastpostdate = dateFormat2.parse(theString.replace(" +0000", ""));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    throw new SAXException();
                }
                break;
            case state_image:
                break;
            default:
                break;
        }
    }


}
