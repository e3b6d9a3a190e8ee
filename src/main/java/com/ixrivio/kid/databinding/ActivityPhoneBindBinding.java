/*
 * Binds the activity_phone_bind layout: each public final field holds one view from that layout,
 * and the protected mIsBind holds the single Boolean variable that the concrete subclass turns
 * into view text and visibility. The static inflate overloads build the view tree from the layout
 * resource, while the bind overloads wrap a view tree that already exists. Every overload without
 * a component argument fills in DataBindingUtil.getDefaultComponent() and forwards to its sibling.
 * Callers change the variable through the abstract setIsBind, since the getter only reads the
 * stored field.
 */
package com.ixrivio.kid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixrivio.kid.R;
import com.ixrivio.kid.widgets.TitleToolbar;

public abstract class ActivityPhoneBindBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final CheckBox check;

  @NonNull
  public final LinearLayout checkLayout;

  @NonNull
  public final EditText codeEt;

  @NonNull
  public final View codeLine;

  @NonNull
  public final TextView codeTv;

  @NonNull
  public final TextView getCodeBtn;

  @NonNull
  public final EditText phoneEt;

  @NonNull
  public final View phoneLine;

  @NonNull
  public final TextView phoneTv;

  @NonNull
  public final TextView serviceTv;

  @NonNull
  public final TextView title;

  @NonNull
  public final TitleToolbar toolbar;

  /**
   * Can be null; the subclass unboxes null to false when it picks the texts and the visibility.
   */
  @Bindable
  protected Boolean mIsBind;

  /**
   * Receives views the subclass has already located; _localFieldCount is the number of observed
   * fields the base class tracks, and the concrete class passes 0.
   */
  protected ActivityPhoneBindBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, CheckBox check, LinearLayout checkLayout, EditText codeEt, View codeLine,
      TextView codeTv, TextView getCodeBtn, EditText phoneEt, View phoneLine, TextView phoneTv,
      TextView serviceTv, TextView title, TitleToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.check = check;
    this.checkLayout = checkLayout;
    this.codeEt = codeEt;
    this.codeLine = codeLine;
    this.codeTv = codeTv;
    this.getCodeBtn = getCodeBtn;
    this.phoneEt = phoneEt;
    this.phoneLine = phoneLine;
    this.phoneTv = phoneTv;
    this.serviceTv = serviceTv;
    this.title = title;
    this.toolbar = toolbar;
  }

  /**
   * The subclass stores the value and schedules a rebind; writing mIsBind directly would not
   * refresh any view.
   */
  public abstract void setIsBind(@Nullable Boolean isBind);

  @Nullable
  public Boolean getIsBind() {
    return mIsBind;
  }

  @NonNull
  public static ActivityPhoneBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhoneBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_phone_bind into root, attaching only when
    // attachToRoot is true, and returns the binding made for that layout.
    return ViewDataBinding.<ActivityPhoneBindBinding>inflateInternal(inflater, R.layout.activity_phone_bind, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPhoneBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPhoneBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root view is attached to no ViewGroup and
    // the caller must add it.
    return ViewDataBinding.<ActivityPhoneBindBinding>inflateInternal(inflater, R.layout.activity_phone_bind, null, false, component);
  }

  public static ActivityPhoneBindBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPhoneBindBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for view under the activity_phone_bind layout id; the cast assumes view
    // was inflated from that layout.
    return (ActivityPhoneBindBinding)bind(component, view, R.layout.activity_phone_bind);
  }
}
