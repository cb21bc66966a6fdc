package app.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import newssites.NewsSites;

/** Feeds that the news-sites stand-in serves from a test's own folder. */
class ServedFeeds {

    static final String[] URLS = { "https://www.ncr-iran.org/en/?format=feed&type=rss",
            "http://www.irna.ir/en/rss.aspx?kind=-1",
            "https://www.tehrantimes.com/rss/tp/696",
            "https://www.tehrantimes.com/rss/tp/698",
            "https://www.tehrantimes.com/rss/tp/697",
            "https://www.tehrantimes.com/rss/tp/699" };

    /** An RSS feed whose items have the given titles, links under news.test and one date. */
    static String rss(Date date, String... titles) {
        String pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss").format(date) + " +0000";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>");
        for (String title : titles) {
            xml.append("<item><title>").append(title).append("</title><link>https://news.test/").append(title)
                    .append("</link><description>About ").append(title).append("</description><pubDate>")
                    .append(pubDate).append("</pubDate></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /** Serves the folder and puts the feed of the site with the given index in it. */
    static void serve(File folder, int site, String xml) throws IOException {
        NewsSites.serve(folder);
        Files.writeString(NewsSites.fileFor(new URL(URLS[site])).toPath(), xml);
    }
}
