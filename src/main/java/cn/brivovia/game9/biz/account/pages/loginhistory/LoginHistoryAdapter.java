/*
 * Binds a list of saved login accounts to the rows of a ListView, and turns taps on a row into
 * ResultListener callbacks. getView inflates or recycles a row and caches its child views in a
 * LoginHistoryViewHolder. It fills those views from the row's HashMap and stamps the row position
 * as the tag on the clear and content areas. LoginHistoryClearListener and
 * LoginHistoryContentListener read that tag and pass it to callback with actionCodes[0] or
 * actionCodes[1]. The caller then maps the code and position back to an entry in items.
 */
package cn.brivovia.game9.biz.account.pages.loginhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录历史adapter
 *
 */

public class LoginHistoryAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Each element is read as a HashMap keyed by Integer: key 1 holds the account name String, key
     * 2 the last game name String, and key 3 a Boolean selected flag.
     */
    private ArrayList items;//此adapter中使用的数据的集合
    /**
     * The two listener classes index this array directly, so it must hold both codes.
     */
    int[] actionCodes;//一个int型的数组，按顺序存放两个 actionCode(第一个是clearLayout的actionCode,第二个是contentLayout的actionCode)
    /**
     * Receives every row tap; the two listener classes in this package read it directly rather
     * than through a getter.
     */
    ResultListener callback;

    public  LoginHistoryAdapter(Context context, int[] actionCodes, ArrayList items,ResultListener callback) {
        this.context = context;
        this.actionCodes=actionCodes;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
        this.callback=callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Replaces the backing list without refreshing; the ListView redraws from the new list only
     * after notifyDataSetChanged is called.
     */
    public void setItems(ArrayList list){
        this.items = list;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginHistoryViewHolder holder = null;
        // Child lookups happen only for a freshly inflated row; a recycled row gets its holder
        // back from the view tag set in this branch.
        if (convertView == null) {
            holder = new LoginHistoryViewHolder();
            convertView = inflater.inflate(R.layout.account_login_history_list, null);
            holder.selectedImage=(ImageView) convertView.findViewById(R.id.account_login_history_selected_imageview);
            holder.accountName=(TextView) convertView.findViewById(R.id.account_login_histroy_account);
            holder.lastLoginGame=(TextView) convertView.findViewById(R.id.account_login_history_last_login_game);

            holder.clearImage=(ImageView) convertView.findViewById(R.id.account_login_history_clear_imageview);
            holder.clearLayout  =(LinearLayout) convertView.findViewById(R.id.account_login_history_clear_imageview_layout);
            holder.contentLayout=(LinearLayout) convertView.findViewById(R.id.account_login_history_content_layout);
            convertView.setTag(holder);
        } else {
            holder = (LoginHistoryViewHolder) convertView.getTag();
        }

        holder.selectedImage.setBackgroundResource(R.drawable.account_img_item_activepoint);//默认将选择前的图片设为有色图片
        // The stored Boolean picks the colored dot drawable for a selected account and a plain
        // white background otherwise.
        if((Boolean)((HashMap)items.get(position)).get(3)){
            holder.selectedImage.setBackgroundResource(R.drawable.account_img_item_activepoint);
        } else {
            holder.selectedImage.setBackgroundResource(R.color.white);
        }

        holder.accountName.setText((String)((HashMap)items.get(position)).get(1));

        //设置最近登录游戏
        String gameName=(String)((HashMap)items.get(position)).get(2);
        String lastLoginGameText="";
        // An empty game name shows 无 after the prefix instead of leaving the text blank.
        if(gameName.length()>0){
            lastLoginGameText="最近登录:"+gameName;
        }else{
            lastLoginGameText="最近登录:"+"无";
        }
        holder.lastLoginGame.setText(lastLoginGameText);


        // Tags are rewritten on every bind because a recycled row may now stand for another
        // position; the listeners report this tag, so it must match the data just bound.
        holder.clearLayout.setTag(position);
        holder.contentLayout.setTag(position);
        holder.clearLayout.setOnClickListener(new LoginHistoryClearListener(this));
        holder.contentLayout.setOnClickListener(new LoginHistoryContentListener(this));

        return convertView;
    }

}
