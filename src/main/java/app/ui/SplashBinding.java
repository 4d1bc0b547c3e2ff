/*
 * Binds the three views of the activity_splash layout: an image, a loading label and a linear
 * progress bar. inflate builds the tree, and bind checks each ID before casting the root to
 * ConstraintLayout.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R;

/**
 * View binding for R.layout.activity_splash.
 */
public final class SplashBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the ID imageView; the field name differs from the ID.
     */
    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final LinearProgressIndicator progressBar;

    private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
            @NonNull TextView loadingText, @NonNull LinearProgressIndicator progressBar) {
        this.rootView = rootView;
        this.image = image;
        this.loadingText = loadingText;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The root is added to parent only when attachToParent is true, and parent must be non-null
     * then.
     */
    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout parameters; attaching happens just
        // below.
        View root = inflater.inflate(R.layout.activity_splash,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        int id;
        // Three lookups, each breaking to the throw on null. id holds the last one tried, so the
        // message names the absent view.
        missingId: {
            id = R.id.imageView;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.loadingText;
            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            id = R.id.progressBar;
            LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // Reached only when all three views exist. The cast then throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new SplashBinding((ConstraintLayout) rootView, image, loadingText, progressBar);
        }

        // For example, a layout without loadingText gives a message ending in id/loadingText.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
