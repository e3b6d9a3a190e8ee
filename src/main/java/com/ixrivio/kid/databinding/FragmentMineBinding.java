/*
 * Binds the fragment_mine layout: the public final fields expose its views, including the avatar,
 * name, description and VIP tag that show user data, and the protected mUserinfo holds the one
 * UserInfoResp variable the subclass renders. Instances come from the inflate overloads, which
 * build the views from the layout resource, or from the bind overloads, which attach to an
 * existing view tree. Overloads that take no component supply
 * DataBindingUtil.getDefaultComponent(). New user data must go through the abstract setUserinfo so
 * that the views are rebound.
 */
package com.ixrivio.kid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixrivio.kid.R;
import com.ixrivio.kid.model.UserInfoResp;
import com.ixrivio.kid.widgets.TitleToolbar;

public abstract class FragmentMineBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final FrameLayout baboPartner;

  @NonNull
  public final FrameLayout babyCenter;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final LinearLayout childLayout;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final FrameLayout duihuan;

  @NonNull
  public final View editProfile;

  @NonNull
  public final ImageView editProfileIv;

  @NonNull
  public final FrameLayout feedback;

  @NonNull
  public final FrameLayout help;

  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final TextView mineCollect;

  @NonNull
  public final TextView mineMessage;

  @NonNull
  public final TextView mineOrder;

  @NonNull
  public final TextView mineRedBag;

  @NonNull
  public final FrameLayout myCourse;

  @NonNull
  public final FrameLayout myOrder;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView pointTv;

  @NonNull
  public final FrameLayout setting;

  @NonNull
  public final FrameLayout test;

  @NonNull
  public final TitleToolbar toolbar;

  @NonNull
  public final ImageView vipTag;

  /**
   * Null is allowed; the subclass then binds a null avatar URL and null name and description
   * texts, and hides vipTag.
   */
  @Bindable
  protected UserInfoResp mUserinfo;

  /**
   * Stores every view reference as given. The parameter order must match the order in which the
   * subclass passes its bindings slots, because many parameters share a type and a mismatch would
   * still compile.
   */
  protected FragmentMineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, FrameLayout baboPartner, FrameLayout babyCenter, ImageView backgroundImage,
      LinearLayout childLayout, TextView descTv, FrameLayout duihuan, View editProfile,
      ImageView editProfileIv, FrameLayout feedback, FrameLayout help, LinearLayout menuLayout,
      TextView mineCollect, TextView mineMessage, TextView mineOrder, TextView mineRedBag,
      FrameLayout myCourse, FrameLayout myOrder, TextView name, TextView pointTv,
      FrameLayout setting, FrameLayout test, TitleToolbar toolbar, ImageView vipTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.baboPartner = baboPartner;
    this.babyCenter = babyCenter;
    this.backgroundImage = backgroundImage;
    this.childLayout = childLayout;
    this.descTv = descTv;
    this.duihuan = duihuan;
    this.editProfile = editProfile;
    this.editProfileIv = editProfileIv;
    this.feedback = feedback;
    this.help = help;
    this.menuLayout = menuLayout;
    this.mineCollect = mineCollect;
    this.mineMessage = mineMessage;
    this.mineOrder = mineOrder;
    this.mineRedBag = mineRedBag;
    this.myCourse = myCourse;
    this.myOrder = myOrder;
    this.name = name;
    this.pointTv = pointTv;
    this.setting = setting;
    this.test = test;
    this.toolbar = toolbar;
    this.vipTag = vipTag;
  }

  /**
   * The subclass stores the value, marks it dirty and requests a rebind; the getter below returns
   * only what was last stored here.
   */
  public abstract void setUserinfo(@Nullable UserInfoResp userinfo);

  @Nullable
  public UserInfoResp getUserinfo() {
    return mUserinfo;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_mine into root, attaching only when attachToRoot is true, and
    // returns the binding made for that layout.
    return ViewDataBinding.<FragmentMineBinding>inflateInternal(inflater, R.layout.fragment_mine, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null parent and attachToRoot false, so the caller receives a detached view tree and
    // must add it to a parent itself.
    return ViewDataBinding.<FragmentMineBinding>inflateInternal(inflater, R.layout.fragment_mine, null, false, component);
  }

  public static FragmentMineBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMineBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects view to be the root of a fragment_mine layout.
    return (FragmentMineBinding)bind(component, view, R.layout.fragment_mine);
  }
}
