/*
 * Binds the main screen's layout to fourteen typed view fields: a RelativeLayout root holding a
 * top bar, a connect image and label, and a native ad block. inflate builds the tree and hands it
 * to bind. bind looks up each child by ID in a fixed order and either returns a binding with every
 * field set or throws a NullPointerException naming the first missing ID. Every field is final and
 * required, so a layout that leaves out any of these views, the ad views included, cannot be bound
 * at all.
 */
package com.ralmerio.potato_lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralmerio.potato_lib.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public final class MainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView adAdvertiser;

    @NonNull
    public final TextView adAttribution;

    @NonNull
    public final TextView adBody;

    @NonNull
    public final Button adCallToAction;

    @NonNull
    public final TextView adHeadline;

    @NonNull
    public final ImageView adIcon;

    /**
     * MediaView and UnifiedNativeAdView come from the Google Mobile Ads formats package, so that
     * library is needed for this class to load.
     */
    @NonNull
    public final MediaView adMedia;

    @NonNull
    public final RatingBar adStars;

    /**
     * findViewById searches the whole tree under the root, so the other ad_ views are found
     * whether or not they sit inside this one.
     */
    @NonNull
    public final UnifiedNativeAdView adView;

    @NonNull
    public final FrameLayout flNativeAds;

    @NonNull
    public final ImageView imgBackHydra;

    @NonNull
    public final ImageView imgConnet;

    @NonNull
    public final RelativeLayout relativeTopBar;

    @NonNull
    public final TextView txtConect;

    /**
     * Private: only bind creates instances, and only after every lookup has succeeded, so no field
     * is ever null.
     */
    private MainBinding(@NonNull RelativeLayout rootView, @NonNull TextView adAdvertiser,
                        @NonNull TextView adAttribution, @NonNull TextView adBody,
                        @NonNull Button adCallToAction, @NonNull TextView adHeadline,
                        @NonNull ImageView adIcon, @NonNull MediaView adMedia,
                        @NonNull RatingBar adStars, @NonNull UnifiedNativeAdView adView,
                        @NonNull FrameLayout flNativeAds, @NonNull ImageView imgBackHydra,
                        @NonNull ImageView imgConnet, @NonNull RelativeLayout relativeTopBar,
                        @NonNull TextView txtConect) {
        this.rootView = rootView;
        this.adAdvertiser = adAdvertiser;
        this.adAttribution = adAttribution;
        this.adBody = adBody;
        this.adCallToAction = adCallToAction;
        this.adHeadline = adHeadline;
        this.adIcon = adIcon;
        this.adMedia = adMedia;
        this.adStars = adStars;
        this.adView = adView;
        this.flNativeAds = flNativeAds;
        this.imgBackHydra = imgBackHydra;
        this.imgConnet = imgConnet;
        this.relativeTopBar = relativeTopBar;
        this.txtConect = txtConect;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the view passed to bind, cast to RelativeLayout, which is the whole inflated
        // tree.
        return rootView;
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        // A shortcut with no parent: the root is not attached, and its XML layout attributes are
        // not turned into LayoutParams until it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // attachToParent true needs a non-null parent, because the root is added here after
        // inflation.
        View root = inflater.inflate(R.layout.main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Lookups run in the order the fields are declared, and id is overwritten before each one,
        // so a break leaves it on the failing view. For example, if only ad_stars is absent, the
        // first seven lookups pass and the eighth breaks with id set to the ad_stars ID.
        missingId: {
            id = R.id.ad_advertiser;
            TextView adAdvertiser = rootView.findViewById(id);
            if (adAdvertiser == null) {
                break missingId;
            }

            id = R.id.ad_attribution;
            TextView adAttribution = rootView.findViewById(id);
            if (adAttribution == null) {
                break missingId;
            }

            id = R.id.ad_body;
            TextView adBody = rootView.findViewById(id);
            if (adBody == null) {
                break missingId;
            }

            id = R.id.ad_call_to_action;
            Button adCallToAction = rootView.findViewById(id);
            if (adCallToAction == null) {
                break missingId;
            }

            id = R.id.ad_headline;
            TextView adHeadline = rootView.findViewById(id);
            if (adHeadline == null) {
                break missingId;
            }

            id = R.id.ad_icon;
            ImageView adIcon = rootView.findViewById(id);
            if (adIcon == null) {
                break missingId;
            }

            id = R.id.ad_media;
            // findViewById is generic, so its result goes straight into a MediaView variable; a
            // view of another type with this ID throws ClassCastException here instead of reaching
            // the null check.
            MediaView adMedia = rootView.findViewById(id);
            if (adMedia == null) {
                break missingId;
            }

            id = R.id.ad_stars;
            RatingBar adStars = rootView.findViewById(id);
            if (adStars == null) {
                break missingId;
            }

            id = R.id.ad_view;
            UnifiedNativeAdView adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.flNativeAds;
            FrameLayout flNativeAds = rootView.findViewById(id);
            if (flNativeAds == null) {
                break missingId;
            }

            id = R.id.img_back_hydra;
            ImageView imgBackHydra = rootView.findViewById(id);
            if (imgBackHydra == null) {
                break missingId;
            }

            id = R.id.img_connet;
            ImageView imgConnet = rootView.findViewById(id);
            if (imgConnet == null) {
                break missingId;
            }

            id = R.id.relativeTopBar;
            RelativeLayout relativeTopBar = rootView.findViewById(id);
            if (relativeTopBar == null) {
                break missingId;
            }

            id = R.id.txtConect;
            TextView txtConect = rootView.findViewById(id);
            if (txtConect == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups found a view; the root cast expects the
            // layout's top element to be a RelativeLayout.
            return new MainBinding((RelativeLayout) rootView, adAdvertiser,
                                                adAttribution, adBody, adCallToAction, adHeadline,
                                                adIcon, adMedia, adStars, adView, flNativeAds,
                                                imgBackHydra, imgConnet, relativeTopBar, txtConect);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the error
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
