/*
 * Holds typed references to the views of the activity_home layout, so callers can reach them
 * without their own ID lookups. inflate builds the view tree from the layout and hands its root to
 * bind. bind resolves twenty child IDs under that root one after another and passes the results to
 * the private constructor. The caller gets either a fully populated instance or an exception
 * naming the first absent view. Every field is final and set once, and getRoot returns the same
 * root object that is also exposed as drawer.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R;

/**
 * View binding for R.layout.activity_home.
 */
public final class HomeBinding {
    /**
     * Root of the bound tree, kept private and reached through getRoot. It is the same object as
     * drawer, because bind passes the one cast root for both.
     */
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final FrameLayout bigNativeFrame;

    @NonNull
    public final FrameLayout connectBtn;

    @NonNull
    public final ImageView countryImage;

    @NonNull
    public final TextView countryName;

    /**
     * Not looked up by ID: bind fills it with the root view itself, so drawer == getRoot() holds
     * for every instance.
     */
    @NonNull
    public final DrawerLayout drawer;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final Guideline guideline7;

    @NonNull
    public final Guideline guideline8;

    @NonNull
    public final ImageView imageBtn;

    @NonNull
    public final ImageView menuBtn;

    /**
     * Bound from the nav_view ID. The fields for personal_ad, status_img and status_text are
     * likewise camel-cased versions of their IDs.
     */
    @NonNull
    public final NavigationView navView;

    @NonNull
    public final Button pAdButton;

    @NonNull
    public final TextView pAdDesc;

    @NonNull
    public final ImageView pAdImage;

    @NonNull
    public final TextView pAdTitle;

    @NonNull
    public final CardView personalAd;

    @NonNull
    public final CardView serversBtn;

    @NonNull
    public final ImageView shareBtn;

    @NonNull
    public final CardView status;

    @NonNull
    public final ImageView statusImg;

    @NonNull
    public final TextView statusText;

