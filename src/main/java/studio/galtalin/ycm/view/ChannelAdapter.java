/*
 * Binds channel statistics to recycler rows, gives each row a popup for removal and for either
 * refresh or a notification-settings dialog, and filters rows by dead or live state. The displayed
 * rows live in items, which mirrors cachedItems. setItems replaces both lists, addItem appends to
 * both and to filteredItems, and onItemRemoved deletes one entry and then rebuilds through
 * setItems. While a dead or live filter is active, getFilter keeps a full snapshot in
 * filteredItems, because publishResults feeds the filtered list back through setItems and so
 * overwrites cachedItems. User actions reach the host only through ChannelActionListener. The
 * dialog's OK path also writes the new settings into the ChannelItem at the captured position and
 * redraws that row.
 */
package studio.galtalin.ycm.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import studio.galtalin.ycm.R;
import studio.galtalin.ycm.api.model.ChannelItem;
import studio.galtalin.ycm.comment.CommentInfo;
import studio.galtalin.ycm.comment.Countable;
import studio.galtalin.ycm.util.AppUtils;
import studio.galtalin.ycm.util.DrawableUtils;
import studio.galtalin.ycm.util.Logger;

/**
 * Rows are Countable values. Only CommentInfo rows are drawn, and only ChannelItem rows take
 * settings back from the dialog.
 */
public class ChannelAdapter extends BaseRecyclerAdapter<Countable> implements Filterable {
    private static final String TAG = "ChannelAdapter";
    /**
     * Snapshot of the unfiltered rows. getFilter copies it from cachedItems when no filter is
     * active and keeps it while one is, so a reset can restore every row. addItem and
     * onItemRemoved keep it in step.
     */
    List<Countable> filteredItems;
    int headerCount = 0;
    /**
     * Must be non-null, because every popup and dialog action calls it directly.
     */
    ChannelActionListener listener;
    /**
     * Set by a dead or live filtering pass and cleared by a reset pass. getFilter reads it to
     * decide whether to take a new snapshot.
     */
    private boolean filtering = false;
    /**
     * Source of the inflater for the row popups and the context handed to the settings dialog.
     */
    private Context context;

