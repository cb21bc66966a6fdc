/*
 * Checks the SAX handler against one shared RSS feed. In normal mode each item keeps its title,
 * link, description and the url attribute of its media thumbnail as the image. In once mode the
 * parse ends at the first dated item: no item is added, and the handler records that item's title
 * and date.
 */
package app.parser;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class SAXTest {

    /**
     * The channel has its own pubDate, one day later than the first item's. The once-mode test
     * expects the item's date, so the channel-level date must not count.
     */
    private static final String FEED = "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
            + "<title>Channel</title><pubDate>Fri, 18 Dec 2026 08:00:00 +0000</pubDate>"
            + "<item><title>Latest</title><link>https://news.test/1</link><description>One</description>"
            + "<media:thumbnail url=\"https://img.test/1.jpg\"/><pubDate>Thu, 17 Dec 2026 09:30:00 +0000</pubDate></item>"
            + "<item><title>Earlier</title><link>https://news.test/2</link><pubDate>Wed, 16 Dec 2026 09:30:00 +0000</pubDate></item>"
            + "</channel></rss>";

    @Test
    public void itemsTakeTheImageFromTheUrlAttribute() throws Exception {
        SAX handler = new SAX();
        Xml.parse(handler, FEED);

        RSSFeed feed = handler.getFeed();
        assertEquals(2, feed.getItemCount());
        assertEquals("Latest", feed.getItem(0).getTitle());
        assertEquals("https://news.test/1", feed.getItem(0).getLink());
        assertEquals("One", feed.getItem(0).getDescription());
        assertEquals("https://img.test/1.jpg", feed.getItem(0).getImage());
    }

    @Test
    public void onceModeStopsAtTheFirstDatedItemUnderAnyLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale becomes French so English date names fail if they are parsed with it.
        Locale.setDefault(Locale.FRENCH);
        try {
            SAX handler = new SAX();
            handler.setOnce(1);
            Xml.parse(handler, FEED);

            // The item count is zero because once mode ends the parse before the item is added.
            // Xml.parse swallows the SAXException that does this.
            assertEquals(0, handler.getFeed().getItemCount());
            assertEquals("Latest", handler.getLastTitle());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 09:30"), handler.getLastPostDate());
        } finally {
            // Restoring the locale keeps the JVM-wide change from reaching other tests.
            Locale.setDefault(before);
        }
    }
}
