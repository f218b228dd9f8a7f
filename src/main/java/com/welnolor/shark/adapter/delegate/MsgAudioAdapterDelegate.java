/*
 * Builds and fills RecyclerView rows for audio chat messages in one of three layouts: centered,
 * received on the left or sent on the right. onCreateViewHolder inflates the layout for the view
 * type into the matching holder class, and onBindViewHolder must then get the same view type so
 * its cast lines up. Binding turns the Audio message into a MediaFileInfo with a local save path,
 * wraps it in a newly built ChatAudioView and adds that view to the holder's FrameLayout. Side
 * rows also load the avatar with Glide and show the user name.
 */
package com.welnolor.shark.adapter.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnolor.shark.R;
import com.welnolor.shark.bean.messages.Audio;
import com.welnolor.shark.bean.messages.Message;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.service.DownloadService;
import com.welnolor.shark.util.DisplayUtility;
import com.welnolor.shark.util.DownloadUtil;
import com.welnolor.shark.view.ubandaudioview.ChatAudioView;

import java.util.List;

public class MsgAudioAdapterDelegate implements IAdapterDelegate<List<Message>> {

    public static final String TAG = MsgAudioAdapterDelegate.class.getSimpleName();

    /**
     * Audio view types; the text delegate uses 0x0a to 0x0c and the image delegate 0x1e to 0x20,
     * so no value is shared among the three delegates and each type here selects exactly one
     * layout.
     */
    public static final int VIEW_TYPE_MSG_AUDIO_CENTER = 0x14;
    public static final int VIEW_TYPE_MSG_AUDIO_LEFT = 0x15;
    public static final int VIEW_TYPE_MSG_AUDIO_RIGHT = 0x16;

    /**
     * Used by the Glide requests, by each new ChatAudioView and by the dip2px margin conversion;
     * the inflater below is derived from it once, in the constructor.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public MsgAudioAdapterDelegate(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder curViewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_MSG_AUDIO_CENTER:
                curViewHolder = new AudioMsgCenterVH(mLayoutInflater.
                        inflate(R.layout.chat_item_normal_audio, parent, false));
                break;
            case VIEW_TYPE_MSG_AUDIO_LEFT:
                curViewHolder = new AudioMsgLeftVH(mLayoutInflater.
                        inflate(R.layout.chat_item_receive_audio, parent, false));
                break;
            case VIEW_TYPE_MSG_AUDIO_RIGHT:
                curViewHolder = new AudioMsgRightVH(mLayoutInflater.
                        inflate(R.layout.chat_item_send_audio, parent, false));
                break;
            default:
                curViewHolder = new AudioMsgCenterVH(mLayoutInflater.
                        inflate(R.layout.chat_item_normal_audio, parent, false));
                break;
        }
        return curViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull List<Message> items, int position, @NonNull RecyclerView.ViewHolder holder, int viewType) {
        // Each bind adds a new ChatAudioView to the holder's FrameLayout, so the holder is kept
        // out of the recycle pool rather than handed to another position with that view still
        // inside.
        holder.setIsRecyclable(false);

        // Precondition: the item at this position must be an Audio, otherwise the cast throws
        // ClassCastException.
        Audio curChatAudio = (Audio) items.get(position);
        MediaFileInfo mediaFileInfo = transferAudioMsgToMediaFileInfo(curChatAudio);

        switch (viewType) {
            case VIEW_TYPE_MSG_AUDIO_CENTER:
                AudioMsgCenterVH centerVH = (AudioMsgCenterVH) holder;
                centerVH.normalMsgContentFL.addView(getAudioView(mediaFileInfo));
                break;
            case VIEW_TYPE_MSG_AUDIO_LEFT:
                AudioMsgLeftVH leftVH = (AudioMsgLeftVH) holder;
                // Glide fetches the header image asynchronously; the audio view and the name are
                // set straight away, without waiting for it.
                Glide.with(mContext).load(curChatAudio.getHeaderImgUri()).into(leftVH.receiverHeaderIV);
                leftVH.chatContentFL.addView(getAudioView(mediaFileInfo));
                leftVH.receiverNameTV.setText(curChatAudio.getUserName());
                break;
            case VIEW_TYPE_MSG_AUDIO_RIGHT:
                AudioMsgRightVH rightVH = (AudioMsgRightVH) holder;
                Glide.with(mContext).load(curChatAudio.getHeaderImgUri()).into(rightVH.senderHeaderIV);
                rightVH.chatContentFL.addView(getAudioView(mediaFileInfo));
                rightVH.senderNameTV.setText(curChatAudio.getUserName());
                break;
            default:
                // Matches the fallback in onCreateViewHolder, which also builds an
                // AudioMsgCenterVH for unknown types; the two switches must stay in step or this
                // cast throws.
                AudioMsgCenterVH centerVH2 = (AudioMsgCenterVH) holder;
                centerVH2.normalMsgContentFL.addView(getAudioView(mediaFileInfo));
                break;
        }
    }

    /**
     * Copies title and URI into a new MediaFileInfo and derives the local save path from the URI;
     * it runs on every bind, so nothing is cached between rows.
     */
    private MediaFileInfo transferAudioMsgToMediaFileInfo(Audio audio) {
        MediaFileInfo mediaFileInfo = new MediaFileInfo();
        mediaFileInfo.setTitle(audio.getAudioTitle());
        mediaFileInfo.setUri(audio.getAudioUri());
        // The path is the download directory, a slash, then whatever
        // DownloadUtil.subFileNameWithURL returns for the URI; for example, a directory "/media"
        // and a returned name "a.mp3" give "/media/a.mp3".
        String filePath = DownloadService.MEDIA_FILE_SAVE_DIR + "/" + DownloadUtil.subFileNameWithURL(audio.getAudioUri());
        mediaFileInfo.setFileSavePath(filePath);
        return mediaFileInfo;
    }

