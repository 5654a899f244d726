/*
 * Feeds images to the banner widget: each item it receives as path is cast to BannerEntity, and
 * Glide loads that entity's pictureUrl into a plain ImageView created for each page.
 */
package com.norrorel.hezhisu.futuresciencepark.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrorel.hezhisu.futuresciencepark.bean.BannerEntity;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
  @Override
  public void displayImage(Context context, Object path, ImageView imageView) {
    BannerEntity banner = (BannerEntity) path;
    Glide.with(context).load(banner.pictureUrl).into(imageView);
  }

  @Override
  public ImageView createImageView(Context context) {
    return new ImageView(context);
  }
}
