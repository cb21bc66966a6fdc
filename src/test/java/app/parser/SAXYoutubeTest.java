/*
 * Checks SAXYoutube on video feeds. The description is the text of the first span in the CDATA
 * HTML. The image is a thumbnail address built from the v= video id of the link. Links over https,
 * and short links without an id, still give items. Once mode must read the item's date under a
 * French default locale.
 */
package app.parser;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class SAXYoutubeTest {

    @Test
    public void descriptionIsTheFirstSpanAndTheImageComesFromTheVideoId() throws Exception {
        SAXYoutube handler = new SAXYoutube();
        // The &amp; decodes to &, so the eleven-character id abcDEF12345 ends before the feature
        // parameter.
        Xml.parse(handler, "<rss><channel><title>Channel</title><item><title>Video</title>"
                + "<link>http://www.youtube.com/watch?v=abcDEF12345&amp;feature=youtube_gdata</link>"
                + "<description><![CDATA[<div><span>What it shows</span><span>Views</span></div>]]></description>"
                + "</item></channel></rss>");

        RSSItem video = handler.getFeed().getItem(0);
        assertEquals("Video", video.getTitle());
        // Only the first span is kept. The second one, Views, is dropped.
        assertEquals("What it shows", video.getDescription());
        assertEquals("http://img.youtube.com/vi/abcDEF12345/0.jpg", video.getImage());
    }

    @Test
    public void httpsAndShortLinksAreRead() throws Exception {
        SAXYoutube handler = new SAXYoutube();
        // The second item's short link has no v= parameter. The test checks only that the item is
        // still counted, not its image.
        Xml.parse(handler, "<rss><channel><item><title>Secure</title>"
                + "<link>https://www.youtube.com/watch?v=abcDEF12345&amp;feature=youtube_gdata</link></item>"
                + "<item><title>Short</title><link>https://youtu.be/x</link></item></channel></rss>");

        assertEquals(2, handler.getFeed().getItemCount());
        // The https link gives the same http thumbnail address as an http link.
        assertEquals("http://img.youtube.com/vi/abcDEF12345/0.jpg", handler.getFeed().getItem(0).getImage());
    }

    @Test
    public void onceModeReadsTheDateUnderAnyLocale() throws Exception {
        Locale before = Locale.getDefault();
        // The default locale becomes French so English date names fail if they are parsed with it.
        Locale.setDefault(Locale.FRENCH);
        try {
            SAXYoutube handler = new SAXYoutube();
            handler.setOnce(1);
            Xml.parse(handler, "<rss><channel><item><title>Video</title><pubDate>Thu, 17 Dec 2026 09:30:00 +0000</pubDate></item></channel></rss>");

            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 09:30"), handler.getLastPostDate());
        } finally {
            Locale.setDefault(before);
        }
    }
}
