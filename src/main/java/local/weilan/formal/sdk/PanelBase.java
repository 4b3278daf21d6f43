/*
 * Builds every SDK panel in code (login and registration forms, account pages, settings, an
 * embedded web page and a bottom-sheet cashier) and runs the account and payment requests behind
 * them on worker threads. Public entry points hop to the Activity's main thread. page() replaces
 * the single current dialog, recomputes colors and leaves body ready for the caller to append
 * rows. Worker results come back through runOnUiThread and are dropped if disposed is set or if
 * dialog differs from the one captured when the request began; payment results are also dropped if
 * ticket changed. authenticated() sets the session fields that pay(), openWeb() and request() then
 * read.
 */
package local.weilan.formal.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** SDK 登录面板的业务流程与视图构造；所有界面更新都必须回到 Activity 的主线程。 */
public abstract class PanelBase {
    /**
     * Receives every event produced by emit as a JSON string with a "type" key and, when a session
     * exists, a "session" key.
     */
    public interface Listener {
        void onEvent(String json);
    }

    /** 宿主给 SDK 面板提供的可选收款渠道。 */
    public interface PaymentChannel {
        /** 收银台渠道名称。 */
        String label();

        /** 当前已登录玩家是否允许使用该渠道购买 SDK 商品 ID。 */
        boolean available(int product);

        /** 进入宿主 App/SDK 的支付流程。 */
        void checkout(Activity activity, String account, int product);
    }

    /**
     * Layout modes for page(). CARD is a centered card, PAGE a full-screen page with a
     * brand-colored header, SHEET the cashier sheet inflated from formal_cashier, and HOME
     * whatever buildHome returns.
     */
    static final int CARD = 0;
    static final int PAGE = 1;
    static final int SHEET = 2;
    static final int HOME = 3;

    /**
     * Apart from paths under /activity-shop/, this is the only page from which showWeb lets a
     * payment link leave the WebView.
     */
    static final String MALL_PATH = "/shop/index.html";
    static final String MALL_TITLE = "活动商城";
    /** Web SSO 签发时使用的路径前缀。 */
    static String webBase = "/sdk";
    static final int WHITE = 0xFFFFFFFF;
    /**
     * Translucent white, used as the avatar backdrop on the brand-colored header in pageLayout.
     */
    static final int GLASS = 0x26FFFFFF;
    static final int DEFAULT_ACCENT = 0xFF2E6BE6;
    /**
     * Swatches offered on the settings page. The first equals DEFAULT_ACCENT, so that swatch gets
     * the selection ring when nothing is saved and no host accent is set.
     */
    static final int[] ACCENTS = {
            0xFF2E6BE6, 0xFF12A594, 0xFF16A34A, 0xFF7C4DFF, 0xFFEA7C1F, 0xFFE0464A
    };
    /**
     * Name of the preference file that holds the "accent" and "mode" keys; uiPrefs() opens it
     * lazily.
     */
    static final String UI_PREFS = "formal-sdk-ui";
    /** 本次进程内是否隐藏悬浮球。 */
    static boolean ballHiddenForLaunch;
    /** 宿主通过 configure 设置的品牌色。 */
    static Integer hostAccent;

    /**
     * Palette fields. applyTheme overwrites them, and page() follows it with palette() and
     * hostPalette(). Views copy these values when they are built, so a theme change only shows
     * after the page is built again.
     */
    int PAGE_BG;
    int SURFACE;
    int GROUP;
    int INK;
    int INK2;
    int INK3;
    int LINE_C;
    int BRAND;
    int BRAND_TEXT;
    int DANGER;
    int OK;
    int BTN_OFF;
    int ACCENT_SOFT;
    int CARD_SEL;
    int CHEVRON;

    /**
     * An empty ticket means there is no usable session: pay and openWeb send the user to the login
     * form instead. signedIn holds the account name, and account() treats an empty value as signed
     * out.
     */
    String ticket = "";
    String signedIn = "";
    String uid = "";
    /**
     * Credentials from the last successful form submission in this instance. The login form
     * prefers them over the stored record, so the account just used is prefilled even when its
     * password was not remembered.
     */
    String lastAccount = "";
    String lastPassword = "";

    /**
     * Corner radii and stroke width are in dp; shape() and dp() convert them to pixels when
     * drawables are made.
     */
    int radiusCard = 24;
    int radiusButton = 15;
    int radiusField = 16;
    int cardStroke = 1;
    int coinPick = 1;
    /**
     * Each row is {coins, chargeId, amount}, filled by coins() after validation and reset to empty
     * when loading fails; buildCoins reads it.
     */
    int[][] coinTiers = new int[0][];
    /**
     * The container that page builders append to. Only dialogCard and pageLayout assign it, and
     * coins() compares it by identity to notice that another page has replaced its own.
     */
    LinearLayout body;
    LinearLayout heroBlock;
    LinearLayout homeCard;
    LinearLayout pageRoot;
    LinearLayout pageSurface;
    /**
     * The one panel dialog currently owned by this instance. close() dismisses it and nulls it,
     * and async callbacks compare it with the dialog they captured to discard results meant for a
     * page that has since gone.
     */
    Dialog dialog;
    /**
     * Parent action of the current page. leave() runs it instead of closing, and the cancel
     * listener in page() runs the same parent.
     */
    Runnable back;
    SharedPreferences uiPrefs;

    /**
     * Blocks a second login or register submission while one is in flight. Both result paths clear
     * it on the main thread before the stale check, so a discarded result still unlocks the next
     * form.
     */
    boolean submitting;
    final Activity activity;
    final Listener listener;
    final String origin;
    final PlayerAuth auth;
    final RememberedAccount saved;

    /**
     * Both helpers are bound to the same origin; if either constructor throws, the panel is not
     * created.
     */
    PanelBase(Activity activity, String origin, Listener listener) throws Exception {
        this.activity = activity;
        this.listener = listener;
        this.origin = origin;
        this.auth = new PlayerAuth(activity, origin);
        this.saved = new RememberedAccount(activity, origin);
    }

    /** 设置品牌色；传入值的透明度被忽略，始终按不透明处理。 */
    public static void configure(int color) {
        // ORing in 0xFF000000 forces the top byte to full opacity; for example 0x802E6BE6 and
        // 0x2E6BE6 both become 0xFF2E6BE6.
        hostAccent = 0xFF000000 | color;
    }

    /**
     * Optional host channel. When it accepts a product, pay() shows it in the wallet row's place
     * and hands checkout to it.
     */
    PaymentChannel paymentChannel;

    /** 宿主可调用；设为 null 可移除外部收款渠道。 */
    public void setPaymentChannel(PaymentChannel channel) {
        // Only later pay() calls see the change; a cashier that is already open keeps the channel
        // it captured.
        this.paymentChannel = channel;
    }

    /** 只接受以 / 开头的路径，并去掉末尾的斜杠。 */
    public static void setWebBase(String base) {
        // A null or relative value is ignored and the previous base is kept. Trailing slashes are
        // stripped, so "/portal//" becomes "/portal".
        if (base == null || !base.startsWith("/")) {
            return;
        }
        webBase = base.replaceAll("/+$", "");
    }