    /**
     * Returns a new view on every call; the player gets the message URI through setAudioPath,
     * while the save path travels inside mediaFileInfo.
     */
    private ChatAudioView getAudioView(MediaFileInfo mediaFileInfo) {
        ChatAudioView audioView = new ChatAudioView(mContext, mediaFileInfo);
        audioView.setAudioPath(mediaFileInfo.getUri());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Full width and content height, with a margin of dip2px(mContext, 30) above and below and
        // none at the sides.
        params.setMargins(0, DisplayUtility.dip2px(mContext, 30), 0, DisplayUtility.dip2px(mContext, 30));
        audioView.setLayoutParams(params);
        return audioView;
    }

    // =========================ViewHolder===========================//
    class AudioMsgCenterVH extends RecyclerView.ViewHolder {

        FrameLayout normalMsgContentFL;

        /**
         * Looks up the content frame once, when the holder is built, so each bind adds to the
         * stored reference.
         */
        public AudioMsgCenterVH(View itemView) {
            super(itemView);
            normalMsgContentFL = (FrameLayout) itemView.findViewById(R.id.chat_item_normal_audio_fl);
        }
    }

    class AudioMsgLeftVH extends RecyclerView.ViewHolder {

        TextView receiverNameTV;
        FrameLayout chatContentFL;
        ImageView receiverHeaderIV;

        /**
         * Resolves the receiver's name, content frame and avatar once; binding for left-side rows
         * fills them in.
         */
        public AudioMsgLeftVH(View itemView) {
            super(itemView);
            receiverNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_receiver_name_tv);
            chatContentFL = (FrameLayout) itemView.findViewById(R.id.chat_item_msg_receiver_content_fl);
            receiverHeaderIV= (ImageView) itemView.findViewById(R.id.chat_item_receiver_avatar_iv);
        }
    }

    class AudioMsgRightVH extends RecyclerView.ViewHolder {

        TextView senderNameTV;
        FrameLayout chatContentFL;
        ImageView senderHeaderIV;

        /**
         * Resolves the sender's name, content frame and avatar once; binding for right-side rows
         * fills them in.
         */
        public AudioMsgRightVH(View itemView) {
            super(itemView);
            senderNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_sender_name_tv);
            chatContentFL = (FrameLayout) itemView.findViewById(R.id.chat_item_msg_sender_content_fl);
            senderHeaderIV = (ImageView) itemView.findViewById(R.id.chat_item_sender_avatar_iv);
        }
    }

}
