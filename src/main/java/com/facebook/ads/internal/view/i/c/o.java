/*
 * Draws a thin horizontal progress bar that follows an attached a_2 by animating short stretches
 * from its reported position. a(player) stores the a_2 and registers four listeners on its event
 * bus. Two listeners re-read duration and position to animate the next stretch, one cancels the
 * running animation and one snaps progress to zero. b(player) unregisters them, and a() releases
 * the bar.
 */
package com.facebook.ads.internal.view.i.c;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.view.i.a_2;
import com.facebook.ads.internal.view.i.b.p;
import com.facebook.ads.internal.w.b.x;

import java.util.concurrent.atomic.AtomicInteger;

public class o extends RelativeLayout implements com.facebook.ads.internal.view.i.a.b {
   private static final int DEFAULT_HEIGHT;
   private ObjectAnimator animator;
   private ProgressBar progressBar;
   private com.facebook.ads.internal.o.f f = new p() {
      public void a(com.facebook.ads.internal.view.i.b.o event) {
         if(o.this.player != null) {
            o.this.animateProgress(o.this.player.getDuration(), o.this.player.getCurrentPositionInMillis());
         }

      }
   };
   private com.facebook.ads.internal.o.f g = new com.facebook.ads.internal.view.i.b.j() {
      public void a(com.facebook.ads.internal.view.i.b.i event) {
         o.this.cancelAnimation();
      }
   };
   private com.facebook.ads.internal.o.f h = new com.facebook.ads.internal.view.i.b.l() {
      public void a(com.facebook.ads.internal.view.i.b.k event) {
         if(o.this.player != null) {
            o.this.animateProgress(o.this.player.getDuration(), o.this.player.getCurrentPositionInMillis());
         }

      }
   };
   private com.facebook.ads.internal.o.f i = new com.facebook.ads.internal.view.i.b.d() {
      public void a(com.facebook.ads.internal.view.i.b.c event) {
         if(o.this.player != null) {
            o.this.resetProgress();
         }

      }
   };
   /**
    * Position the last animation started from; -1 lets a first event at position 0 animate.
    */
   private AtomicInteger lastStartPosition = new AtomicInteger(-1);
   private a_2 player;

   static {
      DEFAULT_HEIGHT = (int)(6 * x.b);
   }

   public o(Context context) {
      this(context, DEFAULT_HEIGHT, -12549889);
   }

   public o(Context context, int height, int color) {
      super(context);
      this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
      this.progressBar.setLayoutParams(params);
      this.setProgressBarColor(color);
      // Matches the 0..10000 scale animateProgress computes, so 10000 fills the bar.
      this.progressBar.setMax(10000);
      this.addView(this.progressBar);
   }

   // Progress is kept on a 0..10000 scale; animates at most 250 ms ahead of the current position.
   private void animateProgress(int duration, int position) {
      this.cancelAnimation();
      // Skips repeated or backward positions and keeps duration positive for the division.
      // Example: duration 4000 and position 3900 give start 9750, end position min(4150, 4000) =
      // 4000 and end progress 10000, animated over min(250, 100) = 100 ms. The long cast keeps
      // position * 10000 from overflowing int beyond about 214748 ms.
      if(this.lastStartPosition.get() < position && duration > position) {
         int startProgress = (int)((long)position * 10000 / duration);
         int endPosition = Math.min(position + 250, duration);
         int endProgress = (int)((long)endPosition * 10000 / duration);
         this.animator = ObjectAnimator.ofInt(this.progressBar, "progress", new int[]{startProgress, endProgress});
         this.animator.setDuration(Math.min(250, duration - position));
         this.animator.setInterpolator(new LinearInterpolator());
         this.animator.start();
         this.lastStartPosition.set(position);
      }

   }

   private void cancelAnimation() {
      if(this.animator != null) {
         this.animator.cancel();
         // Clearing the target drops the animator's reference to the bar before the field is
         // nulled.
         this.animator.setTarget(null);
         this.animator = null;
         this.progressBar.clearAnimation();
      }

   }

   private void resetProgress() {
      this.cancelAnimation();
      // A zero-length 0-to-0 animation puts progress at 0. Setting lastStartPosition to 0 then
      // keeps a later position-0 event from animating.
      this.animator = ObjectAnimator.ofInt(this.progressBar, "progress", new int[]{0, 0});
      this.animator.setDuration(0L);
      this.animator.setInterpolator(new LinearInterpolator());
      this.animator.start();
      this.lastStartPosition.set(0);
   }

   public void a(a_2 player) {
      this.player = player;
      // The f, h and i listeners ignore events while player is null, so player is set before
      // registering.
      player.getEventBus().a(new com.facebook.ads.internal.o.f[]{this.g, this.h, this.f, this.i});
   }

   public void b(a_2 player) {
      player.getEventBus().b(new com.facebook.ads.internal.o.f[]{this.f, this.h, this.g, this.i});
      this.player = null;
   }

   /**
    * After this, progressBar is null, so no further progress or color calls may reach this view.
    */
   public void a() {
      this.cancelAnimation();
      this.progressBar = null;
      this.player = null;
   }

   public void setProgressBarColor(int color) {
      ColorDrawable background = new ColorDrawable(0);
      ColorDrawable secondaryProgress = new ColorDrawable(0);
      // Background and secondary layers are transparent. The progress layer scales fully in width
      // and not in height (-1), so the level the ProgressBar sets widens the colored fill from the
      // start edge.
      LayerDrawable layers = new LayerDrawable(new Drawable[]{background, secondaryProgress, new ScaleDrawable(new ColorDrawable(color), Gravity.START, 1.0F, -1.0F)});
      layers.setId(0, android.R.id.background);
      layers.setId(1, android.R.id.secondaryProgress);
      layers.setId(2, android.R.id.progress);
      this.progressBar.setProgressDrawable(layers);
   }
}
