/*
 * Displays a chat of voice messages in a ListView and animates the speaker icon of the bubble
 * being played. getView puts each Message on the right when sent and on the left when received,
 * and pads its duration text by length. It uses the MsgType at the same index to decide whether a
 * time header appears and how it is worded. Clicking a bubble reads the index stored in its tag
 * and reports a start or stop to the ChatListener. On start it runs a thread that posts frame
 * messages to mHandler, which swaps the image. The static nCurrentId and isPlaying let a second
 * tap on the same row stop it.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.bean.MsgType;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.utils.TimeUtils;

import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    /**
     * nCurrentId and isPlaying are static, so every instance shares them. Together they record
     * which row was last started and whether its animation still counts as playing.
     */
    public static int nCurrentId = 0;
    public static boolean isPlaying = false;
    /**
     * While this is null, clicks do nothing at all, not even the animation, so setChatListener
     * must run before taps take effect.
     */
    private ChatListener chatListener;
    private List<Message> list = new ArrayList<>();
    /**
     * Entry i describes row i of list. When this list is not empty it needs at least as many
     * entries as list, or getView's get(i) throws IndexOutOfBoundsException. An empty list skips
     * all time header logic.
     */
    private List<MsgType> msgTypes = new ArrayList<>();
    /**
     * playingDirection and iv describe the row whose animation is running. The click listener
     * sets them before any handler message uses them.
     */
    private Message.MessageDirection playingDirection;
    ImageView iv;
    /**
     * left frames are drawn for received rows and right frames for sent rows; index 1 is the
     * resting image that the reset message shows.
     */
    private int[] left = new int[]{R.drawable.listening_white_one, R.drawable.listening_white_two, R.drawable.listening_white_three};
    private int[] right = new int[]{R.drawable.listening_gray_one, R.drawable.listening_gray_two, R.drawable.listening_gray_three};
    /**
     * Frame index that cycles 0, 1, 2; each click restarts it at 0.
     */
    private int nIndex = 0;
    /**
     * Set true on every click and false when the playing row is tapped again, which ends the
     * running loop at its next check.
     */
    public boolean isRun = true;
    /**
     * The animation thread of the row started last; an older thread ends at its next check, so
     * it neither animates the new row nor clears isPlaying.
     */
    private volatile Thread thread;

    // what == 1 advances the voice playing animation, what == 2 resets it
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // mHandler is built with no Looper, so this runs on the thread that created the
            // adapter and the worker thread never touches the ImageView itself. Each what == 1
            // draws frame nIndex and then moves on, so successive messages show frames 0, 1, 2, 0,
            // 1.
            if (msg.what == 1) {
                // A direction other than SEND or RECEIVE draws nothing but still advances nIndex.
                if (playingDirection == Message.MessageDirection.SEND) {
                    iv.setImageResource(right[nIndex]);
                } else if (playingDirection == Message.MessageDirection.RECEIVE) {
                    iv.setImageResource(left[nIndex]);
                }
                nIndex++;
                if (nIndex >= 3) {
                    nIndex = 0;
                }
            } else if (msg.what == 2) {
                if (playingDirection == Message.MessageDirection.SEND) {
                    iv.setImageResource(right[1]);
                } else if (playingDirection == Message.MessageDirection.RECEIVE) {
                    iv.setImageResource(left[1]);
                }
            }

            super.handleMessage(msg);
        }
    };

    public ChatAdapter(Context context, List<Message> list) {
        this.context = context;
        this.list = list;
        w = SystemTool.getScreenW(context);
    }

    /**
     * The list is stored as given and read by position in getView.
     */
    public void setMsgType(List<MsgType> msgTypes) {
        this.msgTypes = msgTypes;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private int w;

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_chat, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (!ListUtils.isEmpty(list)) {
            MsgType msg_type = null;
            if (!ListUtils.isEmpty(msgTypes)) {
                msg_type = msgTypes.get(i);
            }

            Message model = list.get(i);
            if (model != null) {

                Message.MessageDirection direction = model.getMessageDirection();
                if (direction == Message.MessageDirection.SEND) {
                    holder.rl_left.setVisibility(View.GONE);
                    holder.rl_right.setVisibility(View.VISIBLE);
                    holder.tv_text_right.setVisibility(View.VISIBLE);

                    // Every message in list must carry a VoiceMessage, or this cast throws
                    // ClassCastException.
                    VoiceMessage mc = (VoiceMessage) model.getContent();
                    int seconds = mc.getDuration();
                    // Padding grows with duration: one space plus one per second up to 25 s, so 3
                    // s gives four spaces before "3`". Longer messages get one fixed run of
                    // spaces.
                    String msg = " ";
                    if (seconds <= 25) {
                        for (int y = 0; y < seconds; y++) {
                            msg += " ";
                        }
                    } else {
                        msg += "                         ";
                    }
                    holder.tv_text_right.setText(msg + String.valueOf(seconds) + "`");
                    // The click listener reads this tag as the index into list.
                    holder.ll_right.setTag(i);
                    if (msg_type != null) {
                        // dataType 2 shows the full formatted date and time. 1 shows the
                        // R.string.zuotian text followed by the part after the first space, and 0
                        // shows that part alone. A type of 1 decides whether the header shows at
                        // all.
                        if (msg_type.getDataType() == 2) {
                            if (msg_type.getType() == 1) {
                                Long tt = model.getSentTime();
                                // getSentTime is in milliseconds, and formatDateTime is given
                                // whole seconds as text.
                                String time = TimeUtils.formatDateTime(String.valueOf(tt / 1000));
                                holder.tv_time.setText(time);
                                holder.rl_time.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_time.setVisibility(View.GONE);
                            }


                        } else if (msg_type.getDataType() == 1) {
                            if (msg_type.getType() == 1) {
                                Long tt = model.getSentTime();
                                Log.e("mmmm", String.valueOf(tt / 1000));
                                Log.e("mmmm", String.valueOf(model.getMessageId()));
                                // This expects formatDateTime's result to contain a space;
                                // dateAndTime[1] is the text after the first one.
                                String[] dateAndTime = TimeUtils.formatDateTime(String.valueOf(tt / 1000)).split(" ");
                                holder.tv_time.setText(context.getResources().getString(R.string.zuotian) + " " + dateAndTime[1]);
                                holder.rl_time.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_time.setVisibility(View.GONE);
                            }

                        } else if (msg_type.getDataType() == 0) {
                            if (msg_type.getType() == 1) {
                                Long tt = model.getSentTime();
                                Log.e("mmmm", String.valueOf(tt / 1000));
                                Log.e("mmmm", String.valueOf(model.getMessageId()));
                                String[] dateAndTime = TimeUtils.formatDateTime(String.valueOf(tt / 1000)).split(" ");
                                holder.tv_time.setText(dateAndTime[1]);
                                holder.rl_time.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_time.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (direction == Message.MessageDirection.RECEIVE) {
                    holder.rl_left.setVisibility(View.VISIBLE);
                    holder.rl_right.setVisibility(View.GONE);
                    // Received rows make the header visible first, so it stays visible when
                    // msg_type is null.
                    holder.rl_time.setVisibility(View.VISIBLE);
                    holder.tv_text_left.setVisibility(View.VISIBLE);

                    VoiceMessage mc = (VoiceMessage) model.getContent();
                    int seconds = mc.getDuration();
                    String msg = " ";
                    if (seconds <= 25) {
                        for (int y = 0; y < seconds; y++) {
                            msg += " ";
                        }
                    } else {
                        msg += "                         ";
                    }

                    // Received rows put the padding after the number; sent rows put it before.
                    holder.tv_text_left.setText(String.valueOf(seconds) + "`" + msg);
                    holder.ll_left.setTag(i);

                    // The unread marker shows until the received status reports the message as
                    // read.
                    boolean isRead = model.getReceivedStatus().isRead();
                    if (isRead) {
                        holder.iv_isReadLeft.setVisibility(View.GONE);
                    } else {
                        holder.iv_isReadLeft.setVisibility(View.VISIBLE);
                    }
                    if (msg_type != null) {
                        if (msg_type.getDataType() == 2) {
                            if (msg_type.getType() == 1) {
                                // Received rows time their header by getReceivedTime, not by the
                                // send time.
                                Long tt = model.getReceivedTime();
                                String time = TimeUtils.formatDateTime(String.valueOf(tt / 1000));
                                holder.tv_time.setText(time);
                                holder.rl_time.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_time.setVisibility(View.GONE);
                            }
                        } else if (msg_type.getDataType() == 1) {
                            if (msg_type.getType() == 1) {
                                Long tt = model.getReceivedTime();
                                String[] dateAndTime = TimeUtils.formatDateTime(String.valueOf(tt / 1000)).split(" ");
                                holder.tv_time.setText(context.getResources().getString(R.string.zuotian) + " " + dateAndTime[1]);
                                holder.rl_time.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_time.setVisibility(View.GONE);
                            }

                        } else {
                            // Any dataType other than 2 or 1 takes this branch, whereas sent rows
                            // act only on 0.
                            if (msg_type.getType() == 1) {
                                Long tt = model.getReceivedTime();
                                String[] dateAndTime = TimeUtils.formatDateTime(String.valueOf(tt / 1000)).split(" ");
                                holder.tv_time.setText(dateAndTime[1]);
                                holder.rl_time.setVisibility(View.VISIBLE);
                            } else {
                                holder.rl_time.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // A message with any other direction shows neither bubble, only the header
                    // area.
                    holder.rl_left.setVisibility(View.GONE);
                    holder.rl_right.setVisibility(View.GONE);
                    holder.rl_time.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    /**
     * Each holder sets the one shared listener on both bubbles once, at inflation; the message a
     * click refers to comes from the tag set on each bind.
     */
    private class Holder {
        private RelativeLayout rl_left;
        private RelativeLayout rl_right;
        private RelativeLayout rl_time;

        private LinearLayout ll_left;
        private LinearLayout ll_right;

        private TextView tv_text_left;
        private TextView tv_text_right;
        private ImageView iv_isReadLeft;
        private ImageView iv_isRead;
        private TextView tv_time;

        public Holder(View view) {
            rl_left = view.findViewById(R.id.rl_left);
            rl_right = view.findViewById(R.id.rl_right);
            rl_time = view.findViewById(R.id.rl_time);

            ll_left = view.findViewById(R.id.ll_left);
            ll_right = view.findViewById(R.id.ll_right);

            tv_text_left = view.findViewById(R.id.tv_text_left);
            tv_text_right = view.findViewById(R.id.tv_text_right);
            iv_isReadLeft = view.findViewById(R.id.iv_isReadLeft);
            iv_isRead = view.findViewById(R.id.iv_isRead);
            tv_time = view.findViewById(R.id.tv_time);


            ll_left.setOnClickListener(listener);
            ll_right.setOnClickListener(listener);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatListener != null) {
                nIndex = 0;
                // The tag is the list index that getView stored on the visible bubble.
                int tag = (int) v.getTag();
                Message model = list.get(tag);
                playingDirection = model.getMessageDirection();
                if (playingDirection == Message.MessageDirection.SEND) {
                    // The animated icon is taken as child 1 of a sent bubble and child 0 of a
                    // received one.
                    LinearLayout ll = (LinearLayout) v;
                    iv = (ImageView) ll.getChildAt(1);
                } else if (playingDirection == Message.MessageDirection.RECEIVE) {
                    LinearLayout ll = (LinearLayout) v;
                    iv = (ImageView) ll.getChildAt(0);
                }
                isRun = true;
                // Tapping the row already playing stops it: the image is reset, both flags are
                // cleared and type 1 is reported. Any other tap starts that row and reports type
                // 0.
                if (nCurrentId == tag && isPlaying) {
                    android.os.Message message = new android.os.Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                    isPlaying = false;
                    isRun = false;
                    chatListener.OnChatClick(v, tag, 1);
                } else {
                    // Starting a new row while another plays needs no stop call. The new thread
                    // replaces the field, so the old loop ends, and iv already points at the new
                    // row's icon.
                    nCurrentId = tag;
                    isPlaying = true;
                    chatListener.OnChatClick(v, tag, 0);

                    // The duration is read from the tapped message to size the animation.
                    VoiceMessage mc = (VoiceMessage) model.getContent();
                    int seconds = mc.getDuration();

                    // Animates every half second for the duration of the voice message
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Two frames per second of audio. For example, 8 s gives 16 frame
                            // steps about 500 ms apart, then a reset, and isPlaying is cleared.
                            int x = seconds * 2;
                            // Both checks run before each sleep, so after a stop or a newer tap
                            // the old thread posts at most one more message.
                            while (isRun && thread == Thread.currentThread()) {
                                SystemClock.sleep(500);
                                if (x > 0) {
                                    x--;
                                    android.os.Message message = new android.os.Message();
                                    message.what = 1;
                                    mHandler.sendMessage(message);
                                } else {
                                    android.os.Message message = new android.os.Message();
                                    message.what = 2;
                                    mHandler.sendMessage(message);
                                    // Clearing isPlaying lets the next tap on this row start
                                    // playback again instead of stopping it.
                                    isPlaying = false;
                                    break;
                                }

                            }
                        }
                    });
                    thread.start();
                }

            }
        }
    };


    /**
     * type is 0 when a row starts playing and 1 when the playing row is tapped to stop it.
     */
    public interface ChatListener {
        void OnChatClick(View view, int position, int type);
    }

    public void setChatListener(ChatListener l) {
        this.chatListener = l;
    }
}
