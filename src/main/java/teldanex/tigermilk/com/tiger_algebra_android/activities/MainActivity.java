/*
 * Runs the main solver screen: an input field driven by a custom keyboard, a result web view, and
 * a bottom area that shows at most one panel at a time. That panel is the two-page keyboard pager
 * in portrait, a full-width keyboard board in landscape, a handwriting web view, or a list of past
 * or example drills. Nav button clicks and pager swipes set which nav buttons are selected, and
 * switchKeyboardByOrientation, showHandwriting and showHistoryListView read that selection and the
 * orientation to decide what to show. Drills passed to saveDrillToHistory are kept newest first as
 * a Gson JSON string list in private SharedPreferences. The handwriting page reports back through
 * WebAppInterface.postMessage, which fills the input field and sets the handwriting_loaded flag
 * that the Go, Undo, Redo and Delete handlers require.
 */
package teldanex.tigermilk.com.tiger_algebra_android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import teldanex.tigermilk.com.tiger_algebra_android.CustomKeyboard;
import teldanex.tigermilk.com.tiger_algebra_android.CustomKeyboardView;
import teldanex.tigermilk.com.tiger_algebra_android.HandwritingHelpers;
import teldanex.tigermilk.com.tiger_algebra_android.Helpers;
import teldanex.tigermilk.com.tiger_algebra_android.R;
import teldanex.tigermilk.com.tiger_algebra_android.adapters.KeyBoardVIewPagerAdapter;
import teldanex.tigermilk.com.tiger_algebra_android.adapters.LastDrillAdapter;
import teldanex.tigermilk.com.tiger_algebra_android.libs.WrapContentHeightViewPager;
import teldanex.tigermilk.com.tiger_algebra_android.models.LastDrill;

/**
 * Listens to its own keyboard pager, so swiping between the two portrait keyboards updates
 * CURRENT_PAGE, the nav button highlight and the page dots.
 */
