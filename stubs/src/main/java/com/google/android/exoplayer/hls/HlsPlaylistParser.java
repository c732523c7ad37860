/* Stand-in for the exoplayer library's HlsPlaylistParser: master and media playlists. */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.ManifestParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements ManifestParser<HlsPlaylist> {

  /** The MIME type of the variants and audio renditions, which are playlists themselves. */
  private static final String PLAYLIST_MIME_TYPE = "application/x-mpegURL";
  /** The MIME type of the subtitle renditions, WebVTT in HLS. */
  private static final String SUBTITLE_MIME_TYPE = "text/vtt";

  private static final String PLAYLIST_HEADER = "#EXTM3U";
  private static final String STREAM_INF_TAG = "#EXT-X-STREAM-INF:";
  private static final String MEDIA_TAG = "#EXT-X-MEDIA:";
  private static final String SEGMENT_DURATION_TAG = "#EXTINF:";
  private static final String TARGET_DURATION_TAG = "#EXT-X-TARGETDURATION";
  private static final String END_LIST_TAG = "#EXT-X-ENDLIST";
  private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(?:\"([^\"]*)\"|([^,]*))");

  @Override
  public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
    String line = reader.readLine();
    if (line == null || !line.replace("\uFEFF", "").startsWith(PLAYLIST_HEADER)) {
      throw new ParserException("The playlist does not start with " + PLAYLIST_HEADER);
    }
    try {
      return parsePlaylist(connectionUrl, reader);
    } catch (NumberFormatException e) {
      throw new ParserException(e);
    }
  }

  private static HlsPlaylist parsePlaylist(String baseUri, BufferedReader reader)
      throws IOException {
    List<Variant> variants = new ArrayList<>();
    List<Variant> audios = new ArrayList<>();
    List<Variant> subtitles = new ArrayList<>();
    List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
    boolean mediaPlaylist = false;
    boolean live = true;
    long durationUs = 0;
    Map<String, String> streamInf = null;
    double segmentDurationSecs = -1;
    String line;
    // Tags not matched below, such as EXT-X-KEY, EXT-X-BYTERANGE, EXT-X-DISCONTINUITY and
    // EXT-X-MEDIA-SEQUENCE, are skipped here, while the library parses them into its segments.
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.startsWith(STREAM_INF_TAG)) {
        streamInf = parseAttributes(line.substring(STREAM_INF_TAG.length()));
      } else if (line.startsWith(MEDIA_TAG)) {
        Map<String, String> media = parseAttributes(line.substring(MEDIA_TAG.length()));
        String type = media.get("TYPE");
        String uri = media.get("URI");
        if ("AUDIO".equals(type) && uri != null) {
          audios.add(new Variant(resolve(baseUri, uri),
              newFormat(media.get("NAME"), PLAYLIST_MIME_TYPE, -1, -1, -1, media.get("LANGUAGE"),
                  null)));
        } else if ("SUBTITLES".equals(type)) {
          subtitles.add(new Variant(uri == null ? null : resolve(baseUri, uri),
              newFormat(media.get("NAME"), SUBTITLE_MIME_TYPE, -1, -1, -1, media.get("LANGUAGE"),
                  null)));
        }
      } else if (line.startsWith(SEGMENT_DURATION_TAG)) {
        String duration = line.substring(SEGMENT_DURATION_TAG.length()).split(",", 2)[0];
        segmentDurationSecs = Double.parseDouble(duration.trim());
        mediaPlaylist = true;
      } else if (line.startsWith(TARGET_DURATION_TAG)) {
        mediaPlaylist = true;
      } else if (line.equals(END_LIST_TAG)) {
        live = false;
      } else if (!line.isEmpty() && !line.startsWith("#")) {
        if (streamInf != null) {
          variants.add(new Variant(resolve(baseUri, line), newVariantFormat(variants.size(),
              streamInf)));
        } else if (segmentDurationSecs >= 0) {
          segments.add(new HlsMediaPlaylist.Segment(resolve(baseUri, line), segmentDurationSecs,
              durationUs));
          durationUs += (long) (segmentDurationSecs * 1000000);
        }
        streamInf = null;
        segmentDurationSecs = -1;
      }
    }
    if (!variants.isEmpty()) {
      return new HlsMasterPlaylist(baseUri, variants, audios, subtitles);
    }
    if (mediaPlaylist) {
      return new HlsMediaPlaylist(baseUri, segments, live, durationUs);
    }
    throw new ParserException("Neither a master nor a media playlist");
  }

  private static Format newVariantFormat(int index, Map<String, String> streamInf) {
    int width = -1;
    int height = -1;
    String resolution = streamInf.get("RESOLUTION");
    if (resolution != null) {
      String[] size = resolution.split("x");
      width = Integer.parseInt(size[0]);
      height = Integer.parseInt(size[1]);
    }
    // A variant without BANDWIDTH gets the bitrate -1 here, whereas the library rejects it with a
    // ParserException.
    String bandwidth = streamInf.get("BANDWIDTH");
    return newFormat(Integer.toString(index), PLAYLIST_MIME_TYPE, width, height,
        bandwidth == null ? -1 : Integer.parseInt(bandwidth), null, streamInf.get("CODECS"));
  }

  private static Format newFormat(String id, String mimeType, int width, int height, int bitrate,
      String language, String codecs) {
    return new Format(id, mimeType, width, height, -1, -1, -1, bitrate, language, codecs);
  }

  private static Map<String, String> parseAttributes(String attributeList) {
    Map<String, String> attributes = new HashMap<>();
    Matcher matcher = ATTRIBUTE.matcher(attributeList);
    while (matcher.find()) {
      attributes.put(matcher.group(1),
          matcher.group(2) != null ? matcher.group(2) : matcher.group(3).trim());
    }
    return attributes;
  }

  /** uri resolved against the playlist's own URI (a URL or a path). */
  private static String resolve(String baseUri, String uri) {
    try {
      return URI.create(baseUri).resolve(uri).toString();
    } catch (IllegalArgumentException e) {
      return uri;
    }
  }
}
