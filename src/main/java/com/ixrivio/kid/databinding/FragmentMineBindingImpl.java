/*
 * Fills the avatar image, nickname, description and VIP badge visibility of fragment_mine from a
 * UserInfoResp. setUserinfo stores the object, sets bit 0 of mDirtyFlags and asks for a rebind,
 * while invalidateAll sets bit 1 instead. executeBindings takes and clears those bits under the
 * object's lock. If either bit was set, it reads the four values once from the current object and
 * writes them to the views. Changes made inside a UserInfoResp after it is set mark nothing dirty,
 * so they reach the screen only when setUserinfo or invalidateAll is called again.
 */
package com.ixrivio.kid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixrivio.kid.BR;
import com.ixrivio.kid.R;

public class FragmentMineBindingImpl extends FragmentMineBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids map to slots 6 through 24 of the bindings array. Slots 0 to 5 (the root ScrollView,
        // avatar, vipTag, name, descTv, childLayout) are located by mapBindings without an entry
        // here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.background_image, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.edit_profile, 8);
        sViewsWithIds.put(R.id.edit_profile_iv, 9);
        sViewsWithIds.put(R.id.point_tv, 10);
        sViewsWithIds.put(R.id.menu_layout, 11);
        sViewsWithIds.put(R.id.mine_order, 12);
        sViewsWithIds.put(R.id.mine_red_bag, 13);
        sViewsWithIds.put(R.id.mine_collect, 14);
        sViewsWithIds.put(R.id.mine_message, 15);
        sViewsWithIds.put(R.id.myOrder, 16);
        sViewsWithIds.put(R.id.babyCenter, 17);
        sViewsWithIds.put(R.id.myCourse, 18);
        sViewsWithIds.put(R.id.baboPartner, 19);
        sViewsWithIds.put(R.id.feedback, 20);
        sViewsWithIds.put(R.id.help, 21);
        sViewsWithIds.put(R.id.duihuan, 22);
        sViewsWithIds.put(R.id.setting, 23);
        sViewsWithIds.put(R.id.test, 24);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FragmentMineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 covers slots 0 to 24, the highest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentMineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers must line up with the parameter order of FragmentMineBinding's constructor.
        // For example, avatar is slot 1 and vipTag is slot 2, both ImageViews, so swapping them
        // would compile but bind the wrong views.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.FrameLayout) bindings[22]
            , (android.view.View) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.FrameLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.FrameLayout) bindings[16]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.FrameLayout) bindings[24]
            , (com.ixrivio.kid.widgets.TitleToolbar) bindings[7]
            , (android.widget.ImageView) bindings[2]
            );
        // Resets the tags on the views mapBindings found without an id, once lookup is done.
        this.avatar.setTag(null);
        this.childLayout.setTag(null);
        this.descTv.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        this.vipTag.setTag(null);
        setRootTag(root);
        // Queues the first pass; the all-ones initial value of mDirtyFlags requests nothing by
        // itself.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 stands for no variable; it only makes the 0x3 test in executeBindings
                // true, so every bound view is rewritten even while mUserinfo is null.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for any id but BR.userinfo; a value of another type for that id fails the
        // cast with ClassCastException.
        if (BR.userinfo == variableId) {
            setUserinfo((com.ixrivio.kid.model.UserInfoResp) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUserinfo(@Nullable com.ixrivio.kid.model.UserInfoResp Userinfo) {
        this.mUserinfo = Userinfo;
        synchronized(this) {
            // Set under the lock that executeBindings uses, so a call made during a running pass
            // leaves the bit for the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.userinfo);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields are registered, which is why edits inside a
        // UserInfoResp go unnoticed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot is taken and cleared together, so changes arriving later in this method
        // start a fresh dirty set.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.ixrivio.kid.model.UserInfoResp userinfo = mUserinfo;
        java.lang.String userinfoGetAvatar = null;
        int vipTagVisibilityUserinfoVipViewVISIBLEViewGONE = 0;
        boolean userinfoVip = false;
        java.lang.String descTvUserinfoGetDesc = null;
        java.lang.String nameUserinfoGetNickname = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null userinfo every value keeps its default: a null avatar URL, null
                // texts and vip false.
                if (userinfo != null) {
                    // read userinfo.getAvatar()
                    userinfoGetAvatar = userinfo.getAvatar();
                    // read userinfo.vip
                    userinfoVip = userinfo.isVip();
                    // read userinfo.getDesc()
                    descTvUserinfoGetDesc = userinfo.getDesc();
                    // read userinfo.getNickname()
                    nameUserinfoGetNickname = userinfo.getNickname();
                }
            // Records the vip branch in the local copy; the write below is still gated only by the
            // 0x3 mask.
            if((dirtyFlags & 0x3L) != 0) {
                if(userinfoVip) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                    // userinfo.vip ? View.VISIBLE : View.GONE
                    vipTagVisibilityUserinfoVipViewVISIBLEViewGONE = userinfoVip ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Example: a UserInfoResp whose isVip() is true shows vipTag as VISIBLE, while isVip()
        // false or a null userinfo gives GONE.
        if ((dirtyFlags & 0x3L) != 0) {

            // The adapter receives the avatar URL, which may be null, together with
            // ic_default_avatar, which AppCompatResources loads again on each pass.
            com.ixrivio.kid.utilities.ViewBindingAdapter.bindAvatarUrl2ImageView(this.avatar, userinfoGetAvatar, androidx.appcompat.content.res.AppCompatResources.getDrawable(avatar.getContext(), R.drawable.ic_default_avatar));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descTv, descTvUserinfoGetDesc);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, nameUserinfoGetNickname);
            this.vipTag.setVisibility(vipTagVisibilityUserinfoVipViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): userinfo
        flag 1 (0x2L): null
        flags 2-3 (0x4L-0x8L): branches on userinfo.vip
    flag mapping end*/
}
