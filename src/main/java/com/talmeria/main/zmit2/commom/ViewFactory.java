/*
 * Builds and fills the row views for list adapters: board and group-board rows, club rows, article
 * rows with no, one or three pictures, and pinned or flagged article rows. Each public get method
 * follows the same recycling pattern: it inflates a layout only when no view is passed in, caches
 * its child views in a ViewHolder stored as the view's tag, and then writes the bean's data into
 * those children. Remote images go through the shared ImageLoader. Whether a remote image is
 * requested depends on StaticString.isNoImage and the Wi-Fi state, and a bundled placeholder
 * drawable is used otherwise. The thumbnail size for the three-picture row is computed once, when
 * the shared instance is created.
 */
package com.talmeria.main.zmit2.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.main.zmit2.bean.ArticleBean;
import com.talmeria.main.zmit2.bean.BoardBean;
import com.talmeria.main.zmit2.bean.ClubBean;
import com.talmeria.main.zmit2.chat.common.DateUtil;
import com.talmeria.mainChina.R;
import com.talmeria.model.StaticString;
import com.talmeria.util.BaseTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Zmit 单例获取
 */
public class ViewFactory {

    // 配置图片缓存库
    private ImageLoader imageLoader;
    // 显示图的宽度
    private int width;
    // 显示图的高度
    private int height;

    // 配置前的多种前置ＴＹＰＥ
    private static final String imageLoaderTypeForList = "list";
    /**
     * The four type keys are matched only inside selectDisplayImageOptions, where each one picks
     * the placeholder drawable for loading, empty-URI and failure states.
     */
    private static final String imageLoaderTypeForBoard = "board";
    private static final String imageLoaderTypeForGroupBoard = "groupBoard";
    private static final String imageLoaderTypeForArticleHead = "articleHead";
    /**
     * Holds the instance handed out by getInstance. It starts as null and is set on the first
     * call. The constructor is public, so separately built instances do not share this one.
     */
    private static ViewFactory viewFactory = null;

    /**
     * Reads StaticString.SCREEN_WIDTH when the object is built, so that value must already be set
     * before the first getInstance call. Changing it later does not resize an existing instance.
     */
    public ViewFactory() {
        imageLoader = ImageLoader.getInstance();
        // Subtracts 70 pixels from the screen width and splits the rest three ways with integer
        // division. For example, a 1080 px screen gives (1080 - 70) / 3 = 1010 / 3 = 336, and the
        // height is then (int) (336 * 0.75) = 252.
        width = (StaticString.SCREEN_WIDTH - 20 - 50) / 3;
        height = (int) (width * 0.75);
    }

    // 选择配置什么样的显示Options
    private DisplayImageOptions selectDisplayImageOptions(String type) {
        // An unknown type leaves placeholderId at 0, which the image loader treats as "no
        // placeholder". type must be non-null, since equals is called on it.
        int placeholderId = 0;
        // Builds a fresh options object on every call, caching images both in memory and on disk.
        // RGB_565 stores 2 bytes per pixel and has no alpha channel, so transparent parts of a
        // loaded image are not kept.
        if (type.equals(imageLoaderTypeForList)) {
            placeholderId = R.drawable.listview_default_pic;
        } else if (type.equals(imageLoaderTypeForBoard)) {
            placeholderId = R.drawable.zmit_default_fangxingpic;
        } else if (type.equals(imageLoaderTypeForGroupBoard)) {
            placeholderId = R.drawable.zmit_default_board_group;
        } else if (type.equals(imageLoaderTypeForArticleHead)) {
            placeholderId = R.drawable.zmit_head;
        }
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderId)
                .showImageForEmptyUri(placeholderId).showImageOnFail(placeholderId)
                .cacheOnDisc(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    // 获取单例
    public static ViewFactory getInstance() {
        // Creates the instance lazily on first use and returns the same object on every later
        // call.
        if (viewFactory == null) {
            viewFactory = new ViewFactory();
        }
        return viewFactory;
    }

    // 获取R.layout.zmit_adapter_hot_recommended_item_title
    public View getHotTitleView(Context context, View v, String title) {
        // Recycling pattern used by every get method: a null v means a new row, so the layout is
        // inflated and its children are looked up once and kept in the holder tag. A non-null v is
        // reused through its tag, so a recycled view must come from the same method's layout, or
        // the holder fields this method reads will be null.
        ViewHolder titleHolder;
        if (v == null) {
            titleHolder = new ViewHolder();
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied until the adapter's list attaches the view.
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_hot_recommended_item_title, null);
            titleHolder.title = (TextView) v.findViewById(R.id.tv_hot_title);
            v.setTag(titleHolder);
        } else {
            titleHolder = (ViewHolder) v.getTag();
        }
        titleHolder.title.setText(title);
        return v;
    }