public class MainActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Settings Codes
     */
    private static final Integer SETTINGS_CODE = 0;
    /**
     * Result codes the settings screen sends back. onActivityResult compares them with resultCode,
     * not requestCode, while SETTINGS_CODE (0) is only used as the request code when starting that
     * screen.
     */
    static final Integer SETTINGS_CODE_EXAMPLE = 1;
    static final Integer SETTINGS_CODE_HISTORY = 2;
    /**
     * Serves both as the SharedPreferences file name and as the single key inside it. The stored
     * value is a JSON array of drill strings, index 0 being the newest.
     */
    private static final String HISTORY_PREFRENCE_KEY = "history_drills";
    /**
     * Intent extra key under which clickSettings and clickNavSettings pass the result of
     * hasHistory() to the settings screen.
     */
    static final String HAS_HISTORY = "HAS_HISTORY";
    private static final String HAS_BOUGHT_PRO_VERSION = "HAS_BOUGHT_PRO_VERSION";
    /**
     * Name under which WebAppInterface is exposed to the handwriting page's JavaScript. Scripts
     * reach postMessage through this name, so it must match what the page calls.
     */
    private static final String WEB_APP_INTERFACE = "appInterface";
    /**
     * Variables for keyboard
     */
    CustomKeyboard mCustomKeyboard;
    /**
     * Landscape keyboard view that CustomKeyboard is built on. It is visible only in landscape for
     * pages 0 and 1, and is hidden whenever the pager, handwriting panel or history list is
     * showing.
     */
    private CustomKeyboardView board;

    /**
     * Array for last drills
     */
    public List<String> LAST_DRILLS_LIST = new ArrayList<>();
    /**
     * Strings currently backing the history list rows, either stored history or the fixed
     * examples. LAST_DRILLS_LIST, by contrast, is overwritten with whatever the preferences hold
     * on every read or save.
     */
    public List<String> DRILLS_ARRAY = new ArrayList<>();
    /**
     * Create Custom List View
     */
    public LastDrillAdapter history_listview_adapter;

    /**
     * Variables for checking if the handwriting has been loaded
     */
    public boolean handwriting_loaded = false, handwriting_loading = false;

    /**
     * Firebase Analytics
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * URL currently shown in the result webview
     */
    public String mCurrentURL;

    /**
     * Master layouts
     */

    public RelativeLayout mainNavigation, handwriting_Layout, handwriting_loading_layout, handwriting_loaded_layout;

    /**
     * Webviews
     */
    public WebView handwriting_WebView, handWritingWebView;

    /**
     * list view
     */
    public ListView history_listview;

    /**
     * Nav bar
     */
    ImageButton navSettingButton;

    /**
     * Last pager position reported by onPageScrolled. 0 is the small keyboard and 1 the large one,
     * and onConfigurationChanged passes it back to switchKeyboardByOrientation after rotation.
     */
    public int CURRENT_PAGE = 0;


    /**
     * Page indicators
     */
    private View v_first_page;
    /**
     * Dot views under the pager. onPageSelected paints the active one yellow and the other dark
     * grey, and both are shown only in portrait for pages 0 and 1.
     */
    private View v_second_page;

    /**
     * Visible only in portrait, like navSmallKeyboardButton. Landscape hides both and shows
     * navSettingButton instead.
     */
    RelativeLayout headerBar;
    /**
     * Keyboards View PAger
     */
    private WrapContentHeightViewPager vp_kayboard;

    /**
     * Large Keyboard Button
     */
    public ImageButton largeKeyboardBtn;
    /**
     * Small Keyboard Button
     */
    public ImageButton smallKeyboardBtn;
    /**
     * Handwriting Keyboard Button
     */
    public ImageButton handwritingKeyboardBtn;
    /**
     * Settings Button
     */
    public ImageButton settingsBtn;

    /**
     * Navigation Keyboard Button
     */
    ImageButton navSmallKeyboardButton;

    /**
     * Navigation Settings Button
     */
    public ImageView navSettingsBtn;
    /**
     * Check if the Keyboard is visible
     */
    public boolean isKeyBoardVisible;

    /**
     * Assigned to this activity in onCreate and again by the WebAppInterface constructor.
     * onRestoreInstanceState uses it to delete the web view databases.
     */
    Context mContext;

    /**
     * Handwriting controls
     */
    private TextView handwritingLoadedText;
    /**
     * Handwriting toolbar views, looked up again and resized by handwritingPortraitLayout or
     * handwritingLandscapeLayout on every keyboard switch.
     */
    private TextView handwritingLoading;
    private ProgressBar handwritingProgressBar;
    private ImageView reloadHandwritingBtn;
    private ImageView undoHandwritingBtn;
    private ImageView redoHandwritingBtn;
    private ImageView deleteHandwritingBtn;
    private Button goHandwritingBtn;

    /**
     * Keyboard layouts CustomKeyboard can use. Within this class only the two landscape values are
     * chosen, through getLandscapeKeyboardType.
     */
    public enum KeyboardType {
        KEYBOARD_ABC,
        KEYBOARD_123,
        KEYBOARD_LANDSCAPE,
        KEYBOARD_ABC_TABLET,
        KEYBOARD_123_TABLET,
        KEYBOARD_LANDSCAPE_TABLET,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. setContentView must come before every findViewById, and the
        // board, pager, history list and handwriting views must all be looked up before
        // switchKeyboardByOrientation reads them.
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        try
        {
            // Class.forName initialises AsyncTask's static state here, on the main thread. Any
            // failure is swallowed so start-up goes on.
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore)
        {

        }

        // Opens an analytics session as soon as the activity is created. onStart opens one again
        // and onStop ends it.
        FlurryAgent.onStartSession(MainActivity.this, "YOUR_FLURRY_API_KEY");

        setContentView(R.layout.activity_main);

        /**
         * Main navigation
         */
        mainNavigation = (RelativeLayout) findViewById(R.id.main_navigation);

        /**
         * Nav buttons
         */
        smallKeyboardBtn = (ImageButton) findViewById(R.id.nav_small_keyboard);
        largeKeyboardBtn = (ImageButton) findViewById(R.id.nav_large_keyboard);
        handwritingKeyboardBtn = (ImageButton) findViewById(R.id.nav_handwriting);
        settingsBtn = (ImageButton) findViewById(R.id.nav_settings);
        navSettingsBtn = (ImageView) findViewById(R.id.barSettings);

        /**
         * Listview
         */
        history_listview = (ListView) findViewById(R.id.history_list);

        /**
         * Handwriting main
         */
        handwriting_Layout = (RelativeLayout) findViewById(R.id.handwritingLayout);
        handwriting_WebView = (WebView) findViewById(R.id.handwritingWebView);
        handwriting_loading_layout = (RelativeLayout) findViewById(R.id.handwritingLoadingLayout);
        handwriting_loaded_layout = (RelativeLayout) findViewById(R.id.handwritingLoadedLayout);

        headerBar = (RelativeLayout) findViewById(R.id.header);
        // These look up the same ids as smallKeyboardBtn and settingsBtn, so each pair points at
        // one view. The nav* fields are used to toggle visibility by orientation, while the others
        // carry the selected highlight.
        navSmallKeyboardButton = (ImageButton) findViewById(R.id.nav_small_keyboard);
        navSettingButton = (ImageButton) findViewById(R.id.nav_settings);

        /**
         * Page view
         */
        mContext = this;

        v_first_page = findViewById(R.id.v_first_page);
        v_second_page = findViewById(R.id.v_second_page);
        // The adapter supplies the portrait keyboard pages, and registering this activity as
        // listener routes page scrolls and selections to the callbacks below.
        vp_kayboard = (WrapContentHeightViewPager) findViewById(R.id.vp_kayboard);
        /* attach the pager adapter to the viewpager */
        KeyBoardVIewPagerAdapter adapter = new KeyBoardVIewPagerAdapter(
                getSupportFragmentManager(), MainActivity.this);
        vp_kayboard.setAdapter(adapter);
        vp_kayboard.setOnPageChangeListener(this);

        /**
         * Setup the webview
         */
        WebView mWebView = (WebView) findViewById(R.id.resultWebView);
        // Making the result view unfocusable keeps focus on the input field. Zoom stays available
        // by pinch, because the built-in controls are on but their on-screen buttons are turned
        // off.
        mWebView.setFocusable(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        /**
         * Create a custom keyboard
         */
        // init keyboard
        this.board = (CustomKeyboardView) findViewById(R.id.customKBView);
        // CustomKeyboard wraps the board view and is bound to the input field by registerTextView.
        // Later code reads its mSourceTextView and mKeyboardView fields directly.
        this.mCustomKeyboard = new CustomKeyboard(this, this.board);

        // initiate the EditText
        mCustomKeyboard.registerTextView(R.id.inputEitText);
        // The landscape type is set up front. switchKeyboardByOrientation sets it again whenever
        // it lays out landscape.
        mCustomKeyboard.setKeyboardType(getLandscapeKeyboardType());

        // Lays out the bottom area for the present orientation with page 0. No nav button is
        // selected yet, so its highlight logic changes nothing here.
        switchKeyboardByOrientation(CURRENT_PAGE);

        setKeyboardAppearenceListener();
        // Selects the small keyboard button, which is the first highlight the screen gets.
        setupNavigation(0);
        setupClearButton();
        setupHistoryListView();

        EditText mInputTextView = (EditText) findViewById(R.id.inputEitText);
        // Focus goes to the input field so the custom keyboard has a target from the start.
        mInputTextView.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Main Activity Result", String.valueOf(resultCode));
        // The source view's click listener is triggered first, then every nav highlight is
        // cleared, and then the chosen list is filled and shown in place of the keyboard. Any
        // other result code, including the cancel code 0, leaves the screen as it was.
        if (resultCode == SETTINGS_CODE_EXAMPLE) {
            mCustomKeyboard.mSourceTextView.callOnClick();
            deselectNavigationButtons();
            loadDrillExamples();
        }
        else if(resultCode == SETTINGS_CODE_HISTORY) {
            mCustomKeyboard.mSourceTextView.callOnClick();
            deselectNavigationButtons();
            loadDrilsFromHistory();
        }
    }

    /**
     * Tablets get the tablet landscape layout, and every other device gets the phone one.
     * Helpers.isTablet makes the decision.
     */
    private KeyboardType getLandscapeKeyboardType() {
        return Helpers.isTablet(MainActivity.this)
                ? KeyboardType.KEYBOARD_LANDSCAPE_TABLET
                : KeyboardType.KEYBOARD_LANDSCAPE;
    }

    /**
     * Called once from onCreate. The listener is never removed in this class, so it runs on every
     * layout pass for as long as the view tree lives.
     */
    public void setKeyboardAppearenceListener() {
        final View activityRootView = getWindow().getDecorView().findViewById(
                android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Root height minus content height grows when the system soft keyboard
                        // resizes the content; the status and navigation bars are in it as well.
                        // Above 100 dp, more than those bars take, the input loses focus and the
                        // system keyboard is dismissed, so only the custom keyboard remains. This
                        // runs on every layout pass.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100 * getResources().getDisplayMetrics().density) {
                            // if more than 100 dp, its probably a keyboard...
                            EditText mSourceTextView = (EditText) findViewById(R.id.inputEitText);
                            mSourceTextView.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(
                                        mSourceTextView.getWindowToken(), 0);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the saved result address again into the result view. onRestoreInstanceState calls it
     * right after clearing the cache and cookies. With a null address nothing is loaded.
     */
    public void reloadWebView() {
        if (mCurrentURL != null) {
            WebView mWebView = (WebView) findViewById(R.id.resultWebView);
            /**
             * Load cached webview
             */
            mWebView.loadUrl(mCurrentURL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Start and stop the analytics session
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session each time the activity becomes visible. It is paired with
        // onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A NullPointerException thrown while dispatching a touch is printed instead of crashing
        // the activity, and the event is then reported as not consumed (false).
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        // Stores the result view's page history, whether the custom keyboard was up, and the
        // current result address. onRestoreInstanceState reads back the same keys.
        super.onSaveInstanceState(icicle);

        WebView mWebView = (WebView) findViewById(R.id.resultWebView);
        mWebView.saveState(icicle);
        icicle.putBoolean("keyboardWasShown",
                mCustomKeyboard.isCustomKeyboardVisible());
        icicle.putString("currentURL", mCurrentURL);
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);

        WebView mWebView = (WebView) findViewById(R.id.resultWebView);

        // The zoom settings from onCreate are applied again, and JavaScript is also turned on for
        // the result view at this point.
        mWebView.getSettings().setJavaScriptEnabled(true);
        /**
         * Zoom enabling for reulst webview
         */
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        /**
         * Restore page state
         */
        mWebView.restoreState(icicle);
        /**
         * We don't want to cache the webview data
         */
        mWebView.clearCache(true);
        // delete the webview databases
        mContext.deleteDatabase("webview.db");
        mContext.deleteDatabase("webviewCache.db");
        // remove cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        // getBoolean defaults to false when the key is missing, in which case the keyboard is
        // hidden.
        if (icicle.getBoolean("keyboardWasShown")) {
            mCustomKeyboard.popupKeyboard(findViewById(R.id.inputEitText),
                    false);
        } else {
            mCustomKeyboard.hideCustomKeyboard();
        }

        // Bundle.getString with a default returns "" when the key is missing or holds null.
        mCurrentURL = icicle.getString("currentURL", "");
        reloadWebView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings menu item is consumed without doing anything. Settings are opened from the
        // nav buttons instead.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // If the custom keyboard is visible...hide it, otherwise finish
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else {
            this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Redoes the bottom layout for the new orientation only while isKeyBoardVisible is set. In
        // this class that flag is only ever set, to true, by switchKeyboardByOrientation, which
        // onCreate calls.
        if (isKeyBoardVisible) {
            switchKeyboardByOrientation(CURRENT_PAGE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * SETUP CLEAR BUTTON
     */
    private void setupClearButton() {
        // When the result view is showing, clearing also calls popupKeyboard with true on the
        // input field, and then empties it. Otherwise the field is only emptied. In both cases the
        // caret goes to 0, the only valid position in empty text.
        ImageView mButtonClear = (ImageView) findViewById(R.id.clearButton);
        mButtonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the webview
                WebView mResultsView = (WebView) findViewById(R.id.resultWebView);
                if (mResultsView.getVisibility() == View.VISIBLE) {
                    EditText mSourceTextView = (EditText) findViewById(R.id.inputEitText);
                    mCustomKeyboard.popupKeyboard(mSourceTextView, true);
                    mSourceTextView.setText("");
                    mSourceTextView.setSelection(0);
                } else {
                    EditText mSourceTextView = (EditText) findViewById(R.id.inputEitText);
                    mSourceTextView.setText("");
                    mSourceTextView.setSelection(0);
                }
            }
        });
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked first, then mobile, then whatever network is active, and the first
        // connected one returns true. getNetworkInfo gives null on devices without that network
        // type, which is why each result is null-checked.
        NetworkInfo wifiNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Sizes the handwriting panel to the keyboard it replaces, using the pager in portrait or the
     * custom keyboard view in landscape. If that view has no height yet, a share of the screen is
     * used. For example, a 1920 px portrait screen gives round(1920 × 0.483) = 927 px, and a 1080
     * px landscape height gives round(1080 × 0.604) = 652 px.
     */
    public void showHandwriting() {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int screenHeight = Helpers.getScreenHeight(MainActivity.this);

        if (isPortrait) {
            int handwritingHeight = 0;
            // The height is 0 before the pager has been laid out, so it cannot be copied yet.
            if (vp_kayboard.getHeight() == 0) {
                handwritingHeight = (int) Math.round(screenHeight * 0.483);
            } else {
                handwritingHeight = vp_kayboard.getHeight();
            }
            // Panel and web view get the same height, so the page fills the panel. Layout params
            // changes take effect on the next layout, which the visibility changes below request.
            handwriting_Layout.getLayoutParams().height = handwritingHeight;
            handwriting_WebView.getLayoutParams().height = handwritingHeight;
        } else {
            int handwritingHeight = 0;
            if (mCustomKeyboard.mKeyboardView.getHeight() == 0) {
                handwritingHeight = (int) Math.round(screenHeight * 0.604);
            } else {
                handwritingHeight = mCustomKeyboard.mKeyboardView.getHeight();
            }
            handwriting_Layout.getLayoutParams().height = handwritingHeight;
            handwriting_WebView.getLayoutParams().height = handwritingHeight;
        }

        // Each panel method hides all the others, so showing handwriting never overlaps the board,
        // pager, dots or history list.
        handwriting_Layout.setVisibility(View.VISIBLE);
        handwriting_WebView.setVisibility(View.VISIBLE);

        // Hide
        board.setVisibility(View.GONE);
        vp_kayboard.setVisibility(View.GONE);
        v_first_page.setVisibility(View.GONE);
        v_second_page.setVisibility(View.GONE);
        history_listview.setVisibility(View.GONE);
    }

    public void showHistoryListView() {
        // The history list takes the current height of the keyboard it replaces, the pager in
        // portrait or the wide board in landscape, so it fills the space the keyboard used.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        history_listview.getLayoutParams().height = isPortrait ? vp_kayboard.getHeight() : board.getHeight();

        history_listview.setVisibility(View.VISIBLE);

        // Hide
        handwriting_Layout.setVisibility(View.GONE);
        handwriting_WebView.setVisibility(View.GONE);
        board.setVisibility(View.GONE);
        vp_kayboard.setVisibility(View.GONE);
        v_first_page.setVisibility(View.GONE);
        v_second_page.setVisibility(View.GONE);
    }

    public void switchKeyboardByOrientation(int currentActivePage) {
        // Hides history and handwriting first, then shows the keyboard for the orientation: the
        // pager in portrait, or the full-width board in landscape. If the handwriting button is
        // still selected, handwriting is shown again on top at the end.
        history_listview.setVisibility(View.GONE);
        handwriting_Layout.setVisibility(View.GONE);
        handwriting_WebView.setVisibility(View.GONE);

        // Records that a keyboard layout is in place, so onConfigurationChanged redoes it on
        // rotation.
        isKeyBoardVisible = true;

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait) {
            // Toolbar sizes are reset for portrait before any handwriting panel can be shown
            // below.
            handwritingPortraitLayout();
            headerBar.setVisibility(View.VISIBLE);
            navSmallKeyboardButton.setVisibility(View.VISIBLE);
            navSettingButton.setVisibility(View.GONE);

            // Only pages 0 and 1 have dots. Any other page shows the pager without them.
            if (currentActivePage == 0 || currentActivePage == 1) {
                board.setVisibility(View.GONE);
                vp_kayboard.setVisibility(View.VISIBLE);
                v_first_page.setVisibility(View.VISIBLE);
                v_second_page.setVisibility(View.VISIBLE);

                // Change color of the keyboard icon accordingly
                if (currentActivePage == 0
                        && (smallKeyboardBtn.isSelected() || largeKeyboardBtn
                        .isSelected())) {
                    smallKeyboardBtn.setSelected(true);
                    largeKeyboardBtn.setSelected(false);
                } else if (currentActivePage == 1
                        && (smallKeyboardBtn.isSelected() || largeKeyboardBtn
                        .isSelected())) {
                    largeKeyboardBtn.setSelected(true);
                    smallKeyboardBtn.setSelected(false);
                }
            } else {
                board.setVisibility(View.GONE);
                vp_kayboard.setVisibility(View.VISIBLE);
                v_first_page.setVisibility(View.GONE);
                v_second_page.setVisibility(View.GONE);
            }

            // A selected handwriting button survives the switch, so rotating while handwriting is
            // open brings the handwriting panel back, sized for the new orientation.
            if (handwritingKeyboardBtn.isSelected()) {
                showHandwriting();
            }
        } else {
            // Landscape uses the smaller toolbar sizes, drops the header bar and moves settings
            // into the nav bar.
            handwritingLandscapeLayout();
            headerBar.setVisibility(View.GONE);
            navSmallKeyboardButton.setVisibility(View.GONE);
            navSettingButton.setVisibility(View.VISIBLE);

            /**
             * For large keyboard
             */
            if (smallKeyboardBtn.isSelected()) {
                largeKeyboardBtn.setSelected(true);
            }
            if (currentActivePage == 0 || currentActivePage == 1) {

                vp_kayboard.setVisibility(View.GONE);
                v_first_page.setVisibility(View.GONE);
                v_second_page.setVisibility(View.GONE);

                mCustomKeyboard
                        .setKeyboardType(getLandscapeKeyboardType());
                /**
                 * Make custom keyboard as wide as phone
                 */
                ViewGroup.LayoutParams boardparams = board.getLayoutParams();
                boardparams.width = Helpers.getScreenWidth(MainActivity.this);
                /**
                 * Show landscape keyboard
                 */
                board.setVisibility(View.VISIBLE);
                /**
                 * Highlight small keyboard button
                 */
                if (smallKeyboardBtn.isSelected() || largeKeyboardBtn.isSelected()) {
                    smallKeyboardBtn.setSelected(true);
                }

            } else {

                vp_kayboard.setVisibility(View.GONE);
                v_first_page.setVisibility(View.GONE);
                v_second_page.setVisibility(View.GONE);

                mCustomKeyboard
                        .setKeyboardType(getLandscapeKeyboardType());

                /**
                 * Hide landscape keyboard
                 */
                board.setVisibility(View.GONE);
                /**
                 * Make custom keyboard as wide as phone
                 */
                ViewGroup.LayoutParams boardparams = board.getLayoutParams();
                boardparams.width = Helpers.getScreenWidth(MainActivity.this);
            }
            // As in portrait, a selected handwriting button replaces the keyboard just laid out
            // with the handwriting panel.
            if (handwritingKeyboardBtn.isSelected()) {
                showHandwriting();
            }
        }
    }

    /**
     * Load data from history - sharedprefs
     */
    public void loadDrilsFromHistory() {
        // Reads the stored list and shows the list view even when there is no history. In that
        // case DRILLS_ARRAY and the adapter are left alone, so whatever rows were loaded last,
        // examples or earlier history, stay visible.
        SharedPreferences shref = getSharedPreferences(
                HISTORY_PREFRENCE_KEY, MODE_PRIVATE);
        Gson gson = new Gson();
        String response = shref.getString(HISTORY_PREFRENCE_KEY, "");

        Type listType = new TypeToken<List<String>>() {
        }.getType();

        // Gson returns null for the empty default string, which the check below handles together
        // with an empty array.
        LAST_DRILLS_LIST = gson.fromJson(response, listType);

        // Load the list
        if (LAST_DRILLS_LIST == null || LAST_DRILLS_LIST.size() == 0) {
            Log.d("MainActivity Load", "No History Yet");
        } else {
            DRILLS_ARRAY.clear();
            DRILLS_ARRAY.addAll(LAST_DRILLS_LIST);
            loadListViewAdapteFromArray(DRILLS_ARRAY);
        }
        showHistoryListView();
    }

    /**
     * Wraps each string in a LastDrill with the same arrow icon and puts in a new adapter. The
     * header row added in setupHistoryListView belongs to the ListView, so it stays.
     */
    public void loadListViewAdapteFromArray(List<String> listOfDrills) {
        LastDrill myListData[] = new LastDrill[listOfDrills.size()];
        for (int i = 0; i < listOfDrills.size(); i++) {
            System.out.println(listOfDrills.get(i));
            LastDrill elm = new LastDrill(R.drawable.icon_arrow,
                    listOfDrills.get(i));
            myListData[i] = elm;
        }
        history_listview_adapter = new LastDrillAdapter(MainActivity.this,
                R.layout.listview_item_row, myListData);
        history_listview.setAdapter(history_listview_adapter);
    }

    /**
     * Runs the same read as loadDrilsFromHistory without touching the list view, and replaces
     * LAST_DRILLS_LIST along the way. It is true only for a non-empty stored array.
     */
    public boolean hasHistory() {
        SharedPreferences shref = getSharedPreferences(
                HISTORY_PREFRENCE_KEY, MODE_PRIVATE);
        Gson gson = new Gson();
        String response = shref.getString(HISTORY_PREFRENCE_KEY, "");

        Type listType = new TypeToken<List<String>>() {
        }.getType();
        LAST_DRILLS_LIST = gson.fromJson(response, listType);

        boolean result = false;
        if (LAST_DRILLS_LIST == null || LAST_DRILLS_LIST.size() == 0) {
            Log.d("MainActivity Load", "No History Yet");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Save data into history
     *
     * @param drillText drill to put at the top of the history
     */
    public void saveDrillToHistory(String drillText) {
        // Reads, changes and rewrites the whole JSON list: the new drill goes to index 0, the list
        // is trimmed and then written back. Duplicates are not checked, so solving the same drill
        // twice stores it twice.
        SharedPreferences shref = getSharedPreferences(
                HISTORY_PREFRENCE_KEY, MODE_PRIVATE);
        Gson gson = new Gson();
        String response = shref.getString(HISTORY_PREFRENCE_KEY, "");

        Type listType = new TypeToken<List<String>>() {
        }.getType();

        /**
         * Get the current array
         */
        LAST_DRILLS_LIST = gson.fromJson(response, listType);

        /**
         * Load the list
         */
        if (LAST_DRILLS_LIST == null || LAST_DRILLS_LIST.size() == 0) {
            // From here on LAST_DRILLS_LIST is never null. For an empty list, add(0, x) and add(x)
            // below give the same one-element list.
            LAST_DRILLS_LIST = new ArrayList<>();
            Log.d("MainActivity Load", "No History Yet");
        } else {
            Log.d("MainActivity Save",
                    String.valueOf(LAST_DRILLS_LIST.size()));
        }

        if (LAST_DRILLS_LIST != null && LAST_DRILLS_LIST.size() > 0) {
            LAST_DRILLS_LIST.add(0, drillText);
        } else {
            LAST_DRILLS_LIST.add(drillText);
        }

        /**
         * Only keep the entries up to index 40 in the history
         */
        for (int i = LAST_DRILLS_LIST.size() - 1; i >= 0; i--) {
            if (i > 40) {
                LAST_DRILLS_LIST.remove(i);
            }
        }

        // Update the list
        String json = gson.toJson(LAST_DRILLS_LIST);
        SharedPreferences.Editor editor = shref.edit();

        // CLEAR THE OLD VALUE
        editor.remove(HISTORY_PREFRENCE_KEY).commit();
        // UPDATE THE NEW VALUE
        editor.putString(HISTORY_PREFRENCE_KEY, json);
        editor.commit();

    }

    public void loadDrillExamples() {
        // Fills the list with 15 fixed sample inputs and shows it. Nothing is written to stored
        // history.
        String[] DrillExamples = {"4b+5=1+5b", "lcm(8,9,10)", "x2-2x-1=0", "c(58,6)",
                "53w+13<56w+16", "|2c+8|=10c", "9x\u2212y=45", "gcf(7,15,21)", "1/2+3/4",
                "x+y=33;7x+3y=195", "sqrt(x-3)+sqrt(x+4)=5", "y^6+2y^3+1=0", "|x-50|<=260",
                "13,15,17,19,21", "factors(6370)", };

        DRILLS_ARRAY.clear();
        DRILLS_ARRAY.addAll(Arrays.asList(DrillExamples));
        loadListViewAdapteFromArray(DRILLS_ARRAY);
        showHistoryListView();
    }

    /**
     * setup history list view
     */
    public void setupHistoryListView() {
        // Runs once from onCreate while DRILLS_ARRAY is still empty, so the first adapter has no
        // rows and only the header shows until a load fills the list.
        LastDrill myListData[] = new LastDrill[DRILLS_ARRAY.size()];
        for (int i = 0; i < DRILLS_ARRAY.size(); i++) {
            LastDrill elm = new LastDrill(R.drawable.icon_arrow, DRILLS_ARRAY.get(i));
            myListData[i] = elm;
        }

        history_listview_adapter = new LastDrillAdapter(MainActivity.this, R.layout.listview_item_row,
                myListData);
        history_listview = (ListView) findViewById(R.id.history_list);
        /* Add the header row to the list */
        View header = getLayoutInflater().inflate(R.layout.listview_header_row, null);
        // With the header at position 0, getItemAtPosition on the ListView counts it. A tap on the
        // header gives the header's data, which is null, and the null check below skips it.
        history_listview.addHeaderView(header);
        history_listview.setAdapter(history_listview_adapter);

        /**
         * Setup on click on list view so we can quickly solve an old expression
         */
        history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                try {
                    LastDrill lastDrillElm = (LastDrill) history_listview
                            .getItemAtPosition(position);
                    if (lastDrillElm != null) {
                        /**
                         * Simulate a click on solve button
                         */
                        EditText mInputTextView = (EditText) findViewById(R.id.inputEitText);
                        // Puts the drill into the field, moves the caret to its end and solves
                        // with false as the second argument, as if the solve key had been pressed.
                        mInputTextView.setText(lastDrillElm.title);
                        mInputTextView.setSelection(lastDrillElm.title.length());
                        mCustomKeyboard.solveButtonPressed(mInputTextView,
                                false);
                    }
                } catch (Exception ex) {
                    // Any failure, including a row that is not a LastDrill, is printed and the tap
                    // is ignored.
                    System.out.println("Error " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Click On The Bottom Menu
     */

    public void clickSmallKeyboard(View v) {
        // deselectNavigationButtons clears every highlight first, so switchKeyboardByOrientation
        // moves no highlight and does not re-show handwriting. The button is then selected
        // explicitly.
        deselectNavigationButtons();
        switchKeyboardByOrientation(0);
        smallKeyboardBtn.setSelected(true);
        vp_kayboard.setCurrentItem(0);
        EditText mInputTextView = (EditText) findViewById(R.id.inputEitText);
        mInputTextView.requestFocus();
    }

    /**
     * Same as clickSmallKeyboard for page 1: every highlight is cleared, the keyboard is laid out,
     * large is selected and the pager moves to the second page.
     */
    public void clickLargeKeyboard(View v) {
        deselectNavigationButtons();
        switchKeyboardByOrientation(1);
        largeKeyboardBtn.setSelected(true);
        vp_kayboard.setCurrentItem(1);
        EditText mInputTextView = (EditText) findViewById(R.id.inputEitText);
        mInputTextView.requestFocus();
    }

    public void clickHandwriting(View v) {
        // Shows the panel before loading, so the loading layout is visible while the page loads.
        // The page is loaded only when neither flag is set.
        deselectNavigationButtons();
        /**
         * Show handwriting view
         */
        showHandwriting();
        /**
         * Highlight keyboard btn
         */
        handwritingKeyboardBtn.setSelected(true);

        /**
         * Load Handwriting WebView if not loaded yet
         */
        if (!handwriting_loaded && !handwriting_loading) {
            loadHandwritingWebView();
        }
    }

    /**
     * Opens settings together with whether stored history exists. The screen's choice comes back
     * through onActivityResult.
     */
    public void clickSettings(View v) {
        Intent settings = new Intent(this, SettingsActivity.class);
        settings.putExtra(HAS_HISTORY, hasHistory());
        startActivityForResult(settings, SETTINGS_CODE);
    }

    public void clickNavSettings(View v) {
        // Does the same as clickSettings. Both open the same screen with the same extra.
        Intent settings = new Intent(this, SettingsActivity.class);
        settings.putExtra(HAS_HISTORY, hasHistory());
        startActivityForResult(settings, SETTINGS_CODE);
    }

    /**
     * Deselect all navigation buttons
     */
    public void deselectNavigationButtons() {
        // Clears the highlight on all three bottom buttons. Callers select one again afterwards
        // when they need to.
        largeKeyboardBtn.setSelected(false);
        smallKeyboardBtn.setSelected(false);
        handwritingKeyboardBtn.setSelected(false);
    }

    /**
     * Select the navigation button for the active page
     */
    public void setupNavigation(int currentActivePage) {
        // Pages other than 0 and 1 leave the highlights unchanged. Pages 0 and 1 also clear a
        // selected handwriting button.
        if (currentActivePage == 0) {
            deselectNavigationButtons();
            smallKeyboardBtn.setSelected(true);
        } else if (currentActivePage == 1) {
            deselectNavigationButtons();
            largeKeyboardBtn.setSelected(true);
        }
    }

    /**
     * on page scrolled
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during a swipe with the index of the page at the left edge, so when
        // moving from page 0 to 1 the value stays 0 until page 1 is fully in view, and the
        // highlight follows.
        CURRENT_PAGE = position;
        setupNavigation(position);
        Log.d("Main", "STATE1: " + position);
    }

    /**
     * on page changed
     */
    @Override
    public void onPageSelected(int position) {
        // 0 - look at the first ball
        // 1 - look at the second ball
        int res_id_for_first_page = position == 0 ? R.drawable.round_yellow
                : R.drawable.round_dark_grey;
        int res_id_for_second_page = position == 1 ? R.drawable.round_yellow
                : R.drawable.round_dark_grey;

        // A position other than 0 or 1 leaves both dots grey.
        v_first_page.setBackgroundResource(res_id_for_first_page);
        v_second_page.setBackgroundResource(res_id_for_second_page);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * HANDWRITING
     */

    /**
     * Load Handwriting WebView
     */
    public void loadHandwritingWebView() {
        //check connection
        if (!hasConnection()) {
            // Without a network only an alert is shown and handwriting_loading stays false, so the
            // next clickHandwriting tries again.
            new AlertDialog.Builder(this)
                    .setMessage(
                            "Tiger Algebra requires a working internet connection")
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
        } else {

            // Setting this before loading stops clickHandwriting from starting a second load.
            // handWritingLoaded clears it once the page reports ready.
            handwriting_loading = true;
            handwriting_WebView.setVisibility(View.VISIBLE);
            handwriting_loading_layout.setVisibility(View.VISIBLE);
            handwriting_loaded_layout.setVisibility(View.GONE);
            handwriting_WebView.getSettings().setJavaScriptEnabled(true);
            handwriting_WebView.getSettings().setSupportZoom(true);
            handwriting_WebView.getSettings().setBuiltInZoomControls(true);
            handwriting_WebView.getSettings().setDisplayZoomControls(false);
            handwriting_WebView.requestFocus(View.FOCUS_DOWN);

            // Registered before loadUrl, because an interface added with addJavascriptInterface
            // only appears to pages loaded after it. Only postMessage carries
            // @JavascriptInterface, so it is the only method scripts can call.
            handwriting_WebView.addJavascriptInterface(
                    new WebAppInterface(mContext), WEB_APP_INTERFACE);
            handwriting_WebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            // Touching the page on down or up gives the web view focus if it lacks it. Returning
            // false lets the web view still handle the touch, so drawing works.
            handwriting_WebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_DOWN:
                            if (!view.hasFocus()) {
                                view.requestFocus();
                            }
                            break;
                        case MotionEvent.ACTION_SCROLL:

                            break;
                    }

                    return false;
                }
            });
            handwriting_WebView
                    .loadUrl("https://hw.handwriting.example/");
        }

    }

    public void clickGoHandwriting(View view) {
        // Nothing happens until the page has sent its loaded message. The field is normally filled
        // by postMessage from the recognised strokes.
        if (handwriting_loaded) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditText mInputTextView = (EditText) findViewById(R.id.inputEitText);

                    // An empty field raises an alert. Otherwise the panel is hidden and
                    // solveButtonPressed is called with true.
                    if(mInputTextView.getText().length() >0)
                    {
                        handwriting_Layout.invalidate();

                        /**
                         * Hide handwriting view
                         */
                        handwriting_Layout.setVisibility(View.GONE);

                        mCustomKeyboard.solveButtonPressed(mInputTextView, true);
                    }
                    else
                    {
                        new AlertDialog.Builder(MainActivity.this)
                                .setMessage(
                                        "Please enter equation.")
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                    }

                }
            });
        }
    }

    public void clickRedoHandwriting(View view) {
        // evaluateJavascript exists from API 19 (KitKat), so on older devices this button does
        // nothing. The result callback is null, so any return value is dropped.
        if (handwriting_loaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handwriting_WebView.evaluateJavascript("callRedo();", null);
        }
    }

    public void clickUndoHandwriting(View view) {
        // Same guards as redo: the page must be loaded and the device on API 19 or later.
        if (handwriting_loaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            handwriting_WebView.evaluateJavascript("callUndo();", null);
        }
    }

    public void clickDeleteHandwriting(View view) {
        // Empties the input field, tells the page to clear its strokes, and runs handWritingLoaded
        // again so the loaded label fades back in.
        if (handwriting_loaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EditText mInputTextView = (EditText) findViewById(R.id.inputEitText);
                    mInputTextView.setText("");
                    mInputTextView.setSelection(0);
                }
            });
            handwriting_WebView.evaluateJavascript("callClear();", null);
            handWritingLoaded();
        }
    }

    public void clickReloadHandwriting(View view) {
        // alert for reloading handwriting
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handwriting_loaded_layout
                                        .setVisibility(View.GONE);
                                handwriting_loading_layout
                                        .setVisibility(View.VISIBLE);
                                handwriting_WebView.invalidate();
                                handwriting_loaded_layout.invalidate();

                                handwriting_WebView.reload();
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Reload hand writing?").setPositiveButton("OK", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();
    }

    public void handWritingLoaded() {
        Log.v("MAIN", "handWritingLoaded");
        // Also called from the JavaScript bridge, which runs off the UI thread, so flag and view
        // changes are posted to the UI thread. Alpha is set to 0 before the label is made visible,
        // so it fades in over 1.5 s instead of appearing at once.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handwriting_WebView.requestLayout();
                handwriting_loaded = true;
                handwriting_loading = false;
                handwriting_loading_layout.setVisibility(View.GONE);
                handwriting_WebView
                        .requestFocus(View.FOCUS_DOWN);
                handwriting_loaded_layout.requestLayout();
                handwriting_loaded_layout.setAlpha(0f);
                handwriting_loaded_layout.setVisibility(View.VISIBLE);
                // Fade the loaded label in
                handwriting_loaded_layout
                        .animate()
                        .alpha(1f)
                        .setDuration(1500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                super.onAnimationEnd(animation);
                            }
                        });

            }
        });

    }

    public void hideLoadedLabel() {
        // Called when the page reports writing or an export, so the loaded label disappears as
        // soon as the user starts drawing.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handwriting_loaded_layout.requestLayout();
                handwriting_loaded_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives JSON strings from the handwriting page. Keys are checked in this order: export,
     * loaded, writing, "type", then the empty object, and only the first match is acted on.
     */
    public class WebAppInterface {

        WebAppInterface(Context c) {
            // Assigns the outer activity's mContext field. The interface has no context of its
            // own.
            mContext = c;
        }

        @JavascriptInterface
        public void postMessage(String message) {
            // WebView calls JavaScript interface methods on a background thread, which is why
            // every view change below goes through runOnUiThread or a helper that does.
            Log.v("MAIN", "message ----" + message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                Log.v("MAIN", "jsonObject ----" + jsonObject);
                if (jsonObject != null) {
                    if (jsonObject
                            .has(HandwritingHelpers.WEBVIEW_EVENT_EXPORT)) {
                        Log.v("MAIN", "jsonExport FOUND ----");
                        JSONObject jsonExport = jsonObject
                                .getJSONObject(HandwritingHelpers.WEBVIEW_EVENT_EXPORT);
                        Log.v("MAIN", "jsonExport ----" + jsonExport);
                        // Only the AsciiMath export is used. LaTeX and MathML exports are
                        // recognised and then dropped.
                        if (jsonExport
                                .has(HandwritingHelpers.WEBVIEW_EVENT_EXPORT_LATEX)) {
                            // LaTeX export is ignored
                        } else if (jsonExport
                                .has(HandwritingHelpers.WEBVIEW_EVENT_EXPORT_ASCIIMATH)) {
                            hideLoadedLabel();
                            String currentDrill = jsonExport
                                    .getString(HandwritingHelpers.WEBVIEW_EVENT_EXPORT_ASCIIMATH);

                            // The converted text is put into the field with the caret at its end.
                            // It is copied to a final local so the UI-thread runnable can read it.
                            final String drillToShow = HandwritingHelpers
                                    .convertAsciiMath(currentDrill);

                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCustomKeyboard.mSourceTextView
                                            .setText(drillToShow);
                                    mCustomKeyboard.mSourceTextView
                                            .setSelection(drillToShow.length());
                                }
                            });

                        } else if (jsonExport
                                .has(HandwritingHelpers.WEBVIEW_EVENT_EXPORT_MATHML)) {
                            // MathML export is ignored
                        }
                    } else if (jsonObject
                            .has(HandwritingHelpers.WEBVIEW_EVENT_LOADED)) {
                        Log.v("MAIN", "WEBVIEW_EVENT_LOADED ----");
                        handWritingLoaded();

                    } else if (jsonObject
                            .has(HandwritingHelpers.WEBVIEW_EVENT_WRITING)) {
                        hideLoadedLabel();
                    } else if (jsonObject.has("type")) {
                        // undo/redo changes clear the input
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCustomKeyboard.mSourceTextView.setText("");
                                mCustomKeyboard.mSourceTextView.setSelection(0);
                            }
                        });
                    } else if (jsonObject.length() == 0) { // {} reset/cleared
                        handWritingLoaded();

                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCustomKeyboard.mSourceTextView.setText("");
                                mCustomKeyboard.mSourceTextView.setSelection(0);
                            }
                        });
                    }
                }
            } catch (Throwable t) {
                // Any failure, from parsing or from the handlers, is logged along with the raw
                // message, and the message is then dropped.
                Log.e("My App", "Could not parse malformed JSON: \"" + message
                        + "\"");
            }

        }
    }

    public void handwritingLandscapeLayout() {
        handwritingLoadedText = (TextView) findViewById(R.id.handwritingLoadedText);
        handwritingLoading = (TextView) findViewById(R.id.handwritingLoading);
        handwritingProgressBar = (ProgressBar) findViewById(R.id.handwritingProgressBar);
        reloadHandwritingBtn = (ImageView) findViewById(R.id.reloadHandwritingBtn);
        undoHandwritingBtn = (ImageView) findViewById(R.id.undoHandwritingBtn);
        redoHandwritingBtn = (ImageView) findViewById(R.id.redoHandwritingBtn);
        deleteHandwritingBtn = (ImageView) findViewById(R.id.deleteHandwritingBtn);
        goHandwritingBtn = (Button) findViewById(R.id.goHandwritingBtn);

        // Converts dp to px with rounding to nearest. At density 3.0, 30 dp gives (int)(90 + 0.5)
        // = 90 px.
        float scale = getResources().getDisplayMetrics().density;
        reloadHandwritingBtn.getLayoutParams().height = (int) (30 * scale + 0.5f);
        undoHandwritingBtn.getLayoutParams().height = (int) (30 * scale + 0.5f);
        redoHandwritingBtn.getLayoutParams().height = (int) (30 * scale + 0.5f);
        deleteHandwritingBtn.getLayoutParams().height = (int) (30 * scale + 0.5f);
        goHandwritingBtn.getLayoutParams().height = (int) (30 * scale + 0.5f);

        // setTextSize without a unit takes sp, so the Go label is 22 sp in landscape.
        goHandwritingBtn.setTextSize(22);
    }

    public void handwritingPortraitLayout() {
        handwritingLoadedText = (TextView) findViewById(R.id.handwritingLoadedText);
        handwritingLoading = (TextView) findViewById(R.id.handwritingLoading);
        handwritingProgressBar = (ProgressBar) findViewById(R.id.handwritingProgressBar);
        reloadHandwritingBtn = (ImageView) findViewById(R.id.reloadHandwritingBtn);
        undoHandwritingBtn = (ImageView) findViewById(R.id.undoHandwritingBtn);
        redoHandwritingBtn = (ImageView) findViewById(R.id.redoHandwritingBtn);
        deleteHandwritingBtn = (ImageView) findViewById(R.id.deleteHandwritingBtn);
        goHandwritingBtn = (Button) findViewById(R.id.goHandwritingBtn);

        // Portrait makes the reload button 35 dp and the other toolbar buttons 50 dp. At density
        // 2.625, 50 dp gives (int)(131.25 + 0.5) = 131 px.
        float scale = getResources().getDisplayMetrics().density;
        reloadHandwritingBtn.getLayoutParams().height = (int) (35 * scale + 0.5f);
        undoHandwritingBtn.getLayoutParams().height = (int) (50 * scale + 0.5f);
        redoHandwritingBtn.getLayoutParams().height = (int) (50 * scale + 0.5f);
        deleteHandwritingBtn.getLayoutParams().height = (int) (50 * scale + 0.5f);
        goHandwritingBtn.getLayoutParams().height = (int) (50 * scale + 0.5f);

        // The Go label is 32 sp in portrait, larger than in landscape.
        goHandwritingBtn.setTextSize(32);
    }
}
