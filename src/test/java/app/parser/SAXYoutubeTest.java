package app.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SAXYoutubeTest {

    @Test
    public void descriptionIsTheFirstSpanAndTheImageComesFromTheVideoId() throws Exception {
        SAXYoutube handler = new SAXYoutube();
        Xml.parse(handler, "<rss><channel><title>Channel</title><item><title>Video</title>"
                + "<link>http://www.youtube.com/watch?v=abcDEF12345&amp;feature=youtube_gdata</link>"
                + "<description><![CDATA[<div><span>What it shows</span><span>Views</span></div>]]></description>"
                + "</item></channel></rss>");

        RSSItem video = handler.getFeed().getItem(0);
        assertEquals("Video", video.getTitle());
        assertEquals("What it shows", video.getDescription());
        assertEquals("http://img.youtube.com/vi/abcDEF12345/0.jpg", video.getImage());
    }
}
