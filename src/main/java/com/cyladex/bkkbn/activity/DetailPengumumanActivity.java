package com.cyladex.bkkbn.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelNews;

/**
 * One announcement, opened with the Serializable extra "model_news": its title, image (hidden when
 * it has none) and content.
 */
public class DetailPengumumanActivity extends AppCompatActivity {

    private ImageView mIvImage;
    private TextView mTvTitle;
    private TextView mTvContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pengumuman);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        mIvImage = (ImageView) findViewById(R.id.ivDetailPengumuman);
        mTvTitle = (TextView) findViewById(R.id.tvJudulPengumuman);
        mTvContent = (TextView) findViewById(R.id.tvIsiPengumuman);

        ModelNews modelNews = (ModelNews) getIntent().getSerializableExtra("model_news");

        setTitle(modelNews.getTitle());
        mTvTitle.setText(modelNews.getTitle());
        mTvContent.setText(modelNews.getContent());

        String image = modelNews.getImage();
        if (image == null || image.isEmpty()) {
            mIvImage.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(image).into(mIvImage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
