/*
 * Holds typed references to the views of the activity_result layout. inflate builds the tree and
 * passes its root to bind. bind resolves each ID under that root in a fixed sequence and, only if
 * all are present, casts the root to ConstraintLayout and calls the private constructor. A failed
 * lookup ends with a NullPointerException naming the missing resource, so callers get either a
 * fully populated instance or none. Fields are final and set once, and several have names that
 * differ from their layout IDs.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R;

/**
 * View binding for R.layout.activity_result.
 */
public final class ResultBinding {
    /**
     * Private root kept for getRoot. bind casts it only after every lookup has passed, so a root
     * of the wrong type is detected last.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout animFrame;

    @NonNull
    public final FrameLayout backBtn;

    @NonNull
    public final FrameLayout bannerContainer;

    @NonNull
    public final ImageView dislikeBtn;

    @NonNull
    public final LinearLayout dislikeView;

    /**
     * Typed as plain View, so whatever class the divider2 element uses is accepted without a cast
     * failure.
     */
    @NonNull
    public final View divider;

    /**
     * Bound from the ID guideline2, not guideline. When editing the layout, search by ID rather
     * than by field name.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView imageView7;

    @NonNull
    public final TextView ip;

    @NonNull
    public final TextView latency;

    @NonNull
    public final ImageView likeBtn;

    @NonNull
    public final LinearLayout likeView;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final TextView location;

    @NonNull
    public final RelativeLayout mainView;

    /**
     * moreTime, speedBtn and timeLeft come from the IDs more_time, speed_btn and time_left.
     */
    @NonNull
    public final CardView moreTime;

    @NonNull
    public final CardView shareBtn;

    /**
     * The layout element must be a com.facebook.shimmer ShimmerFrameLayout or a subclass, or the
     * cast in bind's assignment fails.
     */
    @NonNull
    public final ShimmerFrameLayout shimmer;

    @NonNull
    public final CardView speedBtn;

    @NonNull
    public final TextView textView11;

    @NonNull
    public final TextView textView12;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView textView7;

    @NonNull
    public final TextView textView9;

    @NonNull
    public final TextView timeLeft;

    /**
     * If the layout swaps in another progress widget, the assignment in bind throws
     * ClassCastException.
     */
    @NonNull
    public final CircularProgressIndicator timerProg;

