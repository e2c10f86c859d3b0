/*
 * Wraps the views of the activity_crash layout, a ConstraintLayout root holding one Button and
 * four TextViews, in typed fields. An instance comes from either inflate overload or from bind on
 * a view that is already inflated, and both inflate paths end in bind. bind resolves every child
 * by id once and throws a NullPointerException naming the first id it cannot find. After
 * construction the object only holds final view references.
 */
package com.github.dalrivex.login_simulation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalrivex.login_simulation.R;

public final class ActivityCrashBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final Button button;

   @NonNull
   public final TextView textView;

   @NonNull
   public final TextView textView5;

   @NonNull
   public final TextView textView6;

   @NonNull
   public final TextView textView7;

   /**
    * The constructor is private, so instances come only from bind, which has already checked that
    * each view is non-null.
    */
   private ActivityCrashBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
         @NonNull TextView textView, @NonNull TextView textView5, @NonNull TextView textView6,
         @NonNull TextView textView7) {
      this.rootView = rootView;
      this.button = button;
      this.textView = textView;
      this.textView5 = textView5;
      this.textView6 = textView6;
      this.textView7 = textView7;
   }

   @Override
   @NonNull
   public ConstraintLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ActivityCrashBinding inflate(@NonNull LayoutInflater inflater) {
      // With no parent, the root's own layout_ attributes are not turned into layout params.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityCrashBinding inflate(@NonNull LayoutInflater inflater,
         @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is always false, so inflate returns the layout root itself and not the
      // parent. The parent is still passed so the root gets layout params from it.
      View root = inflater.inflate(R.layout.activity_crash, parent, false);
      if (attachToParent) {
         // A true attachToParent needs a non-null parent, since addView is called on it directly.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ActivityCrashBinding bind(@NonNull View rootView) {
      // Each lookup records its id first, so a missing view can be named in the error.
      int id;
      // break leaves the labelled block at the first null lookup, with id still holding that
      // view's id, and the views after it are not looked up.
      missingId: {
         id = R.id.button;
         Button button = ViewBindings.findChildViewById(rootView, id);
         if (button == null) {
            break missingId;
         }

         id = R.id.textView;
         TextView textView = ViewBindings.findChildViewById(rootView, id);
         if (textView == null) {
            break missingId;
         }

         id = R.id.textView5;
         TextView textView5 = ViewBindings.findChildViewById(rootView, id);
         if (textView5 == null) {
            break missingId;
         }

         id = R.id.textView6;
         TextView textView6 = ViewBindings.findChildViewById(rootView, id);
         if (textView6 == null) {
            break missingId;
         }

         id = R.id.textView7;
         TextView textView7 = ViewBindings.findChildViewById(rootView, id);
         if (textView7 == null) {
            break missingId;
         }

         // The cast throws ClassCastException if the given root is not a ConstraintLayout.
         return new ActivityCrashBinding((ConstraintLayout) rootView, button, textView, textView5,
             textView6, textView7);
      }
      // getResourceName turns the numeric id into its full resource name for the error message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