    //R.layout.zmit_adapter_board_item
    public View getBoardView(Context context, View v, BoardBean boardBean) {
        ViewHolder boardHolder;
        if (v == null) {
            boardHolder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_item, null);
            boardHolder.imgOne = (ImageView) v.findViewById(R.id.img);
            boardHolder.imgTwo = (ImageView) v.findViewById(R.id.btn_favorite);
            boardHolder.boardNameCh = (TextView) v.findViewById(R.id.tv_board_name_ch);
            boardHolder.boardNameEn = (TextView) v.findViewById(R.id.tv_board_name_en);
            boardHolder.moderators = (TextView) v.findViewById(R.id.tv_moderators);
            boardHolder.onLineNum = (TextView) v.findViewById(R.id.tv_online_num);
            boardHolder.themeNum = (TextView) v.findViewById(R.id.tv_theme_num);
            v.setTag(boardHolder);
        } else {
            boardHolder = (ViewHolder) v.getTag();
        }
        // The English name, moderators and counts are written on every call, so a recycled row
        // never shows the previous board's text.
        boardHolder.boardNameCh.setText(boardBean.getBoardNameCh());
        boardHolder.boardNameEn.setText(boardBean.getBoardNameEn());
        boardHolder.moderators.setText(boardBean.getModerators());
        // The counts are joined to a fixed Chinese label. A count of 12 shows as the label
        // followed by 12.
        boardHolder.onLineNum.setText("在线人数：" + boardBean.getOnLineNum());
        boardHolder.themeNum.setText("主题总数：" + boardBean.getThemeNum());
        // The favorite icon is set in both branches, so recycled rows always match the current
        // bean's isFav state.
        if (boardBean.isFav()) {
            boardHolder.imgTwo.setImageResource(R.drawable.zmit_favorite);
        } else {
            boardHolder.imgTwo.setImageResource(R.drawable.zmit_cabcel_favorite);
        }
        // getBoardImgUrl must not be null, since length() is called on it. An empty URL shows the
        // square placeholder. A non-empty URL is loaded when isNoImage is off, or when it is on
        // and the device is on Wi-Fi; otherwise the placeholder is shown.
        if (boardBean.getBoardImgUrl().length() > 0) {

            if (StaticString.isNoImage) {
                if (!BaseTools.isWifi(context)) {
                    boardHolder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
                } else {
                    imageLoader.displayImage(boardBean.getBoardImgUrl(), boardHolder.imgOne, selectDisplayImageOptions(imageLoaderTypeForBoard));
                }
            } else {
                imageLoader.displayImage(boardBean.getBoardImgUrl(), boardHolder.imgOne, selectDisplayImageOptions(imageLoaderTypeForBoard));
            }

        } else {
            boardHolder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
        }

