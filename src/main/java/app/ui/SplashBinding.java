package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fyber.fairbid.sdk.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import util.ViewFinder;

/**
 * View binding for R.layout.activity_splash.
 */
public final class SplashBinding {
    @NonNull
    private final ConstraintLayout rootView;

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
     * The layout constant is fully qualified because the R imported in this file is a different
     * class. The root is added to parent only when attachToParent is true, and parent must be
     * non-null then.
     */
    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.layout.activity_splash,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks image, loadingText and progressBar in that order and reports the first one absent.
     * The root is cast to ConstraintLayout only once all three are found.
     */
    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This lookup and progressBar use the imported R, while loadingText uses the app's R.
            // Each constant must equal the ID the layout assigns, or the lookup returns null.
            id = R.id.imageView;
            ImageView image = (ImageView) ViewFinder.findView(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.id.loadingText;
            TextView loadingText = (TextView) ViewFinder.findView(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            id = R.id.progressBar;
            LinearProgressIndicator progressBar = (LinearProgressIndicator) ViewFinder.findView(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new SplashBinding((ConstraintLayout) rootView, image, loadingText, progressBar);
        }

        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
