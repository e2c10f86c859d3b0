/*
 * Wraps a layout that exposes only its ConstraintLayout root and no child views; both inflate
 * overloads lead into bind, which does no id lookups.
 */
package com.github.dalrivex.login_simulation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.dalrivex.login_simulation.R;

public final class ActivityTencentLoginBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   private ActivityTencentLoginBinding(@NonNull ConstraintLayout rootView) {
      this.rootView = rootView;
   }

   @Override
   @NonNull
   public ConstraintLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ActivityTencentLoginBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityTencentLoginBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // The layout is inflated without attaching, so the returned view is the layout root.
      // Attaching, when asked for, happens in the next step and needs a non-null parent.
      View root = inflater.inflate(R.layout.activity_tencent_login, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ActivityTencentLoginBinding bind(@NonNull View rootView) {
      // No child view is looked up, so this null check is the only validation. A non-null root
      // that is not a ConstraintLayout fails on the cast below with ClassCastException.
      if (rootView == null) {
         throw new NullPointerException("rootView");
      }

      return new ActivityTencentLoginBinding((ConstraintLayout) rootView);
   }
}
