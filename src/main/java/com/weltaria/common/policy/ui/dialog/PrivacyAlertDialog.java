package com.weltaria.common.policy.ui.dialog;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.policy.ui.ContextAlertDialog;

/**
 * The privacy dialog: the agreement text (HTML) with its links, and agree / disagree buttons.
 * Buttons report kind 0 (agree) or 1 (disagree) to the callback; links go to the LinkClickListener.
 */
public class PrivacyAlertDialog extends ContextAlertDialog {

    public interface LinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * Passed as kind to onButtonClick. This dialog always passes 0 as the first argument.
     */
    public static final int KIND_AGREE = 0;
    public static final int KIND_DISAGREE = 1;

    private final LinkClickListener linkClickListener;

    /**
     * An empty title falls back to the default privacy title. The subtitle keeps its layout
     * visibility unless one is given. agreeText replaces the layout button text only when it is
     * non-empty.
     */
    public PrivacyAlertDialog(Context context, ButtonCallback callback, LinkClickListener linkClickListener,
                              String title, String subTitle, String content, String agreeText) {
        super(context, callback);
        this.linkClickListener = linkClickListener;

        TextView titleView = (TextView) dialog.findViewById(R.id.privacy_dlg_title);
        titleView.setText(TextUtils.isEmpty(title) ? context.getString(R.string.privacy_title) : title);

        TextView subTitleView = (TextView) dialog.findViewById(R.id.privacy_dlg_subtitle);
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
        }

        TextView contentView = (TextView) dialog.findViewById(R.id.privacy_dlg_content);
        contentView.setText(linkify(content));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView agreeView = (TextView) dialog.findViewById(R.id.privacy_dlg_agree);
        if (!TextUtils.isEmpty(agreeText)) {
            agreeView.setText(agreeText);
        }
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(KIND_AGREE);
            }
        });
        dialog.findViewById(R.id.privacy_dlg_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(KIND_DISAGREE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_privacy_alert;
    }

    /**
     * The dialog stays open when the callback is null or answers false.
     */
    private void onButton(int kind) {
        // The callback returns true when the choice is final.
        if (callback != null && callback.onButtonClick(0, kind)) {
            dismiss();
        }
    }

    /**
     * The HTML text with each link turned into a span that reports its address.
     */
    private CharSequence linkify(String content) {
        // Null content shows as empty text. This fromHtml overload exists from API 24.
        Spanned html = Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        // getSpans returns an array taken before the loop, so replacing spans inside the loop does
        // not disturb the iteration.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The URLSpan is removed so that a tap no longer opens the address itself; only the
            // listener gets it.
            text.removeSpan(span);
            // The span keeps the link's start and end, so the clickable range matches the original
            // link text. With no listener, a tap does nothing.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (linkClickListener != null) {
                        linkClickListener.onLinkClick(url);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