    /**
     * clickListener goes to the base adapter, while listener receives the popup and dialog
     * actions.
     */
    public ChannelAdapter(Context context, OnItemClickListener clickListener, ChannelActionListener listener) {
        super(clickListener);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds and shows the notification-settings dialog for one channel. notifySetting needs three
     * entries in this order: new-video flag, subscriber threshold, view threshold. A null or "-1"
     * entry means off. The chosen values go to onNotifySettingsChanged and into the row's
     * ChannelItem.
     */
    private void showChannelDialog(Context context, String urlImage, String id, String title, BigInteger subNum, BigInteger viewNum, String[] notifySetting,
                                   int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.notify_dialog, null);
        TextView channelName = view.findViewById(R.id.channel_name);
        TextView realSub = view.findViewById(R.id.real_sub);
        TextView realView = view.findViewById(R.id.real_view);
        EditText edtSub = view.findViewById(R.id.edt_sub);
        EditText edtView = view.findViewById(R.id.edt_view);
        final CheckBox cbSub = view.findViewById(R.id.cbSub);
        final CheckBox cbView = view.findViewById(R.id.cbView);
        final CheckBox cbVideo = view.findViewById(R.id.cb_video);
        ImageView imgThumbnail = view.findViewById(R.id.thumbnail);
        // A failed thumbnail load shows error_image instead.
        Picasso.get()
                .load(urlImage)
                .error(R.drawable.error_image)
                .into(imgThumbnail);

        TextView btnCancel = view.findViewById(R.id.cancel);
        TextView btnOk = view.findViewById(R.id.ok);

        /** control visibility of edittext according to checkbox**/
        cbSub.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE rather than GONE keeps the field's space, so the dialog layout does
                // not shift when the box is toggled.
                edtSub.setVisibility((isChecked) ? View.VISIBLE : View.INVISIBLE);
            }
        });
        cbView.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edtView.setVisibility((isChecked) ? View.VISIBLE : View.INVISIBLE);
            }
        });
        /** -- END -- **/

        //set previous notify setting and edittext for that setting;
        if (notifySetting[1] != null && !notifySetting[1].equalsIgnoreCase("-1")) {
            edtSub.setText(notifySetting[1]);
            // The change listeners are attached above first, so checking the box here also makes
            // the matching field visible.
            cbSub.setChecked(true);
        }
        if (notifySetting[2] != null && !notifySetting[2].equalsIgnoreCase("-1")) {
            edtView.setText(notifySetting[2]);
            cbView.setChecked(true);
        }
        // Any stored video flag other than null or "-1" counts as on.
        if (notifySetting[0] != null && !notifySetting[0].equalsIgnoreCase("-1")) {
            cbVideo.setChecked(true);
        }

        channelName.setText(title);
        realSub.setText(AppUtils.formatWithSeparators(subNum));
        realView.setText(AppUtils.formatWithSeparators(viewNum));
        //display dialog
        builder.setView(view);
        final Dialog dialog = builder.create();
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving. The dismiss listener below still reports
                // onDialogDismissed.
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh array in the same three-slot order as the input, with "-1" for each
                // setting that is off. Example: video checked, subscribers checked with "1000" and
                // views unchecked gives {"1", "1000", "-1"}.
                String[] notifySetting = new String[3];
                if (cbVideo.isChecked()) {
                    notifySetting[0] = "1";
                } else {
                    notifySetting[0] = "-1";
                }
                // A checked box with an empty field still saves "-1", so an enabled threshold
                // always carries a value.
                if (cbSub.isChecked() && !edtSub.getText().toString().equalsIgnoreCase("")) {
                    notifySetting[1] = edtSub.getText().toString();
                } else {
                    notifySetting[1] = "-1";
                }
                if (cbView.isChecked() && !edtView.getText().toString().equalsIgnoreCase("")) {
                    notifySetting[2] = edtView.getText().toString();
                } else {
                    notifySetting[2] = "-1";
                }
                // The host is told before the local item is touched, so it receives the new
                // settings even when the row at position is not a ChannelItem.
                listener.onNotifySettingsChanged(id, notifySetting, position);
                // The settings are written back only when the row is a ChannelItem.
                // notifyItemChanged then rebinds that row so its notify icon reflects them.
                Countable c = items.get(position);
                if (!(c instanceof ChannelItem)) return;
                ChannelItem channelItem = (ChannelItem) c;
                channelItem.setNotifyNewVideo(notifySetting[0]);
                channelItem.setNotifySub(notifySetting[1]);
                channelItem.setNotifyView(notifySetting[2]);
                notifyItemChanged(position);
                dialog.dismiss();
            }
        });
        // Fires whichever way the dialog closes, including through both buttons above.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDialogDismissed();
            }
        });

    }


    @Override
    public int getItemViewType(int position) {
        // The row's count() doubles as the view type. newViewHolder and getItemLayout ignore it,
        // so every type gets the same holder and layout.
        return items.get(position).count();
    }

    @Override
    protected BaseViewHolder<Countable> newViewHolder(View itemView, int viewType) {
        return new ChannelViewHolder(itemView);
    }

    @Override
    public void setItems(List<? extends Countable> data) {
        Log.d("dung", "setData leng :" + data.size());
        // Empty input with an existing cache clears both lists, reports removal of the old row
        // count and then a full refresh.
        if ((data == null || data.isEmpty()) && cachedItems != null) {
            final int oldSize = items.size();
            cachedItems.clear();
            items.clear();
            notifyItemRangeRemoved(0, oldSize);
            notifyDataSetChanged();
            return;
        }
        // A new cache is seeded from data but cleared just below, so it ends up holding data only
        // once.
        if (cachedItems == null)
            cachedItems = new ArrayList<>(data);
        if (items == null)
            items = new ArrayList<>();
        // Both lists are cleared before copying, so data must not be items or cachedItems itself.
        // Callers therefore pass a fresh list.
        items.clear();
        cachedItems.clear();
        notifyDataSetChanged();

        for (int i = 0; i < data.size(); i++) {
            items.add(data.get(i));
        }
        cachedItems.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Appends one row to the end of the display and to all three lists, and ignores null. With 4
     * rows shown, the new one goes in at position 4 and only that row is announced.
     */
    @Override
    public void addItem(Countable data) {
        if (data == null) {
            return;
        }
        if (cachedItems == null)
            cachedItems = new ArrayList<>();
        if (items == null)
            items = new ArrayList<>();
        if (filteredItems == null)
            filteredItems = new ArrayList<>();
        cachedItems.add(data);
        // Also added to the snapshot, so an item added during filtering survives a later reset.
        filteredItems.add(data);
        int insertPosition = items.size();
        items.add(data);
        notifyItemRangeInserted(insertPosition, 1);
    }

    /**
     * The list has no extra rows, so the adapter position is the position in the data list.
     */
    @Override
    public void onItemRemoved(int adapterPosition) {
        // Nothing can be removed before the first setItems or addItem.
        if (cachedItems == null) return;
        final int dataPosition = adapterPosition;
        Log.d("dung", "remove data position : " + dataPosition);
        // Precondition: the position indexes cachedItems and the entry there is a CommentInfo. Its
        // id is used to find the same row in the snapshot.
        String name = ((CommentInfo) cachedItems.get(dataPosition)).getId();
        Log.d("dung", "remove name :" + name);
        if (filteredItems != null) {
            int filterDataPosition;
            for (filterDataPosition = 0; filterDataPosition < filteredItems.size(); filterDataPosition++) {
                // Null snapshot entries are skipped, and only the first entry with a matching id
                // is dropped.
                if (filteredItems.get(filterDataPosition) == null) {
                    continue;
                }
                if (((CommentInfo) filteredItems.get(filterDataPosition)).getId() == name) {
                    filteredItems.remove(filterDataPosition);
                    break;
                }
            }
        }
        cachedItems.remove(dataPosition);
        isLoading = true;

        Log.d("dung", "data leng : " + cachedItems.size());
        // setItems below rebuilds items from cachedItems, so afterwards the display always matches
        // cachedItems.
        items.remove(adapterPosition);
        // Copied first, because setItems clears cachedItems before reading from its argument.
        ArrayList<Countable> data = new ArrayList<>();
        data.addAll(cachedItems);
        setItems(data);
    }


    @Override
    boolean isPlaceholder(int position) {
        return false;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.channel_info_layout;
    }

    /**
     * Returns null when nothing is cached and no filter is active, so callers must check. "dead"
     * keeps dead rows, "live" keeps the others, and anything else restores the full snapshot.
     */
    @Override
    public Filter getFilter() {
        // A snapshot is taken only in the unfiltered state. While a filter is active, cachedItems
        // holds just the filtered rows, so the existing snapshot is reused.
        if (!filtering) {
            if (cachedItems == null || cachedItems.size() == 0) return null;
            filteredItems = new ArrayList<>(cachedItems);
        }
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filters the snapshot rather than cachedItems, so switching straight from dead to
                // live still sees every row.
                List<Countable> filtered = new ArrayList<>();
                FilterResults result = new FilterResults();
                // String.valueOf turns a null constraint into "null", which falls through to the
                // reset branch.
                String cons = String.valueOf(constraint);
                if (cons.equalsIgnoreCase("dead")) {
                    filtering = true;
                    // Both the dead and live filters drop any entry that is not a CommentInfo.
                    // Example: a snapshot of 5 rows with 2 dead yields 2 rows for dead and 3 for
                    // live.
                    for (Countable item : filteredItems) {
                        if (item instanceof CommentInfo) {
                            if (((CommentInfo) item).isDead())
                                filtered.add(item);
                        }
                    }
                    result.count = filtered.size();
                    result.values = filtered;
                    return result;
                } else if (cons.equalsIgnoreCase("live")) {
                    filtering = true;
                    for (Countable item : filteredItems) {
                        if (item instanceof CommentInfo) {
                            if (!((CommentInfo) item).isDead())
                                filtered.add(item);
                        }
                    }
                    result.count = filtered.size();
                    result.values = filtered;
                    return result;
                } else {
                    // Any other text, including an empty constraint, ends filtering and restores
                    // every snapshot row.
                    filtering = false;
                    result.count = filteredItems.size();
                    // A copy, so the snapshot itself is never the list handed to setItems.
                    result.values = new ArrayList<Countable>(filteredItems);
                    return result;
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result goes through setItems, which makes it the new cachedItems as well as
                // the display.
                if (results != null) {
                    setItems((List<Countable>) results.values);
                }
            }
        };
    }

    /**
     * Holds the view lookups for one channel row and, on each bind, refills them and installs a
     * new options-button handler.
     */
    private class ChannelViewHolder extends BaseViewHolder<Countable> {
        private TextView channelName, totalPlaylists, totalVideos, totalViews, totalSubscribers,
                subIncrease, viewIncrease, joinDate, errorMessage, name;
        private ImageView channelThumbnail, optionsButton;
        private View errorLayout;
        private LinearLayout notifyImage;

        public ChannelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews() {
            super.initViews();
            channelName = itemView.findViewById(R.id.channel_name);
            channelThumbnail = itemView.findViewById(R.id.channel_thumbnail);
            totalPlaylists = itemView.findViewById(R.id.channel_total_playlist);
            totalVideos = itemView.findViewById(R.id.channel_total_videos);
            totalViews = itemView.findViewById(R.id.channel_total_views);
            totalSubscribers = itemView.findViewById(R.id.channel_total_sub);
            viewIncrease = itemView.findViewById(R.id.channel_view_increase);
            subIncrease = itemView.findViewById(R.id.channel_sub_increase);
            joinDate = itemView.findViewById(R.id.channel_join_date);
            optionsButton = itemView.findViewById(R.id.channel_options);
            errorLayout = itemView.findViewById(R.id.layout_error_msg);
            errorMessage = itemView.findViewById(R.id.error_message);
            name = itemView.findViewById(R.id.name);
            notifyImage = itemView.findViewById(R.id.notify_img);

        }

        /**
         * Items that are not CommentInfo are ignored. getNotifyNewVideo, getNotifySub and
         * getNotifyView hold the three notification settings, in the order showChannelDialog
         * expects.
         */
        @Override
        protected void bind(Countable data, final int position) {
            if (!(data instanceof CommentInfo)) return;
            final CommentInfo info = (CommentInfo) data;
            Logger.logDebug(TAG, "populateData>>data: " + info.toString());
            String notifyVideo = info.getNotifyNewVideo();
            String notifySub = info.getNotifySub();
            String notifyView = info.getNotifyView();
            // Built before super.bind and captured by the settings-dialog handler, so the dialog
            // opens with the values current at this bind.
            final String[] notifySetting = new String[3];
            notifySetting[0] = notifyVideo;
            notifySetting[1] = notifySub;
            notifySetting[2] = notifyView;
            super.bind(info, position);
            // Dead rows show the error layout with the status text (getStatus) as
            // the message, and their popup's refresh item calls onRefreshChannel instead of
            // opening the settings dialog.
            if (info.isDead()) {
                Log.d("dung", "dead");
                // Holders are recycled, so each branch sets the visibility and tint it needs. The
                // live branch below hides errorLayout again.
                errorLayout.setVisibility(View.VISIBLE);
                errorMessage.setText(info.getStatus());
                name.setText(info.getTitle());
                notifyImage.setVisibility(View.GONE);
                optionsButton.setColorFilter(Color.WHITE);
                // Replaced on every bind, so a recycled button never keeps the other branch's
                // handler.
                optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        LayoutInflater layoutInflater
                                = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = layoutInflater.inflate(R.layout.option_popup, null);
                        final PopupWindow popupWindow = new PopupWindow(
                                popupView,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                        LinearLayout remove = popupView.findViewById(R.id.renove_channel);
                        LinearLayout refresh = popupView.findViewById(R.id.refresh_channel);
                        remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getAdapterPosition is read at click time, so the index reflects
                                // any moves since the row was bound.
                                listener.onRemoveChannel(getAdapterPosition());
                                popupWindow.dismiss();
                            }
                        });
                        refresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onRefreshChannel(getAdapterPosition());
                                popupWindow.dismiss();
                            }
                        });
                        // An outside-touchable popup with a background drawable closes when the
                        // user touches outside it.
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setTouchable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        // setElevation requires API 21. The gravity form of showAsDropDown sits
                        // inside the same check, and older devices use plain anchor placement.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            popupWindow.setElevation(5.0f);
                            popupWindow.showAsDropDown(v, 0, 0, Gravity.LEFT);

                        } else {
                            popupWindow.showAsDropDown(v, 0,
                                    0);
                        }
                    }
                });
                // Dead rows skip all the statistics binding below.
                return;
            }
            errorLayout.setVisibility(View.GONE);
            // Live rows get a dark tint at alpha 28 of 255, about 11% opacity, in place of the
            // white used on dead rows.
            optionsButton.setColorFilter(Color.argb(28, 28, 28, 28));
            // The notify icon shows only when all three settings are non-null and at least one is
            // not "-1". Example: {"-1", "500", "-1"} shows it, while three "-1" values or any null
            // hide it.
            if (notifySub == null || notifyVideo == null || notifyView == null ||
                    (notifyVideo.equalsIgnoreCase("-1") && notifySub.equalsIgnoreCase("-1") && notifyView.equalsIgnoreCase("-1"))) {
                notifyImage.setVisibility(View.GONE);
            } else {
                notifyImage.setVisibility(View.VISIBLE);
            }
            channelName.setText(String.valueOf(info.getTitle()));
            Picasso.get()
                    .load(info.getThumbnailUrl())
                    .error(R.drawable.error_image)
                    .into(channelThumbnail);
            // The playlist figure is count(), the same value getItemViewType uses.
            totalPlaylists.setText(AppUtils.formatCount(info.count()) + " playlists");
            totalVideos.setText(AppUtils.formatCount(info.getVideoCount()) + " videos");
            totalViews.setText(AppUtils.formatCount(info.getViewCount()) + " views");
            totalSubscribers.setText(AppUtils.formatCount(info.getSubscriberCount()) + " subscribers");
            // getViewIncrease and getSubIncrease must be non-null. A negative change gets a red
            // down arrow, and zero or more gets a green up arrow. The text shows the magnitude, so
            // -1200 displays the down arrow beside formatCount(1200).
            BigInteger viewIncreaseNum = info.getViewIncrease();
            Drawable drawableView = (viewIncreaseNum.compareTo(BigInteger.ZERO) < 0)
                    ? DrawableUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_arrow_drop_down, R.color.red_F44336)
                    : DrawableUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_arrow_drop_up, R.color.green_4CAF50);
            viewIncrease.setCompoundDrawablesWithIntrinsicBounds(drawableView, null, null, null);
            viewIncrease.setText(AppUtils.formatCount(viewIncreaseNum.abs()));
            BigInteger subIncreaseNum = info.getSubIncrease();
            Drawable drawableSub = (subIncreaseNum.compareTo(BigInteger.ZERO) < 0)
                    ? DrawableUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_arrow_drop_down, R.color.red_F44336)
                    : DrawableUtils.getTintedDrawable(itemView.getContext(), R.drawable.ic_arrow_drop_up, R.color.green_4CAF50);
            subIncrease.setCompoundDrawablesWithIntrinsicBounds(drawableSub, null, null, null);
            subIncrease.setText(AppUtils.formatCount(subIncreaseNum.abs()));
            joinDate.setText(info.getDescription());
            // Rebuilt on every bind for the same reason as in the dead branch. Here the refresh
            // item opens the settings dialog instead of calling onRefreshChannel.
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.option_popup, null);
                    final PopupWindow popupWindow = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout remove = popupView.findViewById(R.id.renove_channel);
                    LinearLayout refresh = popupView.findViewById(R.id.refresh_channel);
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onRemoveChannel(getAdapterPosition());
                            popupWindow.dismiss();
                        }
                    });
                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The id parameter receives getId and the title receives
                            // getTitle, the name shown on the row. position is the value captured at
                            // bind time, not getAdapterPosition().
                            showChannelDialog(context, info.getThumbnailUrl(), info.getId(),
                                    info.getTitle(), info.getSubscriberCount(), info.getViewCount(), notifySetting, position);
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        popupWindow.setElevation(5.0f);
                        popupWindow.showAsDropDown(v, 0, 0, Gravity.LEFT);
                    } else {
                        popupWindow.showAsDropDown(v, 0,
                                0);
                    }
                }
            });
        }
    }
}
