/*
 * Builds all replies of one comment into a single spannable text set on this view, one line per
 * CommentInfo, and routes taps through the CommentListListener. setData copies the list and render
 * rebuilds the text. Each name and each content run carries a TapSpan whose Runnable calls the
 * listener with that line's position and info. TapSpan and the view's own click listener share the
 * spanClicked flag, so a tap on a span is not also reported as a tap elsewhere.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies under a comment as one block of text, a line per reply:
 * "nickname: content" or "nickname 回复 toNickname: content". Names are drawn in the content colour
 * and can be tapped, as can each line; a tap elsewhere is reported as onOtherClick.
 */
public class CommentListTextView extends AppCompatTextView {

    /**
     * Each callback's position is the reply's index in the list last passed to setData.
     */
    public interface CommentListListener {
        void onCommentItemClick(int position, CommentInfo info);

        void onNickNameClick(int position, CommentInfo info);

        void onToNickNameClick(int position, CommentInfo info);

        void onOtherClick(View v);
    }

    /** One reply. Setters return this. */
    public static class CommentInfo {
        private int id;
        private String uuid;
        private String content;
        private String nickname;
        private String toNickname;
        private String toUuid;

        public CommentInfo id(int id) {
            this.id = id;
            return this;
        }

        public CommentInfo uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public CommentInfo content(String content) {
            this.content = content;
            return this;
        }

        public CommentInfo nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public CommentInfo toNickname(String toNickname) {
            this.toNickname = toNickname;
            return this;
        }

        public CommentInfo toUuid(String toUuid) {
            this.toUuid = toUuid;
            return this;
        }

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        public String getNickname() {
            return nickname;
        }

        @Override
        public String toString() {
            return "CommentInfo{id=" + id + ", uuid=" + uuid + ", nickname=" + nickname
                    + ", toNickname=" + toNickname + ", toUuid=" + toUuid + ", content=" + content + "}";
        }
    }

    private final List<CommentInfo> data = new ArrayList<>();
    private CommentListListener listener;
    /**
     * Colour of the name spans; reply content keeps the view's current text colour.
     */
    private int contentColor = Color.parseColor("#285c9d");
    /** Set by a span tap, so the click that follows on the view is not reported as onOtherClick. */
    private boolean spanClicked;

    public CommentListTextView(Context context) {
        this(context, null);
    }

    public CommentListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinkMovementMethod is what turns touches into ClickableSpan.onClick calls; without it no
        // name or line could be tapped.
        setMovementMethod(LinkMovementMethod.getInstance());
        // Keeps a tapped span from being drawn with a highlight background.
        setHighlightColor(Color.TRANSPARENT);
        // This fires for taps outside the spans and also once right after a span tap; the flag
        // check drops that second call and clears the flag for the next tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spanClicked) {
                    spanClicked = false;
                    return;
                }
                if (listener != null) {
                    listener.onOtherClick(v);
                }
            }
        });
    }

    public void setContentColor(int color) {
        // Rebuilds the text so the spans are drawn again with the new colour.
        this.contentColor = color;
        render();
    }

    public void setData(List<CommentInfo> infos) {
        // The list is copied, so later changes to the caller's list show only after another
        // setData; null leaves the view empty.
        data.clear();
        if (infos != null) {
            data.addAll(infos);
        }
        render();
    }

    /**
     * No re-render is needed, because the span Runnables read this field at tap time; a listener
     * set after setData still gets the taps.
     */
    public void setListener(CommentListListener listener) {
        this.listener = listener;
    }

    private void render() {
        // Example: two replies, A "hi" and B to A "ok", give "A: hi\nB 回复 A: ok", with spans on A,
        // B, A and the two contents; the separators ": " and " 回复 " carry no span.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            final CommentInfo info = data.get(i);
            appendName(builder, info.nickname, new Runnable() {
                @Override
                public void run() {
                    listener.onNickNameClick(position, info);
                }
            });
            // A null or empty toNickname leaves out the " 回复 " part.
            if (info.toNickname != null && info.toNickname.length() > 0) {
                builder.append(" 回复 ");
                appendName(builder, info.toNickname, new Runnable() {
                    @Override
                    public void run() {
                        listener.onToNickNameClick(position, info);
                    }
                });
            }
            builder.append(": ");
            // Only the content after ": " is the item span, so a tap on the separator counts as a
            // tap elsewhere.
            int contentStart = builder.length();
            builder.append(info.content == null ? "" : info.content);
            builder.setSpan(new TapSpan(new Runnable() {
                @Override
                public void run() {
                    listener.onCommentItemClick(position, info);
                }
            }, false), contentStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The newline goes between lines only, with none after the last.
            if (i < data.size() - 1) {
                builder.append("\n");
            }
        }
        setText(builder);
    }

    private void appendName(SpannableStringBuilder builder, String name, Runnable onTap) {
        int start = builder.length();
        // A null name becomes an empty, zero-length span that cannot be tapped.
        builder.append(name == null ? "" : name);
        // EXCLUSIVE_EXCLUSIVE keeps text appended right after the name out of its span.
        builder.setSpan(new TapSpan(onTap, true), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private class TapSpan extends ClickableSpan {
        private final Runnable onTap;
        private final boolean isName;

        TapSpan(Runnable onTap, boolean isName) {
            this.onTap = onTap;
            this.isName = isName;
        }

        @Override
        public void onClick(View widget) {
            // Set even with no listener, so the view click that follows is still swallowed.
            spanClicked = true;
            if (listener != null) {
                onTap.run();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            // Names take contentColor and content runs take the view's text colour, both without
            // underline.
            ds.setColor(isName ? contentColor : getCurrentTextColor());
        }
    }
}
