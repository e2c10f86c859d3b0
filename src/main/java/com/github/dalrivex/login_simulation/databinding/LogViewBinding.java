/*
 * Wraps the log_view layout, a LinearLayout root containing a CardView, two Guidelines and the
 * TextViews textViewLevel, textViewMessage and textViewNumber. Both inflate overloads inflate the
 * layout without attaching it, add it to the parent only on request, and then pass it to bind.
 * bind resolves the six views in order and throws a NullPointerException naming the first one it
 * cannot find. A returned binding therefore always has every field set.
 */
package com.github.dalrivex.login_simulation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalrivex.login_simulation.R;

public final class LogViewBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final CardView cardView;

   @NonNull
   public final Guideline guideline4;

   @NonNull
   public final Guideline guideline5;

   @NonNull
   public final TextView textViewLevel;

   @NonNull
   public final TextView textViewMessage;

   @NonNull
   public final TextView textViewNumber;

   /**
    * The constructor is private, and bind makes instances only after all six lookups succeed.
    */
   private LogViewBinding(@NonNull LinearLayout rootView, @NonNull CardView cardView,
         @NonNull Guideline guideline4, @NonNull Guideline guideline5,
         @NonNull TextView textViewLevel, @NonNull TextView textViewMessage,
         @NonNull TextView textViewNumber) {
      this.rootView = rootView;
      this.cardView = cardView;
      this.guideline4 = guideline4;
      this.guideline5 = guideline5;
      this.textViewLevel = textViewLevel;
      this.textViewMessage = textViewMessage;
      this.textViewNumber = textViewNumber;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static LogViewBinding inflate(@NonNull LayoutInflater inflater) {
      // With no parent, the root's own layout_ attributes are not turned into layout params.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static LogViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
       boolean attachToParent) {
      // Inflating unattached returns the LinearLayout root itself, which bind casts. Passing
      // parent still lets inflate build layout params for the root.
      View root = inflater.inflate(R.layout.log_view, parent, false);
      if (attachToParent) {
         // A true attachToParent with a null parent fails here, since addView is called on parent.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static LogViewBinding bind(@NonNull View rootView) {
      // Each lookup records its id first, so a missing view can be named in the error.
      int id;
      // The Guidelines are required just like the visible views. If guideline4 is missing, id
      // stays R.id.guideline4, the error names it, and the views after it are never looked up.
      missingId: {
         id = R.id.cardView;
         CardView cardView = ViewBindings.findChildViewById(rootView, id);
         if (cardView == null) {
            break missingId;
         }

         id = R.id.guideline4;
         Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
         if (guideline4 == null) {
            break missingId;
         }

         id = R.id.guideline5;
         Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
         if (guideline5 == null) {
            break missingId;
         }

         id = R.id.textViewLevel;
         TextView textViewLevel = ViewBindings.findChildViewById(rootView, id);
         if (textViewLevel == null) {
            break missingId;
         }

         id = R.id.textViewMessage;
         TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
         if (textViewMessage == null) {
            break missingId;
         }

         id = R.id.textViewNumber;
         TextView textViewNumber = ViewBindings.findChildViewById(rootView, id);
         if (textViewNumber == null) {
            break missingId;
         }

         // The cast throws ClassCastException when rootView is not a LinearLayout.
         return new LogViewBinding((LinearLayout) rootView, cardView, guideline4, guideline5,
             textViewLevel, textViewMessage, textViewNumber);
      }
      // This is reached only through break, and id holds the id of the first missing view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
