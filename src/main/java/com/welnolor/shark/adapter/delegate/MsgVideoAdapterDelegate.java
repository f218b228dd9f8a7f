/*
 * Builds the RecyclerView rows for video chat messages in three layouts (centered, received on the
 * left and sent on the right), chosen by view types 40, 41 and 42. onCreateViewHolder inflates the
 * layout for the type and wraps it in a holder that looks up its child views once.
 * onBindViewHolder casts the item to Video, converts it to a MediaFileInfo, and puts a newly built
 * player (a video view with a media controller over it) into the holder's content container. Left
 * and right rows also load the avatar with Glide and show the user name. The item at the position
 * must be a Video and the holder must match viewType, or the casts throw ClassCastException.
 */
package com.welnolor.shark.adapter.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnolor.shark.R;
import com.welnolor.shark.bean.messages.Message;
import com.welnolor.shark.bean.messages.Video;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.service.DownloadService;
import com.welnolor.shark.util.DisplayUtility;
import com.welnolor.shark.util.DownloadUtil;
import com.welnolor.shark.view.universalvideoview.UniversalMediaController;
import com.welnolor.shark.view.universalvideoview.UniversalVideoView;

import java.util.List;

/**
 * 有关视频消息的本体
 */

public class MsgVideoAdapterDelegate implements IAdapterDelegate<List<Message>> {

    public final static String TAG = MsgVideoAdapterDelegate.class.getSimpleName();
    /**
     * View type ids this delegate handles; any other value falls back to the centered layout in
     * both create and bind, so the two switches stay consistent.
     */
    public final static int VIEW_TYPE_MSG_VIDEO_CENTER = 40;
    public final static int VIEW_TYPE_MSG_VIDEO_LEFT = 41;
    public final static int VIEW_TYPE_MSG_VIDEO_RIGHT = 42;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * The context is kept for Glide and for building player views on every bind, while the
     * inflater is created once here.
     */
    public MsgVideoAdapterDelegate(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder curViewHolder;
        // The default branch builds the same centered holder as VIEW_TYPE_MSG_VIDEO_CENTER, which
        // is why the default branch in onBindViewHolder can safely cast to VideoMsgCenterVH.
        switch (viewType) {
            case VIEW_TYPE_MSG_VIDEO_CENTER:
                // The parent is passed so the inflated root gets layout params from it, and
                // attachToRoot is false because RecyclerView attaches item views itself.
                curViewHolder = new VideoMsgCenterVH(mLayoutInflater.inflate(R.layout.chat_item_normal_video, parent, false));
                break;
            case VIEW_TYPE_MSG_VIDEO_LEFT:
                curViewHolder = new VideoMsgLeftVH(mLayoutInflater.inflate(R.layout.chat_item_receive_video, parent, false));
                break;
            case VIEW_TYPE_MSG_VIDEO_RIGHT:
                curViewHolder = new VideoMsgRightVH(mLayoutInflater.inflate(R.layout.chat_item_send_video, parent, false));
                break;
            default:
                curViewHolder = new VideoMsgCenterVH(mLayoutInflater.inflate(R.layout.chat_item_normal_video, parent, false));
                break;
        }
        return curViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull List<Message> items, int position, @NonNull RecyclerView.ViewHolder holder, int viewType) {
        // Each bind replaces the player view in the content FrameLayout with a freshly built one,
        // and the holder is kept out of the recycle pool.
        holder.setIsRecyclable(false);
        // The cast throws ClassCastException if the list holds any other Message subtype at this
        // position.
        Video curChatVideo = (Video) items.get(position);
        // The MediaFileInfo is rebuilt on every bind from the message, nothing is cached between
        // binds.
        MediaFileInfo mediaFileInfo = transferVideoMsgToMediaFileInfo(curChatVideo);
        switch (viewType) {
            case VIEW_TYPE_MSG_VIDEO_CENTER:
                VideoMsgCenterVH centerVH = (VideoMsgCenterVH) holder;
                // Clearing first keeps exactly one player in the container; without it a rebind of
                // the same holder would stack another player under the old one.
                centerVH.normalMsgContentFL.removeAllViews();
                centerVH.normalMsgContentFL.addView(getVideoView(mContext, mediaFileInfo));

                break;
            case VIEW_TYPE_MSG_VIDEO_LEFT:
                VideoMsgLeftVH leftVH = (VideoMsgLeftVH) holder;
                // Glide loads the avatar URI asynchronously into the received-message image view.
                Glide.with(mContext).load(curChatVideo.getHeaderImgUri()).into(leftVH.receiverHeaderIV);
                leftVH.chatContentFL.removeAllViews();
                leftVH.chatContentFL.addView(getVideoView(mContext, mediaFileInfo));
                leftVH.receiverNameTV.setText(curChatVideo.getUserName());

                break;
            case VIEW_TYPE_MSG_VIDEO_RIGHT:
                VideoMsgRightVH rightVH = (VideoMsgRightVH) holder;
                Glide.with(mContext).load(curChatVideo.getHeaderImgUri()).into(rightVH.senderHeaderIV);
                rightVH.chatContentFL.removeAllViews();
                rightVH.chatContentFL.addView(getVideoView(mContext, mediaFileInfo));
                rightVH.senderNameTV.setText(curChatVideo.getUserName());
                break;
            default:
                centerVH = (VideoMsgCenterVH) holder;
                centerVH.normalMsgContentFL.removeAllViews();
                centerVH.normalMsgContentFL.addView(getVideoView(mContext, mediaFileInfo));
                break;
        }
    }

