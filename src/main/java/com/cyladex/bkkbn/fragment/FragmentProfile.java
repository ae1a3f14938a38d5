/*
 * Shows the signed-in user's stored profile: avatar, name, NIK, email, phone and job, all read
 * through SharedPreferenceManager. The text fields are filled once when the view is created and
 * again by updateUI on every resume, so values saved elsewhere appear when the user returns. Glide
 * loads the avatar only when an image URL is stored, crops it to a square sized from the screen
 * width and draws it as a circle.
 */
package com.cyladex.bkkbn.fragment;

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
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.irfan.util.AppUtility;

public class FragmentProfile extends Fragment {
    private View view;

    private ImageView mImageView;
    private TextView mTvName;
    private TextView mTvNIK;
    private TextView mTvEmail;
    private TextView mTvPhone;
    private TextView mTvJob;

    private static final int BITMAP_NEW_RESOLUTION = 800;

    public static final String TAG = "FragmentProfile";

    public static FragmentProfile newInstance() {

        return new FragmentProfile();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_fragment, container, false);

        initViewsAndSet();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on each resume, so the views are already bound here.
        updateUI();
    }


    private void updateUI(){
        String imageUrl = SharedPreferenceManager.getString(getContext(),ConstantValue.IMAGE_ID);
        // With no stored URL, the image view keeps whatever the layout gives it.
        if(imageUrl != null){
            int imageSize;

            {
                // Avatar size is half of the screen width
                Point screenSize = AppUtility.getScreenSize(getActivity());
                // Integer division first rounds the width down to a multiple of ten, e.g. 1080 px
                // gives 108 and then 540, and 1085 px also gives 540.
                imageSize = screenSize.x/10;
                imageSize=5*imageSize;
            }

            // Glide scales to imageSize by imageSize and center-crops, so the bitmap is square
            // before it is made circular.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .override(imageSize, imageSize);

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
    }

    /**
     * Binds every view from the inflated layout and fills the text fields once; updateUI later
     * overwrites them using the same stored keys.
     */
    private void initViewsAndSet() {
        mImageView = (ImageView) view.findViewById(R.id.fragIvUserAvatar);
        mTvName = (TextView) view.findViewById(R.id.fragProfTvName);
        mTvNIK = (TextView) view.findViewById(R.id.fragProfTvNIK);
        mTvEmail = (TextView) view.findViewById(R.id.fragProfTvEmail);
        mTvPhone = (TextView) view.findViewById(R.id.fragProfTvPhone);
        mTvJob = (TextView) view.findViewById(R.id.fragProfTvJob);

        mTvName.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.NAME_ID));
        mTvNIK.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.NIK_ID));
        mTvEmail.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.EMAIL_ID));
        mTvPhone.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.PHONE_ID));
        mTvJob.setText(SharedPreferenceManager.getString(getContext(), ConstantValue.JOB_ID));

    }
}
