/*
 * Builds a shareable picture from an inflated layout holding an avatar, a nickname line and a code
 * image, which setData fills with Glide loads. createShareFile renders the whole scroll content to
 * a bitmap through createBitmap and saves it into the MediaStore image collection. It then
 * recycles the bitmap and resolves the returned content URI to a file path through
 * getRealPathFromURI. Each failure along that path returns an empty string rather than null. The
 * listener given to setData is attached only to the code image load, so callers can learn when
 * that image has loaded or failed before rendering.
 */
package com.ixrivio.kid.widgets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrivio.kid.R;
import com.ixrivio.kid.model.ShareResp;
import com.ixrivio.kid.utilities.Contexts;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class ShareLessonImageView extends ScrollView {
    /**
     * Kept from the constructor and used both for inflation and for the failure toast.
     */
    private Context context;
    private ImageView avatar;
    private TextView name;
    private ImageView code;

    public ShareLessonImageView(Context context) {
        this(context, null);
    }

    public ShareLessonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareLessonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_share_lesson_image, this);
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        code = findViewById(R.id.code);
    }

    public void setData(ShareResp model, RequestListener<Drawable> requestListener) {
        // The avatar is circle-cropped, and the default avatar drawable is shown while loading and
        // again if the load fails.
        Glide.with(this)
                .load(model.getAvatar())
                .apply(new RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.ic_default_avatar)
                        .error(R.drawable.ic_default_avatar))
                .into(avatar);

        Glide.with(this)
                .load(model.getMini_qrcode())
                .listener(requestListener)
                .into(code);

        // The nickname is prefixed to a fixed recommendation sentence.
        name.setText(model.getNickname() + " 向您推荐贝宝早教盒子");
    }

    public String createShareFile () {
        Bitmap bitmap = createBitmap();
        if (bitmap == null) {
            return "";
        }
        // insertImage returns the new item's content URI as a string, or null on failure; the
        // isEmpty check below treats null the same as an empty string.
        String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, null, null);
        // The bitmap is no longer needed once it is stored, so it is recycled before the path
        // lookup.
        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if(TextUtils.isEmpty(path)) {
            return "";
        }else {
            return getRealPathFromURI(getContext(), Uri.parse(path));
        }
    }

    public Bitmap createBitmap () {
        int height = 0;
        // Heights of all children are summed so the bitmap covers the full scrolled content, not
        // just the visible viewport; for example, a 1800 px child in a 1000 px tall view gives an
        // 1800 px bitmap. White backgrounds are set because RGB_565 has no alpha, so transparent
        // areas would otherwise keep the bitmap's black starting pixels.
        for (int i = 0; i < getChildCount(); i++) {
            height += getChildAt(i).getHeight();
            getChildAt(i).setBackgroundResource(android.R.color.white);
        }
        // 创建对应大小的bitmap
        if (getWidth() > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            this.draw(canvas);
            return bitmap;
        }else {
            // A zero width or zero summed height, as before layout, shows a toast and returns
            // null, which createShareFile turns into an empty string.
            Contexts.showLongToast(context, "创建分享图片失败");
            return null;
        }

    }

    private static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};

            // Queries the DATA column, the stored file path, for the content URI; a null cursor
            // gives an empty string, and finally closes the cursor on every return path.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null)
                return "";
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
