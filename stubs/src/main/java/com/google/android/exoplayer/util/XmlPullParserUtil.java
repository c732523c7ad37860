/* Stand-in helper of the exoplayer library's XML parsers (DASH, Smooth Streaming, TTML): walks the elements and reads attributes. */
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ParserException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public final class XmlPullParserUtil {

  private XmlPullParserUtil() {}

  /** A namespace-aware parser over inputStream, moved to the root element, which must be rootName. */
  public static XmlPullParser newPullParser(InputStream inputStream, String rootName)
      throws IOException, XmlPullParserException {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    XmlPullParser xpp = factory.newPullParser();
    xpp.setInput(inputStream, null);
    if (xpp.nextTag() != XmlPullParser.START_TAG || !rootName.equals(xpp.getName())) {
      throw new ParserException("The root element is not " + rootName);
    }
    return xpp;
  }

  /**
   * Moves to the next start tag inside the element whose start tag was read at depth; false at that
   * element's end tag.
   */
  public static boolean nextStartTagWithin(XmlPullParser xpp, int depth)
      throws IOException, XmlPullParserException {
    while (true) {
      int event = xpp.next();
      if (event == XmlPullParser.END_DOCUMENT) {
        throw new ParserException("The document ends inside " + xpp.getName());
      }
      if (event == XmlPullParser.END_TAG && xpp.getDepth() == depth) {
        return false;
      }
      if (event == XmlPullParser.START_TAG) {
        return true;
      }
    }
  }

  /** The attribute as a long, or defaultValue when it is absent. */
  public static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
    String value = xpp.getAttributeValue(null, name);
    return value == null ? defaultValue : Long.parseLong(value.trim());
  }

  /** The attribute as an int, or defaultValue when it is absent. */
  public static int parseInt(XmlPullParser xpp, String name, int defaultValue) {
    return (int) parseLong(xpp, name, defaultValue);
  }
}
