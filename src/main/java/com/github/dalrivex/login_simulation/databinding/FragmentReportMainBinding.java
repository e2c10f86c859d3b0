/*
 * Wraps the fragment_report_main layout, a FrameLayout root with four Buttons and one TextView,
 * each held as a public final field. An instance comes from inflate or from bind called directly
 * on an existing view. inflate inflates the layout unattached, adds the root to the parent if
 * asked, and then calls bind. bind looks up the five views in a fixed order and stops at the first
 * missing one, reporting its resource name in a NullPointerException.
 */
package com.github.dalrivex.login_simulation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalrivex.login_simulation.R;

public final class FragmentReportMainBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final Button reportBili;

   @NonNull
   public final Button reportGithub;

   @NonNull
   public final Button reportHand;

   @NonNull
   public final Button reportQq;

   @NonNull
   public final TextView textView4;

   /**
    * Only bind calls this constructor, so every field is non-null once an instance exists.
    */
   private FragmentReportMainBinding(@NonNull FrameLayout rootView, @NonNull Button reportBili,
         @NonNull Button reportGithub, @NonNull Button reportHand, @NonNull Button reportQq,
         @NonNull TextView textView4) {
      this.rootView = rootView;
      this.reportBili = reportBili;
      this.reportGithub = reportGithub;
      this.reportHand = reportHand;
      this.reportQq = reportQq;
      this.textView4 = textView4;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static FragmentReportMainBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static FragmentReportMainBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false, so root is the inflated FrameLayout and not the parent.
      View root = inflater.inflate(R.layout.fragment_report_main, parent, false);
      if (attachToParent) {
         // A non-null parent is required when attachToParent is true.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static FragmentReportMainBinding bind(@NonNull View rootView) {
      // Each lookup records its id first, so a missing view can be named in the error.
      int id;
      // On break, id holds the id of the first view not found. For a layout missing both
      // report_hand and textView4, the error names report_hand, and textView4 is never looked up.
      missingId: {
         id = R.id.report_bili;
         Button reportBili = ViewBindings.findChildViewById(rootView, id);
         if (reportBili == null) {
            break missingId;
         }

         id = R.id.report_github;
         Button reportGithub = ViewBindings.findChildViewById(rootView, id);
         if (reportGithub == null) {
            break missingId;
         }

         id = R.id.report_hand;
         Button reportHand = ViewBindings.findChildViewById(rootView, id);
         if (reportHand == null) {
            break missingId;
         }

         id = R.id.report_qq;
         Button reportQq = ViewBindings.findChildViewById(rootView, id);
         if (reportQq == null) {
            break missingId;
         }

         id = R.id.textView4;
         TextView textView4 = ViewBindings.findChildViewById(rootView, id);
         if (textView4 == null) {
            break missingId;
         }

         // The cast throws ClassCastException if rootView is not a FrameLayout.
         return new FragmentReportMainBinding((FrameLayout) rootView, reportBili, reportGithub,
             reportHand, reportQq, textView4);
      }
      // Turns the failing numeric id into its resource name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