    /**
     * Private, so instances come only from bind, which has already rejected any null view. The
     * constructor checks nothing and stores each argument as given.
     */
    private HomeBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout bigNativeFrame,
            @NonNull FrameLayout connectBtn, @NonNull ImageView countryImage,
            @NonNull TextView countryName, @NonNull DrawerLayout drawer,
            @NonNull Guideline guideline, @NonNull Guideline guideline7,
            @NonNull Guideline guideline8, @NonNull ImageView imageBtn, @NonNull ImageView menuBtn,
            @NonNull NavigationView navView, @NonNull Button pAdButton, @NonNull TextView pAdDesc,
            @NonNull ImageView pAdImage, @NonNull TextView pAdTitle, @NonNull CardView personalAd,
            @NonNull CardView serversBtn, @NonNull ImageView shareBtn, @NonNull CardView status,
            @NonNull ImageView statusImg, @NonNull TextView statusText) {
        this.rootView = rootView;
        this.bigNativeFrame = bigNativeFrame;
        this.connectBtn = connectBtn;
        this.countryImage = countryImage;
        this.countryName = countryName;
        this.drawer = drawer;
        this.guideline = guideline;
        this.guideline7 = guideline7;
        this.guideline8 = guideline8;
        this.imageBtn = imageBtn;
        this.menuBtn = menuBtn;
        this.navView = navView;
        this.pAdButton = pAdButton;
        this.pAdDesc = pAdDesc;
        this.pAdImage = pAdImage;
        this.pAdTitle = pAdTitle;
        this.personalAd = personalAd;
        this.serversBtn = serversBtn;
        this.shareBtn = shareBtn;
        this.status = status;
        this.statusImg = statusImg;
        this.statusText = statusText;
    }

    /**
     * Returns the DrawerLayout at the top of the inflated tree.
     */
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false, so parent, when given, only supplies layout parameters,
     * then adds the root by hand if asked. With attachToParent true and parent null,
     * parent.addView throws a NullPointerException before bind runs. Example: inflate(inflater,
     * null, false) gives an unattached tree whose root layout parameters from the XML are not
     * applied.
     */
    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        // Attaching here rather than through the inflater keeps root as the inflated view.
        // inflater.inflate with attachToRoot true would return parent instead, and bind would then
        // search from the wrong view.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required child of rootView in a fixed order and stops at the first one that is
     * absent. A null from ViewBindings counts as missing. rootView must be the DrawerLayout at the
     * root of activity_home.
     */
    @NonNull
    public static HomeBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so the throw can still read it after a break. Each
        // assignment comes before its lookup, so after a break it holds the ID that was not found.
        int id;
        // Labeled block used as a forward jump: any missing view breaks out to the throw below,
        // and only a full run reaches the return inside.
        missingId: {
            id = R.id.bigNativeFrame;
            // findChildViewById is generic, so this assignment casts the found view. A view with
            // this ID but an unrelated class throws ClassCastException here instead of being
            // reported as missing.
            FrameLayout bigNativeFrame = ViewBindings.findChildViewById(rootView, id);
            if (bigNativeFrame == null) {
                break missingId;
            }

            id = R.id.connectBtn;
            FrameLayout connectBtn = ViewBindings.findChildViewById(rootView, id);
            if (connectBtn == null) {
                break missingId;
            }

            id = R.id.countryImage;
            ImageView countryImage = ViewBindings.findChildViewById(rootView, id);
            if (countryImage == null) {
                break missingId;
            }

            id = R.id.countryName;
            TextView countryName = ViewBindings.findChildViewById(rootView, id);
            if (countryName == null) {
                break missingId;
            }

            // The root is cast instead of looked up. If rootView is not a DrawerLayout, this
            // throws ClassCastException, but only after the first four lookups succeed; a missing
            // view among those four is reported first.
            DrawerLayout drawer = (DrawerLayout) rootView;

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.guideline7;
            Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
            if (guideline7 == null) {
                break missingId;
            }

            id = R.id.guideline8;
            Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
            if (guideline8 == null) {
                break missingId;
            }

            id = R.id.imageBtn;
            ImageView imageBtn = ViewBindings.findChildViewById(rootView, id);
            if (imageBtn == null) {
                break missingId;
            }

            id = R.id.menuBtn;
            ImageView menuBtn = ViewBindings.findChildViewById(rootView, id);
            if (menuBtn == null) {
                break missingId;
            }

            // The ID name nav_view differs from the field navView. The error message prints the
            // resource name, so it would show nav_view.
            id = R.id.nav_view;
            NavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) {
                break missingId;
            }

            id = R.id.pAdButton;
            Button pAdButton = ViewBindings.findChildViewById(rootView, id);
            if (pAdButton == null) {
                break missingId;
            }

            id = R.id.pAdDesc;
            TextView pAdDesc = ViewBindings.findChildViewById(rootView, id);
            if (pAdDesc == null) {
                break missingId;
            }

            id = R.id.pAdImage;
            ImageView pAdImage = ViewBindings.findChildViewById(rootView, id);
            if (pAdImage == null) {
                break missingId;
            }

            id = R.id.pAdTitle;
            TextView pAdTitle = ViewBindings.findChildViewById(rootView, id);
            if (pAdTitle == null) {
                break missingId;
            }

            id = R.id.personal_ad;
            CardView personalAd = ViewBindings.findChildViewById(rootView, id);
            if (personalAd == null) {
                break missingId;
            }

            id = R.id.serversBtn;
            CardView serversBtn = ViewBindings.findChildViewById(rootView, id);
            if (serversBtn == null) {
                break missingId;
            }

            id = R.id.shareBtn;
            ImageView shareBtn = ViewBindings.findChildViewById(rootView, id);
            if (shareBtn == null) {
                break missingId;
            }

            id = R.id.status;
            CardView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.status_img;
            ImageView statusImg = ViewBindings.findChildViewById(rootView, id);
            if (statusImg == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // drawer is passed twice, once as the private root and once as the public drawer
            // field.
            return new HomeBinding(drawer, bigNativeFrame, connectBtn, countryImage,
                    countryName, drawer, guideline, guideline7, guideline8, imageBtn, menuBtn, navView,
                    pAdButton, pAdDesc, pAdImage, pAdTitle, personalAd, serversBtn, shareBtn, status,
                    statusImg, statusText);
        }

        // A NullPointerException is thrown on purpose to signal an absent required view, not a
        // dereference. getResourceName turns the integer ID into its full resource name; a missing
        // status_text, for example, gives a message ending in id/status_text.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
