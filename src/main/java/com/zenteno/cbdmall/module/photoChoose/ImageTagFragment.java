/*
 * Shows one picture in a square and lets the user drop tags on it, keeping a list of the tags that
 * is reported to a listener. A factory method puts either a file path (new picture) or an
 * ImageBean (editing) in the arguments. initView reads screenW, sizes the image and the
 * TagImageView overlay to a screenW square, and wires the click, add and delete listeners.
 * doBusiness then loads the picture with Glide and, when editing, rebuilds the saved tags. Adding
 * goes through FullScreenAddTagDialog, and each add or delete hands the path and the shared
 * tagBeanList to the OnTagChangeListener.
 */
package com.zenteno.cbdmall.module.photoChoose;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zenteno.cbdmall.R;
import com.zenteno.cbdmall.Utils.Density;
import com.zenteno.cbdmall.Utils.GlideApp;
import com.zenteno.cbdmall.Utils.MallUtil;
import com.zenteno.cbdmall.base.BaseFragment;
import com.zenteno.cbdmall.module.imageTag.TagImageView;
import com.zenteno.cbdmall.module.imageTag.TagInfoBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageBean;
import com.zenteno.cbdmall.module.photoChoose.bean.ImageTagBean;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ImageTagFragment extends BaseFragment {
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.tag_content)
    TagImageView tagContent;
    @BindView(R.id.main_layout)
    FrameLayout mainLayout;
    /**
     * Set only by createTag3: the height it works out for its tag.
     */
    private int imageH;
    /**
     * Picture path from the "path" argument; it stays null for an instance made from an ImageBean.
     */
    String filePath;
    /**
     * Width from MallUtil.screenWidth, read in initView; it is the side of the square image and
     * overlay and the divisor that turns touch points into fractions.
     */
    private int screenW;
    /**
     * Tags in the order added, handed to the listener after every change; in edit mode it starts
     * with the ImageBean's saved tags.
     */
    private List<ImageTagBean> tagBeanList = new ArrayList<>();
    private OnTagChangeListener onTagChangeListener;
    private ImageBean imageBean;
    /**
     * True when built from an ImageBean; it picks whether filePath or the ImageBean's path is
     * reported to the listener.
     */
    private boolean edit;

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        this.onTagChangeListener = onTagChangeListener;
    }

    /**
     * Arguments for a new picture. "edit" is not set, so doBusiness reads it as false;
     * fromTakePhoto turns on the quarter-turn transformation.
     */
    public static ImageTagFragment getInstance(String path, boolean fromTakePhoto) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putBoolean("fromTakePhoto", fromTakePhoto);
        ImageTagFragment tagFragment = new ImageTagFragment();
        tagFragment.setArguments(bundle);
        return tagFragment;
    }


    /**
     * Arguments for a picture that already has tags. "path" and "fromTakePhoto" are not set, so
     * filePath stays null and no rotation is applied.
     */
    public static ImageTagFragment getInstance(ImageBean imageBean, boolean edit) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("imageBean", imageBean);
        bundle.putBoolean("edit", edit);
        ImageTagFragment tagFragment = new ImageTagFragment();
        tagFragment.setArguments(bundle);
        return tagFragment;
    }


    @Override
    public int bindLayout() {
        // Changes the host activity, not just this fragment: it goes fullscreen and is locked to
        // portrait before the layout is inflated.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置当前 Activity 的屏幕方向
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.fragment_image_tag;
    }

    @Override
    public void doBusiness(Context mContext) {

        // Skips all loading when the fragment is not attached, since the Glide calls below need
        // getActivity().
        if (isAdded()) {
            filePath = getArguments().getString("path");
            boolean fromTakePhoto = getArguments().getBoolean("fromTakePhoto");
            edit = getArguments().getBoolean("edit");
            if (!edit) {
                if (!TextUtils.isEmpty(filePath)) {
                    if (!fromTakePhoto) {

                        Log.e("fromPhoto", "0");
                        GlideApp.with(getActivity()).load(new File(filePath)).into(image);
                    } else {
                        Log.e("fromPhoto", "1");
                        // Pictures marked fromTakePhoto go through transformation, which turns
                        // them a quarter turn.
                        GlideApp.with(getActivity()).load(new File(filePath)).transform(transformation).into(image);
                    }
                }
            } else {

                imageBean = getArguments().getParcelable("imageBean");
                // An empty path leaves the image blank and restores no tags.
                if (!TextUtils.isEmpty(imageBean.getPath())) {
                    GlideApp.with(getActivity()).load(imageBean.getPath()).into(image);
                    if (imageBean.getImageTagBeans() != null && imageBean.getImageTagBeans().size() > 0) {
                        for (int i = 0; i < imageBean.getImageTagBeans().size(); i++) {
                            ImageTagBean imageTagBean = imageBean.getImageTagBeans().get(i);
                            TagInfoBean tagInfoBean = new TagInfoBean();
                            tagInfoBean.setName(imageTagBean.getName());
                            // Picture and tag sizes are all screenW because the overlay is a
                            // screenW square; positionX and positionY are kept as fractions (see
                            // addTag) and are passed on unchanged.
                            tagInfoBean.setPicHeight(screenW);
                            tagInfoBean.setPicWidth(screenW);
                            tagInfoBean.setWidth(screenW);
                            tagInfoBean.setHeight(screenW);
                            tagInfoBean.setX(imageTagBean.getPositionX());
                            tagInfoBean.setY(imageTagBean.getPositionY());
                            tagInfoBean.setNotesTagId(imageTagBean.getId());
                            // Each restored tag also goes into tagBeanList, so a later delete can
                            // find it and later reports still include it.
                            tagBeanList.add(imageTagBean);
                            tagContent.addTag(tagInfoBean);

                        }
                    }
                }
            }
        }

    }

    /**
     * Rotates the decoded bitmap 90 degrees into a new filtered bitmap with width and height
     * swapped; outWidth and outHeight are not used. A 4000x3000 source comes out 3000x4000.
     */
    BitmapTransformation transformation = new BitmapTransformation() {

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90f);
            Bitmap bitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
            return bitmap;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }
    };

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Read before anything else here, because the add listener and the layout params below
        // depend on screenW.
        screenW = MallUtil.screenWidth(getActivity());
        tagContent.setClickTagListener(new TagImageView.ClickTagListener() {
            @Override
            public void click(TagInfoBean bean) {
                Toast.makeText(getActivity(), "标签被点击 == " + bean.getName(), Toast.LENGTH_SHORT).show();
            }
        });


        tagContent.setAddTagListener(new TagImageView.AddTagListener() {
            @Override
            public void addTag(String paramToTag, double x, double y) {
                //模拟添加标签 实际项目中直接用 paramToTag参数 当做变量
                final TagInfoBean bean = new TagInfoBean();
                //一般情况下--是否可以移动，标签id，标签类型，图片宽、高，自身宽、高，
                //单独的图片路径或连接地址，x坐标，y坐标，方向（方向主要是左右？）
                bean.setCanMove(true);
                bean.setNotesTagType(0);
                bean.setPicWidth(screenW);
                bean.setPicHeight(screenW);
                bean.setUrl("tag点的链接url");
                bean.setWidth(screenW);
                bean.setHeight(screenW);
                // The tag faces left unless the touch is past the middle: with screenW 1080, x 800
                // is past 540 so left is false, while x 300 keeps it true.
                bean.setLeft(x > bean.getWidth() / 2 ? false : true);
                // Position is stored as a fraction of the square: x 800 on a 1080 width gives
                // about 0.741, which is what tagBeanList and the listener receive.
                bean.setX(x / bean.getWidth());
                bean.setY(y / bean.getHeight());
                FullScreenAddTagDialog fullScreenAddTagDialog = new FullScreenAddTagDialog();
                fullScreenAddTagDialog.setOnCheckedListener(new FullScreenAddTagDialog.OnCheckedListener() {
                    @Override
                    public void onChecked(ImageTagBean imageTagBean) {
                        // A null choice drops the tap: nothing is added to the list or to the
                        // overlay.
                        if (imageTagBean != null) {
                            bean.setName(imageTagBean.getName());
                            bean.setNotesTagId(imageTagBean.getId());
                            // Stores the fractional x and y with the chosen tag's id and source
                            // type; the delete listener later matches on this id and the name.
                            tagBeanList.add(new ImageTagBean(bean.getName(), bean.getX(), bean.getY(), imageTagBean.getId(), imageTagBean.getSOURCE_TYPE()));
                            if (onTagChangeListener != null) {
                                if (!edit) {
                                    onTagChangeListener.onTagAdd(filePath, tagBeanList);
                                } else {
                                    onTagChangeListener.onTagAdd(imageBean.getPath(), tagBeanList);
                                }
                            }
                            // The listener hears of the new tag before it appears on the overlay.
                            tagContent.addTag(bean);
                        }
                    }
                });
                fullScreenAddTagDialog.show(getActivity().getSupportFragmentManager());
            }
        });


        tagContent.setDeleteTagListener(new TagImageView.DeleteTagListener() {
            @Override
            public void remove(String contentId, TagInfoBean infoBean) {
                // Removes only the first entry whose id (the tag's notes id) and name match the
                // tag's. If nothing matches, the list is unchanged.
                for (int i = 0; i < tagBeanList.size(); i++) {
                    if (infoBean.getNotesTagId().equals(tagBeanList.get(i).getId()) && infoBean.getName().equals(tagBeanList.get(i).getName())) {
                        tagBeanList.remove(i);
                        break;
                    }
                }
                // The host keeps the tags it was last told of, so it hears of a removal too.
                if (onTagChangeListener != null) {
                    onTagChangeListener.onTagAdd(edit ? imageBean.getPath() : filePath, tagBeanList);
                }
            }
        });

        tagContent.setPath("一般是本地图片地址,这里用的是资源图片");
        ArrayList<TagInfoBean> list = new ArrayList<>();
        list.add(createTag3());

        // Image and overlay share one screenW by screenW params object, so fractional tag
        // positions line up with the picture.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenW, screenW);
        image.setLayoutParams(layoutParams);
        tagContent.setLayoutParams(layoutParams);


    }

    /**
     * Builds a sample tag for a 1010x1324 picture. Its ratio, about 0.763, is not above 0.85, so
     * the height becomes width times 4/3: on a 1080-wide screen imageH is 1440.
     */
    @NonNull
    private TagInfoBean createTag3() {
        //模拟添加标签 实际项目中直接用 paramToTag参数 当做变量
        TagInfoBean bean = new TagInfoBean();
        //一般情况下--是否可以移动，标签id，标签类型，图片宽、高，自身宽、高，
        //单独的图片路径或连接地址，x坐标，y坐标，方向（方向主要是左右？）
        bean.setCanMove(true);
        bean.setLeft(true);
        bean.setName("大眼睛");
        bean.setNotesTagType(2);
        bean.setPicWidth(1010f);
        bean.setPicHeight(1324f);
        bean.setUrl("tag点的链接url");
        bean.setWidth(Density.getScreenW(getActivity()));
        imageH = 0;
        if (bean.getPicWidth() / bean.getPicHeight() > 0.85f) {
            //图片宽高比大于0.85，则高度充满
            imageH = (int) bean.getWidth();
        } else {
            imageH = (int) (bean.getWidth() * 4.0f / 3.0f);
        }
        bean.setX(0.35833332);
        bean.setY(0.29583332);
        bean.setHeight(imageH);
        return bean;
    }


    @Override
    public void fetchData() {

    }

    /**
     * Called after each add and removal with the picture path and the same tagBeanList instance,
     * holding every current tag.
     */
    public interface OnTagChangeListener {
        void onTagAdd(String path, List<ImageTagBean> tagBeans);
    }
}
