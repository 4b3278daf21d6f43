/*
 * Builds the signed-in account panel as Android views on top of PanelBase: a home page and a coin
 * top-up page. buildHome first lays out the skeleton (brand header, overlapping summary card,
 * scrolling body, optional pinned footer) and then fills it, because the fill steps write into the
 * homeCard, body and pageRoot fields that the layout step sets. Wallet and ledger data arrive
 * through request callbacks, so the views they fill are created empty and stay in place until a
 * reply lands. coinPick is the one piece of selection state shared by the tier grid, its styling
 * and the pay button.
 */
package local.weilan.formal.sdk;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// 账号面板：品牌色头部 + 钱包卡 + 图标网格 + 充值/明细页
public final class AccountPanel extends PanelBase {
    private static final int AMBER = 0xFFE0862A;
    /**
     * Height in dp of the coloured header strip; the summary card is placed relative to it.
     */
    private static final int BRAND_H = 132;
    /**
     * How far in dp the summary card rides up into the header: its top margin is BRAND_H −
     * CARD_LIFT, so 132 − 28 = 104dp, covering the strip's bottom 28dp.
     */
    private static final int CARD_LIFT = 28;
    private static final int SLATE = 0xFF64748B;
    private static final int TEAL = 0xFF0F9C8C;

    public AccountPanel(Activity activity, String origin, PanelBase.Listener listener) throws Exception {
        super(activity, origin, listener);
    }

    // 沿用默认配色
    @Override
    protected void palette() {
    }