    /**
     * Only bind calls this, passing 28 arguments in declaration order. Many parameters share a
     * type, such as the six TextViews numbered 4 to 12. A swapped pair at the call would still
     * compile but bind the wrong views, so order must match exactly.
     */
    private ResultBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout animFrame,
            @NonNull FrameLayout backBtn, @NonNull FrameLayout bannerContainer,
            @NonNull ImageView dislikeBtn, @NonNull LinearLayout dislikeView,
            @NonNull View divider, @NonNull Guideline guideline, @NonNull ImageView imageView7,
            @NonNull TextView ip, @NonNull TextView latency, @NonNull ImageView likeBtn,
            @NonNull LinearLayout likeView, @NonNull LinearLayout linearLayout2,
            @NonNull TextView location, @NonNull RelativeLayout mainView,
            @NonNull CardView moreTime, @NonNull CardView shareBtn,
            @NonNull ShimmerFrameLayout shimmer, @NonNull CardView speedBtn,
            @NonNull TextView textView11, @NonNull TextView textView12, @NonNull TextView textView4,
            @NonNull TextView textView5, @NonNull TextView textView7, @NonNull TextView textView9,
            @NonNull TextView timeLeft, @NonNull CircularProgressIndicator timerProg) {
        this.rootView = rootView;
        this.animFrame = animFrame;
        this.backBtn = backBtn;
        this.bannerContainer = bannerContainer;
        this.dislikeBtn = dislikeBtn;
        this.dislikeView = dislikeView;
        this.divider = divider;
        this.guideline = guideline;
        this.imageView7 = imageView7;
        this.ip = ip;
        this.latency = latency;
        this.likeBtn = likeBtn;
        this.likeView = likeView;
        this.linearLayout2 = linearLayout2;
        this.location = location;
        this.mainView = mainView;
        this.moreTime = moreTime;
        this.shareBtn = shareBtn;
        this.shimmer = shimmer;
        this.speedBtn = speedBtn;
        this.textView11 = textView11;
        this.textView12 = textView12;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView7 = textView7;
        this.textView9 = textView9;
        this.timeLeft = timeLeft;
        this.timerProg = timerProg;
    }

    /**
     * Returns the ConstraintLayout at the top of the tree.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Builds the tree unattached, attaches it by hand when attachToParent is true, then binds it.
     * A null parent with attachToParent true fails at addView before any lookup.
     */
    @NonNull
    public static ResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets it supply layout parameters for the root
        // without adding it yet.
        View root = inflater.inflate(R.layout.activity_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up 27 required children in a fixed order and fails on the first absent one. A null
     * from ViewBindings counts as missing. Reordering the lookups changes which ID is reported when
     * several are missing, but not whether bind succeeds.
     */
    @NonNull
    public static ResultBinding bind(@NonNull View rootView) {
        // Declared outside the block so the throw can read it after a break. It is reassigned
        // before each lookup, so it always names the lookup that failed.
        int id;
        // Any break skips straight to the throw. Control cannot fall off the end of the block,
        // because its last statement returns.
        missingId: {
            id = R.id.animFrame;
            // The generic return type makes this assignment a cast. A view with the right ID but
            // the wrong class throws ClassCastException instead of taking the missing-view path.
            FrameLayout animFrame = ViewBindings.findChildViewById(rootView, id);
            if (animFrame == null) {
                break missingId;
            }

            id = R.id.backBtn;
            FrameLayout backBtn = ViewBindings.findChildViewById(rootView, id);
            if (backBtn == null) {
                break missingId;
            }

            id = R.id.bannerContainer;
            FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerContainer == null) {
                break missingId;
            }

            id = R.id.dislikeBtn;
            ImageView dislikeBtn = ViewBindings.findChildViewById(rootView, id);
            if (dislikeBtn == null) {
                break missingId;
            }

            id = R.id.dislikeView;
            LinearLayout dislikeView = ViewBindings.findChildViewById(rootView, id);
            if (dislikeView == null) {
                break missingId;
            }

            // Null here means no view with ID divider2 was found under rootView. No class check
            // can fail, since the target type is View.
            id = R.id.divider2;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.guideline2;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.imageView7;
            ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
            if (imageView7 == null) {
                break missingId;
            }

            id = R.id.ip;
            TextView ip = ViewBindings.findChildViewById(rootView, id);
            if (ip == null) {
                break missingId;
            }

            id = R.id.latency;
            TextView latency = ViewBindings.findChildViewById(rootView, id);
            if (latency == null) {
                break missingId;
            }

            id = R.id.likeBtn;
            ImageView likeBtn = ViewBindings.findChildViewById(rootView, id);
            if (likeBtn == null) {
                break missingId;
            }

            id = R.id.likeView;
            LinearLayout likeView = ViewBindings.findChildViewById(rootView, id);
            if (likeView == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.location;
            TextView location = ViewBindings.findChildViewById(rootView, id);
            if (location == null) {
                break missingId;
            }

            id = R.id.mainView;
            RelativeLayout mainView = ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }

            id = R.id.more_time;
            CardView moreTime = ViewBindings.findChildViewById(rootView, id);
            if (moreTime == null) {
                break missingId;
            }

            id = R.id.shareBtn;
            CardView shareBtn = ViewBindings.findChildViewById(rootView, id);
            if (shareBtn == null) {
                break missingId;
            }

            id = R.id.shimmer;
            ShimmerFrameLayout shimmer = ViewBindings.findChildViewById(rootView, id);
            if (shimmer == null) {
                break missingId;
            }

            id = R.id.speed_btn;
            CardView speedBtn = ViewBindings.findChildViewById(rootView, id);
            if (speedBtn == null) {
                break missingId;
            }

            // The numbered TextView IDs are looked up in the sequence 11, 12, 4, 5, 7, 9, the
            // string order of their names, not numeric order.
            id = R.id.textView11;
            TextView textView11 = ViewBindings.findChildViewById(rootView, id);
            if (textView11 == null) {
                break missingId;
            }

            id = R.id.textView12;
            TextView textView12 = ViewBindings.findChildViewById(rootView, id);
            if (textView12 == null) {
                break missingId;
            }

            id = R.id.textView4;
            TextView textView4 = ViewBindings.findChildViewById(rootView, id);
            if (textView4 == null) {
                break missingId;
            }

            id = R.id.textView5;
            TextView textView5 = ViewBindings.findChildViewById(rootView, id);
            if (textView5 == null) {
                break missingId;
            }

            id = R.id.textView7;
            TextView textView7 = ViewBindings.findChildViewById(rootView, id);
            if (textView7 == null) {
                break missingId;
            }

            id = R.id.textView9;
            TextView textView9 = ViewBindings.findChildViewById(rootView, id);
            if (textView9 == null) {
                break missingId;
            }

            id = R.id.time_left;
            TextView timeLeft = ViewBindings.findChildViewById(rootView, id);
            if (timeLeft == null) {
                break missingId;
            }

            id = R.id.timerProg;
            CircularProgressIndicator timerProg = ViewBindings.findChildViewById(rootView, id);
            if (timerProg == null) {
                break missingId;
            }

            // Reached only after all 27 lookups succeed. A root that is not a ConstraintLayout
            // then throws ClassCastException here, not the NullPointerException below. Example: a
            // LinearLayout root containing every required child fails at this cast.
            return new ResultBinding((ConstraintLayout) rootView, animFrame, backBtn, bannerContainer,
                    dislikeBtn, dislikeView, divider, guideline, imageView7, ip, latency, likeBtn,
                    likeView, linearLayout2, location, mainView, moreTime, shareBtn, shimmer, speedBtn,
                    textView11, textView12, textView4, textView5, textView7, textView9, timeLeft,
                    timerProg);
        }

        // getResourceName expands the recorded ID into its full resource name; if the time_left
        // lookup failed, the message ends in id/time_left.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
