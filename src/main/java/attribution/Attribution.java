package attribution;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public class Attribution {

  private final WeakReference contextRef;
  private final String html;
  private final boolean showTelemetry;
  private final boolean omitCopyright;
  private final boolean showImproveMap;
  /**
   * Keeps the order in which links were added; whether repeated links collapse into one depends on
   * how AttributionEntry defines equality.
   */
  private final Set entries = new LinkedHashSet<>();

  Attribution(WeakReference contextRef, String html, boolean showTelemetry,
      boolean omitCopyright, boolean showImproveMap) {
    this.contextRef = contextRef;
    this.html = html;
    this.showTelemetry = showTelemetry;
    this.omitCopyright = omitCopyright;
    this.showImproveMap = showImproveMap;
  }

  private static Spanned parseHtml(String html) {
    return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
  }

  /**
   * A link is kept only when both filters pass; with a show flag set to true, that filter passes
   * every URL.
   */
  private boolean isAllowed(String url) {
    return isTelemetryAllowed(url) && isImproveMapAllowed(url);
  }

  private boolean isTelemetryAllowed(String url) {
    return showTelemetry || !AttributionEntry.TELEMETRY_URLS.contains(url);
  }

  private boolean isImproveMapAllowed(String url) {
    return showImproveMap || !url.equals("https://www.mapbox.com/about/maps/");
  }

  private String getSpanText(SpannableStringBuilder spannableBuilder, URLSpan urlSpan) {
    int start = spannableBuilder.getSpanStart(urlSpan);
    int end = spannableBuilder.getSpanEnd(urlSpan);
    char[] textChars = new char[end - start];
    spannableBuilder.getChars(start, end, textChars, 0);
    return stripCopyrightPrefix(String.valueOf(textChars));
  }

  private void collectSpans() {
    Spanned spanned = parseHtml(html);
    // The cast depends on the parsed result being a SpannableStringBuilder; any other Spanned
    // implementation would throw ClassCastException here.
    SpannableStringBuilder spannableBuilder = (SpannableStringBuilder) spanned;
    URLSpan[] urlSpans = spannableBuilder.getSpans(0, spannableBuilder.length(), URLSpan.class);
    for (URLSpan urlSpan : urlSpans) {
      addSpan(spannableBuilder, urlSpan);
    }
  }

  private void addSpan(SpannableStringBuilder spannableBuilder, URLSpan urlSpan) {
    String url = urlSpan.getURL();
    if (isAllowed(url)) {
      String text = getSpanText(spannableBuilder, urlSpan);
      entries.add(new AttributionEntry(text, url));
    }
  }

  // When a single copyright sign prefixes the whole text, drop it from each entry.
  private String stripCopyrightPrefix(String text) {
    // The sign and its following space, two characters, are removed only when getText adds its own
    // prefix; for example "© Maps" becomes "Maps" and renders as "© Maps", not "© © Maps".
    return !omitCopyright && text.startsWith("\u00a9 ") ? text.substring(2, text.length()) : text;
  }

  public String getText(boolean isShortened) {
    // With entries A and B and omitCopyright false this yields "© A / B"; with no entries it
    // yields "© " or an empty string.
    StringBuilder text = new StringBuilder(omitCopyright ? "" : "\u00a9 ");
    int size = entries.size();
    int index = 0;
    for (AttributionEntry entry : (Set<AttributionEntry>) entries) {
      text.append(isShortened ? entry.getShortTitle() : entry.getTitle());
      index++;
      // Comparing the running count with the size puts separators only between titles, so none
      // trails the last one.
      if (index != size) {
        text.append(" / ");
      }
    }
    return text.toString();
  }

  public Set getEntries() {
    return entries;
  }

  protected void load() {
    collectSpans();
  }

  public static class AttributionBuilder {

    private final WeakReference contextRef;
    private String[] attributionParts;
    private boolean showTelemetry = true;
    private boolean omitCopyright = true;
    private boolean showImproveMap = true;

    public AttributionBuilder(Context context) {
      contextRef = new WeakReference<>(context);
    }

    /**
     * Parts are concatenated with no separator, and empty ones are skipped; a null element throws
     * NullPointerException at isEmpty.
     */
    private String joinNonEmpty(String[] attributions) {
      StringBuilder attributionBuilder = new StringBuilder();
      for (String attribution : attributions) {
        if (!attribution.isEmpty()) {
          attributionBuilder.append(attribution);
        }
      }
      return attributionBuilder.toString();
    }

    public Attribution build() {
      if (attributionParts == null) {
        throw new IllegalStateException("Using builder without providing attribution data");
      }
      String attribution = joinNonEmpty(attributionParts);
      Attribution base = new Attribution(
          contextRef,
          attribution,
          showTelemetry,
          omitCopyright,
          showImproveMap
      );
      // Parsing happens once, here, so the entries are complete by the time the caller gets the
      // object.
      base.load();
      return base;
    }

    public AttributionBuilder setAttributionParts(String... attributionParts) {
      this.attributionParts = attributionParts;
      return this;
    }

    public AttributionBuilder setOmitCopyright(boolean omitCopyright) {
      this.omitCopyright = omitCopyright;
      return this;
    }

    public AttributionBuilder setShowTelemetry(boolean showTelemetry) {
      this.showTelemetry = showTelemetry;
      return this;
    }
  }
}
