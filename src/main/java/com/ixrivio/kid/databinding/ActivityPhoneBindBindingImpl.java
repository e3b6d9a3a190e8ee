/*
 * Keeps the button text, the title text and checkLayout's visibility in step with the isBind
 * variable of activity_phone_bind. The constructor locates the views, then calls invalidateAll so
 * that the first pass computes every bound value. setIsBind sets bit 0 of mDirtyFlags and requests
 * a rebind. executeBindings runs later on the binding's schedule, takes and clears the dirty bits
 * under the object's lock, and rewrites all three bound views whenever bit 0 or bit 1 was set.
 * mDirtyFlags is the only state shared between the setters and that pass.
 */
package com.ixrivio.kid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixrivio.kid.BR;
import com.ixrivio.kid.R;

public class ActivityPhoneBindBindingImpl extends ActivityPhoneBindBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array that mapBindings fills. Slots 0 to 3
        // (root, title, checkLayout, button) are absent because those views are found without an
        // id entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(com.ixrivio.kid.R.id.phone_tv, 5);
        sViewsWithIds.put(com.ixrivio.kid.R.id.phone_et, 6);
        sViewsWithIds.put(com.ixrivio.kid.R.id.phone_line, 7);
        sViewsWithIds.put(com.ixrivio.kid.R.id.code_tv, 8);
        sViewsWithIds.put(com.ixrivio.kid.R.id.get_code_btn, 9);
        sViewsWithIds.put(com.ixrivio.kid.R.id.code_et, 10);
        sViewsWithIds.put(com.ixrivio.kid.R.id.code_line, 11);
        sViewsWithIds.put(com.ixrivio.kid.R.id.check, 12);
        sViewsWithIds.put(com.ixrivio.kid.R.id.service_tv, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityPhoneBindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the size of the bindings array: slots 0 through 13, matching the highest index
        // used in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityPhoneBindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.EditText) bindings[10]
            , (android.view.View) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.EditText) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (com.ixrivio.kid.widgets.TitleToolbar) bindings[4]
            );
        // Resets the tags on the views that have binding expressions, after mapBindings has used
        // them to find these views.
        this.button.setTag(null);
        this.checkLayout.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Schedules the first pass; the field initializer sets bits but requests nothing, so
        // without this call the bound views would only update after a later setter call.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 is tied to no variable; it only makes the 0x3 mask in executeBindings
                // match, so every bound view is rewritten.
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
        // Only BR.isBind is accepted and any other id returns false; a non-Boolean value for
        // isBind throws ClassCastException at the cast.
        if (BR.isBind == variableId) {
            setIsBind((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsBind(@Nullable java.lang.Boolean IsBind) {
        this.mIsBind = IsBind;
        synchronized(this) {
            // Bit 0 is set under the same lock that executeBindings uses to read and clear the
            // flags, so a change made while a pass runs is kept for the next pass.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property observers of isBind before the rebind is requested.
        notifyPropertyChanged(BR.isBind);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the count passed to the base constructor is 0), so
        // there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock lets setters that run during the rest of this method
        // start a new dirty set instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean IsBind = mIsBind;
        java.lang.String buttonText = null;
        int checkLayoutVisibilityIsBindViewVISIBLEViewGONE = 0;
        java.lang.String titleText = null;
        boolean ifVarIsBind = false;

        // safeUnbox maps a null IsBind to false, so null takes the login branch.
        if ((dirtyFlags & 0x3L) != 0) {



                    // read IsBind
                    ifVarIsBind = androidx.databinding.ViewDataBinding.safeUnbox(IsBind);
            // Records in the local copy which branch of IsBind was taken; whether the views are
            // written still depends only on the 0x3 mask.
            if((dirtyFlags & 0x3L) != 0) {
                if(ifVarIsBind) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                    // IsBind ? @string/confirm : @string/login
                    buttonText = button.getResources().getString(ifVarIsBind ? com.ixrivio.kid.R.string.confirm : com.ixrivio.kid.R.string.login);


                    // IsBind ? View.VISIBLE : View.GONE
                    checkLayoutVisibilityIsBindViewVISIBLEViewGONE = ifVarIsBind ? android.view.View.VISIBLE : android.view.View.GONE;


                    // IsBind ? @string/bind_phone : @string/login_phone
                    titleText = title.getResources().getString(ifVarIsBind ? com.ixrivio.kid.R.string.bind_phone : com.ixrivio.kid.R.string.login_phone);
        }
        // Example: setIsBind(true) gives the confirm text, checkLayout VISIBLE and the bind_phone
        // title, while setIsBind(null) or false gives login, GONE and login_phone. Views are
        // written only when bit 0 or bit 1 was set at the snapshot.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.button, buttonText);
            this.checkLayout.setVisibility(checkLayoutVisibilityIsBindViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, titleText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): IsBind
        flag 1 (0x2L): null
        flags 2-7 (0x4L-0x80L): branches on IsBind
    flag mapping end*/
}
