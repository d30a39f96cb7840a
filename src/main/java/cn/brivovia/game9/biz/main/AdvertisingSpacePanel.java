/*
 * Home-page panel that shows a single advertisement: an image with HTML-formatted text, taken from
 * the first Adm of the home page data's actAd. When the panel's load state changes, it reads that
 * data from IndexPage, picks the ad, reports load state 2 or 5 and binds the views. Clicking the
 * panel then opens the ad's URL with tracking parameters added. The chosen adm and its stat info
 * are the state shared between binding and clicking.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.biz.main.common.ViewPanel;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Adm;
import cn.brivovia.game9.model.parcel.home.AdItem;
import cn.brivovia.game9.model.parcel.home.AdTextPic;
import cn.brivovia.game9.model.parcel.home.HomePageData;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.image.ImageLoader;

import org.json.JSONObject;

public class AdvertisingSpacePanel extends ViewPanel implements View.OnClickListener, MessageListener, cn.brivovia.game9.module.message.MessageListener {
    private RecyclingImageView adImage;
    private TextView adText;
    /**
     * Stays null until onLoadStateChanged finds an ad; onClick does nothing while it is null.
     */
    private Adm adm;
    private AdStatInfo statInfo;

    public AdvertisingSpacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    private void initView() {
        this.inflater.inflate(R.layout.home_page_advertising_space_panel, this);
        this.adImage = (RecyclingImageView)this.findViewById(R.id.advertising_image);
        this.adText = (TextView)this.findViewById(R.id.advertising_text);
        this.setOnClickListener(this);
    }

    @Override
    public boolean onMessage(Message message) {
        return true;
    }

    private void bindAd() {
        int size = (int)this.getResources().getDimension(R.dimen.home_page_advertising_space_height);
        // The image is requested at a square size equal to the panel's height dimension, with the
        // default icon as fallback.
        ImageLoader.loadImage(this.adImage, this.adm.imageUrl, size, size, 0.0F, R.drawable.default_icon_9u);
        this.adText.setText(Html.fromHtml(this.adm.adWord), TextView.BufferType.SPANNABLE);
        // onClick reuses the stat info built here, so the click is reported against the same
        // record as the show event.
        this.statInfo = AdStatInfo.createFromAdm(this.adm, "ad_show", "sy");
        this.addAdItem(this, AdItem.wrap(this.statInfo));
    }

    @Override
    public void onMessage(Message2 message) {
    }

    @Override
    public void onClick(View view) {
        if(this.adm != null) {
            String url = this.adm.url;
            // An ad without a URL does nothing on click: no stat is sent and no page opens.
            if(!TextUtils.isEmpty(url)) {
                StatHelper.sendStatFromGameNamed(this.statInfo, "ad_click");
                GameUtil.switchToPage((String)null, (JSONObject)null,
                        StatHelper.buildStatUrl(url, "sy", "qgltmllzq_all", this.adm.adpId, this.adm.admId));
            }

        }
    }

    @Override
    public void onLoadStateChanged(int state) {
        HomePageData data = IndexPage.getInstance().getHomePageData();
        AdTextPic adTextPic = null;
        if(data != null) {
            adTextPic = data.actAd;
        }

        if(this.hasAds(adTextPic)) {
            this.adm = (Adm)adTextPic.adms.get(0);
            // Only the first ad in the list is used, even when actAd holds several.
            this.updateDataLoadState(2, true);
            this.bindAd();
        } else {
            this.updateDataLoadState(5, true);
        }
    }

    private boolean hasAds(AdTextPic adTextPic) {
        return adTextPic != null && adTextPic.adms != null && adTextPic.adms.size() > 0;
    }

    @Override
    public void clearData() {
    }

    @Override
    public void load() {
    }

    @Override
    public void onPanelOffsetChanged(int offset) {
        super.onPanelOffsetChanged(offset);
    }

    @Override
    public void onScrollOffset(int offset) {
    }

    @Override
    public void recycle() {
    }
}