    /**
     * 消息中包含的视频无法直接获得资源信息,
     *
     * @param video
     */
    private MediaFileInfo transferVideoMsgToMediaFileInfo(Video video) {
        // Only title, URI and save path carry data; the class and task ids are set to empty
        // strings because a chat video has neither.
        MediaFileInfo mediaFileInfo = new MediaFileInfo();
        mediaFileInfo.setTitle(video.getVideoTitle());
        mediaFileInfo.setClazzId("");
        mediaFileInfo.setTaskId("");
        mediaFileInfo.setUri(video.getVideoUri());
        // The local path is the download directory, a slash, and the file name DownloadUtil
        // derives from the video URL, so the same URL always yields the same path.
        String filePath = DownloadService.MEDIA_FILE_SAVE_DIR + "/" + DownloadUtil.subFileNameWithURL(video.getVideoUri());
        mediaFileInfo.setFileSavePath(filePath);

        return mediaFileInfo;
    }


    /**
     * 获得视频VideoView
     */
    private FrameLayout getVideoView(Context context, MediaFileInfo mediaFileInfo) {
        //初始化视频播放view
        FrameLayout frameLayout = new FrameLayout(context);
        // Width fills the parent and height wraps the player; the params are built fresh for each
        // call because every bind creates a new frame.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Margins are 16dp on the left and right and 30dp on the top and bottom, converted to
        // pixels for this context's display.
        layoutParams.setMargins(DisplayUtility.dip2px(context, 16), DisplayUtility.dip2px(context, 30),
                DisplayUtility.dip2px(context, 16), DisplayUtility.dip2px(context, 30));
        frameLayout.setLayoutParams(layoutParams);

        UniversalVideoView videoView = new UniversalVideoView(context);
        // The controller is given the media info and the video view it drives, so it can act on
        // both.
        UniversalMediaController mediaController = new UniversalMediaController(context, mediaFileInfo, videoView, false);
        FrameLayout.LayoutParams vvParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        vvParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(vvParams);
        // One params object, full size and centered, is shared by the video view and the
        // controller so the controller covers the video exactly.
        mediaController.setLayoutParams(vvParams);
        mediaController.setTitle(mediaFileInfo.getTitle());
        // Linking the controller to the view must happen before setVideoPath below, so the
        // controller is in place when playback is set up.
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(null);

        // FrameLayout draws children in add order, so adding the controller second puts its
        // controls on top of the video.
        frameLayout.addView(videoView);
        frameLayout.addView(mediaController);

        //给视频播放设置路径
        videoView.setVideoPath(mediaFileInfo.getUri());
        videoView.setDataPath(mediaFileInfo.getFileSavePath());
        videoView.setParentView(frameLayout);

        return frameLayout;
    }

    /**
     * Holder for the centered layout, which has only a content container and no name or avatar.
     */
    class VideoMsgCenterVH extends RecyclerView.ViewHolder {

        FrameLayout normalMsgContentFL;

        public VideoMsgCenterVH(View itemView) {
            super(itemView);
            normalMsgContentFL = (FrameLayout) itemView.findViewById(R.id.chat_item_normal_video_fl);
        }
    }

    /**
     * Holder for received messages: name, avatar and the container that takes the player view.
     */
    class VideoMsgLeftVH extends RecyclerView.ViewHolder {
        TextView receiverNameTV;
        FrameLayout chatContentFL;
        ImageView receiverHeaderIV;

        public VideoMsgLeftVH(View itemView) {
            super(itemView);
            receiverNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_receiver_name_tv);
            chatContentFL = (FrameLayout) itemView.findViewById(R.id.chat_item_msg_receiver_content_fl);
            receiverHeaderIV = (ImageView) itemView.findViewById(R.id.chat_item_receiver_avatar_iv);
        }
    }

    /**
     * Holder for sent messages, with the same three views as the received holder but different
     * ids.
     */
    class VideoMsgRightVH extends RecyclerView.ViewHolder {

        TextView senderNameTV;
        FrameLayout chatContentFL;
        ImageView senderHeaderIV;

        public VideoMsgRightVH(View itemView) {
            super(itemView);
            senderNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_sender_name_tv);
            chatContentFL = (FrameLayout) itemView.findViewById(R.id.chat_item_msg_sender_content_fl);
            senderHeaderIV = (ImageView) itemView.findViewById(R.id.chat_item_sender_avatar_iv);
        }
    }
}
