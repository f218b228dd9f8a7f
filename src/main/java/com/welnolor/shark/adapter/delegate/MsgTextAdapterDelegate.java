/*
 * Builds and fills RecyclerView rows for text chat messages in a centered, a received (left) or a
 * sent (right) layout. onCreateViewHolder turns the view type into an inflated layout and its
 * holder. onBindViewHolder casts the holder back by that same type and sets the message content;
 * side rows also get the user name and a Glide avatar load. Unknown view types fall back to the
 * centered layout in both calls, which keeps the casts consistent.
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
import com.welnolor.shark.bean.messages.Message;
import com.welnolor.shark.bean.messages.Text;

import java.util.List;

public class MsgTextAdapterDelegate implements IAdapterDelegate<List<Message>> {

    public static final String TAG = MsgTextAdapterDelegate.class.getSimpleName();

    /**
     * Text view types; the audio and image delegates use 0x14 to 0x16 and 0x1e to 0x20, so these
     * three values are only handled here.
     */
    public static final int VIEW_TYPE_MSG_TEXT_CENTER = 0x0a;
    public static final int VIEW_TYPE_MSG_TEXT_LEFT = 0x0b;
    public static final int VIEW_TYPE_MSG_TEXT_RIGHT = 0x0c;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public MsgTextAdapterDelegate(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder curViewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_MSG_TEXT_CENTER:
                curViewHolder = new TextMsgCenterVH(mLayoutInflater.
                        inflate(R.layout.chat_item_normal_text, parent, false));
                break;
            case VIEW_TYPE_MSG_TEXT_LEFT:
                curViewHolder = new TextMsgLeftVH(mLayoutInflater.
                        inflate(R.layout.chat_item_receive_text, parent, false));
                break;
            case VIEW_TYPE_MSG_TEXT_RIGHT:
                curViewHolder = new TextMsgRightVH(mLayoutInflater.
                        inflate(R.layout.chat_item_send_text, parent, false));
                break;
            default:
                curViewHolder = new TextMsgCenterVH(mLayoutInflater.
                        inflate(R.layout.chat_item_normal_text, parent, false));
                break;
        }
        return curViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull List<Message> items, int position, @NonNull RecyclerView.ViewHolder holder, int viewType) {
        // Precondition: the item at this position must be a Text, or the cast throws. The holder
        // is left recyclable because every bind overwrites its text views and starts a new avatar
        // load.
        Text curChatText = (Text) items.get(position);
        switch (viewType) {
            case VIEW_TYPE_MSG_TEXT_CENTER:
                TextMsgCenterVH centerVH = (TextMsgCenterVH) holder;
                centerVH.normalMsgContentTV.setText(curChatText.getContent());
                break;
            case VIEW_TYPE_MSG_TEXT_LEFT:
                TextMsgLeftVH leftVH = (TextMsgLeftVH) holder;
                // Avatar loading is asynchronous; content and name text are set at once.
                Glide.with(mContext).load(curChatText.getHeaderImgUri()).into(leftVH.receiverHeaderIV);
                leftVH.chatContentTV.setText(curChatText.getContent());
                leftVH.receiverNameTV.setText(curChatText.getUserName());
                break;
            case VIEW_TYPE_MSG_TEXT_RIGHT:
                TextMsgRightVH rightVH = (TextMsgRightVH) holder;
                Glide.with(mContext).load(curChatText.getHeaderImgUri()).into(rightVH.senderHeaderIV);
                rightVH.chatContentTV.setText(curChatText.getContent());
                rightVH.senderNameTV.setText(curChatText.getUserName());
                break;
            default:
                // Pairs with the default branch in onCreateViewHolder; both must pick
                // TextMsgCenterVH or this cast throws.
                TextMsgCenterVH centerVH2 = (TextMsgCenterVH) holder;
                centerVH2.normalMsgContentTV.setText(curChatText.getContent());
                break;
        }
    }

    // =========================ViewHolder===========================//
    class TextMsgCenterVH extends RecyclerView.ViewHolder {

        TextView normalMsgContentTV;

        /**
         * Finds the content TextView once, so rebinding only calls setText.
         */
        public TextMsgCenterVH(View itemView) {
            super(itemView);
            normalMsgContentTV = (TextView) itemView.findViewById(R.id.chat_item_normal_text_tv);
        }
    }

    class TextMsgLeftVH extends RecyclerView.ViewHolder {

        TextView receiverNameTV;
        TextView chatContentTV;
        ImageView receiverHeaderIV;

        /**
         * Resolves the receiver's name, content and avatar views once, for left-side rows.
         */
        public TextMsgLeftVH(View itemView) {
            super(itemView);
            receiverNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_receiver_name_tv);
            chatContentTV = (TextView) itemView.findViewById(R.id.chat_item_msg_receiver_content_tv);
            receiverHeaderIV= (ImageView) itemView.findViewById(R.id.chat_item_receiver_avatar_iv);
        }
    }

    class TextMsgRightVH extends RecyclerView.ViewHolder {

        TextView senderNameTV;
        TextView chatContentTV;
        ImageView senderHeaderIV;

        /**
         * Resolves the sender's name, content and avatar views once, for right-side rows.
         */
        public TextMsgRightVH(View itemView) {
            super(itemView);
            senderNameTV = (TextView) itemView.findViewById(R.id.chat_item_msg_sender_name_tv);
            chatContentTV = (TextView) itemView.findViewById(R.id.chat_item_msg_sender_content_tv);
            senderHeaderIV = (ImageView) itemView.findViewById(R.id.chat_item_sender_avatar_iv);
        }
    }

}