    /**
     * Called with the full login response as session on sign-in, and with null on logout so that
     * the key is left out. A JSONException here can only come from the JSON library and is
     * rethrown unchecked.
     */
    void emit(String type, String session) {
        try {
            JSONObject event = new JSONObject().put("type", type);
            if (session != null) {
                event.put("session", session);
            }
            listener.onEvent(event.toString());
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Rounds density × value; for example at density 2.75, 20 dp becomes 55 px.
     */
    int dp(float value) {
        return Math.round(activity.getResources().getDisplayMetrics().density * value);
    }

    /**
     * Opened once and cached, so every accent and mode read and write goes to the same preference
     * object.
     */
    SharedPreferences uiPrefs() {
        if (uiPrefs == null) {
            uiPrefs = activity.getSharedPreferences(UI_PREFS, Activity.MODE_PRIVATE);
        }
        return uiPrefs;
    }

    /** 用户保存的主题色优先，其次是宿主配置的品牌色，最后是默认色。 */
    int accent() {
        // Precedence comes from the getInt default: a stored "accent" wins, otherwise hostAccent,
        // otherwise DEFAULT_ACCENT.
        return uiPrefs().getInt("accent", hostAccent == null ? DEFAULT_ACCENT : hostAccent);
    }

    /** 0 跟随系统，1 浅色，2 深色。 */
    int appearance() {
        return uiPrefs().getInt("mode", 0);
    }

    /**
     * Mode 1 forces light and 2 forces dark; 0 and any other stored value follow the system
     * night-mode bits of the current configuration.
     */
    boolean dark() {
        int prefer = appearance();
        if (prefer == 1) {
            return false;
        }
        if (prefer == 2) {
            return true;
        }
        return (activity.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /** 由皮肤子类调整配色。 */
    protected abstract void palette();

    protected abstract void buildCoins();

    protected abstract View buildHome();

    /** 资源色为 0 时使用回退色。 */
    private int palColor(int resource, int fallback) {
        // A resource value of 0 (fully transparent black) counts as not set, so a host cannot
        // choose a fully transparent color through these resources.
        int color = activity.getColor(resource);
        return color == 0 ? fallback : color;
    }

    /** 用宿主 @color/formal_theme_* 覆盖配色。 */
    private void hostPalette() {
        // Runs after applyTheme and the subclass palette(), so host color resources override both;
        // fields without a matching resource keep their computed values.
        PAGE_BG = palColor(R.color.formal_theme_background, PAGE_BG);
        SURFACE = palColor(R.color.formal_theme_surface, SURFACE);
        GROUP = palColor(R.color.formal_theme_group, GROUP);
        INK = palColor(R.color.formal_theme_ink, INK);
        // 仅当宿主确实声明了品牌色时才接管衍生色；未声明时保持 applyTheme 已算好的值。
        int brand = palColor(R.color.formal_theme_brand, BRAND);
        // An unset brand resource yields 0, which palColor turns back into the current BRAND, so
        // the comparison fails and the derived colors stay as they were.
        if (brand != BRAND) {
            BRAND = brand;
            BRAND_TEXT = brand;
            ACCENT_SOFT = mix(BRAND, SURFACE, 0.8f);
            BTN_OFF = mix(BRAND, SURFACE, 0.55f);
        }
        // Applied last, so an explicit brand-text resource wins over the value derived just above.
        BRAND_TEXT = palColor(R.color.formal_theme_brandtext, BRAND_TEXT);
    }

    /** 按当前外观写入配色字段。 */
    void applyTheme() {
        // BRAND is set first because every mixed color below is computed from it.
        BRAND = accent();
        if (dark()) {
            SURFACE = 0xFF1A1D23;
            PAGE_BG = 0xFF12151A;
            GROUP = 0xFF24282F;
            INK = 0xFFE9EDF3;
            INK2 = 0xFF9AA4B2;
            INK3 = 0xFF6E7785;
            LINE_C = 0x1FFFFFFF;
            DANGER = 0xFFF0736B;
            OK = 0xFF2BB3A2;
            CHEVRON = 0xFF5A6472;
            // In dark mode the mixes move toward SURFACE rather than white, so the disabled button
            // and soft accent stay dark.
            BTN_OFF = mix(BRAND, SURFACE, 0.55f);
            BRAND_TEXT = mix(BRAND, WHITE, 0.38f);
            ACCENT_SOFT = mix(BRAND, SURFACE, 0.78f);
            CARD_SEL = mix(SURFACE, WHITE, 0.07f);
        } else {
            SURFACE = WHITE;
            PAGE_BG = WHITE;
            GROUP = 0xFFF2F4F8;
            INK = 0xFF0F1720;
            INK2 = 0xFF6B7686;
            INK3 = 0xFF98A2B0;
            LINE_C = 0x140F1720;
            DANGER = 0xFFD0453A;
            OK = 0xFF0C8F80;
            CHEVRON = 0xFFC3CBD6;
            // In light mode the disabled fill and soft accent are the brand color washed toward
            // white; for example with the default accent, ACCENT_SOFT becomes 0xFFEAF0FC.
            BTN_OFF = mix(BRAND, WHITE, 0.62f);
            BRAND_TEXT = BRAND;
            ACCENT_SOFT = mix(BRAND, WHITE, 0.9f);
            CARD_SEL = SURFACE;
        }
    }

    /**
     * Blends each RGB channel linearly, truncates to an integer and forces full opacity; input
     * alpha is ignored. Example: mix(0xFF2E6BE6, 0xFFFFFFFF, 0.9f) gives red 46·0.1 + 255·0.9 ≈
     * 234, green ≈ 240 and blue ≈ 252, which is 0xFFEAF0FC.
     */
    static int mix(int base, int overlay, float amount) {
        float keep = 1f - amount;
        int r = (int) (((base >> 16) & 0xFF) * keep + ((overlay >> 16) & 0xFF) * amount);
        int g = (int) (((base >> 8) & 0xFF) * keep + ((overlay >> 8) & 0xFF) * amount);
        int b = (int) ((base & 0xFF) * keep + (overlay & 0xFF) * amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so the
     * settings() rebuild that follows already reads the new values.
     */
    void saveTheme(int color, int mode) {
        uiPrefs().edit().putInt("accent", color).putInt("mode", mode).apply();
    }

    /**
     * The radius is in dp; zero or negative values leave square corners.
     */
    GradientDrawable shape(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (radius > 0) {
            drawable.setCornerRadius(dp(radius));
        }
        return drawable;
    }

    /** 仅上沿圆角的浮层面片。 */
    GradientDrawable topSheet(int color, int radius) {
        // The radii array is ordered top-left, top-right, bottom-right, bottom-left as x/y pairs;
        // only the first four values are non-zero, so only the top edge is rounded.
        GradientDrawable drawable = shape(color, 0);
        drawable.setCornerRadii(new float[]{
                dp(radius), dp(radius), dp(radius), dp(radius), 0, 0, 0, 0});
        return drawable;
    }

    LinearLayout column() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Null means the platform default face. text(), medium() and themeFontSweep read it when views
     * are built, so setting it later does not restyle existing views.
     */
    Typeface themeFont;

    /**
     * Font padding is turned off so the fixed heights that callers pass in layout params hold the
     * text tightly and center it vertically.
     */
    TextView text(String value, float sizeSp, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        if (themeFont != null) {
            view.setTypeface(themeFont);
        }
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setIncludeFontPadding(false);
        return view;
    }

    /** 中粗字：有 themeFont 时取其粗体，否则使用系统无衬线中等字重。 */
    TextView medium(String value, float sizeSp, int color) {
        // The weight is set after text() has applied themeFont, replacing that plain face.
        TextView view = text(value, sizeSp, color);
        view.setTypeface(themeFont != null
                ? Typeface.create(themeFont, Typeface.BOLD)
                : Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return view;
    }

    /**
     * Nulling the field also makes every pending callback's dialog == owner check fail, so their
     * results are ignored.
     */
    void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The order matters: the previous dialog is closed first, then the palette is computed in
     * three layers, and only then is content built, so new views pick up the current colors. back
     * is set before building because close buttons call leave(), which reads it when tapped.
     */
    void page(String title, int mode, Runnable parent) {
        close();
        applyTheme();
        palette();
        hostPalette();
        back = parent;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The panel is locked to login only when the ball is hidden for this launch, nobody is
        // signed in, and this is a root page. Close buttons are then omitted and the dialog cannot
        // be cancelled.
        boolean requireLogin = ballHiddenForLaunch && signedIn.isEmpty() && parent == null;
        View content;
        if (mode == SHEET) {
            // The sheet layout carries the ids that pay() and enterChannel look up right after
            // page() returns.
            content = activity.getLayoutInflater().inflate(R.layout.formal_cashier, null);
            themeSheet(content);
        } else if (mode == HOME) {
            content = buildHome();
        } else if (mode == PAGE) {
            content = pageLayout(title, parent, requireLogin);
        } else {
            content = dialogCard(title, requireLogin);
        }
        if (mode == SHEET) {
            content.findViewById(R.id.cashier_close).setOnClickListener(view -> leave());
        }
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(!requireLogin);
        // Cancelling a child page returns to its parent; cancelling a root page only dismisses it.
        dialog.setOnCancelListener(cancelled -> {
            if (parent != null) {
                parent.run();
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Keeps the panel's contents out of screenshots and screen recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        if (mode == SHEET) {
            window.setGravity(Gravity.BOTTOM);
            window.setDimAmount(0.5f);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the width and sizes
            // to its content.
            window.setLayout(-1, -2);
        } else if (mode != PAGE && mode != HOME) {
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.55f);
            // Card width is the smaller of 340 dp and the screen width less 48 dp; on a screen 360
            // dp wide that gives 312 dp.
            window.setLayout(Math.min(dp(340), width - dp(48)), -2);
        } else {
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0f);
            window.setLayout(-1, -1);
        }
        dialog.show();
        if (mode == SHEET) {
            // 收银台最高占屏幕 86%。
            int limit = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.86f);
            // The cap is applied once the shown sheet is laid out; for example a 2400 px tall
            // screen limits the sheet to 2064 px.
            View sheet = window.getDecorView().findViewById(android.R.id.content);
            if (sheet != null) {
                sheet.post(() -> {
                    if (sheet.getHeight() > limit) {
                        window.setLayout(-1, limit);
                    }
                });
            }
        }
    }

    /**
     * Buttons that call this go back to the parent page when there is one, otherwise they close
     * the panel.
     */
    void leave() {
        if (back == null) {
            close();
        } else {
            back.run();
        }
    }

    /**
     * The same test page() uses for requireLogin, but it reads the stored back field so code
     * running after page() can ask.
     */
    protected boolean loginRequired() {
        return ballHiddenForLaunch && signedIn.isEmpty() && back == null;
    }

    /**
     * The account center opens only for a signed-in user; otherwise the login flow starts, which
     * may try the remembered account first.
     */
    void account() {
        if (signedIn.isEmpty()) {
            startLogin();
            return;
        }
        page("账号中心", HOME, null);
    }

    /**
     * page() runs first so that body is this page's pane; that pane is captured so a late response
     * can tell whether the user has already navigated away.
     */
    void coins() {
        page("平台币", PAGE, this::account);
        LinearLayout pane = body;
        request("coin-tiers", null, result -> {
            if (body != pane) {
                return;
            }
            JSONArray rows = result.getJSONArray("tiers");
            // Any throw inside this callback reaches the failure handler through request(), which
            // clears the tiers and still calls buildCoins.
            if (rows.length() > 100) {
                throw new IllegalArgumentException("充值档位过多");
            }
            // 每档依次为 coins、chargeId、amount。
            int[][] tiers = new int[rows.length()][3];
            // Example: a row {"coins":60,"chargeId":7,"amount":600} becomes {60, 7, 600}. A second
            // row with chargeId 7, or any zero or negative value, rejects the whole list.
            HashSet<Integer> ids = new HashSet<>();
            for (int index = 0; index < rows.length(); index++) {
                JSONObject row = rows.getJSONObject(index);
                tiers[index] = new int[]{row.getInt("coins"), row.getInt("chargeId"), row.getInt("amount")};
                if (!ids.add(tiers[index][1])) {
                    throw new IllegalArgumentException("充值商品重复");
                }
                for (int value : tiers[index]) {
                    if (value <= 0) {
                        throw new IllegalArgumentException("充值档位无效");
                    }
                }
            }
            coinTiers = tiers;
            buildCoins();
        }, exception -> {
            if (body == pane) {
                coinTiers = new int[0][];
                buildCoins();
            }
        });
    }

    /**
     * Colors the inflated cashier layout from the current palette. The confirm button uses BTN_OFF
     * while disabled and BRAND once pay() enables it.
     */
    void themeSheet(View sheet) {
        sheet.setBackground(topSheet(SURFACE, radiusCard));
        sheet.findViewById(R.id.cashier_handle).setBackground(shape(dark() ? 0x33FFFFFF : 0xFFD6DCE5, 2));
        ((TextView) sheet.findViewById(R.id.cashier_title)).setTextColor(INK);
        ((TextView) sheet.findViewById(R.id.cashier_label)).setTextColor(INK2);
        sheet.findViewById(R.id.cashier_card).setBackground(shape(GROUP, radiusField));
        TextView glyph = sheet.findViewById(R.id.cashier_glyph);
        glyph.setBackground(shape(ACCENT_SOFT, 14));
        glyph.setTextColor(BRAND_TEXT);
        ((TextView) sheet.findViewById(R.id.cashier_product)).setTextColor(INK);
        ((TextView) sheet.findViewById(R.id.cashier_quantity)).setTextColor(INK3);
        ((TextView) sheet.findViewById(R.id.cashier_amount)).setTextColor(INK);
        ((TextView) sheet.findViewById(R.id.cashier_status)).setTextColor(INK2);
        sheet.findViewById(R.id.cashier_close).setBackground(shape(GROUP, Math.min(radiusField, 15)));
        Button confirm = sheet.findViewById(R.id.cashier_confirm);
        confirm.setTextColor(WHITE);
        GradientDrawable fill = shape(BRAND, radiusButton);
        // A ColorStateList uses the first matching state set: {-state_enabled} matches only a
        // disabled button and the empty set matches everything else.
        fill.setColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{BTN_OFF, BRAND}));
        confirm.setBackground(new RippleDrawable(ColorStateList.valueOf(0x26FFFFFF), fill, null));
        themeFontSweep(sheet);
    }

    /** 把 themeFont 递归应用到视图树中的所有文字。 */
    void themeFontSweep(View root) {
        // Sets the plain themeFont on every TextView in the tree, which includes Buttons and
        // EditTexts; without a themeFont it leaves everything untouched.
        if (themeFont == null) {
            return;
        }
        if (root instanceof TextView) {
            ((TextView) root).setTypeface(themeFont);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int index = 0; index < group.getChildCount(); index++) {
                themeFontSweep(group.getChildAt(index));
            }
        }
    }

    /**
     * Builds the centered card: an optional icon mark, the title, a close button unless login is
     * required, and a fresh body inside a scroll view whose height is capped.
     */
    View dialogCard(String title, boolean requireLogin) {
        LinearLayout card = column();
        GradientDrawable cardBg = shape(SURFACE, radiusCard);
        if (cardStroke > 0) {
            cardBg.setStroke(dp(cardStroke), LINE_C);
        }
        card.setBackground(cardBg);
        card.setPadding(dp(20), dp(16), dp(20), dp(20));
        card.setElevation(dp(10));
        card.setFocusableInTouchMode(true);
        FrameLayout head = new FrameLayout(activity);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The mark appears only after the host has supplied an icon through setFloatingBallIcon.
        if (ballIcon != null) {
            ImageView mark = new ImageView(activity);
            mark.setImageDrawable(ballIcon);
            mark.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mark.setBackground(shape(BRAND, 14));
            mark.setPadding(dp(3), dp(3), dp(3), dp(3));
            LinearLayout.LayoutParams markLp = new LinearLayout.LayoutParams(dp(44), dp(44));
            markLp.setMarginEnd(dp(12));
            row.addView(mark, markLp);
        }
        row.addView(medium(title, 19, INK), new LinearLayout.LayoutParams(-2, dp(48)));
        head.addView(row, new FrameLayout.LayoutParams(-1, -2));
        if (!requireLogin) {
            TextView exit = text("×", 20, INK3);
            exit.setGravity(Gravity.CENTER);
            exit.setContentDescription("关闭");
            exit.setBackground(shape(GROUP, 15));
            exit.setOnClickListener(view -> leave());
            FrameLayout.LayoutParams exitLp = new FrameLayout.LayoutParams(dp(30), dp(30));
            exitLp.gravity = Gravity.TOP | Gravity.END;
            exitLp.topMargin = dp(9);
            head.addView(exit, exitLp);
        }
        card.addView(head);
        body = column();
        body.setPadding(0, dp(14), 0, 0);
        // 内容区最高占屏幕 68%，超出部分滚动。
        ScrollView scroll = new ScrollView(activity) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // The cap is 68% of the screen height, further limited by any bound the parent
                // gives; AT_MOST lets short content stay short. Example: a 2400 px screen gives
                // 1632 px, and a parent bound of 1000 px reduces that to 1000.
                int limit = (int) (getResources().getDisplayMetrics().heightPixels * 0.68);
                if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.UNSPECIFIED) {
                    limit = Math.min(limit, View.MeasureSpec.getSize(heightSpec));
                }
                super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST));
            }
        };
        scroll.addView(body);
        card.addView(scroll);
        return card;
    }

    /**
     * Full-screen page: a brand-colored header with back (only when there is a parent) and close
     * (unless login is required), then a rounded surface holding the fresh body inside a scroll
     * view that takes the remaining height.
     */
    View pageLayout(String title, Runnable parent, boolean requireLogin) {
        LinearLayout root = column();
        root.setBackgroundColor(PAGE_BG);
        LinearLayout hero = column();
        hero.setPadding(dp(16), dp(8), dp(16), dp(22));
        hero.setBackgroundColor(BRAND);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        if (parent != null) {
            TextView backButton = text("‹", 28, WHITE);
            backButton.setGravity(Gravity.CENTER);
            backButton.setContentDescription("返回");
            backButton.setOnClickListener(view -> leave());
            bar.addView(backButton, new LinearLayout.LayoutParams(dp(34), dp(44)));
        }
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, dp(44), 1));
        if (!requireLogin) {
            TextView exit = text("×", 22, WHITE);
            exit.setGravity(Gravity.CENTER);
            exit.setContentDescription("关闭");
            exit.setAlpha(0.92f);
            exit.setOnClickListener(view -> leave());
            bar.addView(exit, new LinearLayout.LayoutParams(dp(34), dp(44)));
        }
        hero.addView(bar);
        // Root pages show the signed-in identity in the header; child pages show their title there
        // instead.
        if (parent == null) {
            LinearLayout who = new LinearLayout(activity);
            who.setGravity(Gravity.CENTER_VERTICAL);
            // The avatar is the first character of the account, uppercased, for example "alice"
            // gives "A"; "?" is shown when nobody is signed in.
            TextView avatar = medium(signedIn.isEmpty() ? "?" : signedIn.substring(0, 1).toUpperCase(Locale.ROOT),
                    20, WHITE);
            avatar.setGravity(Gravity.CENTER);
            avatar.setBackground(shape(GLASS, 29));
            LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(dp(58), dp(58));
            avatarLp.setMarginEnd(dp(14));
            who.addView(avatar, avatarLp);
            LinearLayout identity = column();
            identity.addView(medium(signedIn, 18, WHITE));
            TextView state = text("已登录", 12, 0xCCFFFFFF);
            state.setPadding(0, dp(5), 0, 0);
            identity.addView(state);
            who.addView(identity);
            hero.addView(who, new LinearLayout.LayoutParams(-1, -2));
        } else {
            hero.addView(medium(title, 23, WHITE), new LinearLayout.LayoutParams(-1, dp(46)));
        }
        root.addView(hero, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout surface = column();
        surface.setBackground(topSheet(PAGE_BG, 26));
        surface.setPadding(dp(20), dp(18), dp(20), dp(26));
        body = column();
        surface.addView(body);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(surface);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        // Each PAGE build overwrites these references with its own views.
        heroBlock = hero;
        pageRoot = root;
        pageSurface = surface;
        return root;
    }

    /**
     * The 14 dp left inset lines the divider up with the row text padding used in row().
     */
    void divider(LinearLayout group) {
        View line = new View(activity);
        line.setBackgroundColor(LINE_C);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(1));
        lp.leftMargin = dp(14);
        group.addView(line, lp);
    }

    /**
     * The checked thumb is white, the checked track is the brand color blended 45% toward the
     * surface, and the unchecked colors depend on dark().
     */
    Switch toggle(boolean on, String label, CompoundButton.OnCheckedChangeListener listener) {
        Switch toggle = new Switch(activity);
        toggle.setChecked(on);
        toggle.setContentDescription(label);
        int off = dark() ? 0xFF9AA4B2 : 0xFFF7F9FC;
        toggle.setThumbTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{WHITE, off}));
        int onTrack = mix(BRAND, SURFACE, 0.45f);
        int offTrack = dark() ? 0xFF3A4048 : 0xFFD6DCE5;
        toggle.setTrackTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{onTrack, offTrack}));
        toggle.setOnCheckedChangeListener(listener);
        return toggle;
    }

    /** 分组小标题。 */
    void label(String name) {
        // Appends to body, so a page must have been built first.
        TextView view = text(name, 11, INK3);
        view.setLetterSpacing(0.16f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.leftMargin = dp(4);
        lp.topMargin = dp(14);
        lp.bottomMargin = dp(8);
        body.addView(view, lp);
    }

    /**
     * A rounded GROUP-colored container; row() and fieldRow() fill it.
     */
    LinearLayout group() {
        LinearLayout group = column();
        group.setBackground(shape(GROUP, radiusField));
        return group;
    }

    /**
     * Adds bottom padding so the last field's underline does not touch the group's rounded edge.
     */
    LinearLayout fieldGroup() {
        LinearLayout group = group();
        group.setPadding(0, 0, 0, dp(10));
        return group;
    }

    /**
     * Each field is its own vertical shell: the content row comes first and fieldLine adds the
     * underline below it.
     */
    LinearLayout fieldShell(LinearLayout group) {
        LinearLayout field = column();
        group.addView(field, new LinearLayout.LayoutParams(-1, -2));
        return field;
    }

    /**
     * Field rows are a fixed 54 dp high, with 14 dp side padding matching the underline margins.
     */
    LinearLayout fieldContent(LinearLayout field) {
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(dp(14), 0, dp(14), 0);
        field.addView(content, new LinearLayout.LayoutParams(-1, dp(54)));
        return content;
    }

    /** 字段底部的常驻细线与聚焦时展开的品牌色线；返回后者。 */
    View fieldLine(LinearLayout field) {
        FrameLayout line = new FrameLayout(activity);
        View base = new View(activity);
        base.setBackgroundColor(LINE_C);
        FrameLayout.LayoutParams baseLp = new FrameLayout.LayoutParams(-1, dp(1));
        baseLp.gravity = Gravity.BOTTOM;
        baseLp.leftMargin = dp(14);
        baseLp.rightMargin = dp(14);
        line.addView(base, baseLp);
        // The focus line sits above the base line and starts with zero width; a pivot at x = 0
        // makes sweep grow it from the left edge.
        View glow = new View(activity);
        glow.setBackgroundColor(BRAND);
        FrameLayout.LayoutParams glowLp = new FrameLayout.LayoutParams(-1, dp(2));
        glowLp.gravity = Gravity.BOTTOM;
        glowLp.leftMargin = dp(14);
        glowLp.rightMargin = dp(14);
        glow.setPivotX(0);
        glow.setScaleX(0);
        line.addView(glow, glowLp);
        field.addView(line, new LinearLayout.LayoutParams(-1, dp(2)));
        return glow;
    }

    /** 聚焦时从左向右展开强调线，失焦时收起。 */
    void sweep(View line, boolean focused) {
        // The running animation is cancelled first so a quick focus change reverses from the
        // current width instead of competing with the old animation; it grows in 220 ms with
        // deceleration and shrinks in 180 ms with acceleration.
        line.animate().cancel();
        line.animate().scaleX(focused ? 1f : 0f)
                .setDuration(focused ? 220 : 180)
                .setInterpolator(focused ? new DecelerateInterpolator() : new AccelerateInterpolator())
                .start();
    }

    /**
     * Adds a labeled single-line input to the group and returns it. Password fields mask their
     * input and other fields turn off suggestions; gaining focus recolors the label and grows the
     * underline.
     */
    EditText fieldRow(LinearLayout group, String name, boolean password) {
        LinearLayout shell = fieldShell(group);
        LinearLayout content = fieldContent(shell);
        TextView label = text(name, 13.5f, INK2);
        label.setSingleLine(true);
        label.setMinWidth(dp(34));
        content.addView(label, new LinearLayout.LayoutParams(-2, -1));
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setBackground(null);
        input.setPadding(0, 0, 0, 0);
        input.setTextSize(15.5f);
        input.setTextColor(INK);
        input.setHintTextColor(INK3);
        input.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Input text uses the default typeface here, not themeFont.
        input.setTypeface(Typeface.DEFAULT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | (password
                ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS));
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(0, -1, 1);
        inputLp.leftMargin = dp(8);
        content.addView(input, inputLp);
        View line = fieldLine(shell);
        input.setOnFocusChangeListener((view, has) -> {
            label.setTextColor(has ? BRAND_TEXT : INK2);
            sweep(line, has);
        });
        return input;
    }

    /**
     * A divider goes before every row except the first in its group. The returned value view lets
     * callers update the trailing text later.
     */
    TextView row(LinearLayout group, String name, String value, Runnable action) {
        if (group.getChildCount() > 0) {
            divider(group);
        }
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(14), 0, dp(14), 0);
        row.addView(text(name, 15, INK), new LinearLayout.LayoutParams(0, dp(50), 1));
        TextView end = text(value == null ? "" : value, 13, INK3);
        // 等宽数字，金额不随数值跳宽。
        end.setFontFeatureSettings("tnum");
        row.addView(end);
        // Only rows with an action get the chevron, focus and ripple; rows without one are static.
        if (action != null) {
            TextView chev = text("›", 17f, CHEVRON);
            chev.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams chevLp = new LinearLayout.LayoutParams(dp(20), -1);
            chevLp.setMarginStart(dp(6));
            row.addView(chev, chevLp);
            row.setFocusable(true);
            row.setOnClickListener(view -> action.run());
            row.setBackground(new RippleDrawable(ColorStateList.valueOf(0x0F2E6BE6),
                    null, shape(GROUP, 0)));
        }
        group.addView(row, new LinearLayout.LayoutParams(-1, dp(50)));
        return end;
    }

    Button button(String name, Runnable action) {
        Button button = new Button(activity);
        button.setAllCaps(false);
        button.setText(name);
        button.setTextColor(WHITE);
        button.setTextSize(16);
        // Removing the state animator and tint keeps the custom rounded background exactly as
        // drawn, without the platform's press elevation or tint.
        button.setStateListAnimator(null);
        button.setBackgroundTintList(null);
        button.setPadding(0, 0, 0, 0);
        button.setMinHeight(dp(50));
        button.setLetterSpacing(0.04f);
        // 禁用时用 BTN_OFF 填充，启用时用 BRAND。
        GradientDrawable fill = shape(BRAND, radiusButton);
        fill.setColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{BTN_OFF, BRAND}));
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x26FFFFFF), fill, null));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(50));
        lp.topMargin = dp(18);
        body.addView(button, lp);
        button.setOnClickListener(view -> action.run());
        return button;
    }

    /** 登录会话已建立：关闭面板并通知宿主。 */
    void authenticated(JSONObject response) {
        // optString gives "" for missing keys, so a response without a ticket leaves the panel
        // treated as signed out by pay and openWeb. The dialog is closed before the host is
        // notified.
        signedIn = response.optString("account");
        ticket = response.optString("ticket");
        uid = response.optString("uid");
        close();
        emit("formal_authenticated", response.toString());
    }

    /**
     * A rejection carries its own feedback text; any other failure, such as an I/O error, gets the
     * generic connection message.
     */
    String feedback(Exception exception) {
        return exception instanceof PlayerAuth.Rejected
                ? ((PlayerAuth.Rejected) exception).feedback()
                : "无法连接账号服务，请重试";
    }

    /**
     * Makes sure the silent login with the remembered password runs at most once per instance,
     * even after logout.
     */
    boolean triedRemembered;

    /**
     * 有已保存密码的账号时，用它静默登录一次；失败或没有保存密码时展示登录表单。
     * 每个实例只尝试一次自动登录。
     */
    void startLogin() {
        // A panel that is already showing is left alone, so repeated open commands do not stack
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        JSONObject remembered = triedRemembered ? null : saved.load();
        triedRemembered = true;
        if (remembered == null || remembered.optString("password").isEmpty()) {
            login(false);
            return;
        }
        String account = remembered.optString("account");
        String password = remembered.optString("password");
        // The silent attempt shows only a small undimmed spinner card near the top; it cannot be
        // cancelled, so no other panel opens until the attempt ends.
        LinearLayout card = new LinearLayout(activity);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(dp(16), dp(10), dp(16), dp(10));
        GradientDrawable cardBg = shape(SURFACE, 16);
        cardBg.setStroke(dp(1), LINE_C);
        card.setBackground(cardBg);
        card.setElevation(dp(8));
        ProgressBar spinner = new ProgressBar(activity);
        card.addView(spinner, dp(20), dp(20));
        TextView hint = text("登录中…", 15, INK);
        hint.setPadding(dp(10), 0, 0, 0);
        card.addView(hint);
        Dialog loading = new Dialog(activity);
        dialog = loading;
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(card);
        loading.setCancelable(false);
        Window window = loading.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = dp(16);
        window.setAttributes(attributes);
        loading.show();
        new Thread(() -> {
            try {
                // The first argument false selects login; the last three arguments (invitation,
                // captcha id and answer) are empty.
                JSONObject response = auth.submit(false, account, password, "", "", "");
                activity.runOnUiThread(() -> {
                    // Drops the result if the panel was disposed or the loading card has been
                    // replaced or dismissed.
                    if (disposed || dialog != loading || !loading.isShowing()) {
                        return;
                    }
                    authenticated(response);
                });
            } catch (Exception exception) {
                activity.runOnUiThread(() -> {
                    if (disposed || dialog != loading || !loading.isShowing()) {
                        return;
                    }
                    // 服务端明确拒绝（401）才清凭据；网络错误保留凭据。
                    if (exception instanceof PlayerAuth.Rejected
                            && ((PlayerAuth.Rejected) exception).status == 401
                            && !((PlayerAuth.Rejected) exception).invalidCaptcha) {
                        saved.forget(account);
                    }
                    // Falls back to the form with the failed account and the error, which can also
                    // reveal the captcha row for that account.
                    login(false, account, exception);
                });
            }
        }, "formal-auto-login").start();
    }

    /**
     * Opens the plain form with no captcha account and no pending error.
     */
    void login(boolean register) {
        login(register, "", null);
    }

    void login(boolean register, String captchaAccount, Exception loginError) {
        // Registration's parent is the login form, so close and back from registration return to
        // login, while the login form itself is a root page.
        page(register ? "注册账号" : "登录账号", CARD, register ? () -> login(false) : null);
        LinearLayout group = fieldGroup();
        EditText account = fieldRow(group, "账号", false);
        EditText password = fieldRow(group, "密码", true);
        EditText invitation = register ? fieldRow(group, "邀请码", false) : null;
        body.addView(group, new LinearLayout.LayoutParams(-1, -2));
        // The checkbox exists in both modes but is only shown on the login form. In registration
        // it stays unchecked, so a successful registration stores the account with an empty
        // password.
        CheckBox remember = new CheckBox(activity);
        // LoginCaptcha reads dialog when it is constructed, so it has to be created after page().
        LoginCaptcha captcha = register ? null : new LoginCaptcha(account, group);
        if (!register) {
            LinearLayout meta = new LinearLayout(activity);
            meta.setGravity(Gravity.CENTER_VERTICAL);
            remember.setText("记住密码");
            remember.setTextSize(12.5f);
            remember.setTextColor(INK2);
            remember.setButtonTintList(new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{BRAND, CHEVRON}));
            remember.setMinHeight(dp(44));
            remember.setPadding(0, 0, 0, 0);
            meta.addView(remember, new LinearLayout.LayoutParams(0, dp(44), 1));
            JSONObject saved = this.saved.load();
            // Prefill order: the account from this instance's last successful submission,
            // otherwise the stored record. The password always comes with the account it belongs
            // to.
            String savedAccount = lastAccount.isEmpty()
                    ? (saved == null ? "" : saved.optString("account")) : lastAccount;
            String savedPassword = lastAccount.isEmpty()
                    ? (saved == null ? "" : saved.optString("password")) : lastPassword;
            if (!savedAccount.isEmpty()) {
                account.setText(savedAccount);
                password.setText(savedPassword);
            }
            remember.setChecked(true);
            // The captcha account is used only when nothing else filled the account field.
            if (savedAccount.isEmpty() && !captchaAccount.isEmpty()) {
                account.setText(captchaAccount);
            }
            JSONArray accounts = this.saved.list();
            if (accounts.length() > 0) {
                TextView select = text("切换账号 ▾", 12.5f, BRAND);
                select.setGravity(Gravity.CENTER);
                select.setFocusable(true);
                select.setPadding(dp(10), 0, dp(2), 0);
                select.setContentDescription("切换账号");
                ((LinearLayout) account.getParent()).addView(
                        select, new LinearLayout.LayoutParams(-2, -1));
                select.setOnClickListener(view -> showAccounts(select, account, password, remember));
            }
            TextView registration = text("注册账号", 12.5f, BRAND);
            registration.setGravity(Gravity.CENTER);
            registration.setMinHeight(dp(44));
            registration.setPadding(dp(8), 0, dp(8), 0);
            meta.addView(registration, new LinearLayout.LayoutParams(-2, dp(44)));
            LinearLayout.LayoutParams metaLp = new LinearLayout.LayoutParams(-1, dp(44));
            metaLp.topMargin = dp(10);
            body.addView(meta, metaLp);
            // Tied to this page's dialog so that the status reply is ignored once the form is
            // gone.
            loadRegistrationLink(dialog, registration);
        }
        TextView notice = text("", 12.5f, DANGER);
        notice.setVisibility(View.GONE);
        // As a polite live region, each new message is announced by accessibility services without
        // taking focus.
        notice.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        notice.setLineSpacing(dp(3), 1);
        LinearLayout.LayoutParams noticeLp = new LinearLayout.LayoutParams(-1, -2);
        noticeLp.topMargin = dp(8);
        body.addView(notice, noticeLp);
        // The dialog that owns this form is captured for the stale-result checks below.
        Dialog owner = dialog;
        if (loginError != null) {
            notice.setText(feedback(loginError));
            notice.setVisibility(View.VISIBLE);
            if (captcha != null) {
                captcha.onError(loginError, captchaAccount, notice);
            }
        }
        button(register ? "注册" : "登录", () -> {
            // Taps are ignored while a submission is in flight.
            if (submitting) {
                return;
            }
            notice.setVisibility(View.VISIBLE);
            String value = account.getText().toString().trim();
            String secret = password.getText().toString();
            String code = register ? invitation.getText().toString().trim() : "";
            // Length is counted in code points, so an emoji counts once: "ab😀cd" is five
            // characters here even though the String holds six chars. Only registration enforces
            // 6–15.
            int length = secret.codePointCount(0, secret.length());
            if (register && (length < 6 || length > 15)) {
                notice.setText("密码须为 6–15 个字符");
                return;
            }
            if (value.isEmpty() || secret.isEmpty() || (register && code.isEmpty())) {
                notice.setText("请填写完整的账号信息");
                return;
            }
            // For an account under captcha control, this blocks submission during the lock or
            // while the captcha is unanswered.
            if (captcha != null && !captcha.ready(value, notice)) {
                return;
            }
            String captchaId = captcha == null ? "" : captcha.id;
            String captchaAnswer = captcha == null ? "" : captcha.answer.getText().toString().trim();
            // Set before the thread starts, so a second tap in the meantime returns early.
            submitting = true;
            notice.setTextColor(INK2);
            notice.setText(register ? "正在注册…" : "正在登录…");
            new Thread(() -> {
                try {
                    // Registration sends the invitation code; login sends the captcha id and
                    // answer instead.
                    JSONObject response = auth.submit(register, value, secret, code, captchaId, captchaAnswer);
                    activity.runOnUiThread(() -> {
                        submitting = false;
                        // submitting is already cleared above, so even a discarded result lets a
                        // later form submit.
                        if (disposed || dialog != owner || !dialog.isShowing()) {
                            return;
                        }
                        // A failure to store the account only shows a toast; the sign-in still
                        // completes.
                        lastAccount = value;
                        lastPassword = secret;
                        try {
                            this.saved.save(value, remember.isChecked() ? secret : "");
                        } catch (Exception ignored) {
                            message("本机未能记住账号");
                        }
                        authenticated(response);
                    });
                } catch (Exception exception) {
                    String feedback = feedback(exception);
                    activity.runOnUiThread(() -> {
                        submitting = false;
                        if (disposed || dialog != owner || !dialog.isShowing()) {
                            return;
                        }
                        // A 403 on registration shows the server's text and switches to the login
                        // form.
                        if (register && exception instanceof PlayerAuth.Rejected
                                && ((PlayerAuth.Rejected) exception).status == 403) {
                            message(feedback);
                            login(false);
                            return;
                        }
                        // If registration runs into a captcha requirement, the user is moved to
                        // the login form with the same account and error, where the captcha row
                        // can appear.
                        if (register && exception instanceof PlayerAuth.Rejected
                                && ((PlayerAuth.Rejected) exception).captchaRequired) {
                            login(false, value, exception);
                            return;
                        }
                        // Any other failure stays on this form in red, and the captcha may be
                        // revealed for the attempted account.
                        notice.setTextColor(DANGER);
                        notice.setText(feedback);
                        if (captcha != null) {
                            captcha.onError(exception, value, notice);
                        }
                    });
                }
            }, "formal-account").start();
        });
        // These layout params are used only for the back link below.
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(-1, dp(40));
        buttonLp.topMargin = dp(6);
        if (register) {
            TextView back = text("返回登录", 12.5f, BRAND);
            back.setGravity(Gravity.CENTER);
            back.setFocusable(true);
            back.setOnClickListener(view -> login(false));
            body.addView(back, buttonLp);
        }
    }

    /** 读取注册开关；读取失败时把链接改为重试。 */
    void loadRegistrationLink(Dialog owner, TextView link) {
        // The link is disabled while loading. When registration is off it stays disabled without a
        // click action; if the request fails it becomes a retry that calls this method again with
        // the same owner.
        link.setEnabled(false);
        link.setText("正在读取注册状态…");
        link.setTextColor(INK3);
        new Thread(() -> {
            try {
                boolean enabled = auth.registrationEnabled();
                activity.runOnUiThread(() -> {
                    if (disposed || dialog != owner || !owner.isShowing()) {
                        return;
                    }
                    link.setEnabled(enabled);
                    link.setFocusable(enabled);
                    link.setText(enabled ? "注册账号" : "新账号注册已暂停");
                    link.setTextColor(enabled ? BRAND : INK3);
                    if (enabled) {
                        link.setOnClickListener(view -> login(true));
                    }
                });
            } catch (Exception exception) {
                activity.runOnUiThread(() -> {
                    if (disposed || dialog != owner || !owner.isShowing()) {
                        return;
                    }
                    link.setEnabled(true);
                    link.setFocusable(true);
                    link.setTextColor(BRAND);
                    link.setText("重新获取注册状态");
                    link.setOnClickListener(view -> loadRegistrationLink(owner, link));
                });
            }
        }, "formal-registration-status").start();
    }

    /**
     * Long toasts are used for results that outlive the dialog, such as payment success after the
     * sheet closes.
     */
    void message(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 读取账号中心菜单：filesDir 中有 formal-account-menu.json 时优先使用，否则读取 assets 中的同名文件。
     * 内容无效时抛出异常，不降级展示。
     */
    JSONArray menus() throws IOException, JSONException {
        // A file in the app's private files directory overrides the bundled asset. Lines are
        // joined without separators, which JSON parsing tolerates. Every menu needs a non-blank
        // title; "web" menus need a non-blank url, and "list" and "dropdown" menus need at least
        // one item with a non-blank name and a positive amountFen. One bad entry fails the whole
        // file.
        File override = new File(activity.getFilesDir(), "formal-account-menu.json");
        try (InputStream in = override.isFile()
                ? new FileInputStream(override)
                : activity.getAssets().open("formal-account-menu.json");
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder source = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                source.append(line);
            }
            JSONArray menus = new JSONObject(source.toString()).getJSONArray("menus");
            for (int index = 0; index < menus.length(); index++) {
                JSONObject menu = menus.getJSONObject(index);
                String type = menu.getString("type");
                if (menu.getString("title").trim().isEmpty()) {
                    throw new JSONException("invalid menu");
                }
                if ("web".equals(type)) {
                    if (menu.getString("url").trim().isEmpty()) {
                        throw new JSONException("invalid web menu");
                    }
                    continue;
                }
                if (!"list".equals(type) && !"dropdown".equals(type)) {
                    throw new JSONException("invalid menu");
                }
                JSONArray items = menu.getJSONArray("items");
                if (items.length() == 0) {
                    throw new JSONException("empty");
                }
                for (int item = 0; item < items.length(); item++) {
                    JSONObject product = items.getJSONObject(item);
                    if (product.getString("name").trim().isEmpty() || product.getInt("amountFen") <= 0) {
                        throw new JSONException("invalid item");
                    }
                }
            }
            return menus;
        }
    }

    void logout() {
        // Only after confirmation are the name and ticket cleared; the host then gets "logged_out"
        // without a session, and the login form replaces the panel.
        confirm("是否确认退出登录？", "", "退出", () -> {
            signedIn = "";
            ticket = "";
            emit("logged_out", null);
            login(false);
        });
    }

    /**
     * Uses a separate Dialog that is not stored in dialog, so the panel underneath stays open and
     * pending results for it still apply. The confirm action uses the danger color and dismisses
     * the dialog before running the action.
     */
    void confirm(String heading, String content, String button, Runnable action) {
        applyTheme();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout card = column();
        GradientDrawable cardBg = shape(SURFACE, 20);
        cardBg.setStroke(dp(1), LINE_C);
        card.setBackground(cardBg);
        card.setPadding(dp(20), dp(18), dp(20), dp(16));
        card.addView(medium(heading, 16, INK));
        if (!content.isEmpty()) {
            TextView message = text(content, 13, INK2);
            message.setLineSpacing(dp(4), 1);
            LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(-1, -2);
            messageLp.topMargin = dp(8);
            card.addView(message, messageLp);
        }
        LinearLayout actions = new LinearLayout(activity);
        LinearLayout.LayoutParams actionsLp = new LinearLayout.LayoutParams(-1, dp(44));
        actionsLp.topMargin = dp(18);
        TextView cancel = text("取消", 14, INK2);
        cancel.setGravity(Gravity.CENTER);
        cancel.setFocusable(true);
        cancel.setBackground(shape(GROUP, 12));
        cancel.setOnClickListener(view -> dialog.dismiss());
        actions.addView(cancel, new LinearLayout.LayoutParams(0, dp(44), 1));
        TextView ok = medium(button, 14, WHITE);
        ok.setGravity(Gravity.CENTER);
        ok.setFocusable(true);
        ok.setBackground(shape(DANGER, 12));
        ok.setOnClickListener(view -> {
            dialog.dismiss();
            action.run();
        });
        LinearLayout.LayoutParams okLp = new LinearLayout.LayoutParams(0, dp(44), 1);
        okLp.leftMargin = dp(10);
        actions.addView(ok, okLp);
        card.addView(actions, actionsLp);
        dialog.setContentView(card);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        window.setDimAmount(0.45f);
        // Width is the smaller of 300 dp and the screen width less 48 dp.
        int width = Math.min(dp(300), activity.getResources().getDisplayMetrics().widthPixels - dp(48));
        window.setLayout(width, -2);
        dialog.show();
    }

    void showAccounts(View anchor, EditText account, EditText password, CheckBox remember) {
        // Each menu item id is the entry's index, so a click maps straight back into the array;
        // entries that are not objects are skipped. Picking an account also fills its stored
        // password, which may be empty.
        JSONArray accounts = saved.list();
        PopupMenu menu = new PopupMenu(activity, anchor);
        for (int index = 0; index < accounts.length(); index++) {
            JSONObject remembered = accounts.optJSONObject(index);
            if (remembered != null) {
                menu.getMenu().add(0, index, 0, remembered.optString("account"));
            }
        }
        menu.setOnMenuItemClickListener(item -> {
            JSONObject remembered = accounts.optJSONObject(item.getItemId());
            if (remembered != null) {
                account.setText(remembered.optString("account"));
                password.setText(remembered.optString("password"));
                remember.setChecked(true);
                account.setSelection(account.getText().length());
            }
            return true;
        });
        menu.show();
    }

    String price(JSONObject item) {
        // Splits fen into yuan and cents with grouping; for example 12345 becomes "¥123.45" and
        // 100000 becomes "¥1,000.00".
        int fen = item.optInt("amountFen");
        return String.format(Locale.ROOT, "¥%,d.%02d", fen / 100, fen % 100);
    }

    void menu(JSONObject menu) {
        // List menus give one row per item; dropdown menus give a spinner plus a button. Either
        // way the cashier's parent is this same menu, so closing it returns here.
        page(menu.optString("title"), PAGE, this::account);
        JSONArray items = menu.optJSONArray("items");
        if ("list".equals(menu.optString("type"))) {
            LinearLayout list = group();
            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                row(list, item.optString("name"), price(item), () -> pay(charge(item), () -> menu(menu)));
            }
            body.addView(list, new LinearLayout.LayoutParams(-1, -2));
        } else {
            String[] labels = new String[items.length()];
            for (int index = 0; index < labels.length; index++) {
                labels[index] = items.optJSONObject(index).optString("name");
            }
            // The spinner is built with a light Material context, so its popup uses that theme
            // whatever the panel's own colors are.
            Context light = new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light);
            Spinner select = new Spinner(light);
            select.setContentDescription("选择礼包");
            select.setBackground(shape(GROUP, 16));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(light,
                    android.R.layout.simple_spinner_dropdown_item, labels);
            select.setAdapter(adapter);
            LinearLayout.LayoutParams selectLp = new LinearLayout.LayoutParams(-1, dp(52));
            selectLp.topMargin = dp(18);
            body.addView(select, selectLp);
            button("查看支付方式",
                    () -> pay(charge(items.optJSONObject(select.getSelectedItemPosition())), () -> menu(menu)));
        }
    }

    /** 只打开与 origin 同域的 https 页面（可调试包另允许 http://127.0.0.1），并附带一次性 SSO key。 */
    void openWeb(String title, String target) {
        if (ticket.isEmpty()) {
            login(false);
            return;
        }
        String page;
        try {
            URL resolved = new URL(new URL(origin), target);
            boolean loopback = "http".equals(resolved.getProtocol()) && "127.0.0.1".equals(resolved.getHost())
                    && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (resolved.getUserInfo() != null || !sameHost(resolved)
                    || (!loopback && !"https".equals(resolved.getProtocol()))) {
                throw new IllegalArgumentException();
            }
            page = resolved.toString();
        } catch (Exception exception) {
            message("网页地址无效");
            return;
        }
        Dialog loading = busy("正在打开网页…");
        new Thread(() -> {
            try {
                String key = auth.issue(ticket, signedIn, uid, webBase).optString("key");
                // Any key that is not exactly 64 characters is treated as a failed issue.
                if (key.length() != 64) {
                    throw new IOException();
                }
                // The key goes into the fragment, which browsers do not send in the HTTP request;
                // if a fragment already exists it is appended with "&", so "#tab=1" becomes
                // "#tab=1&sso=…".
                String url = page + (page.contains("#") ? "&" : "#") + "sso=" + URLEncoder.encode(key, "UTF-8");
                activity.runOnUiThread(() -> {
                    // Only the busy dialog is checked here, so the web page can still open after
                    // the panel underneath has changed; once disposed the busy dialog just closes.
                    if (disposed || !loading.isShowing()) {
                        loading.dismiss();
                        return;
                    }
                    loading.dismiss();
                    showWeb(title, url);
                });
            } catch (Exception exception) {
                activity.runOnUiThread(() -> {
                    if (disposed || !loading.isShowing()) {
                        loading.dismiss();
                        return;
                    }
                    loading.dismiss();
                    message("网页授权失败，请稍后重试");
                });
            }
        }, "formal-web-menu").start();
    }

    /**
     * Compares host names case-insensitively; scheme and port are ignored, and a bad origin counts
     * as a mismatch.
     */
    boolean sameHost(URL url) {
        try {
            return url.getHost() != null && url.getHost().equalsIgnoreCase(new URL(origin).getHost());
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * A caption-only box that cannot be cancelled; the caller must dismiss it on every path.
     */
    Dialog busy(String caption) {
        applyTheme();
        Dialog loading = new Dialog(activity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = column();
        box.setGravity(Gravity.CENTER);
        box.setBackground(shape(SURFACE, 16));
        box.setPadding(dp(22), dp(16), dp(22), dp(16));
        box.addView(text(caption, 15, INK));
        loading.setContentView(box);
        loading.setCancelable(false);
        Window window = loading.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        loading.show();
        return loading;
    }

    void showWeb(String title, String url) {
        // Opens the page in its own dialog at 84% of the screen height. It is not stored in
        // dialog, so the panel behind it stays current.
        applyTheme();
        Dialog shell = new Dialog(activity);
        shell.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = column();
        box.setBackground(shape(SURFACE, 20));
        box.setClipToOutline(true);
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(16), dp(6), dp(6), dp(6));
        TextView name = medium(title, 15, INK);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        bar.addView(name, new LinearLayout.LayoutParams(0, dp(48), 1));
        TextView exit = text("×", 22, INK2);
        exit.setGravity(Gravity.CENTER);
        exit.setFocusable(true);
        exit.setContentDescription("关闭网页");
        bar.addView(exit, new LinearLayout.LayoutParams(dp(44), dp(48)));
        box.addView(bar);
        View divider = new View(activity);
        divider.setBackgroundColor(LINE_C);
        box.addView(divider, new LinearLayout.LayoutParams(-1, dp(1)));
        WebView view = new WebView(activity);
        WebSettings settings = view.getSettings();
        // Scripts and DOM storage are on for the web pages; file and content URLs and mixed http
        // content are off.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        view.setBackgroundColor(PAGE_BG);
        view.setWebViewClient(new WebViewClient() {
            // Same-host URLs load inside the WebView. Anything else is blocked unless it is a
            // user-initiated main-frame navigation to an https or one of the two listed app
            // schemes, with a host and no user info, started from the mall page or an
            // /activity-shop/ page on the same host.
            @Override
            public boolean shouldOverrideUrlLoading(WebView web, WebResourceRequest request) {
                Uri uri = request.getUrl();
                try {
                    if (sameHost(new URL(uri.toString()))) {
                        return false;
                    }
                } catch (MalformedURLException ignored) {
                    // 无法解析为 URL 的地址按外部跳转处理。
                }
                String scheme = uri.getScheme();
                if (!request.isForMainFrame() || !request.hasGesture() || uri.getHost() == null
                        || uri.getUserInfo() != null
                        || (!"https".equals(scheme) && !"weixin".equals(scheme) && !"alipays".equals(scheme))) {
                    return true;
                }
                // 外部支付跳转只允许来自同域商城页。
                String current = web.getUrl();
                try {
                    URL from = new URL(current);
                    if (!sameHost(from)) {
                        return true;
                    }
                    if (!MALL_PATH.equals(from.getPath()) && !from.getPath().startsWith("/activity-shop/")) {
                        return true;
                    }
                } catch (Exception exception) {
                    return true;
                }
                // 只放行页面中支付组件真实展示的支付链接。
                String check = "Array.prototype.some.call(document.querySelectorAll('body > div[data-mode]'),function(host){var link=host.shadowRoot && host.shadowRoot.querySelector('a.payment-link');return link && link.href==="
                        + JSONObject.quote(uri.toString()) + "})";
                // The script reports true only if some direct child div of body with data-mode has
                // a shadow-root a.payment-link whose href equals the requested URL;
                // JSONObject.quote turns the URL into a script string literal. The result arrives
                // JSON-encoded, so a match is the text "true".
                web.evaluateJavascript(check, matched -> {
                    // The external app is launched only if the page is unchanged and the shell is
                    // still open when the script answers.
                    if ("true".equals(matched) && current.equals(web.getUrl()) && shell.isShowing()) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                                    .addCategory(Intent.CATEGORY_BROWSABLE));
                        } catch (ActivityNotFoundException exception) {
                            message("未找到可打开支付页的应用");
                        }
                    }
                });
                // Off-host navigations always stay out of the WebView; any external launch happens
                // later in the script callback.
                return true;
            }

            // Older string-based overload: only same-host URLs load, everything else is blocked
            // outright.
            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String next) {
                try {
                    return !sameHost(new URL(next));
                } catch (Exception exception) {
                    return true;
                }
            }
        });
        box.addView(view, new LinearLayout.LayoutParams(-1, 0, 1));
        shell.setContentView(box);
        shell.setCanceledOnTouchOutside(false);
        // Back walks the WebView history first and closes the shell only when there is none. Only
        // ACTION_UP is handled, so one press acts once.
        shell.setOnKeyListener((owner, key, event) -> {
            if (key == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (view.canGoBack()) {
                    view.goBack();
                } else {
                    shell.dismiss();
                }
                return true;
            }
            return false;
        });
        // The WebView is destroyed when the shell closes, however it was closed.
        shell.setOnDismissListener(owner -> view.destroy());
        exit.setOnClickListener(clicked -> shell.dismiss());
        Window window = shell.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The shell is the screen width less 24 dp wide and 84% of the screen height tall.
        window.setLayout(activity.getResources().getDisplayMetrics().widthPixels - dp(24),
                (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.84f));
        shell.show();
        view.loadUrl(url);
    }

    int charge(JSONObject item) {
        // chargeId wins over productId; if neither is present the result is 0, and pay() then
        // shows the unavailable toast.
        return item.optInt("chargeId", item.optInt("productId", 0));
    }

    static String coins(long fen) {
        // Yuan with grouping plus two-digit cents; for example 123456 gives "1,234.56".
        return String.format(Locale.ROOT, "%,d.%02d", fen / 100L, fen % 100L);
    }

    /** 整元金额不显示小数。 */
    static String compactCoins(long fen) {
        // Whole-yuan amounts drop the decimals, so 50000 gives "500" and 12345 gives "123.45".
        return fen % 100L == 0L ? thousands((int) (fen / 100L)) : coins(fen);
    }

    static String thousands(int value) {
        return String.format(Locale.ROOT, "%,d", value);
    }

    /** 后台调用支付接口；面板已切换、关闭或会话已变化时丢弃结果。 */
    void request(String path, JSONObject payload, Received received, Failed failed) {
        // The dialog and ticket current at call time are captured. The callback runs only if that
        // dialog is still current and showing, the same ticket is still active and the panel is
        // not disposed. Anything thrown by received is passed to failed, which lets callers reject
        // a bad response just by throwing.
        Dialog owner = dialog;
        String session = ticket;
        new Thread(() -> {
            try {
                JSONObject result = auth.payment(session, path, payload);
                activity.runOnUiThread(() -> {
                    if (disposed || dialog != owner || !owner.isShowing() || !ticket.equals(session)) {
                        return;
                    }
                    try {
                        received.accept(result);
                    } catch (Exception exception) {
                        failed.accept(exception);
                    }
                });
            } catch (Exception exception) {
                activity.runOnUiThread(() -> {
                    if (disposed || dialog != owner || !owner.isShowing() || !ticket.equals(session)) {
                        return;
                    }
                    failed.accept(exception);
                });
            }
        }, "formal-payment").start();
    }

    public void openPayment(int productId) {
        // Runs on the main thread with no parent, so closing the cashier closes the panel instead
        // of returning to a menu.
        activity.runOnUiThread(() -> {
            if (!disposed) {
                pay(productId, null);
            }
        });
    }

    /**
     * Status text stays hidden until the first message, after which it is always visible.
     */
    void paymentStatus(TextView label, String value) {
        label.setText(value);
        label.setVisibility(View.VISIBLE);
    }

    void pay(int product, Runnable back) {
        // Non-positive ids never reach the server, and without a session the login form opens
        // instead of the cashier.
        if (product <= 0) {
            Toast.makeText(activity, "商品暂不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (ticket.isEmpty()) {
            login(false);
            return;
        }
        page("确认支付", SHEET, back);
        TextView title = dialog.findViewById(R.id.cashier_product);
        TextView quantity = dialog.findViewById(R.id.cashier_quantity);
        TextView glyph = dialog.findViewById(R.id.cashier_glyph);
        TextView amount = dialog.findViewById(R.id.cashier_amount);
        TextView status = dialog.findViewById(R.id.cashier_status);
        Button confirm = dialog.findViewById(R.id.cashier_confirm);
        // The product is valid only if it echoes the requested id and has a positive amount;
        // otherwise the failure branch offers a reload.
        request("products/" + product, null, result -> {
            JSONObject item = result.getJSONObject("product");
            long total = item.getLong("amount");
            if (!item.getString("id").equals(String.valueOf(product)) || total <= 0) {
                throw new IOException();
            }
            String name = item.getString("title");
            int size = item.getInt("quantity");
            title.setText(name);
            glyph.setText(name.isEmpty() ? "·" : name.substring(0, 1));
            // A quantity is shown only above one, for example "× 3".
            quantity.setText(size > 1 ? "× " + size : "");
            amount.setText("¥" + coins(total));
            // The first row is the wallet when the host channel accepts this product or the server
            // allows the wallet ("wallet_allowed" defaults to true). A host channel replaces the
            // platform-coin label and hides the balance.
            boolean external = paymentChannel != null && paymentChannel.available(product);
            JSONArray channels = result.optJSONArray("payment_channels");
            int count = channels == null ? 0 : channels.length();
            boolean wallet = external || item.optBoolean("wallet_allowed", true);
            // "purchasable" defaults to true, and at least one way must exist; otherwise the sheet
            // only reports that no channel is available.
            if (item.optBoolean("purchasable", true) && (wallet || count != 0)) {
                // Example: two server channels plus the wallet give three ways, with the wallet at
                // index 0 and the channels at 1 and 2.
                Way[] ways = new Way[count + (wallet ? 1 : 0)];
                Runnable[] handlers = new Runnable[ways.length];
                int index = 0;
                if (wallet) {
                    ways[0] = way(
                            external ? paymentChannel.label() : "平台币",
                            external ? "" : "余额 " + compactCoins(result.getLong("balance")),
                            R.drawable.formal_cashier_wallet);
                    final PaymentChannel hostChannel = paymentChannel;
                    handlers[0] = () -> {
                        if (external) {
                            hostChannel.checkout(activity, signedIn, product);
                        } else {
                            enterChannel(product, name, back);
                        }
                    };
                    index = 1;
                }
                for (int channel = 0; channel < count; channel++) {
                    final JSONObject card = channels.getJSONObject(channel);
                    final long cardId = card.getLong("id");
                    // A non-positive channel id rejects the whole response.
                    if (cardId <= 0) {
                        throw new IOException();
                    }
                    ways[index + channel] = way(card.getString("name"), "",
                            R.drawable.formal_cashier_wallet);
                    handlers[index + channel] = () -> configuredPayment(product, cardId,
                            card.optString("cashierPrefix"),
                            result.optLong("role_id"), total, status, confirm, back);
                }
                // A one-element array lets the row click lambdas update the selection; it starts
                // on the first way.
                final int[] chosen = {0};
                for (int way = 0; way < ways.length; way++) {
                    final int option = way;
                    ways[option].row.setOnClickListener(view -> {
                        chosen[0] = option;
                        choose(ways, option);
                    });
                }
                choose(ways, 0);
                confirm.setText("确认支付 ¥" + coins(total));
                confirm.setEnabled(true);
                // Confirm runs the handler of the way selected when it is tapped.
                confirm.setOnClickListener(view -> handlers[chosen[0]].run());
            } else {
                paymentStatus(status, "暂无可用支付渠道");
                confirm.setText("暂不可用");
            }
        }, exception -> {
            // On failure the confirm button turns into a reload that rebuilds the whole cashier.
            paymentStatus(status, "商品读取失败，请重试");
            confirm.setText("重新读取");
            confirm.setEnabled(true);
            confirm.setOnClickListener(view -> pay(product, back));
        });
    }

    /** 通过服务端配置的渠道下单并打开支付页；回到前台后按递增间隔复查订单状态。 */
    void configuredPayment(int product, long channel, String prefix, long role, long total,
                           TextView status, Button confirm, Runnable back) {
        // The 32-hex order id is generated once and reused for every status request of this order,
        // and all way rows are disabled so the choice cannot change.
        String id = UUID.randomUUID().toString().replace("-", "");
        for (int index = 0; index < bodyOfSheet().getChildCount(); index++) {
            bodyOfSheet().getChildAt(index).setEnabled(false);
        }
        JSONObject input = new JSONObject();
        try {
            input.put("payment_channel", "channel:" + channel).put("amount", total);
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
        final Dialog owner = dialog;
        // Polls the order. busy prevents overlapping requests, finished stops all further work,
        // opened records that the payment page was launched once, and retryDelay drives the
        // back-off.
        class OrderCheck implements Runnable, ViewTreeObserver.OnWindowFocusChangeListener {
            boolean busy;
            boolean finished;
            boolean opened;
            int retryDelay;

            /**
             * Losing focus cancels any scheduled poll. Regaining focus after the payment page was
             * opened resets the delay to one second and polls at once.
             */
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                confirm.removeCallbacks(this);
                if (hasFocus && opened && !finished) {
                    retryDelay = 1000;
                    run();
                }
            }

            /**
             * No poll starts while one is running, after the order has ended, or once the sheet is
             * gone; pending callbacks are cleared so each poll is scheduled only once.
             */
            @Override
            public void run() {
                if (finished || busy || dialog != owner || !owner.isShowing()) {
                    return;
                }
                confirm.removeCallbacks(this);
                busy = true;
                confirm.setEnabled(false);
                request("orders/" + id + "/products/" + product, input, result -> {
                    busy = false;
                    JSONObject order = result.getJSONObject("order");
                    // The reply must echo this order's id, amount and product, or it is treated as
                    // a failure.
                    if (!id.equals(order.getString("id")) || order.getLong("amount") != total
                            || !String.valueOf(product).equals(order.getString("product"))) {
                        throw new IOException();
                    }
                    String state = order.getString("state");
                    if ("delivered".equals(state)) {
                        finished = true;
                        message("支付成功，商品已发放");
                        leave();
                        return;
                    }
                    if ("paid".equals(state)) {
                        paymentStatus(status, "已收款，等待发放");
                    } else if ("pending".equals(state)) {
                        String url = order.optString("payUrl");
                        // With a prefix, the pay URL must start with that https prefix ending in
                        // /pay/, the remainder must match the fixed pattern exactly and urlScheme
                        // must be empty. If not, nothing is opened and the user is told to check
                        // the order and refresh.
                        if (!prefix.isEmpty()) {
                            // prefix 必须是以 /pay/ 结尾的 https 地址，支付地址其余部分的结构固定。
                            if (!prefix.matches("https://[a-z0-9.-]+(:[0-9]{1,5})?(/[A-Za-z0-9_-]+)*/pay/")
                                    || !order.optString("urlScheme").isEmpty()
                                    || !url.startsWith(prefix)
                                    || !url.substring(prefix.length())
                                    .matches("[a-f0-9]{24}#gw1=[0-9]{13}\\.[a-zA-Z0-9_-]{43}")) {
                                status.setOnClickListener(null);
                                paymentStatus(status, "请返回游戏核对订单，勿重复付款");
                                confirm.setText("刷新支付结果");
                                confirm.setEnabled(true);
                                confirm.setOnClickListener(view -> run());
                                return;
                            }
                        } else if (url.contains("#gw1=")) {
                            throw new IOException();
                        }
                        if (url.isEmpty()) {
                            url = order.optString("urlScheme");
                        }
                        // 解析后逐项判定：http+127.0.0.1 仅限可调试包，其余只允许 https/weixin/alipays；
                        // 禁止 userinfo 与空 host。
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        boolean local = "http".equals(scheme) && "127.0.0.1".equals(uri.getHost())
                                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                        if (uri.getHost() == null || uri.getUserInfo() != null
                                || (!local && !"https".equals(scheme)
                                && !"weixin".equals(scheme) && !"alipays".equals(scheme))) {
                            throw new IOException();
                        }
                        status.setVisibility(View.VISIBLE);
                        status.setText("打开支付页");
                        status.setOnClickListener(view -> {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (ActivityNotFoundException exception) {
                                message("未找到可打开支付页的应用");
                            }
                        });
                        // The payment page opens by itself only the first time; later polls just
                        // refresh the tappable status link.
                        if (!opened) {
                            opened = true;
                            // 首次拿到支付地址时自动打开支付页。
                            status.performClick();
                        }
                    } else if ("refunded".equals(state) || "failed".equals(state)
                            || "expired".equals(state) || "cancelled".equals(state)) {
                        finished = true;
                        paymentStatus(status, "订单已结束");
                        status.setOnClickListener(null);
                        confirm.setText("返回收银台");
                        confirm.setEnabled(true);
                        confirm.setOnClickListener(view -> pay(product, back));
                        return;
                    } else {
                        // Unknown states go to the failure path.
                        throw new IOException();
                    }
                    if ("paid".equals(state)) {
                        status.setOnClickListener(null);
                    }
                    confirm.setText("刷新支付结果");
                    confirm.setEnabled(true);
                    confirm.setOnClickListener(view -> run());
                    // Polling repeats only after focus has set retryDelay and while the sheet has
                    // focus. The delay doubles up to 8 s, so the waits run 1 s, 2 s, 4 s, 8 s, 8 s
                    // and so on.
                    if (retryDelay > 0 && owner.getWindow().getDecorView().hasWindowFocus()) {
                        confirm.postDelayed(this, retryDelay);
                        retryDelay = Math.min(retryDelay * 2, 8000);
                    }
                }, exception -> {
                    busy = false;
                    // Errors keep this poller as the retry action, so "retry original order" polls
                    // the same order id again.
                    orderError(exception, status, confirm, () -> pay(product, back), this);
                });
            }
        }
        OrderCheck check = new OrderCheck();
        confirm.getViewTreeObserver().addOnWindowFocusChangeListener(check);
        // Closing the sheet stops polling for good and unregisters the focus listener, if the view
        // tree is still alive.
        owner.setOnDismissListener(closed -> {
            check.finished = true;
            confirm.removeCallbacks(check);
            if (confirm.getViewTreeObserver().isAlive()) {
                confirm.getViewTreeObserver().removeOnWindowFocusChangeListener(check);
            }
        });
        // The first call creates or fetches the order straight away.
        check.run();
    }

    /** 平台币收银台：先创建待支付订单，确认后扣币。 */
    void enterChannel(int product, String productTitle, Runnable back) {
        // Opens a fresh sheet with a new order id. prepare creates the pending order, and confirm
        // then posts "pay" with the same id, product, amount and channel.
        page("平台币", SHEET, back);
        TextView title = dialog.findViewById(R.id.cashier_product);
        TextView quantity = dialog.findViewById(R.id.cashier_quantity);
        TextView glyph = dialog.findViewById(R.id.cashier_glyph);
        TextView amount = dialog.findViewById(R.id.cashier_amount);
        TextView status = dialog.findViewById(R.id.cashier_status);
        Button confirm = dialog.findViewById(R.id.cashier_confirm);
        String method = "platform_coin";
        String id = UUID.randomUUID().toString().replace("-", "");
        JSONObject input = new JSONObject();
        try {
            input.put("payment_channel", method);
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
        title.setText(productTitle);
        glyph.setText(productTitle.isEmpty() ? "" : productTitle.substring(0, 1));
        quantity.setText("");
        confirm.setText("正在创建订单…");
        Runnable prepare = new Runnable() {
            @Override
            public void run() {
                confirm.setEnabled(false);
                request("orders/" + id + "/products/" + product, input, result -> {
                    JSONObject order = result.getJSONObject("order");
                    if (!id.equals(order.getString("id"))
                            || !order.getString("product").equals(String.valueOf(product))) {
                        throw new IOException();
                    }
                    String completed = "delivered";
                    // When "delivery_enabled" is true, a completed order must also report
                    // "delivered", or the reply is rejected.
                    boolean deliveryEnabled = order.optBoolean("delivery_enabled", false);
                    String paid = "支付成功，商品已发放";
                    if (completed.equals(order.getString("state"))) {
                        if (deliveryEnabled && !order.optBoolean("delivered", false)) {
                            throw new IOException();
                        }
                        message(paid);
                        leave();
                        return;
                    }
                    // Apart from an already completed order, only "pending" is accepted here.
                    if (!"pending".equals(order.getString("state"))) {
                        throw new IOException();
                    }
                    long total = order.getLong("amount");
                    amount.setText("¥" + coins(total));
                    title.setText(order.getString("title"));
                    String orderName = order.getString("title");
                    glyph.setText(orderName.isEmpty() ? "·" : orderName.substring(0, 1));
                    // Confirm is enabled only if the balance covers the total; for example a
                    // balance of 500 against a total of 600 shows the shortage and keeps the
                    // button disabled.
                    boolean sufficient = result.getLong("balance") >= total;
                    paymentStatus(status, sufficient ? "待支付" : "平台币余额不足");
                    confirm.setEnabled(sufficient);
                    confirm.setText("确认支付 ¥" + coins(total));
                    JSONObject confirmed = new JSONObject().put("id", id)
                            .put("charge_id", product).put("amount", total)
                            .put("payment_channel", method);
                    confirm.setOnClickListener(view -> {
                        confirm.setEnabled(false);
                        // The receipt must echo this id and report completion; a failure passes no
                        // retry, so the existing click handler re-sends "pay" for the same order.
                        request("pay", confirmed, receipt -> {
                            if (!id.equals(receipt.getString("id"))
                                    || !completed.equals(receipt.getString("state"))) {
                                throw new IOException();
                            }
                            if (deliveryEnabled && !receipt.optBoolean("delivered", false)) {
                                throw new IOException();
                            }
                            message(paid);
                            leave();
                        }, exception ->
                                orderError(exception, status, confirm, () -> pay(product, back), null));
                    });
                }, exception ->
                        orderError(exception, status, confirm, () -> pay(product, back), this));
            }
        };
        prepare.run();
    }

    /** 410/412 表示订单失效，需要重新下单；其他错误保留原订单重试。 */
    void orderError(Exception exception, TextView status, Button confirm, Runnable reopen, Runnable retry) {
        // Non-rejection failures count as status 0 and get the generic retry text. A 401 disables
        // the button, 402 reports an insufficient balance, and 409 asks the player to enter the
        // game first. With a null retry the button keeps its current click handler.
        int statusCode = exception instanceof PlayerAuth.Rejected
                ? ((PlayerAuth.Rejected) exception).status : 0;
        if (statusCode == 410 || statusCode == 412) {
            paymentStatus(status, "订单已失效，请重新下单");
            confirm.setText("返回收银台");
            confirm.setEnabled(true);
            confirm.setOnClickListener(view -> reopen.run());
            return;
        }
        paymentStatus(status, statusCode == 401
                ? "登录已过期，请重新登录"
                : statusCode == 402
                ? "平台币余额不足"
                : statusCode == 409
                ? "请先进入游戏，并确认商品购买条件"
                : "请求未完成，请用原订单重试");
        confirm.setEnabled(statusCode != 401);
        confirm.setText("重试原订单");
        if (retry != null) {
            confirm.setOnClickListener(view -> retry.run());
        }
    }

    /** 设置页：悬浮球开关、主题色与外观；修改后整页重建。 */
    void settings() {
        // Each tap saves the preference and calls settings() again, so the page is rebuilt with
        // the new palette.
        page("设置", PAGE, this::account);
        label("悬浮球");
        LinearLayout ballGroup = group();
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(14), 0, dp(10), 0);
        row.addView(text("本次隐藏悬浮球", 15, INK), new LinearLayout.LayoutParams(0, dp(54), 1));
        Switch switcher = toggle(ballHiddenForLaunch, "本次隐藏悬浮球", (button, hidden) -> {
            // The static flag applies to every panel in this process; the ball is added or removed
            // at once to match.
            ballHiddenForLaunch = hidden;
            if (hidden) {
                removeBall();
            } else {
                showBall();
            }
        });
        row.addView(switcher, new LinearLayout.LayoutParams(-2, dp(54)));
        ballGroup.addView(row);
        body.addView(ballGroup, new LinearLayout.LayoutParams(-1, -2));
        label("主题色");
        LinearLayout swatches = new LinearLayout(activity);
        swatches.setGravity(Gravity.CENTER_VERTICAL);
        swatches.setBackground(shape(GROUP, 16));
        swatches.setPadding(dp(8), dp(10), dp(8), dp(10));
        for (int brand : ACCENTS) {
            FrameLayout item = new FrameLayout(activity);
            item.setFocusable(true);
            // The ring follows accent(), so a host accent that is not in ACCENTS leaves every
            // swatch unringed.
            if (brand == accent()) {
                View ring = new View(activity);
                GradientDrawable ringDrawable = shape(0, 20);
                ringDrawable.setStroke(dp(2), BRAND);
                ring.setBackground(ringDrawable);
                FrameLayout.LayoutParams ringLp = new FrameLayout.LayoutParams(dp(40), dp(40));
                ringLp.gravity = Gravity.CENTER;
                item.addView(ring, ringLp);
            }
            View dot = new View(activity);
            dot.setBackground(shape(brand, 14));
            FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dp(28), dp(28));
            dotLp.gravity = Gravity.CENTER;
            item.addView(dot, dotLp);
            item.setContentDescription("主题色");
            item.setOnClickListener(view -> {
                saveTheme(brand, appearance());
                settings();
            });
            swatches.addView(item, new LinearLayout.LayoutParams(0, dp(44), 1));
        }
        body.addView(swatches, new LinearLayout.LayoutParams(-1, -2));
        label("外观");
        LinearLayout segment = new LinearLayout(activity);
        String[] names = {"跟随系统", "浅色", "深色"};
        for (int mode = 0; mode < names.length; mode++) {
            final int value = mode;
            boolean selected = appearance() == mode;
            TextView option = text(names[mode], 13, selected ? WHITE : INK2);
            option.setGravity(Gravity.CENTER);
            option.setFocusable(true);
            // 未选中项透明填充，仅以细边描出轮廓。
            GradientDrawable chip = shape(selected ? BRAND : 0, 12);
            // Chips that are not selected have a transparent fill and only a thin outline.
            if (!selected) {
                chip.setStroke(dp(1), CHEVRON);
            }
            option.setBackground(chip);
            option.setOnClickListener(view -> {
                saveTheme(accent(), value);
                settings();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(42), 1);
            if (mode > 0) {
                lp.leftMargin = dp(8);
            }
            segment.addView(option, lp);
        }
        body.addView(segment, new LinearLayout.LayoutParams(-1, -2));
    }

    public void setFloatingBallIcon(Drawable icon) {
        // Posted to the main thread. The icon is stored for balls and card marks created later,
        // and a live ball is updated immediately.
        activity.runOnUiThread(() -> {
            if (disposed) {
                return;
            }
            ballIcon = icon;
            if (ball != null) {
                ball.setIcon(icon);
            }
        });
    }

    FloatingBall ball;
    Drawable ballIcon;

    TextView ctaMain;

    /**
     * Does nothing if a ball already exists or the ball is hidden for this launch. The ball covers
     * the whole content area and opens the account flow when tapped.
     */
    void showBall() {
        if (ball != null || ballHiddenForLaunch) {
            return;
        }
        ball = new FloatingBall(activity, this::account);
        ball.setIcon(ballIcon);
        activity.addContentView(ball, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * The ball's parent is the content view it was added to; dropping the reference lets showBall
     * create a new one.
     */
    void removeBall() {
        if (ball != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
            ball = null;
        }
    }

    /** 即使来自子线程调用，也切回 Activity 主线程执行。 */
    public void command(String type) {
        // Runs nothing once disposed or while the Activity is finishing or destroyed; unknown
        // types are ignored. "openStore" behaves exactly like "openAccount", and "gameLoginFailed"
        // clears the session without sending "logged_out".
        activity.runOnUiThread(() -> {
            if (disposed || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            switch (type) {
                case "openAccount":
                case "openStore":
                    account();
                    break;
                case "logout":
                    logout();
                    break;
                case "gameLoginFailed":
                    signedIn = "";
                    ticket = "";
                    message("游戏会话无效，请重新登录");
                    login(false);
                    break;
                case "closeAccount":
                    close();
                    break;
                case "showFloatingBall":
                    showBall();
                    break;
                case "hideFloatingBall":
                    removeBall();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Written only on the main thread; every async callback checks it before touching views.
     */
    boolean disposed;

    public void dispose() {
        // Posted like the other public calls; afterwards the dialog is closed, the ball is removed
        // and all late results are ignored.
        activity.runOnUiThread(() -> {
            disposed = true;
            close();
            removeBall();
        });
    }

    interface Failed {
        void accept(Exception exception);
    }

    /**
     * May throw, so a callback can reject a response by throwing and request() passes the
     * exception to Failed.
     */
    interface Received {
        void accept(JSONObject response) throws Exception;
    }

    /** 支付方式行：图标 + 主副文字 + 单选圆钮，整行可点。 */
    final class Way {
        /**
         * Keeps the views that choose() restyles; note holds the secondary text, such as the
         * balance.
         */
        final LinearLayout row;
        final RadioButton radio;
        final TextView note;

        Way(LinearLayout row, RadioButton radio, TextView note) {
            this.row = row;
            this.radio = radio;
            this.note = note;
        }
    }

    /**
     * Appends a row to the current sheet's channel list and returns its handles. The radio button
     * cannot be clicked or focused, so row clicks and choose() alone decide what is selected.
     */
    Way way(String caption, String meta, int icon) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(14), dp(13), dp(14), dp(13));
        row.setFocusable(true);
        row.setBackground(shape(GROUP, 15));
        ImageView glyphView = new ImageView(activity);
        glyphView.setImageResource(icon);
        row.addView(glyphView, new LinearLayout.LayoutParams(dp(26), dp(26)));
        LinearLayout labels = column();
        LinearLayout.LayoutParams labelsLp = new LinearLayout.LayoutParams(0, -2, 1);
        labelsLp.setMarginStart(dp(12));
        row.addView(labels, labelsLp);
        labels.addView(medium(caption, 14.5f, INK));
        TextView note = text(meta, 11, INK3);
        note.setPadding(0, dp(3), 0, 0);
        labels.addView(note);
        RadioButton radio = new RadioButton(activity);
        radio.setId(View.generateViewId());
        radio.setClickable(false);
        radio.setFocusable(false);
        radio.setBackground(null);
        radio.setPadding(0, 0, 0, 0);
        radio.setMinWidth(0);
        radio.setMinHeight(0);
        radio.setButtonTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{BRAND, CHEVRON}));
        row.addView(radio, new LinearLayout.LayoutParams(dp(26), dp(26)));
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
        rowLp.bottomMargin = dp(10);
        bodyOfSheet().addView(row, rowLp);
        return new Way(row, radio, note);
    }

    LinearLayout bodyOfSheet() {
        // Only works while the current dialog is a SHEET page; other layouts have no such
        // container.
        return dialog.findViewById(R.id.cashier_channels);
    }

    void choose(Way[] ways, int selected) {
        // The picked row gets the CARD_SEL fill with a 2 dp brand stroke; every other row returns
        // to plain GROUP.
        for (int index = 0; index < ways.length; index++) {
            boolean picked = index == selected;
            ways[index].radio.setChecked(picked);
            GradientDrawable drawable = shape(picked ? CARD_SEL : GROUP, 15);
            if (picked) {
                drawable.setStroke(dp(2), BRAND);
            }
            ways[index].row.setBackground(drawable);
        }
    }

    /**
     * Captcha row for the login form. It stays hidden until the server asks for a captcha on the
     * account currently typed. generation invalidates captcha loads and delayed reloads still in
     * flight, and unlockAt is measured on the elapsedRealtime clock.
     */
    final class LoginCaptcha {
        /**
         * Captured when constructed, so the login dialog must already be current.
         */
        final Dialog form = dialog;
        final EditText name;
        final EditText answer;
        final LinearLayout box;
        final ImageButton image;
        final TextView refresh;
        /**
         * id is the captcha issued for user; an empty id means there is nothing to submit yet.
         */
        String id = "";
        String user = "";
        int generation;
        long unlockAt;

        LoginCaptcha(EditText account, LinearLayout group) {
            name = account;
            box = fieldShell(group);
            LinearLayout content = fieldContent(box);
            content.setPadding(dp(14), 0, dp(10), 0);
            TextView label = text("验证码", 13.5f, INK2);
            content.addView(label, new LinearLayout.LayoutParams(dp(48), -1));
            answer = new EditText(activity);
            answer.setSingleLine(true);
            answer.setBackground(null);
            answer.setPadding(0, 0, 0, 0);
            answer.setTextSize(15.5f);
            answer.setTextColor(INK);
            answer.setHintTextColor(INK3);
            answer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Answers are entered with the numeric keyboard.
            answer.setInputType(InputType.TYPE_CLASS_NUMBER);
            content.addView(answer, new LinearLayout.LayoutParams(0, dp(54), 1));
            image = new ImageButton(activity);
            image.setContentDescription("更换图像验证码");
            image.setBackground(shape(GROUP, 10));
            image.setPadding(dp(4), dp(3), dp(4), dp(3));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(dp(84), dp(44));
            imageLp.setMarginStart(dp(6));
            content.addView(image, imageLp);
            refresh = text("换一张", 12.5f, BRAND);
            refresh.setGravity(Gravity.CENTER);
            refresh.setFocusable(true);
            content.addView(refresh, new LinearLayout.LayoutParams(dp(44), dp(44)));
            image.setOnClickListener(view -> load());
            refresh.setOnClickListener(view -> load());
            View glow = fieldLine(box);
            answer.setOnFocusChangeListener((view, has) -> sweep(glow, has));
            box.setVisibility(View.GONE);
            // 账号改变后作废当前验证码并隐藏输入区。
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence value, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence value, int start, int before, int count) {
                    // Any edit whose trimmed text differs from user also bumps generation, so
                    // captcha loads and delayed reloads started for the old account drop their
                    // results.
                    if (!user.equals(value.toString().trim())) {
                        generation++;
                        user = "";
                        id = "";
                        unlockAt = 0;
                        box.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable value) {
                }
            });
        }

        void onError(Exception exception, String attempted, TextView notice) {
            // Acts only on a captcha-required rejection for the account still in the field.
            // retryAfter 0 loads a captcha immediately; otherwise the row is cleared and a reload
            // is scheduled, for example 30 s ahead for retryAfter 30.
            if (!(exception instanceof PlayerAuth.Rejected)
                    || !name.getText().toString().trim().equals(attempted)
                    || !((PlayerAuth.Rejected) exception).captchaRequired) {
                return;
            }
            user = attempted;
            unlockAt = SystemClock.elapsedRealtime()
                    + Math.max(0, ((PlayerAuth.Rejected) exception).retryAfter) * 1000L;
            box.setVisibility(View.VISIBLE);
            if (((PlayerAuth.Rejected) exception).retryAfter == 0) {
                load();
            } else {
                int owner = ++generation;
                id = "";
                answer.setText("");
                image.setImageDrawable(null);
                box.postDelayed(() -> {
                    if (generation == owner && dialog == form && form.isShowing()) {
                        notice.setTextColor(INK2);
                        notice.setText("可以重试，请填写图像验证码");
                        load();
                    }
                }, ((PlayerAuth.Rejected) exception).retryAfter * 1000L);
            }
        }

        boolean ready(String attempted, TextView notice) {
            // Accounts not under captcha control pass straight through.
            if (user.isEmpty() || !user.equals(attempted)) {
                return true;
            }
            // Rounds remaining milliseconds up to whole seconds: 1500 ms left gives 2, 1 ms gives
            // 1, and 0 or less gives 0.
            long remaining = (unlockAt - SystemClock.elapsedRealtime() + 999) / 1000;
            if (remaining > 0) {
                notice.setText("账号已锁定，请在 " + remaining + " 秒后重试");
                return false;
            }
            if (id.isEmpty() || answer.length() == 0) {
                notice.setText("请填写图像验证码");
                return false;
            }
            return true;
        }

        void load() {
            // No captcha is requested while the lock is active. Each load bumps generation, so
            // only the newest response is applied.
            if (SystemClock.elapsedRealtime() < unlockAt) {
                return;
            }
            int owner = ++generation;
            String account = user;
            id = "";
            answer.setText("");
            image.setImageDrawable(null);
            refresh.setText("加载中");
            new Thread(() -> {
                try {
                    JSONObject response = auth.captcha(account);
                    // The image arrives as base64 text; a bitmap that cannot be decoded or a
                    // missing id counts as a failed load.
                    byte[] bytes = Base64.decode(response.getString("image"), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    String next = response.getString("id");
                    if (bitmap == null || next.isEmpty()) {
                        throw new IOException();
                    }
                    activity.runOnUiThread(() -> {
                        if (disposed || dialog != form || !form.isShowing() || owner != generation) {
                            return;
                        }
                        id = next;
                        image.setImageBitmap(bitmap);
                        refresh.setText("换一张");
                    });
                } catch (Exception ignored) {
                    activity.runOnUiThread(() -> {
                        // A failed load keeps the row cleared and offers "retry" on the refresh
                        // link.
                        if (dialog != form || !form.isShowing() || owner != generation) {
                            return;
                        }
                        refresh.setText("重试");
                        message("验证码加载失败，请重试");
                    });
                }
            }, "formal-login-captcha").start();
        }
    }
}
