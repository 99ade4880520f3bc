/*
 * Robolectric tests that sign in, open the announcement, publication, key contact, business and
 * product shelf screens, and check what their lists, web views, toasts and started intents show
 * against the data held by server. The helpers turn each row into "|"-joined text and wait until
 * an adapter reports the expected number of rows, because lists fill only after background loads
 * finish. Several tests remove, append or alter entries in server's data and then pull the screen
 * again to produce empty, added or changed results. leaveWhileLoading holds server's monitor while
 * a screen is opened and left, so its reply reaches a screen that is already gone.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Announcements, My Docs, Biz and My Shelf. */
public class DocsTest extends ScreenTest {

    /** The texts of a view and the views in it, joined with "|". */
    private static String text(View view) {
        // A TextView is a leaf here, so EditText and Button, which extend it, yield their own text
        // and nothing below them is read.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = text(((ViewGroup) view).getChildAt(i));
                // Blank parts are dropped so image views and empty labels add no separator; a row
                // with a title, an image and a date gives "title|date", not "title||date".
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        // A view that is neither a TextView nor a group, or a group without any text, gives "".
        return String.join("|", parts);
    }

    /** The rows below the list's header, as its adapter draws them, once there are count of them. */
    private static List<String> rows(ListView list, int count) {
        // Header views are not counted as rows: with one header and count 3, the adapter must
        // report 4 before the rows are read.
        waitFor(count + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, so the text comes from its
            // current data rather than from what the ListView last laid out.
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Taps the row below the header at index. */
    private static void tap(ListView list, int index) {
        // Indexes count from the first row after the headers, so with one header, index 0 is
        // adapter position 1.
        int position = index + list.getHeaderViewsCount();
        // The position is passed as both position and id, and the click reaches the list's
        // OnItemClickListener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling the main looper runs the transaction or messages posted by the click, so shown()
        // afterwards sees the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Fragment fragment, int id) {
        // The fragment's view must already exist, otherwise getView() returns null here.
        return fragment.getView().findViewById(id);
    }

    /** Opens a screen while the server holds its reply, goes Back, then lets the reply arrive. */
    private void leaveWhileLoading(MainActivity main, Runnable open) {
        // Back must run inside the block: if it ran after the monitor was released, the reply
        // could come before the screen is left, and the late-reply case would not be exercised.
        synchronized (server) {
            open.run();
            main.onBackPressed();
        }
        awaitTasks();
        // awaitTasks lets the held request finish, then one second of main looper time delivers
        // its posted result to the screen that was left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String token(MainActivity main) {
        // The expected URLs end with this token, which comes from Utils' shared preferences and is
        // "" if none is stored.
        return new Utils(main).prefs.getString("token", "");
    }

    /** The intent the screen started, or the one its chooser offers. */
    private static Intent started(MainActivity main) {
        // getNextStartedActivity also removes the intent from the queue, so each call reads the
        // next intent that was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A chooser wraps the real intent in EXTRA_INTENT, so unwrapping it lets the callers check
        // the mail, dial or view intent the same way.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void announcementsListEveryPublishedOneAndRefresh() throws Exception {
        MainActivity main = signIn("rahim");
        Fragment tab = shown(main);
        assertEquals(FilteredAnnouncements.class, tab.getClass());
        ListView list = list(tab, android.R.id.list);
        // The third announcement gives three parts instead of four because text() drops its empty
        // part.
        assertEquals(List.of("Human Resources|2026-11-20|Town hall on Thursday|All employees are invited to the quarterly town hall at 3 pm.",
                "Admin|2026-11-18|Canteen menu|The canteen has a new lunch menu from Sunday.",
                "Human Resources|2026-11-15|Leave requests for December close on the 25th."), rows(list, 3));
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.announcementImage) != null);

        // This announcement is appended last but is expected as the first row after the pull, so
        // the list puts the newest created date on top.
        server.list("announcements").put(new JSONObject("{published: true, created: '2026-11-30', description: 'Office closed',"
                + " announcementFrom: {title: 'Admin', logo: 'logo.png'}}"));
        pull(tab);
        // The list stays as shown while the new rows are on their way.
        awaitBackground();
        // The new rows are drawn only after the background load completes and the list is laid out
        // again.
        relayout(list);
        assertEquals("Admin|2026-11-30|Office closed", rows(list, 4).get(0));

        // With no active network, the next pull shows the "Network unavailable" toast and loads
        // nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(tab);
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void senderPicturesAndTheNameFilter() {
        MainActivity main = signIn("rahim");
        FilteredAnnouncements byName = new FilteredAnnouncements();
        Bundle args = new Bundle();
        args.putString("name", "Human Resources");
        byName.setArguments(args);
        // The filtered fragment gets its sender name through the "name" argument and replaces
        // whatever content_frame holds.
        main.getFragmentManager().beginTransaction().replace(R.id.content_frame, byName).commit();
        // Only two of the three seeded announcements come from this sender, so two rows show that
        // the filter is applied.
        rows(list(shown(main), android.R.id.list), 2);
        // Announcements with images and without both show the sender's logo from /uploads/pp/.
        String logo = Utils.baseURL + "/uploads/pp/hr.png?token=" + token(main);
        // Sender logos carry the session token as a query.
        assertEquals(logo, byName.announcements.get(0).getUserPic());
        assertEquals(logo, byName.announcements.get(1).getUserPic());
        // The announcement's own picture has no token, unlike the sender logo.
        assertEquals(Utils.baseURL + "/uploads/townhall.png", byName.announcements.get(0).getAnnouncementPic());
        // Back to it from another tab loads the same sender's announcements again.
        click(main, R.id.myDocsTab);
        // Back after another tab must restore this same instance, which then loads its two
        // filtered rows again with the argument kept.
        main.onBackPressed();
        assertEquals(byName, shown(main));
        rows(list(byName, android.R.id.list), 2);
    }

    /**
     * Opens the first My Docs entry, checks the publication rows, then opens the first
     * publication; the returned issue list has year headers between its issues, so index 1 is the
     * first 2025 report and index 2 the half-year update.
     */
    private ListView issues(MainActivity main) {
        click(main, R.id.myDocsTab);
        tap(list(shown(main), R.id.docsList), 0);
        Fragment publications = shown(main);
        assertEquals(CRPublicationsFragment.class, publications.getClass());
        ListView list = list(publications, R.id.publicationsList);
        assertEquals(List.of("Sustainability Report", "Community Newsletter"), rows(list, 2));
        tap(list, 0);
        Fragment issues = shown(main);
        assertEquals(CRIssuesFragment.class, issues.getClass());
        ListView issueList = list(issues, R.id.issuesList);
        assertEquals(List.of("2025", "Annual Report 2025", "Half-year Update", "2024", "Annual Report 2024"), rows(issueList, 5));
        return issueList;
    }

    private static int emptyMessages(Fragment publications) {
        // The limit -1 keeps trailing empty parts, so a message at the very end is still counted:
        // "No publications to show|No publications to show" splits into three parts, which is two
        // messages.
        return text(publications.getView()).split("No publications to show", -1).length - 1;
    }

    @Test
    public void publicationIssueOpensItsPdf() throws Exception {
        MainActivity main = signIn("rahim");
        // Removing the publications gives empty loads; the value is kept so it can be put back
        // before the next pull.
        Object seeded = server.data.remove("crPublications");
        click(main, R.id.myDocsTab);
        tap(list(shown(main), R.id.docsList), 0);
        Fragment publications = shown(main);
        awaitTasks();
        pull(publications);
        awaitTasks();
        // Two empty loads must leave a single message rather than adding a second one.
        assertEquals("one message after two empty loads", 1, emptyMessages(publications));
        server.data.put("crPublications", seeded);
        pull(publications);
        rows(list(publications, R.id.publicationsList), 2);
        assertEquals(0, emptyMessages(publications));
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // Registers an activity that accepts http ACTION_VIEW with the default category, so the
        // issue's view intent has something to resolve to.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
        tap(issues(main), 1);
        // The PDF address is placed unencoded after url= in the document viewer address.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + Utils.baseURL + "/uploads/sr-2025.pdf",
                started(main).getDataString());
    }

