package app.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Drives a handler as the app does: a namespace-aware SAX parser. */
class Xml {

    static void parse(DefaultHandler handler, String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        } catch (SAXException stoppedByTheHandler) {
            // once-mode ends the parse by throwing
        }
    }
}
