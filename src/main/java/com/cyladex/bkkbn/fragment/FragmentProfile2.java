/*
 * Profile screen like FragmentProfile that also shows the app's version name, offers an edit
 * button and reports the user's name and NIK to Firebase Analytics. Views are bound and filled in
 * onCreateView, where a toast also shows the text returned by Utils.checkStorage. On every resume,
 * updateUI reloads the stored fields, the circular avatar and the version, then logs two
 * "user_info" events. The edit button opens EditProfileActivity, and when the user returns, the
 * resume refreshes the screen with whatever was saved.
 */
package com.cyladex.bkkbn.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.EditProfileActivity;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

public class FragmentProfile2 extends Fragment {
    private View view;

    private ImageView mImageView;
    private TextView mTvName;
    private TextView mTvNIK;
    private TextView mTvEmail;
    private TextView mTvPhone;
    private TextView mTvJob;
    private TextView mTvVersion;
    private ImageView edit_profile;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final int BITMAP_NEW_RESOLUTION = 800;

    public static final String TAG = "FragmentProfile";

    public static FragmentProfile2 newInstance() {

        return new FragmentProfile2();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment2, container, false);

        // Created before initViewsAndSet and before any resume, so the event methods called from
        // updateUI find it set.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        initViewsAndSet();

        Utils.showToast(getActivity(), Utils.checkStorage(), true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI(){
        String imageUrl = SharedPreferenceManager.getString(getContext(),ConstantValue.IMAGE_ID);
        // When no URL is stored, Glide is not called and the layout's image remains.
        if(imageUrl != null){
            int imageSize;

            {
                // Avatar size is half of the screen width
                Point screenSize = AppUtility.getScreenSize(getActivity());
                // Same sizing as FragmentProfile: for a width of 720 px, 720/10 is 72 and 5*72
                // gives 360, and a width of 725 also gives 360.
                imageSize = screenSize.x/10;
                imageSize=5*imageSize;
            }

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(imageSize, imageSize)
                    .placeholder(R.drawable.default_pp_img);

            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(options)
                    .into(new BitmapImageViewTarget(mImageView){
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            mImageView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        mTvName.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.NAME_ID));
        mTvNIK.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.NIK_ID));
        mTvEmail.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.EMAIL_ID));
        mTvPhone.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.PHONE_ID));
        mTvJob.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.JOB_ID));

        try {
            // The version name comes from this app's own package info; flags of 0 request no extra
            // data.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            mTvVersion.setText("Version : "+version);
        } catch (PackageManager.NameNotFoundException e) {
            mTvVersion.setVisibility(View.GONE);
        }

        // Both events are logged on every resume, not only once.
        userNameEvent();
        userIdEvent();
    }

    /**
     * Must run after the layout is inflated, since every view comes from it; updateUI later
     * refreshes the text using the same keys.
     */
    private void initViewsAndSet() {
        mImageView = (ImageView) view.findViewById(R.id.fragIvUserAvatar);
        edit_profile = (ImageView) view.findViewById(R.id.edit_profile);
        mTvName = (TextView) view.findViewById(R.id.fragProfTvName);
        mTvNIK = (TextView) view.findViewById(R.id.fragProfTvNIK);
        mTvEmail = (TextView) view.findViewById(R.id.fragProfTvEmail);
        mTvPhone = (TextView) view.findViewById(R.id.fragProfTvPhone);
        mTvJob = (TextView) view.findViewById(R.id.fragProfTvJob);
        mTvVersion = (TextView) view.findViewById(R.id.version_name);

        mTvName.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.NAME_ID));
        mTvNIK.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.NIK_ID));
        mTvEmail.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.EMAIL_ID));
        mTvPhone.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.PHONE_ID));
        mTvJob.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.JOB_ID));

        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FragmentProfile2.this.getActivity(), EditProfileActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Logs a "user_info" event with category "user_id". The Value parameter is the stored NIK.
     */
    public void userIdEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "user_id");
        bundle.putString("Value", SharedPreferenceManager.getString(getContext(), ConstantValue.NIK_ID));
        mFirebaseAnalytics.logEvent("user_info", bundle);
    }

    /**
     * Logs a "user_info" event with category "user_name". The Value parameter is the stored name.
     */
    public void userNameEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "user_name");
        bundle.putString("Value", SharedPreferenceManager.getString(getContext(), ConstantValue.NAME_ID));
        mFirebaseAnalytics.logEvent("user_info", bundle);
    }
}