    @Test
    public void issueWithoutPdfHasNoDocument() {
        MainActivity main = signIn("rahim");
        // Index 2 is the half-year update, which has no PDF, so a toast appears instead of an
        // intent.
        tap(issues(main), 2);
        assertEquals("No document to show", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyContactsGroupedAndSearched() {
        MainActivity main = signIn("rahim");
        click(main, R.id.myDocsTab);
        tap(list(shown(main), R.id.docsList), 1);
        Fragment contacts = shown(main);
        assertEquals(KeyContactsFragment.class, contacts.getClass());
        ListView list = list(contacts, R.id.contactsList);
        // A member lacking an e-mail or picture gets none and the logo, not the member's before it.
        assertEquals(List.of("Technology", "Rahim Uddin|8801711000101|rahim@rhive.test", "IT Helpdesk|8801711000999",
                "Marketing", "Nadia Islam|8801711000103|nadia@rhive.test", "Unnamed group",
                "Reception|8801711000100|reception@rhive.test"), rows(list, 7));
        KeyContactsFragment fragment = (KeyContactsFragment) contacts;
        // Index 0 of clones is the "Technology" group row, so index 1 is the first member and
        // index 2 the helpdesk entry, which has no picture of its own.
        assertEquals(Utils.baseURL + "/uploads/pp/rahim.png", fragment.clones.get(1).getImgPath());
        assertEquals(Utils.baseURL + "/uploads/logo.png", fragment.clones.get(2).getImgPath());

        // The search field belongs to the list's header view at adapter position 0.
        EditText search = list.getAdapter().getView(0, null, list).findViewById(R.id.searchField);
        // A contact whose name and e-mail both match is listed once.
        search.setText("Nadia");
        assertEquals(List.of("Nadia Islam|8801711000103|nadia@rhive.test"), rows(list, 1));
        // Lower-case "market" matches the group "Marketing", so matching ignores case, and a
        // matching group shows its header together with its member.
        search.setText("market");
        assertEquals(List.of("Marketing", "Nadia Islam|8801711000103|nadia@rhive.test"), rows(list, 2));
        // Phone digits are searched as well as names and e-mails.
        search.setText("000999");
        assertEquals(List.of("IT Helpdesk|8801711000999"), rows(list, 1));
        search.setText("");
        // Clearing the search brings back all seven rows, group headers included.
        rows(list, 7);
    }

    private void assertBizPage(MainActivity main, String path, String shows) {
        Fragment page = shown(main);
        assertEquals(MyBizFragment.class, page.getClass());
        String url = shadowOf((WebView) page.getView().findViewById(R.id.bizWebView)).getLastLoadedUrl();
        assertEquals(Utils.baseURL + path + "?token=" + token(main), url);
        // The loaded URL is requested again with RequestHandler, to check that it serves the page
        // the tile stands for.
        assertTrue(new RequestHandler().performRequest(url).contains(shows));
    }

    @Test
    public void bizTileOpensItsPage() {
        MainActivity main = signIn("rahim");
        click(main, R.id.myBizTab);
        GridView tiles = shown(main).getView().findViewById(R.id.bizList);
        assertEquals("Offers", text(tiles.getAdapter().getView(1, null, tiles)));
        // A null view is passed; position 1 is the "Offers" tile checked above.
        tiles.performItemClick(null, 1, 1);
        assertBizPage(main, "/biz/offers", "Smart Pack 30 at 10% off");
    }

    @Test
    public void ideaNotificationOpensTheIdeasPage() {
        MainActivity main = signIn("rahim");
        // A notification-style intent whose page is "biz" and type is "idea" is expected to open
        // the ideas page directly.
        Intent push = new Intent(main, MainActivity.class).putExtra("page", "biz").putExtra("type", "idea");
        assertBizPage(open(MainActivity.class, push), "/biz/ideas", "Paperless field visit reports");
    }

    private ListView shelf(MainActivity main) {
        click(main, R.id.moreTab);
        click(main, R.id.myshelfBtn);
        Fragment shelf = shown(main);
        assertEquals(MyShelfFragment.class, shelf.getClass());
        ListView list = list(shelf, R.id.productsList);
        // "Packages" and "Roaming" are section rows, so index 1 is Smart Pack 30 and index 2 is
        // Family Bundle.
        assertEquals(List.of("Packages", "Smart Pack 30", "Family Bundle", "Roaming", "Travel SIM"), rows(list, 5));
        return list;
    }

    @Test
    public void productDetailWithManagerEmailCallAndVideo() {
        MainActivity main = signIn("rahim");
        tap(shelf(main), 1);
        assertEquals(ProductDetailFragment.class, shown(main).getClass());
        View detail = shown(main).getView();
        assertEquals("Smart Pack 30", text(detail.findViewById(R.id.productTitle)));
        // The manager block shows name, e-mail and phone in that order.
        assertEquals("Karim Hasan|karim@rhive.test|8801711000102", text(detail.findViewById(R.id.pmContainer)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.productImage).getVisibility());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.productDetail)).getLastLoadDataWithBaseURL().data
                .contains("30 days of data"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.pdWeb)).getLastLoadDataWithBaseURL().data
                .contains("src=\"https://video.example/embed/smart-pack\""));
        click(main, R.id.pmEmailBtn);
        Intent mail = started(main);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("karim@rhive.test", mail.getData().getSchemeSpecificPart());
        click(main, R.id.pmMobileBtn);
        Intent call = started(main);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The stored number has no plus sign; the dial intent adds a leading "+".
        assertEquals("tel:+8801711000102", call.getDataString());
    }

    @Test
    public void productLackingFieldsShowsNoneOfThePreviousOnes() {
        MainActivity main = signIn("rahim");
        tap(shelf(main), 2);
        View detail = shown(main).getView();
        assertEquals("Family Bundle", text(detail.findViewById(R.id.productTitle)));
        // Family Bundle has no image, video or manager, so these views are hidden instead of
        // keeping another product's content.
        assertEquals(View.GONE, detail.findViewById(R.id.productImage).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pdWeb).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.pmContainer).getVisibility());
    }

    @Test
    public void videoEmbedWithAQueryAndNoSizeShows() throws Exception {
        // The first product's vlink becomes an iframe whose src has a query and which has no width
        // or height; the src must reach pdWeb with its query intact.
        server.list("products").getJSONObject(0).put("vlink",
                "<iframe src=\"https://video.example/embed/smart-pack?start=30\" allowfullscreen></iframe>");
        MainActivity main = signIn("rahim");
        tap(shelf(main), 1);
        assertTrue(shadowOf((WebView) shown(main).getView().findViewById(R.id.pdWeb)).getLastLoadDataWithBaseURL().data
                .contains("src=\"https://video.example/embed/smart-pack?start=30\""));
    }

    @Test
    public void screensLeftBeforeTheirListArrives() {
        MainActivity main = signIn("rahim");
        click(main, R.id.myDocsTab);
        // The docs list must be loaded before its rows can be tapped.
        awaitTasks();
        leaveWhileLoading(main, () -> tap(list(shown(main), R.id.docsList), 1));
        leaveWhileLoading(main, () -> tap(list(shown(main), R.id.docsList), 0));
        // Publications open normally this time, so that the issue screen can then be left while it
        // loads.
        tap(list(shown(main), R.id.docsList), 0);
        ListView publications = list(shown(main), R.id.publicationsList);
        rows(publications, 2);
        leaveWhileLoading(main, () -> tap(publications, 0));
        click(main, R.id.moreTab);
        leaveWhileLoading(main, () -> click(main, R.id.myshelfBtn));
        // After every screen was left before its reply, a late reply must not replace the More
        // screen that is shown.
        assertEquals(MoreFragment.class, shown(main).getClass());
    }
}
