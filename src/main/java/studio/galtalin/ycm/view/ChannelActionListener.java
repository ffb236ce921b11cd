/*
 * Callbacks that carry channel row actions to the host: removal, refresh, saved notification
 * settings, dialog close and tag display.
 */
package studio.galtalin.ycm.view;

import java.util.ArrayList;

public interface ChannelActionListener {
    void onRemoveChannel(int position);
    void onRefreshChannel(int position);
    void onNotifySettingsChanged(String channelId, String[] notifySetting, int position);

    void onDialogDismissed();

    void onShowTags(String thumbnailUrl, String title, ArrayList<String> tags);
}
