/*
 * Builds and fills RecyclerView rows for image chat messages in a centered, a received (left) or a
 * sent (right) layout. onCreateViewHolder maps the view type to a layout and a holder class.
 * onBindViewHolder casts the holder back by the same view type and has Glide load the message
 * image, plus the avatar for side rows, while side rows also get the user name as text. The view
 * types passed to both calls must agree, since every branch of the bind switch casts the holder to
 * one class.
 */
package com.welnolor.shark.adapter.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnolor.shark.R;
import com.welnolor.shark.bean.messages.Image;
import com.welnolor.shark.bean.messages.Message;

import java.util.List;

public class MsgImageAdapterDelegate implements IAdapterDelegate<List<Message>> {

    public static final String TAG = MsgImageAdapterDelegate.class.getSimpleName();

    /**
     * Image view types; they sit apart from the text values 0x0a to 0x0c and the audio values 0x14
     * to 0x16, so no value is claimed by two delegates.
     */
    public static final int VIEW_TYPE_MSG_IMAGE_CENTER = 0x1e;
    public static final int VIEW_TYPE_MSG_IMAGE_LEFT = 0x1f;
    public static final int VIEW_TYPE_MSG_IMAGE_RIGHT = 0x20;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public MsgImageAdapterDelegate(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder curViewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_MSG_IMAGE_CENTER:
                curViewHolder = new ImageMsgCenterVH(mLayoutInflater.
                        inflate(R.layout.chat_item_normal_image, parent, false));
                break;
            case VIEW_TYPE_MSG_IMAGE_LEFT:
                curViewHolder = new ImageMsgLeftVH(mLayoutInflater.
                        inflate(R.layout.chat_item_receive_image, parent, false));
                break;
            case VIEW_TYPE_MSG_IMAGE_RIGHT:
                curViewHolder = new ImageMsgRightVH(mLayoutInflater.
                        inflate(R.layout.chat_item_send_image, parent, false));
                break;
            default:
                curViewHolder = new ImageMsgCenterVH(mLayoutInflater.
                        inflate(R.layout.chat_item_normal_image, parent, false));
                break;
        }
        return curViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull List<Message> items, int position, @NonNull RecyclerView.ViewHolder holder, int viewType) {
        // Precondition: the item at this position must be an Image, otherwise the cast throws
        // ClassCastException.
        Image curChatImage = (Image) items.get(position);
        // Keeps this holder out of the recycle pool, so every image row binds into a holder of its
        // own.
        holder.setIsRecyclable(false);

        switch (viewType) {
            case VIEW_TYPE_MSG_IMAGE_CENTER:
                ImageMsgCenterVH centerVH = (ImageMsgCenterVH) holder;
                // Centered rows load the image with no placeholder, so the view stays blank until
                // Glide finishes; side rows show image_default in the meantime.
                Glide.with(mContext).load(curChatImage.getImageUri()).into(centerVH.normalMsgContentIV);
                break;
            case VIEW_TYPE_MSG_IMAGE_LEFT:
                ImageMsgLeftVH leftVH = (ImageMsgLeftVH) holder;
                Glide.with(mContext).load(curChatImage.getHeaderImgUri()).into(leftVH.receiverHeaderIV);
                // The avatar and the content image are two separate Glide loads and may finish in
                // either order.
                Glide.with(mContext).load(curChatImage.getImageUri()).placeholder(R.drawable.image_default).into(leftVH.chatContentIV);
                leftVH.receiverNameTV.setText(curChatImage.getUserName());
                break;
            case VIEW_TYPE_MSG_IMAGE_RIGHT:
                ImageMsgRightVH rightVH = (ImageMsgRightVH) holder;
                Glide.with(mContext).load(curChatImage.getHeaderImgUri()).into(rightVH.senderHeaderIV);
                Glide.with(mContext).load(curChatImage.getImageUri()).placeholder(R.drawable.image_default).into(rightVH.chatContentIV);
                rightVH.senderNameTV.setText(curChatImage.getUserName());
                break;
            default:
                // Relies on onCreateViewHolder having made an ImageMsgCenterVH for the same
                // unknown type; if the two fallbacks ever differ, this cast throws.
                ImageMsgCenterVH centerVH2 = (ImageMsgCenterVH) holder;
                Glide.with(mContext).load(curChatImage.getImageUri()).into(centerVH2.normalMsgContentIV);
                break;
        }
    }

    // =========================ViewHolder===========================//
    class ImageMsgCenterVH extends RecyclerView.ViewHolder {

        ImageView normalMsgContentIV;

        /**
         * Finds the content image view once, so binding only starts a Glide load into it.
         */
        public ImageMsgCenterVH(View itemView) {
            super(itemView);
            normalMsgContentIV = (ImageView) itemView.findViewById(R.id.chat_item_normal_image_iv);
        }
    }

    class ImageMsgLeftVH extends RecyclerView.ViewHolder {

        TextView receiverNameTV;
        ImageView chatContentIV;
        ImageView receiverHeaderIV;

        /**
         * Resolves the receiver's name, content image and avatar views once, for left-side rows.
         */
        public ImageMsgLeftVH(View itemView) {
            super(itemView);
            receiverNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_receiver_name_tv);
            chatContentIV = (ImageView) itemView.findViewById(R.id.chat_item_msg_receiver_content_iv);
            receiverHeaderIV= (ImageView) itemView.findViewById(R.id.chat_item_receiver_avatar_iv);
        }
    }

    class ImageMsgRightVH extends RecyclerView.ViewHolder {

        TextView senderNameTV;
        ImageView chatContentIV;
        ImageView senderHeaderIV;

        /**
         * Resolves the sender's name, content image and avatar views once, for right-side rows.
         */
        public ImageMsgRightVH(View itemView) {
            super(itemView);
            senderNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_sender_name_tv);
            chatContentIV = (ImageView) itemView.findViewById(R.id.chat_item_msg_sender_content_iv);
            senderHeaderIV = (ImageView) itemView.findViewById(R.id.chat_item_sender_avatar_iv);
        }
    }

}
