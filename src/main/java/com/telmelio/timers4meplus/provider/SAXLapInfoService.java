package com.telmelio.timers4meplus.provider;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the lap XML that StopWatch.getAllLapString writes:
 * lapdatas / lapdata(id) / lapname, laptime, gaptime.
 * Rows come back in document order. A row with id 0 is a pause row (lapTime is the pause length,
 * gapTime the pause count); the text "null" in lapname is kept, which the readers take as a lap
 * without a name. A null stream or an empty file throws.
 */
public class SAXLapInfoService {

    public static List<LapInfo> readXml(InputStream in) throws Exception {
        if (in == null) {
            throw new IllegalArgumentException("No lap data");
        }
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        LapInfoHandler handler = new LapInfoHandler();
        parser.parse(in, handler);
        return handler.laps;
    }

    private static class LapInfoHandler extends DefaultHandler {
        private final List<LapInfo> laps = new ArrayList<>();
        private LapInfo current;
        private StringBuilder text;

        private static String name(String localName, String qName) {
            return localName == null || localName.length() == 0 ? qName : localName;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String tag = name(localName, qName);
            if ("lapdata".equals(tag)) {
                current = new LapInfo();
                current.setId(Integer.parseInt(attributes.getValue("id")));
            } else if (current != null) {
                text = new StringBuilder();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (text != null) {
                text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String tag = name(localName, qName);
            if ("lapdata".equals(tag)) {
                laps.add(current);
                current = null;
            } else if (current != null && text != null) {
                String value = text.toString();
                if ("lapname".equals(tag)) {
                    current.setLapName(value);
                } else if ("laptime".equals(tag)) {
                    current.setLapTime(Long.parseLong(value.trim()));
                } else if ("gaptime".equals(tag)) {
                    current.setGapTime(Long.valueOf(value.trim()));
                }
            }
            text = null;
        }
    }
}
