/*
 * Maps a list of chat messages onto RecyclerView rows by turning each message's kind and side into
 * an integer view type, then handing holder creation and binding to one delegate per kind.
 * getItemViewType picks the type from the message's class and its position string. RecyclerView
 * passes that type to onCreateViewHolder, and onBindViewHolder reads it back from the holder to
 * reach the same delegate. The message list is shared by reference with the caller and with every
 * delegate bind call. The add, append and remove helpers change that list and notify the matching
 * row in one step.
 */
package com.welnolor.shark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.welnolor.shark.adapter.delegate.MsgAudioAdapterDelegate;
import com.welnolor.shark.adapter.delegate.MsgImageAdapterDelegate;
import com.welnolor.shark.adapter.delegate.MsgTextAdapterDelegate;
import com.welnolor.shark.adapter.delegate.MsgVideoAdapterDelegate;
import com.welnolor.shark.bean.messages.Audio;
import com.welnolor.shark.bean.messages.Image;
import com.welnolor.shark.bean.messages.Message;
import com.welnolor.shark.bean.messages.Text;
import com.welnolor.shark.bean.messages.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页的信息适配器
 */
public class DialogueDetailAdapter extends RecyclerView.Adapter {
    /**
     * The constructor always overwrites this with the caller's list, which may be null; the count
     * helpers treat null as empty, while the add, append and remove helpers and getItemViewType
     * need a real list.
     */
    private List<Message> mData = new ArrayList<>();
    private Context mContext;

    /**
     * Only the starting value in getItemViewType; every branch there either assigns a real type or
     * throws.
     */
    private final int VIEW_TYPE_DEFAULT = -1;

    /**
     * Kinds are grouped by the tens digit (text 1x, audio 2x, image 3x, video 4x) and sides by the
     * units digit (0 center, 1 left, 2 right). All twelve values must stay distinct because the
     * create and bind methods compare against them one by one.
     */
    private final int VIEW_TYPE_MSG_TEXT_CENTER = 10;
    private final int VIEW_TYPE_MSG_TEXT_LEFT = 11;
    private final int VIEW_TYPE_MSG_TEXT_RIGHT = 12;

    private final int VIEW_TYPE_MSG_IMAGE_CENTER = 30;
    private final int VIEW_TYPE_MSG_IMAGE_LEFT = 31;
    private final int VIEW_TYPE_MSG_IMAGE_RIGHT = 32;

    private final int VIEW_TYPE_MSG_AUDIO_CENTER = 20;
    private final int VIEW_TYPE_MSG_AUDIO_LEFT = 21;
    private final int VIEW_TYPE_MSG_AUDIO_RIGHT = 22;

    private final int VIEW_TYPE_MSG_VIDEO_CENTER = 40;
    private final int VIEW_TYPE_MSG_VIDEO_LEFT = 41;
    private final int VIEW_TYPE_MSG_VIDEO_RIGHT = 42;


    /**
     * One delegate per message kind, built once in the constructor with the same context and
     * shared by all rows of that kind.
     */
    private MsgTextAdapterDelegate msgTextAdapterDelegate;
    private MsgImageAdapterDelegate msgImageAdapterDelegate;
    private MsgAudioAdapterDelegate msgAudioAdapterDelegate;
    private MsgVideoAdapterDelegate msgVideoAdapterDelegate;

    /**
     * The list is stored as given, not copied, so the caller and this adapter see the same
     * changes.
     */
    public DialogueDetailAdapter(Context context, List<Message> data) {
        mContext = context;
        mData = data;
        msgTextAdapterDelegate = new MsgTextAdapterDelegate(context);
        msgImageAdapterDelegate = new MsgImageAdapterDelegate(context);
        msgAudioAdapterDelegate = new MsgAudioAdapterDelegate(context);
        msgVideoAdapterDelegate = new MsgVideoAdapterDelegate(context);
    }

    /**
     * Returns the live list, so edits made through it bypass the notify calls in the helpers
     * below.
     */
    public List<Message> getmData() {
        return mData;
    }

    /**
     * Swaps the list without notifying RecyclerView; the caller has to trigger a refresh
     * afterwards, or the shown rows stay tied to the old list.
     */
    public void setmData(List<Message> mData) {
        this.mData = mData;
    }

