/*
 * Binds one feed post into an item_square row. Each bind resets the optional sections, because the
 * RecyclerView reuses row views. What shows depends on the current user (admin bar, owner's more
 * menu), on the app and platform ids (profile links, cun message, address styles), on the photo
 * list and on the post's stype. Click handlers open detail, user, album and article screens, while
 * like, unlike, report, delete and admin actions go back through the presenter field. Each row's
 * photo grid keeps its adapter on the holder and shares the pool passed in.
 */
package app.comment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.R;
import com.example.threelibrary.materialiconlib.MaterialIconView;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.RelativeTime;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

class SquareAdapter extends BaseRecyclerAdapter<SquareBean> {
    final SquarePresenter presenter;
    /**
     * The presenter creates this pool for fragment_square_imageview cells, and it is set on every
     * row's inner photo grid, so thumbnail views that scroll off one post can be reused by
     * another.
     */
    final RecyclerView.RecycledViewPool recycledViewPool;

    SquareAdapter(SquarePresenter presenter, Collection<SquareBean> collection, RecyclerView.RecycledViewPool recycledViewPool) {
        super(collection);
        this.presenter = presenter;
        this.recycledViewPool = recycledViewPool;
    }

    @Override
    protected int getItemLayoutId(SquareBean squareBean) {
        return R.layout.item_square;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, final SquareBean squareBean, int position, int itemType) {
        // Admin state is checked on every bind, so the admin bar and its listeners follow the
        // current user whenever a row is rebound.
        if (TrStatic.isAdminUser()) {
            holder.getView(R.id.superAdminWrap).setVisibility(View.VISIBLE);
            presenter.bindSuperAdminActions(holder, squareBean);
        } else {
            holder.getView(R.id.superAdminWrap).setVisibility(View.GONE);
        }

        // These are the defaults for a reused row. Sections that an earlier post showed or hid are
        // reset here before the checks below turn them back on.
        holder.getView(R.id.category).setVisibility(View.VISIBLE);
        holder.getView(R.id.album_detail).setVisibility(View.VISIBLE);
        holder.getView(R.id.action).setVisibility(View.GONE);
        holder.getView(R.id.cun_msg_wrap).setVisibility(View.GONE);
        holder.getView(R.id.html_text_wrap).setVisibility(View.GONE);
        holder.getView(R.id.address_wrap).setVisibility(View.GONE);

        // Only the post's author sees the more button. Its listener captures this bean for the
        // delete flow.
        if (TrStatic.isCurrentUser(squareBean.getUid())) {
            holder.getView(R.id.more_fun).setVisibility(View.VISIBLE);
            holder.getView(R.id.more_fun).setOnClickListener(new MoreButtonListener(this, squareBean));
        } else {
            holder.getView(R.id.more_fun).setVisibility(View.GONE);
        }


        // For the listed platform ids, tapping the avatar block or the name opens that user's
        // page. The page is keyed by a SuperBean that carries only the post's uid.
        if (TrStatic.platformId.equals("6") || TrStatic.platformId.equals("14") || TrStatic.platformId.equals("1")
                || TrStatic.platformId.equals("13") || TrStatic.platformId.equals("16") || TrStatic.platformId.equals("3")
                || TrStatic.platformId.equals("22") || TrStatic.platformId.equals("12")) {
            holder.getView(R.id.header_wrap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.example.threelibrary.model.SuperBean superBean = new com.example.threelibrary.model.SuperBean();
                    superBean.setUuid(squareBean.getUid());
                    AppNavigator.openUserPage(superBean);
                }
            });
            holder.getView(R.id.name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.example.threelibrary.model.SuperBean superBean = new com.example.threelibrary.model.SuperBean();
                    superBean.setUuid(squareBean.getUid());
                    AppNavigator.openUserPage(superBean);
                }
            });
        }

        // The cun message row appears only in app 14 and only when the message is non-blank.
        // Tapping it opens page 2012, filtered by the post's cun mId, with the message as the
        // title.
        if (TrStatic.getAppIdInt() == 14 && StringUtils.isNotBlank(squareBean.getCunMsg())) {
            holder.getView(R.id.cun_msg_wrap).setVisibility(View.VISIBLE);
            holder.setText(R.id.cun_msg, squareBean.cunMsg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("queryCunMId", squareBean.getCunMId());
                    bundle.putString("title", squareBean.getCunMsg());
                    AppNavigator.openPage(2012, bundle);
                }
            });
        }

        // The address row shows in every app except 15 when the address is non-blank. The address
        // is parsed as HTML, so any tags in it are rendered rather than shown as text.
        if (!TrStatic.appId.equals("15") && StringUtils.isNotBlank(squareBean.getAddress())) {


            holder.getView(R.id.address_wrap).setVisibility(View.VISIBLE);
            String html = squareBean.getAddress();
            ((SuperTextView) holder.getView(R.id.address)).setLeftString(Html.fromHtml(html));

            // Apps 16 and 6 swap in their own left icon. Other apps keep whatever icon the view
            // already has.
            if (TrStatic.appId.equals("16")) {
                ((SuperTextView) holder.getView(R.id.address)).setLeftIcon(R.drawable.gcw);
            }

            if (TrStatic.appId.equals("6")) {
                ((SuperTextView) holder.getView(R.id.address)).setLeftIcon(R.drawable.jiaotang_address);
            }

            // Address taps are wired only for app 14 or platform 6. The box and the text get the
            // same handler. Posts whose app is 15 open the frame of their second-category mId, and
            // other posts open page 2012 for the address's cun mId.
            if (TrStatic.appId.equals("14") || TrStatic.platformId.equals("6")) {
                holder.getView(R.id.address_wrap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (squareBean.getApp() == 15) {
                            SuperBean superBean = new SuperBean();
                            superBean.setmId(squareBean.getSecondCategoryMId());
                            TrStatic.openForFrame(superBean);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("queryCunMId", squareBean.getAddressCunMId());
                            bundle.putString("title", squareBean.getAddress());
                            AppNavigator.openPage(2012, bundle);
                        }

                    }
                });

                holder.getView(R.id.address).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (squareBean.getApp() == 15) {
                            SuperBean superBean = new SuperBean();
                            superBean.setmId(squareBean.getSecondCategoryMId());
                            TrStatic.openForFrame(superBean);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("queryCunMId", squareBean.getAddressCunMId());
                            bundle.putString("title", squareBean.getAddress());
                            AppNavigator.openPage(2012, bundle);
                        }

                    }
                });
            }


        }

        // App 15 shows the address in the separate HTML-text box instead, with the address image
        // as a left icon. The icon is sized 100 by 100 through layout params, so the numbers are
        // pixels, not dp.
        if (TrStatic.appId.equals("15") && StringUtils.isNotBlank(squareBean.getAddress())) {
            holder.getView(R.id.html_text_wrap).setVisibility(View.VISIBLE);
            SuperTextView stv = (SuperTextView) holder.getView(R.id.html_text);

            stv.setLeftTopString(squareBean.getAddress());
            TrStatic.loadImage(stv.getLeftIconIV(), squareBean.getAddressImgUrl());
            ViewGroup.LayoutParams lp = stv.getLeftIconIV().getLayoutParams();
            lp.width = 100;
            lp.height = 100;
            stv.getLeftIconIV().setLayoutParams(lp);


        }


        // From here on, every post gets the same header layout: category off, header and action
        // bar on.
        holder.getView(R.id.category).setVisibility(View.GONE);
        holder.getView(R.id.header_item).setVisibility(View.VISIBLE);
        holder.getView(R.id.action).setVisibility(View.VISIBLE);


        // Nested scrolling is off, so the outer list handles the gestures. The grid takes cells
        // from the pool shared across rows.
        final WrapRecyclerView gridView = (WrapRecyclerView) holder.getView(R.id.itemRecyclerView);
        gridView.setNestedScrollingEnabled(false);
        gridView.setRecycledViewPool(recycledViewPool);
        gridView.setItemViewCacheSize(100);
        gridView.setItemAnimator(new DefaultItemAnimator());
        gridView.setVisibility(View.VISIBLE);

        // The sImages URL list wins when it is non-empty: each entry goes through
        // TrStatic.resolveUrl into a new Photo. The prebuilt photos list is used only when sImages
        // gives nothing.
        int size = 0;
        List<Photo> photos = new ArrayList<Photo>();
        if (squareBean.getSImages() != null && squareBean.getSImages().size() > 0) {
            photos = new ArrayList<Photo>();
            for (int i = 0; i < squareBean.getSImages().size(); i++) {
                Photo photo = new Photo();
                photo.setImgUrl(TrStatic.resolveUrl(squareBean.getSImages().get(i)));
                photos.add(photo);
            }
        }
        if (photos.size() == 0 && squareBean.getPhotos() != null && squareBean.getPhotos().size() > 0) {
            photos = squareBean.getPhotos();
        }

        // The column count comes from the photo count, and a new StaggeredGridLayoutManager with
        // that count is set on every bind. One photo gives 1 column, 2 or 4 photos give 2, and 3
        // or 5 and more give 3. For example, 4 photos become a 2 by 2 grid, and 5 photos fill rows
        // of 3 and 2.
        if (photos != null && photos.size() > 0) {
            if (photos.size() == 1) {
                size = 1;
            } else if (photos.size() == 2 || photos.size() == 4) {
                size = 2;
            } else {
                size = 3;
            }

            //recycler view 加载
            gridView.setLayoutManager(new StaggeredGridLayoutManager(size, StaggeredGridLayoutManager.VERTICAL));
            // The grid adapter is cached on the holder. The first bind of a holder creates it and
            // attaches it to the grid, and later binds only replace its data.
            BaseRecyclerAdapter<Photo> photoAdapter = holder.photoAdapter;
            if (photoAdapter == null) {
                holder.photoAdapter = new PhotoGridAdapter(this, photos, size, photos, gridView).setAnimationEnabled(false).build();
                gridView.setAdapter(holder.photoAdapter);
            } else {
                photoAdapter.setData(photos);
            }

        } else {
            // With no photos the grid is hidden, but its adapter and old data stay on the holder
            // until a later post with photos replaces them.
            gridView.setVisibility(View.GONE);
        }

        // This is the text for the read listeners. A post with a summary and sImages mentions the
        // image count, and one with a summary and a video URL mentions the video. Every other
        // post, including one with a blank summary, uses the plain form with the summary appended.
        String voiceNotic = "";
        if (StringUtils.isNotBlank(squareBean.getSummary()) && squareBean.getSImages() != null && squareBean.getSImages().size() > 0) {
            voiceNotic = squareBean.getNickname() + "发布了一条文字内容和" + squareBean.getSImages().size() + "张图片,";
            voiceNotic += "文字内容是:" + squareBean.getSummary();
        } else if (StringUtils.isNotBlank(squareBean.getSummary()) && StringUtils.isNotBlank(squareBean.getVideoUrl())) {
            voiceNotic = squareBean.getNickname() + "发布了一条文字内容和一个视频,";
            voiceNotic += "文字内容是:" + squareBean.getSummary();
        }
        else {
            voiceNotic = squareBean.getNickname() + "发布了一条文字内容，内容是: " + squareBean.getSummary();
        }
        // The whole row gets the read listeners with that text and a SquareItemClickListener that
        // opens the post's detail screen.
        TrStatic.bindReadListeners(holder.getView(R.id.parent), voiceNotic, new SquareItemClickListener(this, squareBean));

        // A blank avatar is replaced by a fixed fallback URL written into the bean, so later binds
        // of the same bean also see the fallback.
        if (StringUtils.isBlank(squareBean.getAvatar())) {
            squareBean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
        }
        holder.loadImage(R.id.header, squareBean.getAvatar(), presenter.activity);

        holder.setText(R.id.name, squareBean.getNickname());

        // createTime is formatted to a string and then turned into a relative-time label. If
        // parsing fails, the stack trace is printed and the time view keeps the text it had
        // before.
        String time = TimeUtils.formatTimestamp(squareBean.getCreateTime() + "");
        try {
            String result = RelativeTime.parseTimeAgo(time);
            holder.setText(R.id.time, result);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        holder.getView(R.id.video).setVisibility(View.VISIBLE);
        holder.getView(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
        holder.getView(R.id.content).setVisibility(View.VISIBLE);
        holder.getView(R.id.img_wrap).setVisibility(View.VISIBLE);

        if (StringUtils.isBlank(squareBean.getSummary())) {
            holder.getView(R.id.content).setVisibility(View.GONE);
        } else {

            holder.setText(R.id.content, squareBean.getSummary());
        }

        // stype 1 shows the video cover and hides the album and images. 3 keeps the images and
        // hides zuopin_wrap and the album. 4 hides zuopin_wrap, keeps the images and opens album
        // page 2010 on a tap of the album message. Any other value hides the images, zuopin_wrap
        // and the album.
        if (squareBean.getStype() == 1) {
            holder.loadImage(R.id.video, squareBean.getCover(), presenter.activity);
            holder.getView(R.id.album_detail).setVisibility(View.GONE);
            holder.getView(R.id.img_wrap).setVisibility(View.GONE);
        } else if (squareBean.getStype() == 3) {
            holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
            holder.getView(R.id.album_detail).setVisibility(View.GONE);
            holder.getView(R.id.img_wrap).setVisibility(View.VISIBLE);
        } else if (squareBean.getStype() == 4) {
            holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
            // The album message is set only when non-blank, so a blank one leaves the text the
            // view already holds.
            if (StringUtils.isNotBlank(squareBean.getAlbumMsg())) {
                ((SuperTextView) holder.getView(R.id.album_msg)).setLeftString(squareBean.getAlbumMsg());
            }
            holder.getView(R.id.img_wrap).setVisibility(View.VISIBLE);
            holder.getView(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("albumMId", squareBean.getAlbumMId());
                    bundle.putInt("fun", squareBean.getAlbumFun());
                    bundle.putString("cunId", squareBean.getAlbumCunId());
                    bundle.putString("showFrameTitle", "true");
                    AppNavigator.openPage(2010, bundle);
                }
            });
        } else {
            holder.getView(R.id.img_wrap).setVisibility(View.GONE);
            holder.getView(R.id.zuopin_wrap).setVisibility(View.GONE);
            holder.getView(R.id.album_detail).setVisibility(View.GONE);

        }

        // The counts and the like toggle come from the bean. The like and unlike listeners edit
        // the same bean, so a rebind shows the changed count and state.
        holder.setText(R.id.discuss_total, squareBean.getDiscuss_total());
        holder.setText(R.id.likes_total, squareBean.getLikes_total());

        // islike 0 shows the not-liked icon. Any other value, not only 1, shows the liked one.
        if (squareBean.getIslike() == 0) {
            holder.getView(R.id.liked).setVisibility(View.GONE);
            holder.getView(R.id.unLike).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.unLike).setVisibility(View.GONE);
            holder.getView(R.id.liked).setVisibility(View.VISIBLE);
        }

        // stype 5 is an article card. A null cover loads a fixed placeholder image, while an empty
        // but non-null cover is passed to the loader as it is.
        if (squareBean.getStype() == 5) {
            holder.getView(R.id.article_wrap).setVisibility(View.VISIBLE);

            if (squareBean.getArticle_coverImg() == null) {
                holder.loadImage(R.id.remen_img, "http://mms1.baidu.com/it/u=3680036132,561969712&fm=253&app=138&f=JPEG&fmt=auto&q=75?w=852&h=480", presenter.activity);
            } else {
                holder.loadImage(R.id.remen_img, squareBean.getArticle_coverImg(), presenter.activity);
            }
            holder.setText(R.id.remen_title, squareBean.getArticle_title());
            holder.setText(R.id.summary, squareBean.getArticle_des());
            holder.getView(R.id.article_wrap).setOnClickListener(new ArticleOpenListener(this, squareBean));
        } else {
            holder.getView(R.id.article_wrap).setVisibility(View.GONE);
        }


        // Listeners are rebuilt on every bind, so they capture this holder and this bean rather
        // than those of a previous post. Tapping the liked icon unlikes, and tapping the unLike
        // icon likes.
        holder.getView(R.id.liked).setOnClickListener(new LikeClickListener(this, holder, squareBean));

        holder.getView(R.id.unLike).setOnClickListener(new UnlikeClickListener(this, holder, squareBean));
        holder.getView(R.id.report).setOnClickListener(new ReportClickListener(this, squareBean));
        ((MaterialIconView) holder.getView(R.id.icon_more)).setIcon(com.example.threelibrary.materialiconlib.MaterialIcons.IconValue.ACCOUNT_CARD_DETAILS);
    }

}
