/*
 * Checks that SAXStandard builds one RSSFeed from RSS items and from Atom entries, run through the
 * namespace-aware Xml.parse helper. Each item takes its image from a media element's url when
 * there is one, and otherwise from the img src inside the description. In once mode, set with
 * setOnce(1), the handler records the post date, and that date must come out the same under a
 * non-English default locale.
 */
package app.parser;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class SAXStandardTest {

    @Test
    public void rssItemsTakeTheirImageFromTheThumbnailElseFromTheDescription() throws Exception {
        SAXStandard handler = new SAXStandard();
        // The first item has a thumbnail and plain text. The second has only a CDATA description
        // holding an img tag and a trailing paragraph, so it tests the fallback image and the text
        // cleanup.
        Xml.parse(handler, "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Channel</title>"
                + "<item><title>First</title><link>https://news.test/1</link>"
                + "<media:thumbnail url=\"https://img.test/1.jpg\"/><description>Text one</description></item>"
                + "<item><title>Second</title><link>https://news.test/2</link>"
                + "<description><![CDATA[<img class=\"x\" src=\"https://img.test/2.jpg\"/> Text two<p>The post Second appeared first.</p>]]></description></item>"
                + "</channel></rss>");

        RSSFeed feed = handler.getFeed();
        assertEquals(2, feed.getItemCount());
        assertEquals("First", feed.getItem(0).getTitle());
        assertEquals("https://news.test/1", feed.getItem(0).getLink());
        assertEquals("Text one", feed.getItem(0).getDescription());
        assertEquals("https://img.test/1.jpg", feed.getItem(0).getImage());
        // The fallback image is the img src, and the description keeps only the leading text,
        // without the tag or the paragraph.
        assertEquals("https://img.test/2.jpg", feed.getItem(1).getImage());
        assertEquals("Text two", feed.getItem(1).getDescription());
    }

    @Test
    public void atomEntriesAreReadTheSameWay() throws Exception {
        SAXStandard handler = new SAXStandard();
        // In Atom the link is an href attribute. The second entry declares the media prefix on its
        // own media:content element, and its url becomes the image.
        Xml.parse(handler, "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Channel</title>"
                + "<entry><title>Atom one</title><link href=\"https://news.test/a1\"/>"
                + "<content type=\"html\">Body</content><published>2026-12-17T09:30:00.000+0000</published></entry>"
                + "<entry><title>Atom two</title><media:content xmlns:media=\"http://search.yahoo.com/mrss/\" url=\"https://img.test/a2.jpg\"/></entry></feed>");

        RSSFeed feed = handler.getFeed();
        assertEquals(2, feed.getItemCount());
        assertEquals("Atom one", feed.getItem(0).getTitle());
        assertEquals("Atom two", feed.getItem(1).getTitle());
        assertEquals("https://img.test/a2.jpg", feed.getItem(1).getImage());
    }

    @Test
    public void onceModeReadsRssAndEveryAtomDateFormUnderAnyLocale() throws Exception {
        Locale before = Locale.getDefault();
        // With French as the default locale, English day and month names fail to parse if the
        // handler uses the default locale.
        Locale.setDefault(Locale.FRENCH);
        try {
            SAXStandard rss = new SAXStandard();
            rss.setOnce(1);
            Xml.parse(rss, "<rss><channel><item><title>One</title><pubDate>Thu, 17 Dec 2026 09:30:00 +0000</pubDate></item></channel></rss>");
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 09:30"), rss.getLastPostDate());

            // The three forms below must all give this one instant: millisecond text with +0000, a
            // Z suffix, and +03:30, where 13:00 minus 3h30 is 09:30 UTC.
            Date utc = new SimpleDateFormat("yyyy-MM-dd HH:mm Z").parse("2026-12-17 09:30 +0000");
            for (String published : new String[] {"2026-12-17T09:30:00.000+0000", "2026-12-17T09:30:00Z", "2026-12-17T13:00:00+03:30"}) {
                SAXStandard atom = new SAXStandard();
                atom.setOnce(1);
                Xml.parse(atom, "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>One</title><published>"
                        + published + "</published></entry></feed>");
                // The input string is the assertion message, so a failure names the form that
                // broke.
                assertEquals(published, utc, atom.getLastPostDate());
            }
        } finally {
            // Restoring the locale keeps the JVM-wide change from reaching other tests.
            Locale.setDefault(before);
        }
    }
}