    public int getTotalDataSize() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * An empty list also gives 0, so sizes 0 and 1 both return 0 while size 5 returns 4; callers
     * that scroll to this index should check getTotalDataSize first.
     */
    public int getLastPosition() {
        int totalSize = getTotalDataSize();
        return totalSize == 0 ? 0 : totalSize - 1;
    }

    /**
     * position must lie in 0..size inclusive or List.add throws; inserting at size behaves like
     * appendChatItem.
     */
    public void addChatItem(Message msg, int position) {
        mData.add(position, msg);
        notifyItemInserted(position);
    }

    /**
     * position must lie in 0..size-1; the list is changed before the notify so RecyclerView sees
     * the new size when it asks.
     */
    public void removeChatItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The size is read before the add, so it is exactly the index the new message lands at; for
     * example, with 7 messages the new one is notified at position 7.
     */
    public void appendChatItem(Message msg) {
        int position = mData.size();
        mData.add(msg);
        notifyItemInserted(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only adds an error-level log of the holder's adapter position to the default recycle
        // handling.
        Log.e("DialogueDetailAdapter", "onViewRecycled: "
            + holder.getAdapterPosition());
    }

    @Override
    public int getItemViewType(int position) {
        // Each message kind goes through the same two steps: the position string is first
        // normalised to 0 center, 1 left or 2 right, then turned into that kind's own type. For
        // example, an Image whose position is "RIGHT" gets code 2 and so type 32.
        int viewType = VIEW_TYPE_DEFAULT;
        Message item = mData.get(position);
        if (item instanceof Text) {
            String side = ((Text)item).getPosition();
            // Stays -1 when the string matches none of the three cases, and matching is
            // case-sensitive, so "left" is not "LEFT"; a null position string makes the string
            // switch throw a NullPointerException.
            int code = -1;
            // 归总
            switch (side) {
                case "LEFT":
                    code = 1;
                    break;
                case "RIGHT":
                    code = 2;
                    break;
                case "CENTER":
                    code = 0;
                    break;
            }
            // 分流
            switch (code) {
                case 0:
                    viewType = VIEW_TYPE_MSG_TEXT_CENTER;
                    break;
                case 1:
                    viewType = VIEW_TYPE_MSG_TEXT_LEFT;
                    break;
                case 2:
                    viewType = VIEW_TYPE_MSG_TEXT_RIGHT;
                    break;
                // Any unmatched side falls back to the centered layout of this kind instead of
                // failing.
                default:
                    viewType = VIEW_TYPE_MSG_TEXT_CENTER;
                    break;
            }
        } else if (item instanceof Image) {
            String side = ((Image)item).getPosition();
            int code = -1;
            // 归总
            switch (side) {
                case "LEFT":
                    code = 1;
                    break;
                case "RIGHT":
                    code = 2;
                    break;
                case "CENTER":
                    code = 0;
                    break;
            }
            // 分流
            switch (code) {
                case 0:
                    viewType = VIEW_TYPE_MSG_IMAGE_CENTER;
                    break;
                case 1:
                    viewType = VIEW_TYPE_MSG_IMAGE_LEFT;
                    break;
                case 2:
                    viewType = VIEW_TYPE_MSG_IMAGE_RIGHT;
                    break;
                default:
                    viewType = VIEW_TYPE_MSG_IMAGE_CENTER;
                    break;
            }
        } else if (item instanceof Audio) {
            String side = ((Audio)item).getPosition();
            int code = -1;
            // 归总
            switch (side) {
                case "LEFT":
                    code = 1;
                    break;
                case "RIGHT":
                    code = 2;
                    break;
                case "CENTER":
                    code = 0;
                    break;
            }
            // 分流
            switch (code) {
                case 0:
                    viewType = VIEW_TYPE_MSG_AUDIO_CENTER;
                    break;
                case 1:
                    viewType = VIEW_TYPE_MSG_AUDIO_LEFT;
                    break;
                case 2:
                    viewType = VIEW_TYPE_MSG_AUDIO_RIGHT;
                    break;
                default:
                    viewType = VIEW_TYPE_MSG_AUDIO_CENTER;
                    break;
            }
        } else if (item instanceof Video) {
            String side = ((Video)item).getPosition();
            int code = -1;
            // 归总
            switch (side) {
                case "LEFT":
                    code = 1;
                    break;
                case "RIGHT":
                    code = 2;
                    break;
                case "CENTER":
                    code = 0;
                    break;
            }
            // 分流
            switch (code) {
                case 0:
                    viewType = VIEW_TYPE_MSG_VIDEO_CENTER;
                    break;
                case 1:
                    viewType = VIEW_TYPE_MSG_VIDEO_LEFT;
                    break;
                case 2:
                    viewType = VIEW_TYPE_MSG_VIDEO_RIGHT;
                    break;
                default:
                    viewType = VIEW_TYPE_MSG_VIDEO_CENTER;
                    break;
            }
        } else {
            // Any Message subclass other than the four handled kinds stops here with an exception,
            // so a new kind needs a branch here and in both holder methods.
            throw new IllegalArgumentException("No delegate found");
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The branches below must cover exactly the type sets getItemViewType can return, or valid
        // messages reach the exception at the end.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_MSG_TEXT_LEFT
            || viewType == VIEW_TYPE_MSG_TEXT_CENTER
            || viewType == VIEW_TYPE_MSG_TEXT_RIGHT) {
            holder = msgTextAdapterDelegate.onCreateViewHolder(parent, viewType);
        } else if (viewType == VIEW_TYPE_MSG_IMAGE_LEFT
            || viewType == VIEW_TYPE_MSG_IMAGE_CENTER
            || viewType == VIEW_TYPE_MSG_IMAGE_RIGHT) {
            holder = msgImageAdapterDelegate.onCreateViewHolder(parent, viewType);
        } else if (viewType == VIEW_TYPE_MSG_AUDIO_LEFT
            || viewType == VIEW_TYPE_MSG_AUDIO_CENTER
            || viewType == VIEW_TYPE_MSG_AUDIO_RIGHT) {
            holder = msgAudioAdapterDelegate.onCreateViewHolder(parent, viewType);
            // An audio row's holder is kept out of RecyclerView's reuse pool, so it is not handed
            // to another row.
            holder.setIsRecyclable(false);
        } else if (viewType == VIEW_TYPE_MSG_VIDEO_LEFT
            || viewType == VIEW_TYPE_MSG_VIDEO_CENTER
            || viewType == VIEW_TYPE_MSG_VIDEO_RIGHT) {
            holder  = msgVideoAdapterDelegate.onCreateViewHolder(parent, viewType);
        } else {
            throw new IllegalArgumentException("No delegate found");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read from the holder rather than recomputed from the message, so binding
        // goes to the same delegate that built the holder. Delegates are passed the whole list
        // plus the position rather than a single message.
        int viewType = holder.getItemViewType();
        if (viewType == VIEW_TYPE_MSG_TEXT_LEFT
            || viewType == VIEW_TYPE_MSG_TEXT_CENTER
            || viewType == VIEW_TYPE_MSG_TEXT_RIGHT) {
            msgTextAdapterDelegate.onBindViewHolder(mData, position, holder, viewType);
        } else if (viewType == VIEW_TYPE_MSG_IMAGE_LEFT
            || viewType == VIEW_TYPE_MSG_IMAGE_CENTER
            || viewType == VIEW_TYPE_MSG_IMAGE_RIGHT) {
            msgImageAdapterDelegate.onBindViewHolder(mData, position, holder, viewType);
        } else if (viewType == VIEW_TYPE_MSG_AUDIO_LEFT
            || viewType == VIEW_TYPE_MSG_AUDIO_CENTER
            || viewType == VIEW_TYPE_MSG_AUDIO_RIGHT) {
            msgAudioAdapterDelegate.onBindViewHolder(mData, position, holder, viewType);
        } else if (viewType == VIEW_TYPE_MSG_VIDEO_LEFT
            || viewType == VIEW_TYPE_MSG_VIDEO_CENTER
            || viewType == VIEW_TYPE_MSG_VIDEO_RIGHT) {
            msgVideoAdapterDelegate.onBindViewHolder(mData, position, holder, viewType);
        } else {
            throw new IllegalArgumentException("No delegate found");
        }
    }

    @Override
    public int getItemCount() {
        // Same null-tolerant count as getTotalDataSize.
        return mData == null ? 0 : mData.size();
    }
}
