/*
 * Lists TV live channels, each row showing a name, the current programme text, a video icon and a
 * thumbnail. Both constructors read the splash layout configuration from AppData to set model and
 * catListid, then pass the list to setList. catListid falls back to 2 when any level of the
 * configuration chain is missing. For each row, getExView hands one item to a ViewHolder, which
 * binds it and collapses the message line when there is no current programme.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.cloud.base.AppData;
import com.drabetro.cloud.base.AppImageUtils;
import com.drabetro.cloud.base.ImageOptionsUtils;
import com.drabetro.cloud.entities.SplashStartEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.StringUtils;

import java.util.List;

import org.cjyun.enshifabu.R;

public class TvLiveAdapter extends AdapterBase<TvLivesEntity.TvLiveItem> {

    private SplashStartEntity.Display.Layout.Model model;

    public TvLiveAdapter(Context context, List<TvLivesEntity.TvLiveItem> mList) {
        SplashStartEntity splash = AppData.getInstance().getSplashStartEntity(mContext);
        // model is null when splash, display or layout is missing; otherwise it takes whatever the
        // layout returns.
        model = (splash == null || splash.getDisplay() == null || splash.getDisplay().getLayout() == null)
                ? null
                : (splash.getDisplay().getLayout().getModel());
        // Each missing level falls back to 2. For example, a splash with a display but no layout
        // gives 2.
        catListid = (splash == null ? 2
                : (splash.getDisplay() == null ? 2
                : (splash.getDisplay().getLayout() == null ? 2
                : (splash.getDisplay().getLayout().getList() == null ? 2
                : (splash.getDisplay().getLayout().getList().getKey())))));
        setList(context, mList);
    }

    /**
     * This initializer runs before either constructor body even though it is declared after them,
     * so the value each constructor assigns wins.
     */
    private int catListid = 2;

    public TvLiveAdapter(Context context, List<TvLivesEntity.TvLiveItem> mList, int catListid) {
        SplashStartEntity splash = AppData.getInstance().getSplashStartEntity(mContext);
        model = (splash == null || splash.getDisplay() == null || splash.getDisplay().getLayout() == null)
                ? null
                : (splash.getDisplay().getLayout().getModel());
        // A caller value of 0 means "take it from the configuration"; any other value, such as 5,
        // is kept as given.
        this.catListid = catListid == 0 ? (splash == null ? 2
                : (splash.getDisplay() == null ? 2
                : (splash.getDisplay().getLayout() == null ? 2
                : (splash.getDisplay().getLayout().getList() == null ? 2
                : (splash.getDisplay().getLayout().getList().getKey()))))) : catListid;
        setList(context, mList);
    }

    @Override
    protected View getExView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHoler;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adp_tvlive, null);
            viewHoler = new ViewHolder(mContext, convertView);
            convertView.setTag(viewHoler);
        } else {
            viewHoler = (ViewHolder) convertView.getTag();
        }
        viewHoler.setData(mList.get(position));
        return convertView;
    }

    /**
     * Not static: setData reaches the adapter's mContext for the thumbnail and uses its own
     * context for the icon.
     */
    class ViewHolder {

        private ImageView adptv_iv;

        private TextView adptv_icon, adptv_title, adptv_msg;
        private Context context;

        public ViewHolder(Context context, View view) {
            initViewHolder(context, view);
        }

        private void initViewHolder(Context context, View view) {
            this.context = context;
            adptv_iv = (ImageView) view.findViewById(R.id.adptv_iv);
            adptv_icon = (TextView) view.findViewById(R.id.adptv_icon);
            adptv_title = (TextView) view.findViewById(R.id.adptv_title);
            adptv_msg = (TextView) view.findViewById(R.id.adptv_msg);
        }

        public void setData(TvLivesEntity.TvLiveItem item) {
            adptv_title.setText(item.getName());
            // An empty current playlist hides the message and centres the title vertically. The
            // other branch restores both, because a recycled row may have been collapsed before.
            if (StringUtils.isEmpty(item.getCurrent_playlist()))
                noMessage();
            else {
                adptv_msg.setVisibility(View.VISIBLE);
                adptv_title.setGravity(Gravity.NO_GRAVITY);
                adptv_msg.setText(item.getCurrent_playlist());
            }

            // The icon is rebound on every call, with the video glyph on a green colour.
            BgTool.setTextBgIcon(context, adptv_icon,
                    R.string.txicon_video,
                    R.color.color_49ab22);
            // If the thumbnail fails to load, the loadfail_default_bg drawable is shown in its
            // place.
            AppImageUtils.setNewsItemImage(mContext, item.getThumb(), adptv_iv, ImageOptionsUtils.getListOptions(1), R.drawable.loadfail_default_bg);

        }

        private void noMessage() {
            adptv_msg.setVisibility(View.GONE);
            adptv_title.setGravity(Gravity.CENTER_VERTICAL);
        }

    }

}
