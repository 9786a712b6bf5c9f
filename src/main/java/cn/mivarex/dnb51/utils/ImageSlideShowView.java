/*
 * Crossfades through a list of drawable resource ids using two stacked ImageViews that swap
 * entering and leaving roles. setImages must run before start; start shows image 0 and, with more
 * than one image, queues the first switch. Each Handler message advances the index with
 * wraparound, flips the roles and calls playImage, which fades one view out, loads the next image
 * into the other and queues the next message, until onDestroy clears the queue.
 */
package cn.mivarex.dnb51.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSlideShowView extends RelativeLayout {

    private static final int MSG_SWITCH_IMAGE = 100;

    private List<Integer> mImagePaths;
    /**
     * After setImages this holds two views: index 0 is added first, and index 1 is added second
     * and so drawn on top.
     */
    private List<ImageView> mImageViews;


    /**
     * This is the delay in milliseconds between switches, while each fade lasts 3000 ms.
     */
    private int mSwitchIntervalTime  = 8000;
    /**
     * This is the position in mImagePaths of the image shown now; it starts at 0 and only the
     * Handler advances it.
     */
    private int mCurrImageIndex;
    private int mInViewIndex;
    private int mOutViewIndex;

    private Context mContext;

    public ImageSlideShowView(Context context) {
        this(context, null);
    }

    /**
     * 构造器
     * @param context
     * @param attrs
     */
    public ImageSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 设置轮播间隔时间
     * @param time
     */
    public void setSwitchIntervalTime(int time) {
        mSwitchIntervalTime = time;
    }

    /**
     * 载入图片资源集合
     * @param paths
     */
    public void setImages(List<Integer> paths, Context context) {
        if (paths == null || context == null) {
            throw new RuntimeException("Parameter List<String> or Context is null!");
        }

        mContext        = context;
        mImagePaths    = paths;
        mImageViews    = new ArrayList<>();

        //创建出进的ImageView
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView inImageView   = new ImageView(mContext);
        inImageView.setLayoutParams(params);

        ImageView outImageView  = new ImageView(mContext);
        outImageView.setLayoutParams(params);

        //添加到集合中
        mImageViews.add(inImageView);
        mImageViews.add(outImageView);


        //添加ImageView
        addView(inImageView);
        addView(outImageView);
    }

    /**
     * 开始播放
     */
    public void start() {
        // The top view (index 1) shows the first image. Calling this before setImages fails, as
        // does an empty list, since image 0 is fetched unconditionally.
        mInViewIndex = 1;
        setInImageResourceAndAnim();
        // With one image there is nothing to cycle, so no message is queued and the image stays.
        if (mImagePaths.size() > 1) {
            mHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, mSwitchIntervalTime);
        }
    }

    /**
     * 播放轮播图
     */
    private void playImage() {
        //1.控制退出的ImageView
        ImageView outView = mImageViews.get(mOutViewIndex);

        //设置动画
        outView.startAnimation(createOutAnimation());


        //2.控制进入的ImageView
        setInImageResourceAndAnim();

        //3.发送延时播放的命令
        mHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, mSwitchIntervalTime);
    }

    /**
     * This runs from start and from playImage once the Handler has set both indexes; Glide loads
     * asynchronously while the fade-in starts at once.
     */
    private void setInImageResourceAndAnim() {
       //进入ImageView的处理
        ImageView inView = mImageViews.get(mInViewIndex);
        inView.setScaleType(ImageView.ScaleType.CENTER_CROP);




        int id = mImagePaths.get(mCurrImageIndex);

        //加载图片
        Glide.with(mContext).load(id).into(inView);
        //设置动画
        inView.startAnimation(createInAnimation());

    }




    /**
     * 销毁
     */
    public void onDestroy() {
        // Removing all queued messages stops the cycle; since mHandler is null afterwards, calling
        // start again with more than one image would throw.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 图片适应
     * @param file
     * @param imageView
     */
    private void setScaleTypeByImageScale(File file, ImageView imageView) {
        // The bounds-only decode fills in the width and height without loading pixels. For
        // 1920x1080 the ratio is about 1.78, above 4:3, so CENTER_CROP is used; 800x600 gives
        // exactly 1.33, which is not above, so FIT_CENTER is used.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        float scale = (float) options.outWidth / (float) options.outHeight;

        //当图片宽高比大于4:3时
        if (scale > (4f / 3f)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /* 创建退出的ImageView的动画 */
    private Animation createOutAnimation() {
        AnimationSet animationSet = new AnimationSet(false);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(3000);
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        animationSet.addAnimation(alphaAnim);
        // fillAfter keeps the leaving view at alpha 0 after the fade instead of letting it snap
        // back to visible.
        animationSet.setFillAfter(true);

        return animationSet;
    }

    /* 创建进来的ImageView的动画 */
    private Animation createInAnimation() {
        AnimationSet animationSet = new AnimationSet(false);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(3000);
        alphaAnim.setInterpolator(new LinearInterpolator());

        animationSet.addAnimation(alphaAnim);
        // fillAfter holds the entering view at full opacity once its linear fade ends.
        animationSet.setFillAfter(true);

        return animationSet;
    }

    /**
     * Handler、Callback
     */

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SWITCH_IMAGE) {
                // The index wraps to the first image after the last, so with three images it goes
                // 0, 1, 2, 0.
                if (mCurrImageIndex < mImagePaths.size() - 1) { // 轮播时，首位和末位的转换
                    mCurrImageIndex++; //递增轮播图片下标
                } else {
                    mCurrImageIndex = 0;
                }

                //取得"进""出"的ImageView的索引值
                if (mInViewIndex == 0) {
                    // The roles alternate, so the view that just faded in is the one that fades
                    // out next time.
                    mInViewIndex = 1;
                    mOutViewIndex = 0;
                } else {
                    mInViewIndex = 0;
                    mOutViewIndex = 1;
                }


                playImage();
            }
            return true;
        }
    });
}
