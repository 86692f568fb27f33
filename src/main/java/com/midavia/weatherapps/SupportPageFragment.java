/*
 * Shows the main section of a web page as styled text under a title. The title and url come from
 * the fragment arguments. onCreateView shows a loading message and queues a ScrapeRequest under a
 * fixed tag. On response it cuts out the main section, stores it, rewrites the support email link
 * and a fixed sample support-id line with the user's details, and renders it as HTML.
 * SupportLinkHandler, a subclass of UrlClickMethod, then routes link taps. onDestroyView cancels
 * the request by the same tag.
 */
package com.midavia.weatherapps;

import app.core.AppPrefs;
import app.core.RequestQueueManager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;
import com.midavia.weatherapps.utils.Utilities;

import network.ScrapeRequest;

import java.util.Locale;

public class SupportPageFragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the data
     * comes from arguments instead.
     */
    public SupportPageFragment() { }

    private String title;
    private String url;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title and url stay null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            url = getArguments().getString( "url");
        }
    }

    /**
     * On finger lift, maps the touch point to a character offset and passes the first URLSpan
     * there to onLinkClicked. Example: a touch at (120, 300) with left and top padding 16 and 24
     * and vertical scroll 40 becomes (104, 316) in layout coordinates. Every lift is consumed,
     * even off a link; other actions go to LinkMovementMethod.
     */
    public static abstract class UrlClickMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int offset = layout.getOffsetForHorizontal(line, x);

                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);

                if (links.length != 0) {
                    String url = links[0].getURL();
                    onLinkClicked(url);
                }

                return true;
            }

            return super.onTouchEvent(widget, buffer, event);
        }

        public abstract void onLinkClicked(String url);
    }

    private TextView contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_page, container, false);

        // Header
        contentView = view.findViewById(R.id.txt_page_content);
        TextView titleView = view.findViewById(R.id.textView8);
        ImageView backButton = view.findViewById(R.id.btnBack);
        titleView.setText(title);
        // Back pops the fragment back stack.
        backButton.setOnClickListener(v -> getFragmentManager().popBackStack());

        // Placeholder text until the response or an error replaces it.
        contentView.setText(getActivity().getString(R.string.loading_message ));

        ScrapeRequest request = new ScrapeRequest(Request.Method.GET, url, html -> {

            // Keeps everything from the opening main tag up to, but not including, "</main>". A
            // page without both markers, the opening one first, failed to load.
            int mainStart = html.indexOf("<main id="), mainEnd = html.indexOf("</main>");
            if (mainStart < 0 || mainEnd < mainStart) {
                showError(null);
                return;
            }
            String trimmedHtml = html.substring(mainStart, mainEnd);
            // mainHtml keeps the section before any rewriting; that copy is what gets stored, so
            // the saved content holds no user id.
            String mainHtml = trimmedHtml;
            AppPrefs.savePageContent(requireContext(), trimmedHtml);

            // The mailto link to the support address becomes a prefilled one to the help address.
            // This must run before the plain address replacement below, which would otherwise
            // change the text this match looks for.
            trimmedHtml = trimmedHtml.replace("mailto:support@mail.example",  String.format(Locale.US,"mailto:%s?subject=%s Help! - %s (%s%s)", "help@mail.example",
                    getActivity().getString(R.string.app_name),  Utilities.getUserId(getActivity()),
                    (WallpaperDB.isDevMode(requireContext()) ? "DEV" : ""),  "6.0.3"));

            trimmedHtml = trimmedHtml.replace("support@mail.example", "help@mail.example");
            Spanned messageHtml;

            // The fixed sample support-id line is replaced with the user's id, so the page shows
            // the user's real support id; both branches then parse the HTML the same way.
            if (trimmedHtml.contains("My Support Id is:<br>A1B2C3")){
                trimmedHtml = trimmedHtml.replace("My Support Id is:<br>A1B2C3", String.format(Locale.US, "My Support Id is:<br>%s", Utilities.getUserId(getActivity())));
                messageHtml = Html.fromHtml(trimmedHtml);
            } else {

                messageHtml = Html.fromHtml(trimmedHtml);
            }
            contentView.setText(messageHtml);

            AppPrefs.savePageContent(requireContext(), mainHtml);
            // Installed after the text is set; link taps then go through
            // UrlClickMethod.onTouchEvent.
            contentView.setMovementMethod(new SupportLinkHandler(this));


        }, this::showError);

        // The tag lets onDestroyView cancel this request.
        RequestQueueManager.getInstance().addToRequestQueue(request, "SettingsWebScrapeFragment", requireContext());


        return view;
    }

    /** The page's response is not delivered once its view is gone. */
    @Override
    public void onDestroyView() {
        RequestQueueManager.getInstance().getRequestQueue(requireContext()).cancelAll("SettingsWebScrapeFragment");
        super.onDestroyView();
    }

    /**
     * Any request error, or a page without its main part, shows the same text; the error itself
     * is not used.
     */
    @SuppressLint("SetTextI18n")
    private void showError(VolleyError error) {
        contentView.setText("Failed to load");

    }
}