        return v;
    }


    // 获取group版的 R.layout.zmit_adapter_board_item_other
    public View getGroupBoardView(Context context, View v, BoardBean boardBean) {
        ViewHolder boardHolder;
        if (v == null) {
            boardHolder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_item_other, null);
            boardHolder.imgOne = (ImageView) v.findViewById(R.id.img);
            boardHolder.boardNameCh = (TextView) v.findViewById(R.id.tv_board_name_ch);
            boardHolder.boardNameEn = (TextView) v.findViewById(R.id.tv_board_name_en);
            boardHolder.childBoardNum = (TextView) v.findViewById(R.id.tv_child_board_num);
            v.setTag(boardHolder);
        } else {
            boardHolder = (ViewHolder) v.getTag();
        }
        boardHolder.boardNameCh.setText(boardBean.getBoardNameCh());
        boardHolder.boardNameEn.setText(boardBean.getBoardNameEn());
        // Prefixing with "" turns the count into text. A bare int passed to setText would be taken
        // as a string resource id.
        boardHolder.childBoardNum.setText("" + boardBean.getChildBoardNum());
        // Same image rule as the board row, but with the group-board placeholder drawable and
        // options.
        if (boardBean.getBoardImgUrl().length() > 0) {
            if (StaticString.isNoImage) {
                if (!BaseTools.isWifi(context)) {
                    boardHolder.imgOne.setImageResource(R.drawable.zmit_default_board_group);
                } else {
                    imageLoader.displayImage(boardBean.getBoardImgUrl(), boardHolder.imgOne, selectDisplayImageOptions(imageLoaderTypeForGroupBoard));
                }
            } else {
                imageLoader.displayImage(boardBean.getBoardImgUrl(), boardHolder.imgOne, selectDisplayImageOptions(imageLoaderTypeForGroupBoard));
            }
        } else {
            boardHolder.imgOne.setImageResource(R.drawable.zmit_default_board_group);
        }

        return v;
    }


    // 获取版面普通文章的 R.layout.listview_item_article1
    public View getBoardArticleNomalView(Context context, View v, ArticleBean articleBean) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.listview_item_article1, null);
            //作者头像
            holder.imgOne = (ImageView) v.findViewById(R.id.iv_img);
            //作者
            holder.writer = (TextView) v.findViewById(R.id.tv_writer);
            //发帖时间
            holder.postTime = (TextView) v.findViewById(R.id.tv_time);
            holder.replyAndReading = (TextView) v.findViewById(R.id.tv_reply_and_read);
            holder.title = (TextView) v.findViewById(R.id.tv_title);
            holder.imgM = (ImageView) v.findViewById(R.id.iv_m);
            holder.imgG = (ImageView) v.findViewById(R.id.iv_g);
            holder.imgMG = (ImageView) v.findViewById(R.id.iv_mg);
            holder.imgTu = (ImageView) v.findViewById(R.id.iv_tu);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        //帖子属性 GMG
        //有三种： "1","2","3" 分别代表G M MG
        String flagType = articleBean.getFlagtype();
        // The seven-character text is only a carrier for image spans. Indices 0 to 3 hold the
        // badge, index 4 is a visible gap, and indices 5 to 6 hold the pin icon. This only works
        // while the string keeps exactly this length and layout.
        String iconText = "icon tu";
        // getAttflag must not be null. Only the exact string "1" selects the pinned layout, and
        // any other value uses the badge-only branch below.
        if (articleBean.getAttflag().equals("1")) {
            //前四个字符显示 G/M/MG 图标，第六、七个字符显示置顶图标
            //替换为图标时字符串长度不变
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_zhiding_tu);
            // This single pin span is reused by every pinned case. In the last case it covers the
            // whole 0 to 7 range instead of 5 to 7.
            ImageSpan imgSpan = new ImageSpan(context, bitmap);
            SpannableString spanString1 = new SpannableString(iconText);
            if ("1".equals(flagType)) {
                //显示G 置顶
                Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_g);
                ImageSpan imgSpan1 = new ImageSpan(context, bitmap1);
                // Worked case: attflag "1" and flagType "1". "tu" becomes the pin image and "icon"
                // becomes the G badge, while the space at index 4 stays as text between the two
                // icons.
                spanString1.setSpan(imgSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString1.setSpan(imgSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("2".equals(flagType)) {
                //显示置顶M
                Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m);
                ImageSpan imgSpan1 = new ImageSpan(context, bitmap1);
                spanString1.setSpan(imgSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString1.setSpan(imgSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("3".equals(flagType)) {
                //MG置顶
                Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m_g);
                ImageSpan imgSpan1 = new ImageSpan(context, bitmap1);
                spanString1.setSpan(imgSpan, 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString1.setSpan(imgSpan1, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                //只显示置顶
                spanString1.setSpan(imgSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //加上标题的显示
            holder.title.setText(spanString1);
            // Two spaces separate the icon run from the title text.
            holder.title.append("  " + articleBean.getTitle());

        } else {
            //标题前面显示 GMG 图标
            SpannableString spanString2 = new SpannableString(iconText);
            if ("1".equals(flagType)) {
                //显示G
                Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_g);
                ImageSpan imgSpan1 = new ImageSpan(context, bitmap1);
                // In the unpinned branch the badge span covers all seven characters, so the badge
                // is the only icon shown before the title.
                spanString2.setSpan(imgSpan1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("2".equals(flagType)) {
                //显示M
                Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m);
                ImageSpan imgSpan1 = new ImageSpan(context, bitmap1);
                spanString2.setSpan(imgSpan1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if ("3".equals(flagType)) {
                //显示MG
                Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.zmit_m_g);
                ImageSpan imgSpan1 = new ImageSpan(context, bitmap1);

                spanString2.setSpan(imgSpan1, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Setting the span string to null marks the no-badge case, which the check below
                // uses to show the bare title without any icon placeholder text.
                spanString2 = null;

            }
            //到此处理完成
            if (spanString2 == null) {
                holder.title.setText(articleBean.getTitle());
            } else {
                holder.title.setText(spanString2);
                holder.title.append("  " + articleBean.getTitle());
            }

        }

        holder.writer.setText(articleBean.getWriter());
        // The raw post time is turned into display text by DateUtil.ToChatTime2 before it is
        // shown.
        holder.postTime.setText(DateUtil.ToChatTime2(articleBean.getPostTime()));
        holder.replyAndReading.setText(articleBean.getReplyAndReading());

        // getWriterImg must not be null. The avatar follows the same load-or-placeholder rule as
        // the board image, with the head drawable as the fallback.
        if (articleBean.getWriterImg().length() > 0) {
            if (StaticString.isNoImage) {
                if (!BaseTools.isWifi(context)) {
                    holder.imgOne.setImageResource(R.drawable.zmit_head);
                } else {
                    imageLoader.displayImage(articleBean.getWriterImg(), holder.imgOne, selectDisplayImageOptions(imageLoaderTypeForArticleHead));
                }
            } else {
                imageLoader.displayImage(articleBean.getWriterImg(), holder.imgOne, selectDisplayImageOptions(imageLoaderTypeForArticleHead));
            }
        } else {
            holder.imgOne.setImageResource(R.drawable.zmit_head);
        }

        return v;
    }

    // 获取版面文章的 board_article_Top
    public View getBoardArticleTopView(Context context, View v, ArticleBean articleBean) {
        ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_board_article_top_view, null);
            holder.title = (TextView) v.findViewById(R.id.tv_title);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The top-article row shows only the title. Its layout is separate from the normal article
        // row, so views must not be recycled between the two.
        holder.title.setText(articleBean.getTitle());
        return v;
    }


    // 获取社团Club的view
    public View getClubView(Context context, View v, ClubBean clubBean) {
        ViewHolder clubHolder;
        if (v == null) {
            clubHolder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.listview_item_club, null);
            clubHolder.imgOne = (ImageView) v.findViewById(R.id.ivClub);
            clubHolder.clubNameCh = (TextView) v.findViewById(R.id.tvName);
            clubHolder.clubNameEn = (TextView) v.findViewById(R.id.tvNameEn);
            clubHolder.clubIntro = (TextView) v.findViewById(R.id.tvDesc);
            clubHolder.moderators = (TextView) v.findViewById(R.id.tvClubManager);
            clubHolder.clubMemberNum = (TextView) v.findViewById(R.id.tvMember);
            clubHolder.clubPostNum = (TextView) v.findViewById(R.id.tvArticle);
            v.setTag(clubHolder);
        } else {
            clubHolder = (ViewHolder) v.getTag();
        }
        clubHolder.clubNameCh.setText(clubBean.getClubNameCh());
        clubHolder.clubNameEn.setText(clubBean.getClubNameEn());
        clubHolder.clubIntro.setText(clubBean.getClubIntro());
        // The moderators text gets a fixed Chinese label prefix, unlike the board row, which shows
        // moderators without a label.
        clubHolder.moderators.setText("版主：" + clubBean.getClubModerators());
        // The member and post counts are made into strings with "" for the same reason as the
        // child-board count.
        clubHolder.clubMemberNum.setText("" + clubBean.getClubMemberNum());
        clubHolder.clubPostNum.setText("" + clubBean.getClubPostNum());
        // getClubImg must not be null. Club images reuse the board options and the square board
        // placeholder.
        if (clubBean.getClubImg().length() > 0) {

            if (StaticString.isNoImage) {
                if (!BaseTools.isWifi(context)) {
                    clubHolder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
                } else {
                    imageLoader.displayImage(clubBean.getClubImg(),
                            clubHolder.imgOne, selectDisplayImageOptions(imageLoaderTypeForBoard));
                }
            } else {
                imageLoader.displayImage(clubBean.getClubImg(),
                        clubHolder.imgOne, selectDisplayImageOptions(imageLoaderTypeForBoard));
            }

        } else {
            clubHolder.imgOne.setImageResource(R.drawable.zmit_default_fangxingpic);
        }

        return v;
    }


    //获取文章项目R.layout.zmit_adapter_article_item_one_pic(服务器端一张图片)
    public View getOnePicView(Context context, View v, ArticleBean articleBean) {
        ViewHolder holderOne;
        if (v == null) {
            holderOne = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_one_pic, null);
            holderOne.title = (TextView) v.findViewById(R.id.tv_title);
            holderOne.writer = (TextView) v.findViewById(R.id.tv_writer);
            holderOne.boardNameCh = (TextView) v.findViewById(R.id.tv_board_name);
            holderOne.replyAndReading = (TextView) v.findViewById(R.id.tv_reply_and_reading);
            holderOne.imgOne = (ImageView) v.findViewById(R.id.img_url);
            v.setTag(holderOne);
        } else {
            holderOne = (ViewHolder) v.getTag();
        }
        holderOne.title.setText(articleBean.getTitle());
        holderOne.writer.setText(articleBean.getWriter());
        holderOne.boardNameCh.setText(articleBean.getBoardName());
        holderOne.replyAndReading.setText(articleBean.getReplyAndReading());
        // A picture count of 0 skips loading entirely. A non-zero count still falls back to the
        // placeholder when the picture list is null or empty, so the count and the list are
        // checked separately.
        if (articleBean.getPicNum() == 0) {
            holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
        } else {

            if (StaticString.isNoImage) {
                if (!BaseTools.isWifi(context)) {
                    holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
                } else {
                    // Only the first URL in the list is shown, and any further pictures are
                    // ignored by this row.
                    if (articleBean.getPicList() != null && articleBean.getPicList().size() > 0) {
                        imageLoader.displayImage(articleBean.getPicList().get(0), holderOne.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
                    } else {
                        holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
                    }
                }
            } else {
                if (articleBean.getPicList() != null && articleBean.getPicList().size() > 0) {
                    imageLoader.displayImage(articleBean.getPicList().get(0), holderOne.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
                } else {
                    holderOne.imgOne.setImageResource(R.drawable.listview_default_pic);
                }
            }
        }

        return v;
    }


    //获取文章项目R.layout.zmit_adapter_article_item_three_pic(服务器端三张图片)
    public View getThreePicView(Context context, View v, ArticleBean articleBean) {
        ViewHolder holderThree;
        if (v == null) {
            holderThree = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_three_pic, null);
            holderThree.title = (TextView) v.findViewById(R.id.tv_title);
            holderThree.writer = (TextView) v.findViewById(R.id.tv_writer);
            holderThree.boardNameCh = (TextView) v.findViewById(R.id.tv_board_name);
            holderThree.replyAndReading = (TextView) v.findViewById(R.id.tv_reply_and_reading);
            holderThree.imgOne = (ImageView) v.findViewById(R.id.img_one);
            holderThree.imgTwo = (ImageView) v.findViewById(R.id.img_two);
            holderThree.imgThree = (ImageView) v.findViewById(R.id.img_three);
            v.setTag(holderThree);
        } else {
            holderThree = (ViewHolder) v.getTag();
        }
        holderThree.title.setText(articleBean.getTitle());
        holderThree.writer.setText(articleBean.getWriter());
        holderThree.boardNameCh.setText(articleBean.getBoardName());
        holderThree.replyAndReading.setText(articleBean.getReplyAndReading());
        // The first image gets no margin. The second and third share one params object with a 15
        // px left margin. With the 336 x 252 example, the row needs 3 × 336 + 2 × 15 = 1038 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // The sizes are reapplied on every bind, so a recycled row always uses the size computed
        // in the constructor.
        holderThree.imgOne.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(15, 0, 0, 0);
        holderThree.imgTwo.setLayoutParams(layoutParams);
        holderThree.imgThree.setLayoutParams(layoutParams);
        // Whenever images are loaded, getPicList() must be non-null and hold at least three URLs,
        // or get(2) throws. Unlike getOnePicView, this method has no picture-count or list-size
        // guard.
        if (StaticString.isNoImage) {
            if (!BaseTools.isWifi(context)) {
                holderThree.imgOne.setImageResource(R.drawable.listview_default_pic);
                holderThree.imgTwo.setImageResource(R.drawable.listview_default_pic);
                holderThree.imgThree.setImageResource(R.drawable.listview_default_pic);
            } else {

                // Each of the three images receives its own options object, built by a separate
                // selectDisplayImageOptions call.
                imageLoader.displayImage(articleBean.getPicList().get(0), holderThree.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
                imageLoader.displayImage(articleBean.getPicList().get(1), holderThree.imgTwo, selectDisplayImageOptions(imageLoaderTypeForList));
                imageLoader.displayImage(articleBean.getPicList().get(2), holderThree.imgThree, selectDisplayImageOptions(imageLoaderTypeForList));
            }
        } else {
            imageLoader.displayImage(articleBean.getPicList().get(0), holderThree.imgOne, selectDisplayImageOptions(imageLoaderTypeForList));
            imageLoader.displayImage(articleBean.getPicList().get(1), holderThree.imgTwo, selectDisplayImageOptions(imageLoaderTypeForList));
            imageLoader.displayImage(articleBean.getPicList().get(2), holderThree.imgThree, selectDisplayImageOptions(imageLoaderTypeForList));
        }

        return v;
    }


    //获取文章项目R.layout.zmit_adapter_article_item_no_pic(服务器端没有一张图片)
    public View getNoPicView(Context context, View v, ArticleBean articleBean) {
        // Binds text only, so the same bean can be shown here without any image data.
        ViewHolder holderNo;
        if (v == null) {
            holderNo = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_no_pic, null);
            holderNo.title = (TextView) v.findViewById(R.id.tv_title);
            holderNo.writer = (TextView) v.findViewById(R.id.tv_writer);
            holderNo.boardNameCh = (TextView) v.findViewById(R.id.tv_board_name);
            holderNo.replyAndReading = (TextView) v.findViewById(R.id.tv_reply_and_reading);

            v.setTag(holderNo);
        } else {
            holderNo = (ViewHolder) v.getTag();
        }
        holderNo.title.setText(articleBean.getTitle());
        holderNo.writer.setText(articleBean.getWriter());
        holderNo.boardNameCh.setText(articleBean.getBoardName());
        holderNo.replyAndReading.setText(articleBean.getReplyAndReading());

        return v;
    }


    //获取文章项目R.layout.zmit_adapter_article_item_no_pic_new(服务器端没有一张图片)
    public View getNoPicViewNew(Context context, View v, ArticleBean articleBean) {
        // Same as getNoPicView but with the newer layout. No reply and reading field is looked up
        // or set in this row.
        ViewHolder holderNo;
        if (v == null) {
            holderNo = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.zmit_adapter_article_item_no_pic_new, null);
            holderNo.title = (TextView) v.findViewById(R.id.tv_title);
            holderNo.writer = (TextView) v.findViewById(R.id.tv_writer);
            holderNo.boardNameCh = (TextView) v.findViewById(R.id.tv_board_name);

            v.setTag(holderNo);
        } else {
            holderNo = (ViewHolder) v.getTag();
        }
        holderNo.title.setText(articleBean.getTitle());
        holderNo.writer.setText(articleBean.getWriter());
        holderNo.boardNameCh.setText(articleBean.getBoardName());

        return v;
    }


    /**
     * One holder class serves every layout. Each get method fills only the fields its layout has
     * and leaves the others null, which is why a recycled view must go back to the method that
     * created it. As a non-static inner class, each holder also keeps a reference to the
     * ViewFactory that made it.
     */
    public class ViewHolder {
        // 第一张图
        ImageView imgOne;
        // 第二张图
        ImageView imgTwo;
        // 第三张图
        ImageView imgThree;
        //一些版面文章加的图标
        ImageView imgM;
        ImageView imgG;
        ImageView imgMG;
        ImageView imgTu;
        //社团名称
        TextView clubNameCh;
        //社团介绍
        TextView clubIntro;
        TextView clubNameEn;
        //社团人数
        TextView clubMemberNum;
        //社团文章数
        TextView clubPostNum;
        // 版块名称中文
        TextView boardNameCh;
        // 版块名称英文
        TextView boardNameEn;
        // 版主
        TextView moderators;
        //子版块数
        TextView childBoardNum;
        //在线人数
        TextView onLineNum;
        //主题数
        TextView themeNum;
        // 标题
        TextView title;
        // 发文者
        TextView writer;
        // 发文时间
        TextView postTime;
        // 被回复数和被阅读数
        TextView replyAndReading;
    }
}
