/*
 * Stand-in for the six news sites, which no machine here reaches. Once installed, every http and
 * https URL is answered with a file of a folder, named after the URL's host and path; a missing
 * file is a site that is down.
 */
package newssites;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class NewsSites {

    /** The folder is kept in a system property: the handler is set once per JVM. */
    static final String FOLDER = "newssites.folder";

    public static void serve(File folder) {
        System.setProperty(FOLDER, folder.getAbsolutePath());
        try {
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new Handler() : null);
        } catch (Error alreadySet) {
            // The handler set first reads the same property.
        }
    }

    /** For example https://www.tehrantimes.com/rss/tp/696 is www.tehrantimes.com_rss_tp_696.xml. */
    public static File fileFor(URL url) {
        return new File(System.getProperty(FOLDER), (url.getHost() + url.getPath()).replaceAll("[^A-Za-z0-9.-]", "_") + ".xml");
    }

    static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new URLConnection(url) {
                @Override
                public void connect() {
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return new FileInputStream(fileFor(url));
                }
            };
        }
    }
}