    /**
     * Builds the home skeleton and stores body, homeCard and pageRoot for fillHome and pinBottom.
     * The head is a FrameLayout, so the brand strip, the toolbar/identity column and the card all
     * stack from its top-left and can overlap.
     */
    private View homeLayout() {
        LinearLayout root = column();
        root.setBackgroundColor(PAGE_BG);

        // 品牌色头部：关闭按钮 + 身份信息（白字）
        FrameLayout head = new FrameLayout(activity);
        View brand = new View(activity);
        brand.setBackgroundColor(BRAND);
        head.addView(brand, new FrameLayout.LayoutParams(-1, dp(BRAND_H)));

        LinearLayout top = column();
        top.setPadding(dp(16), 0, dp(16), 0);

        // 顶部工具栏：右侧关闭按钮
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // An empty weight-1 spacer takes all free width, so the close button sits at the right
        // end.
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, dp(44), 1));
        TextView exit = text("\u00d7", 22, Color.WHITE);
        exit.setGravity(Gravity.CENTER);
        exit.setContentDescription("\u5173\u95ed");
        exit.setBackground(shape(GLASS, 17));
        exit.setOnClickListener(view -> leave());
        bar.addView(exit, new LinearLayout.LayoutParams(dp(34), dp(34)));
        top.addView(bar, new LinearLayout.LayoutParams(-1, dp(42)));

        // 头像 + 名字 + 状态
        LinearLayout who = new LinearLayout(activity);
        who.setGravity(Gravity.CENTER_VERTICAL);
        // Initial from the first character of signedIn, upper-cased with Locale.ROOT so the result
        // does not depend on the device locale; an empty name shows "?" instead of failing on
        // substring. signedIn must not be null here.
        TextView avatar = medium(signedIn.isEmpty() ? "?" : signedIn.substring(0, 1).toUpperCase(Locale.ROOT), 19, Color.WHITE);
        avatar.setGravity(Gravity.CENTER);
        avatar.setBackground(shape(GLASS, 24));
        who.addView(avatar, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout id = column();
        id.addView(medium(signedIn, 16, Color.WHITE));
        TextView state = text("\u5df2\u767b\u5f55", 11.5f, 0xD9FFFFFF);
        state.setPadding(0, dp(4), 0, 0);
        id.addView(state);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(-2, -2);
        ip.leftMargin = dp(12);
        who.addView(id, ip);
        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(-1, -2);
        wp.topMargin = dp(6);
        top.addView(who, wp);
        head.addView(top);

        // 摘要卡：压在头部下沿
        homeCard = column();
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(-1, -2);
        // Pushes the card down to 104dp (132 − 28), so its top overlaps the coloured strip and the
        // rest hangs below it.
        cp.topMargin = dp(BRAND_H - CARD_LIFT);
        cp.leftMargin = dp(16);
        cp.rightMargin = dp(16);
        head.addView(homeCard, cp);
        root.addView(head, new LinearLayout.LayoutParams(-1, -2));

        ScrollView scroll = new ScrollView(activity);
        body = column();
        body.setPadding(dp(16), dp(10), dp(16), dp(8));
        scroll.addView(body);
        // Height 0 with weight 1 lets the scroll area take whatever height is left. A footer later
        // added by pinBottom therefore stays at the bottom instead of scrolling.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        // pinBottom appends to this root, so it must be set before any footer is pinned.
        pageRoot = root;
        return root;
    }

    // 把页脚钉在 pageRoot 底部，并画一条顶分割线区隔滚动区
    private void pinBottom(View content) {
        LinearLayout bar = column();
        bar.setBackgroundColor(PAGE_BG);
        View line = new View(activity);
        line.setBackgroundColor(LINE_C);
        bar.addView(line, new LinearLayout.LayoutParams(-1, dp(1)));
        LinearLayout pad = column();
        pad.setPadding(dp(16), dp(10), dp(16), dp(20));
        LinearLayout.LayoutParams lp;
        if (content.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        } else {
            lp = new LinearLayout.LayoutParams(-1, -2);
        }
        pad.addView(content, lp);
        bar.addView(pad);
        pageRoot.addView(bar, new LinearLayout.LayoutParams(-1, -2));
    }

    /**
     * Tapping anywhere on the card or on its top-up button opens the coin page through coins().
     * The balance text starts as a dash and carries the "balance" tag, which fillHome uses to find
     * it and fill it once the wallet request returns.
     */
    private View walletCard() {
        LinearLayout card = column();
        GradientDrawable bg = shape(SURFACE, 20);
        bg.setStroke(dp(1), LINE_C);
        card.setBackground(bg);
        card.setElevation(dp(6));
        card.setPadding(dp(16), dp(13), dp(16), dp(12));
        card.setFocusable(true);

        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        TextView tag = text("\u5e73\u53f0\u5e01\u4f59\u989d", 11, INK2);
        tag.setLetterSpacing(0.14f);
        head.addView(tag, new LinearLayout.LayoutParams(0, -2, 1));
        head.addView(text("\u203A", 17, CHEVRON), new LinearLayout.LayoutParams(dp(18), -2));
        card.addView(head);

        LinearLayout main = new LinearLayout(activity);
        main.setGravity(Gravity.CENTER_VERTICAL);
        TextView balance = medium("\u2014", 28, INK);
        // Tag looked up by fillHome with findViewWithTag; renaming it on one side breaks the
        // balance update.
        balance.setTag("balance");
        // "tnum" asks for tabular figures, so digits keep equal widths and the number does not
        // jitter as it changes.
        balance.setFontFeatureSettings("tnum");
        main.addView(balance, new LinearLayout.LayoutParams(0, -2, 1));
        TextView go = medium("\u5145\u503c", 13, Color.WHITE);
        go.setGravity(Gravity.CENTER);
        go.setBackground(shape(BRAND, 12));
        go.setOnClickListener(v -> coins());
        main.addView(go, new LinearLayout.LayoutParams(dp(72), dp(32)));
        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(-1, -2);
        mp.topMargin = dp(4);
        card.addView(main, mp);

        card.setOnClickListener(v -> coins());
        return card;
    }

    // 充值页：当前余额 + 充值/明细分段 + 档位网格 + 底部支付按钮
    @Override
    protected void buildCoins() {
        // 有多档时默认选第二档
        coinPick = coinTiers.length > 1 ? 1 : 0;

        heroBlock.setPadding(dp(16), dp(8), dp(16), dp(12));
        // 页面外边距加宽
        if (pageSurface != null) {
            pageSurface.setPadding(dp(20), dp(6), dp(20), dp(12));
        }
        // 当前余额：/wallet 成功时显示数字，否则「暂不可用」
        LinearLayout head = column();
        head.setPadding(dp(18), 0, dp(18), 0);
        TextView label = text("\u5f53\u524d\u4f59\u989d", 11, 0xD9FFFFFF);
        label.setLetterSpacing(0.14f);
        head.addView(label);
        TextView balance = medium("\u2014", 28, Color.WHITE);
        balance.setFontFeatureSettings("tnum");
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-2, -2);
        bp.topMargin = dp(4);
        head.addView(balance, bp);
        heroBlock.addView(head);
        // Success shows compactCoins of the reply's "balance"; failure replaces the dash with the
        // unavailable text. The header and the home card each send their own wallet request.
        request("wallet", null, w -> balance.setText(compactCoins(w.getLong("balance"))),
                e -> balance.setText("\u6682\u4e0d\u53ef\u7528"));

        // 分段控件：充值 / 明细（同页切换）
        LinearLayout layout = new LinearLayout(activity);
        layout.setBackground(shape(GROUP, 12));
        layout.setPadding(dp(3), dp(3), dp(3), dp(3));
        // 默认隐藏：/wallet/ledger 成功返回后才显示分段
        layout.setVisibility(View.GONE);
        LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(-1, dp(40));
        tp.topMargin = dp(8);
        tp.bottomMargin = dp(4);
        body.addView(layout, tp);
        String[] names = {"\u5145\u503c", "\u660e\u7ec6"};
        TextView[] tabs = new TextView[2];
        LinearLayout[] panes = new LinearLayout[2];
        for (int i = 0; i < 2; i++) {
            TextView tab = text(names[i], 13.5f, INK2);
            tab.setGravity(Gravity.CENTER);
            tab.setFocusable(true);
            tabs[i] = tab;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(34), 1);
            if (i > 0) {
                lp.leftMargin = dp(2);
            }
            layout.addView(tab, lp);
        }
        LinearLayout topupPane = column();
        panes[0] = topupPane;
        body.addView(topupPane);
        LinearLayout ledgerPane = column();
        panes[1] = ledgerPane;
        body.addView(ledgerPane);
        ledgerPane.setVisibility(View.GONE);
        // at copies the loop index, because the lambda needs a final value to know which tab it
        // selects.
        for (int i = 0; i < 2; i++) {
            final int at = i;
            tabs[i].setOnClickListener(v -> selectTab(tabs, panes, at));
        }

        // 档位单选网格，每行 3 格
        LinearLayout tiers = column();
        topupPane.addView(tiers, new LinearLayout.LayoutParams(-1, -2));
        View[] cells = new View[coinTiers.length];
        View[] checks = new View[coinTiers.length];
        // Rows of three cells. For example, 5 tiers give row 0 with indices 0–2 and row 1 with
        // 3–4; the inner loop breaks at index 5. Cells have weight 1, so a short last row splits
        // the full width among fewer, wider cells.
        for (int r = 0; r * 3 < coinTiers.length; r++) {
            LinearLayout line = new LinearLayout(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dp(66));
            if (r > 0) {
                lp.topMargin = dp(8);
            }
            tiers.addView(line, lp);
            for (int c = 0; c < 3; c++) {
                final int index = r * 3 + c;
                if (index >= coinTiers.length) {
                    break;
                }
                FrameLayout cell = new FrameLayout(activity);
                cell.setFocusable(true);
                LinearLayout inner = column();
                inner.setGravity(Gravity.CENTER);
                // Each tier row is read by position: [2] is shown as the price, [0] as the coin
                // count, and [1] is what the pay button hands to pay().
                TextView amount = medium("\u00a5" + compactCoins(coinTiers[index][2]), 20, INK);
                amount.setGravity(Gravity.CENTER);
                TextView unit = text(thousands(coinTiers[index][0]) + " \u5e73\u53f0\u5e01", 10, INK2);
                unit.setGravity(Gravity.CENTER);
                inner.addView(amount);
                LinearLayout.LayoutParams up = new LinearLayout.LayoutParams(-1, -2);
                up.topMargin = dp(3);
                inner.addView(unit, up);
                cell.addView(inner, new FrameLayout.LayoutParams(-1, -1));
                TextView check = medium("\u2713", 11, Color.WHITE);
                check.setGravity(Gravity.CENTER);
                check.setBackground(shape(BRAND, 9));
                FrameLayout.LayoutParams ckp = new FrameLayout.LayoutParams(dp(18), dp(18));
                ckp.gravity = Gravity.END | Gravity.TOP;
                ckp.topMargin = dp(6);
                ckp.rightMargin = dp(6);
                cell.addView(check, ckp);
                cells[index] = cell;
                checks[index] = check;
                // A tap records the index in coinPick, restyles every cell from that shared value
                // and rewrites the pay label. The three steps always run together, so the
                // highlight and the label match.
                cell.setOnClickListener(v -> {
                    coinPick = index;
                    styleTiers(cells, checks);
                    refreshCta();
                });
                LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, -1, 1);
                if (c > 0) {
                    cp.leftMargin = dp(8);
                }
                line.addView(cell, cp);
            }
        }
        // Applies the initial selection from coinPick before any tap.
        styleTiers(cells, checks);

        // 最近充值：流水返回且有正入账时才填充
        LinearLayout recent = column();
        // Added empty now so it keeps its place between the tiers and the note; fillLedger fills
        // it later from the async reply.
        topupPane.addView(recent);

        // 底部说明
        TextView note = text("\u5145\u503c\u5373\u89c6\u4e3a\u540c\u610f\u300a\u5e73\u53f0\u5e01\u670d\u52a1\u6761\u6b3e\u300b", 11, INK2);
        note.setPadding(dp(4), dp(12), dp(4), dp(8));
        topupPane.addView(note);

        // 明细内容（随「明细」Tab 显示）：月度汇总 + 流水
        LinearLayout summary = column();
        ledgerPane.addView(summary);
        LinearLayout entries = column();
        ledgerPane.addView(entries);
        TextView foot = text("\u5df2\u663e\u793a\u6700\u8fd1 30 \u5929\u5168\u90e8\u8bb0\u5f55", 11, INK2);
        foot.setGravity(Gravity.CENTER);
        foot.setPadding(0, dp(18), 0, dp(8));
        ledgerPane.addView(foot);

        // 流水返回后填充内容、显示分段并落回充值 Tab；失败时分段保持隐藏
        request("wallet/ledger", null, l -> {
            fillLedger(recent, summary, entries, l, () -> selectTab(tabs, panes, 1));
            layout.setVisibility(View.VISIBLE);
            selectTab(tabs, panes, 0);
        }, e -> {
        });

        // With no tiers, a message is appended after the panes and no pay button or footer is
        // created, so ctaMain is never assigned on this path.
        if (coinTiers.length == 0) {
            // 无可用档位
            body.addView(text("\u6682\u65e0\u53ef\u7528\u5145\u503c\u6863\u4f4d", 14, INK2));
            return;
        }

        // 底部主按钮：金额跟随所选档位，禁用态为 BTN_OFF
        LinearLayout cta = column();
        cta.setGravity(Gravity.CENTER);
        cta.setFocusable(true);
        GradientDrawable fill = shape(BRAND, 16);
        // Colour states are matched in order: the first set (not enabled) gives BTN_OFF, and the
        // empty set matches every other state and gives BRAND. Swapping the two would make the
        // button always BRAND.
        fill.setColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{BTN_OFF, BRAND}));
        cta.setBackground(new RippleDrawable(ColorStateList.valueOf(0x26FFFFFF), fill, null));
        ctaMain = medium("", 15.5f, Color.WHITE);
        ctaMain.setGravity(Gravity.CENTER);
        cta.addView(ctaMain);
        // Pays with column [1] of the currently picked tier and passes coins as the follow-up
        // callback; coinPick is read when the button is clicked, not when it is built.
        cta.setOnClickListener(v -> pay(coinTiers[coinPick][1], this::coins));
        // Set before pinBottom so the footer reuses this 52dp height rather than its wrap-content
        // default.
        cta.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(52)));
        pinBottom(cta);
        // Runs after ctaMain is assigned so the label shows the default tier's price at once.
        refreshCta();
    }

    // 充值页分段切换：索引 0=充值，1=明细；只换色/字重/显隐
    private void selectTab(TextView[] tabs, LinearLayout[] panes, int index) {
        for (int i = 0; i < tabs.length; i++) {
            boolean on = i == index;
            tabs[i].setTextColor(on ? INK : INK2);
            tabs[i].setTypeface(on ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT);
            tabs[i].setBackground(on ? shape(dark() ? mix(GROUP, WHITE, 0.10f) : SURFACE, 10) : shape(0, 10));
            panes[i].setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    // 填充最近充值行（首条正入账，点击进明细）、本月汇总卡和最多 30 条流水
    private void fillLedger(LinearLayout recent, LinearLayout summary, LinearLayout entries, JSONObject data,
            Runnable openLedger) {
        // A missing "entries" array leaves rows null. Every loop below then skips, so there is no
        // recent row, no list entries and the empty message is shown.
        JSONArray rows = data.optJSONArray("entries");
        JSONObject latest = null;
        // The first row with a positive amount, in reply order, becomes the recent top-up; zero
        // and negative amounts are skipped.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optLong("amount") > 0) { // 正数=入账（充值）
                latest = row;
                break;
            }
        }
        if (latest != null) {
            TextView caption = text("\u6700\u8fd1\u5145\u503c", 11, INK2);
            caption.setLetterSpacing(0.16f);
            caption.setPadding(dp(4), dp(18), dp(4), dp(8));
            recent.addView(caption);
            LinearLayout box = group();
            box.addView(ledgerRow(latest, true, openLedger));
            recent.addView(box, new LinearLayout.LayoutParams(-1, -2));
        }
        long monthIn = data.optLong("month_in");
        long monthOut = data.optLong("month_out");
        // Summary cards appear only if at least one monthly total is positive. The outflow gets a
        // minus sign only when above zero; for example, month_in 500 and month_out 0 show "0" and
        // "+" followed by compactCoins(500).
        if (monthIn > 0 || monthOut > 0) {
            LinearLayout cards = new LinearLayout(activity);
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
            cp.topMargin = dp(16);
            summary.addView(cards, cp);
            View outCard = statCard("\u672c\u6708\u652f\u51fa",
                    (monthOut > 0 ? "\u2212" : "") + compactCoins(monthOut), INK);
            View inCard = statCard("\u672c\u6708\u5145\u503c", "+" + compactCoins(monthIn), OK);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            cards.addView(outCard, lp);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, -2, 1);
            lp2.leftMargin = dp(10);
            cards.addView(inCard, lp2);
        }
        LinearLayout list = group();
        int shown = 0;
        // Takes at most 30 non-null rows. Null rows are skipped without counting, and a divider
        // goes before every row except the first shown.
        for (int i = 0; rows != null && i < rows.length() && shown < 30; i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row == null) {
                continue;
            }
            if (shown > 0) {
                divider(list);
            }
            list.addView(ledgerRow(row, false, null));
            shown++;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = dp(16);
        // The list group is added even when empty; the empty message then follows it.
        entries.addView(list, lp);
        if (shown == 0) {
            TextView empty = text("\u6682\u65e0\u8bb0\u5f55", 13, INK2);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, dp(24), 0, dp(8));
            entries.addView(empty);
        }
    }

    private View statCard(String caption, String value, int color) {
        LinearLayout card = column();
        card.setBackground(shape(GROUP, 16));
        card.setPadding(dp(15), dp(12), dp(15), dp(13));
        TextView label = text(caption, 11, INK2);
        label.setLetterSpacing(0.12f);
        card.addView(label);
        TextView amount = medium(value, 19, color);
        amount.setFontFeatureSettings("tnum");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = dp(7);
        card.addView(amount, lp);
        return card;
    }

    /**
     * Builds one ledger line: title and time stacked on the left, signed amount on the right. The
     * chevron and the click handler are separate: the recent row passes both, while plain list
     * rows pass neither.
     */
    private View ledgerRow(JSONObject row, boolean chevron, Runnable onClick) {
        LinearLayout line = new LinearLayout(activity);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(dp(14), dp(10), dp(14), dp(10));
        LinearLayout stack = column();
        stack.addView(text(row.optString("title"), 14.5f, INK));
        TextView time = text(row.optString("time"), 11.5f, INK2);
        time.setPadding(0, dp(4), 0, 0);
        stack.addView(time);
        line.addView(stack, new LinearLayout.LayoutParams(0, -2, 1));
        long amount = row.optLong("amount");
        // 入账带「+」并用 OK 色，其余带「−」
        TextView value = medium((amount > 0 ? "+" : "\u2212") + compactCoins(Math.abs(amount)), 15, amount > 0 ? OK : INK);
        value.setFontFeatureSettings("tnum");
        line.addView(value);
        // 可点的行：chevron + 水波
        if (chevron) {
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(dp(18), -2);
            cp.leftMargin = dp(6);
            line.addView(text("\u203A", 17, CHEVRON), cp);
        }
        if (onClick != null) {
            line.setFocusable(true);
            line.setBackground(new RippleDrawable(ColorStateList.valueOf(0x0F2E6BE6), null, shape(GROUP, 0)));
            line.setOnClickListener(v -> onClick.run());
        }
        return line;
    }

    /**
     * Only the cell whose index equals coinPick gets the soft accent fill, a 2dp BRAND stroke and
     * a visible check. The others get GROUP and INVISIBLE checks, so cell size does not change
     * with selection.
     */
    private void styleTiers(View[] cells, View[] checks) {
        for (int i = 0; i < cells.length; i++) {
            boolean on = i == coinPick;
            GradientDrawable bg = shape(on ? ACCENT_SOFT : GROUP, 16);
            if (on) {
                bg.setStroke(dp(2), BRAND);
            }
            cells[i].setBackground(bg);
            checks[i].setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * ctaMain is null until buildCoins has created the pay button, so a tier tap before that is
     * ignored here. Note that the label formats the price with coins, while the tiles use
     * compactCoins.
     */
    private void refreshCta() {
        if (ctaMain == null) {
            return;
        }
        ctaMain.setText("\u652F\u4ED8 \u00A5" + coins(coinTiers[coinPick][2]));
    }

    // 首页：钱包卡 + 常用功能网格 + 账号信息 + 退出登录
    private void fillHome() {
        // If menus() throws, the empty array stays and the grid shows only the built-in entries.
        JSONArray menus = new JSONArray();
        try {
            menus = menus();
        } catch (Exception ignored) {
        }

        // 摘要卡：钱包余额
        View wallet = walletCard();
        homeCard.addView(wallet, new LinearLayout.LayoutParams(-1, -2));
        // Finds the balance view placed by walletCard through its tag; the reply later sets it to
        // the balance or to the unavailable text.
        TextView balance = wallet.findViewWithTag("balance");
        request("wallet", null, w -> balance.setText(compactCoins(w.getLong("balance"))),
                e -> balance.setText("\u6682\u4e0d\u53ef\u7528"));

        // 常用功能图标网格
        label("\u5e38\u7528\u529f\u80fd");
        body.addView(grid(menus), new LinearLayout.LayoutParams(-1, -2));

        // 账号信息（账号 ID + 悬浮球开关）
        label("\u8d26\u53f7");
        LinearLayout info = group();
        if (!uid.isEmpty()) {
            row(info, "\u8d26\u53f7 ID", uid, null);
        }
        LinearLayout ballLine = new LinearLayout(activity);
        ballLine.setGravity(Gravity.CENTER_VERTICAL);
        // A divider only when the account ID row was added above, so an empty uid leaves no stray
        // line.
        if (info.getChildCount() > 0) {
            divider(info);
        }
        ballLine.setPadding(dp(14), 0, dp(10), 0);
        ballLine.addView(text("\u60ac\u6d6e\u7403", 15, INK), new LinearLayout.LayoutParams(0, dp(50), 1));
        // The switch starts on unless the ball is hidden for this launch. Flipping it stores the
        // opposite in ballHiddenForLaunch and shows or removes the ball at once.
        ballLine.addView(toggle(!ballHiddenForLaunch, "\u663e\u793a\u60ac\u6d6e\u7403", (button, on) -> {
            ballHiddenForLaunch = !on;
            if (on) {
                showBall();
            } else {
                removeBall();
            }
        }), new LinearLayout.LayoutParams(-2, dp(50)));
        info.addView(ballLine);
        body.addView(info, new LinearLayout.LayoutParams(-1, -2));

        // 退出登录：钉在页脚，不随内容滚走
        TextView quit = text("\u9000\u51fa\u767b\u5f55", 14.5f, DANGER);
        quit.setGravity(Gravity.CENTER);
        quit.setBackground(shape(GROUP, 12));
        quit.setFocusable(true);
        quit.setOnClickListener(v -> logout());
        quit.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(52)));
        pinBottom(quit);
    }

    // 功能图标网格：活动商城、平台币、服务端菜单、设置；超过 8 项时前 7 项加「更多」，其余收进「更多」页
    private View grid(JSONArray menus) {
        // Order is fixed: the two built-ins first, then server menus in reply order, then settings
        // last. Web menus whose title or URL match the built-in shop are dropped so the shop
        // appears once.
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(MALL_TITLE, R.drawable.formal_icon_shop, BRAND, () -> openWeb(MALL_TITLE, MALL_PATH)));
        entries.add(new Entry("\u5E73\u53F0\u5E01", R.drawable.formal_icon_coin, BRAND, this::coins));
        for (int i = 0; i < menus.length(); i++) {
            JSONObject menu = menus.optJSONObject(i);
            String title = menu.optString("title");
            if ("web".equals(menu.optString("type"))) {
                String url = menu.optString("url");
                // 跳过服务端重复下发的活动商城入口
                if (MALL_TITLE.equals(title.trim()) || MALL_PATH.equals(url) || "/activity-shop/".equals(url)) {
                    continue;
                }
                entries.add(new Entry(title, iconFor(title), tintFor(title), () -> openWeb(title, url)));
            } else {
                entries.add(new Entry(title, iconFor(title), tintFor(title), () -> menu(menu)));
            }
        }
        entries.add(new Entry("\u8BBE\u7F6E", R.drawable.formal_icon_settings, SLATE, this::settings));
        List<Entry> shown = entries;
        // With more than 8 entries, the first 7 stay and an eighth "more" tile opens the rest. For
        // example, 10 entries give 7 tiles plus "more", and rest holds entries 7–9. Exactly 8
        // shows all of them. rest is a subList view of entries, which is not changed afterwards.
        if (entries.size() > 8) {
            final List<Entry> rest = entries.subList(7, entries.size());
            shown = new ArrayList<>(entries.subList(0, 7));
            shown.add(new Entry("\u66F4\u591A", R.drawable.formal_icon_more, SLATE, () -> morePage(rest)));
        }
        LinearLayout grid = column();
        LinearLayout line = null;
        for (int i = 0; i < shown.size(); i++) {
            // A new row starts every 4 tiles. The first iteration always creates one, so line is
            // set before it is used.
            if (i % 4 == 0) {
                line = new LinearLayout(activity);
                grid.addView(line, new LinearLayout.LayoutParams(-1, -2));
            }
            line.addView(tile(shown.get(i)), new LinearLayout.LayoutParams(0, -2, 1));
        }
        // Pads the last row with empty weighted views; for example, 6 tiles give a second row of 2
        // tiles plus 2 spacers, so every tile keeps a quarter width.
        while (line != null && line.getChildCount() < 4) {
            line.addView(new View(activity), new LinearLayout.LayoutParams(0, -2, 1));
        }
        return grid;
    }

    // 单个格子：半透明色块 + 单色图标 + 标题
    private View tile(Entry entry) {
        LinearLayout cell = column();
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, dp(6), 0, dp(8));
        cell.setFocusable(true);
        cell.setContentDescription(entry.title);
        FrameLayout box = new FrameLayout(activity);
        View swatch = new View(activity);
        // The swatch keeps tint's RGB and replaces its alpha with 0x33 in dark mode or 0x1f
        // otherwise. Shifts bind tighter than & and |, so the alpha is shifted into the top byte
        // before the OR.
        swatch.setBackground(shape(entry.tint & 0xFFFFFF | (dark() ? 0x33 : 0x1f) << 24, 12));
        box.addView(swatch, new FrameLayout.LayoutParams(-1, -1));
        ImageView icon = new ImageView(activity);
        icon.setImageResource(entry.icon);
        // In dark mode the icon tint is mixed 35% toward white so it stays visible on the dim
        // swatch.
        icon.setColorFilter(dark() ? mix(entry.tint, WHITE, 0.35f) : entry.tint);
        box.addView(icon, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER));
        cell.addView(box, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView name = text(entry.title, 12.5f, INK);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(-1, -2);
        np.topMargin = dp(6);
        cell.addView(name, np);
        cell.setBackground(new RippleDrawable(ColorStateList.valueOf(0x0F2E6BE6), null, shape(GROUP, 0)));
        cell.setOnClickListener(v -> entry.action.run());
        return cell;
    }

    // 按标题关键词配单色图标，默认礼物图标
    private static int iconFor(String title) {
        if (title.contains("\u8865\u7ed9") || title.contains("\u7b7e\u5230")) {
            return R.drawable.formal_icon_supply;
        }
        if (title.contains("\u9650\u65f6") || title.contains("\u79d2\u6740")) {
            return R.drawable.formal_icon_flash;
        }
        if (title.contains("\u793c\u5305") || title.contains("\u793c\u76d2") || title.contains("\u798f\u888b")) {
            return R.drawable.formal_icon_gift;
        }
        if (title.contains("\u516c\u544a") || title.contains("\u901a\u77e5")) {
            return R.drawable.formal_icon_notice;
        }
        if (title.contains("\u5ba2\u670d") || title.contains("\u652f\u6301")) {
            return R.drawable.formal_icon_support;
        }
        if (title.contains("\u5546\u57ce") || title.contains("\u5546\u5e97")) {
            return R.drawable.formal_icon_shop;
        }
        return R.drawable.formal_icon_gift;
    }

    // 图标取色：公告/客服=青、设置=灰蓝、补给/礼包/限时/签到=暖、默认品牌色
    private int tintFor(String title) {
        if (title.contains("\u516c\u544a") || title.contains("\u5ba2\u670d") || title.contains("\u652f\u6301")) {
            return TEAL;
        }
        if (title.contains("\u8bbe\u7f6e")) {
            return SLATE;
        }
        if (title.contains("\u8865\u7ed9") || title.contains("\u793c\u5305")
                || title.contains("\u9650\u65f6") || title.contains("\u7b7e\u5230")) {
            return AMBER;
        }
        return BRAND;
    }

    // 「更多」页：收进网格的次级入口一览
    private void morePage(List<Entry> rest) {
        // Opens a page through page() with account as its third argument, then appends one row per
        // overflow entry to body, each running that entry's own action.
        page("\u66F4\u591A", PAGE, this::account);
        LinearLayout list = group();
        for (Entry entry : rest) {
            row(list, entry.title, null, entry.action);
        }
        body.addView(list, new LinearLayout.LayoutParams(-1, -2));
    }

    @Override
    protected View buildHome() {
        // homeLayout must run first: fillHome writes into homeCard and body and pins its footer to
        // pageRoot, all of which homeLayout sets.
        View root = homeLayout();
        fillHome();
        return root;
    }

    /**
     * Holds one grid item: its label, its drawable resource, the tint colour used for both swatch
     * and icon, and the action run on tap.
     */
    private final class Entry {
        final String title;
        final int icon;
        final int tint;
        final Runnable action;

        Entry(String title, int icon, int tint, Runnable action) {
            this.title = title;
            this.icon = icon;
            this.tint = tint;
            this.action = action;
        }
    }
}
