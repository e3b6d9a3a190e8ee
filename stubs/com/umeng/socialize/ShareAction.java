// Stand-in for UMeng share (com.umeng.socialize): open() shows the added buttons in a plain dialog and
// hands the chosen one to the board callback; share() cannot reach any platform and says so in a toast.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * The icon arguments are ignored here, while UMeng draws them on its share board.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new SnsPlatform(showWord, keyword));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /**
     * The media is dropped in this stub, unlike UMeng, where it becomes the content that share()
     * sends.
     */
    public ShareAction withMedia(Object media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void open(ShareBoardConfig config) {
        String[] words = new String[buttons.size()];
        for (int i = 0; i < words.length; i++) words[i] = buttons.get(i).mShowWord;
        new AlertDialog.Builder(activity)
                .setTitle(config.titleText)
                .setItems(words, (dialog, which) -> boardListener.onclick(buttons.get(which), null))
                .setNegativeButton(config.cancelButtonText, null)
                .show();
    }

    public void share() {
        Toast.makeText(activity, "Sharing to " + platform + " is not available", Toast.LENGTH_LONG).show();
    }
}
