/*
 * Shows a picture with a toolbar back arrow. The toolbar title comes from the intent. The image is
 * a Base64 string read from shared preferences, decoded to bytes and then to a Bitmap. The up
 * arrow is handled in onOptionsItemSelected, which goes back.
 */
package com.cyladex.bkkbn.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.ImageView;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;

/**
 * Shows one picture full screen. The caller stores it Base64 (Utils.bitmapToString) under
 * ConstantValue.ENCODED_STRING_BITMAP and passes the toolbar title as the "label" extra.
 */
public class ShowImageActivity extends AppCompatActivity {

    private ImageView mIvShowImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Without the extra, the activity keeps its default title.
        String label = getIntent().getStringExtra("label");
        if (label != null) {
            setTitle(label);
        }

        mIvShowImage = (ImageView) findViewById(R.id.ivShowImage);

        // When nothing is stored under the key, the ImageView is left empty.
        String encodedBitmap = SharedPreferenceManager.getString(this, ConstantValue.ENCODED_STRING_BITMAP);
        if (encodedBitmap != null) {
            byte[] bytes = Base64.decode(encodedBitmap, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and
            // setImageBitmap(null) shows nothing rather than failing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mIvShowImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate arrives as android.R.id.home. Going back closes
            // this screen.
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
