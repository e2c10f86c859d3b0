/*
 * Wraps the fragment_log layout, a FrameLayout root holding a RecyclerView. Each inflate path
 * inflates without attaching, adds the root to the parent if asked, and then calls bind. bind
 * looks up logRecycleView by id and throws a NullPointerException naming that id if it is absent.
 */
package com.github.dalrivex.login_simulation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.dalrivex.login_simulation.R;

public final class FragmentLogBinding implements ViewBinding {
   @NonNull
   private final FrameLayout rootView;

   @NonNull
   public final RecyclerView logRecycleView;

   /**
    * The constructor is private, and bind creates instances only after its lookup has succeeded.
    */
   private FragmentLogBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView logRecycleView) {
      this.rootView = rootView;
      this.logRecycleView = logRecycleView;
   }

   @Override
   @NonNull
   public FrameLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflating with attachToRoot false keeps the returned view as the FrameLayout root, which
      // bind needs. The parent still supplies layout params.
      View root = inflater.inflate(R.layout.fragment_log, parent, false);
      if (attachToParent) {
         // With attachToParent true, the parent must be non-null.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static FragmentLogBinding bind(@NonNull View rootView) {
      // Each lookup records its id first, so a missing view can be named in the error.
      int id;
      missingId: {
         id = R.id.logRecycleView;
         // If findChildViewById returns null, the block is left and the id is reported below.
         RecyclerView logRecycleView = ViewBindings.findChildViewById(rootView, id);
         if (logRecycleView == null) {
            break missingId;
         }

         // A root that is not a FrameLayout makes this cast throw ClassCastException.
         return new FragmentLogBinding((FrameLayout) rootView, logRecycleView);
      }
      // This is reached only when the lookup failed, and id still holds R.id.logRecycleView.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
