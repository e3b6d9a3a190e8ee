package com.ixrivio.kid.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrivio.kid.R;

/**
 * Maps the app's data-binding layouts to their binding classes. Other layouts have no binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_phone_bind) {
      return new ActivityPhoneBindBindingImpl(component, view);
    }
    if (layoutId == R.layout.fragment_mine) {
      return new FragmentMineBindingImpl(component, view);
    }
    return null;
  }
}
